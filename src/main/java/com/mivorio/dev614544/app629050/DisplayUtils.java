/*
 * Reads the multi-column switch and the preferred grid width from resources, so both follow the
 * device's configuration qualifiers; the width comes back as whole pixels.
 */
package com.mivorio.dev614544.app629050;

import android.content.Context;

/**
 * Grid sizing read from the resources, so that screen qualifiers can change it.
 */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    public static boolean useMultipleColumns(Context context) {
        return context.getResources().getBoolean(R.bool.use_multiple_columns);
    }

    /**
     * @return the grid width in pixels wanted for the fewest columns
     */
    public static int getPreferredGridWidth(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.preferred_grid_width);
    }
}
