/*
 * Single point for starting screens: launch calls startActivity on the current activity.
 */
package com.mivorio.dev614544.app629050;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the screens that one screen opens from another.
 */
public final class Navigator {
    private Navigator() {
    }

    public static void launch(Activity from, Intent intent) {
        from.startActivity(intent);
    }
}
