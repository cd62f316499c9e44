/*
 * Stores the application context in a static field during onCreate. getAppContext returns null
 * until that has run, so callers must not use it earlier.
 */
package com.mivorio.dev614544.app629050;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for code that has no context of its own, such as
 * FileAssetProvider's error messages and the wallpaper helpers.
 */
public class MivorioApplication extends Application {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }
}
