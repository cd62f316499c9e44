/*
 * Shared activity base: subclasses supply the layout, the flags and the list of screen classes,
 * and onCreate applies them in a fixed order. A detail screen's style override goes on the theme
 * first, then the content view is set. Then the action bar is either hidden or given an Up arrow
 * decided by isParentReachable. Up is handled as Back.
 */
package com.mivorio.dev614544.app629050;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import java.util.Arrays;

/**
 * The base of the app's screens: content view, toolbar with its title, Up to the parent screen,
 * and the style overrides of detail screens.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * Tells whether Up leads anywhere from a screen.
     */
    public static class NavHelper {
        /**
         * @param activity the screen
         * @param navigationStyle the navigation style asked for; only "material" shows Up
         * @return true when the screen has a parent in its getParentClassNamesArray(), that is
         * when it stands below the first entry
         */
        public boolean isParentReachable(MivorioActivity activity, String navigationStyle) {
            // indexOf gives -1 for a class missing from the array and 0 for the top screen, and
            // both yield false. With {A, B} and B running, index is 1, so Up shows under
            // "material".
            int index = Arrays.asList(activity.getParentClassNamesArray()).indexOf(activity.getClass().getName());
            return "material".equals(navigationStyle) && index > 0;
        }
    }

    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean isDetailActivity();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isParentReachable();

    /**
     * @return the class names of the app's screens, from the top down
     */
    public abstract String[] getParentClassNamesArray();

    /**
     * @return the style applied over a detail screen's theme
     */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /**
     * Called when an ad that was held back may load; screens with ads load them here.
     */
    public void onDelayedAdLoad() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity()) {
            // Applied before super.onCreate and setContentView, so the window and the inflated
            // views read the overridden attributes. Passing true lets the style replace attributes
            // the theme already sets.
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isToolbarEnabled()) {
                actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
            } else {
                actionBar.hide();
            }
        }
    }

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up only closes this screen through onBackPressed, and only when a parent is reachable.
        // Otherwise the home item falls through to the default handling.
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
