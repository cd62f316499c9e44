/*
 * Uses the package manager to check whether any activity answers the image "Set as" intent or the
 * system wallpaper intent, and can start the latter.
 */
package com.mivorio.dev614544.app629050;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * The ways to a wallpaper besides setting it directly: the "Set as" chooser of the apps that take
 * an image, and the system's own wallpaper picker when none does.
 */
public final class WallpaperCompat {
    private WallpaperCompat() {
    }

    /**
     * @return true when an installed app takes an image through "Set as"
     */
    public static boolean prefersWallpaperChooser() {
        Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*");
        return isHandled(setAs);
    }

    /**
     * @return true when the system's wallpaper picker can be shown
     */
    public static boolean hasChooserFallback() {
        return isHandled(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    public static void showChooserFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    /**
     * Uses the context held by MivorioApplication, so these checks need no caller context. A
     * non-empty match list means at least one activity can handle the intent.
     */
    private static boolean isHandled(Intent intent) {
        PackageManager pm = MivorioApplication.getAppContext().getPackageManager();
        return !pm.queryIntentActivities(intent, 0).isEmpty();
    }
}
