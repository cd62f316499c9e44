/*
 * Reads the int extra entry_id from the intent that started an activity.
 */
package com.mivorio.dev614544.app629050;

import android.app.Activity;

/**
 * Reads the entry id that a screen was started with.
 */
public final class IdResolver {
    static final String EXTRA_ENTRY_ID = "entry_id";

    private IdResolver() {
    }

    /**
     * @return the entry id of the activity's intent, or -1 when it has none
     */
    public static int resolve(Activity activity) {
        // getIntExtra gives -1 both when the extra is absent and when it holds another type.
        return activity.getIntent().getIntExtra(EXTRA_ENTRY_ID, -1);
    }
}
