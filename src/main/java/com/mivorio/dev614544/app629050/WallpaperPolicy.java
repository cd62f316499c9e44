/*
 * Reports the wallpaper as disabled when the device lacks wallpaper support or its policy forbids
 * the app from setting one.
 */
package com.mivorio.dev614544.app629050;

import android.app.WallpaperManager;

/**
 * Whether this device lets the app set the wallpaper.
 */
public final class WallpaperPolicy {
    private WallpaperPolicy() {
    }

    public static boolean isWallpaperDisabled() {
        WallpaperManager manager = WallpaperManager.getInstance(MivorioApplication.getAppContext());
        return !manager.isWallpaperSupported() || !manager.isSetWallpaperAllowed();
    }
}
