package com.mivorio.dev614544.app629050;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.mivorio.dev614544.app629050.ads.AdPlacement;

/**
 * Stand-in for the ad network, which is not rebuilt here: it shows no ad, and the ad layout that it
 * is given takes no room.
 */
public final class AdLoader {
    private AdLoader() {
    }

    public static void loadAd(Activity activity, LinearLayout adLayout) {
        loadAd(activity, adLayout, AdPlacement.CONTENT);
    }

    public static void loadAd(Activity activity, LinearLayout adLayout, AdPlacement placement) {
        if (adLayout != null) {
            adLayout.removeAllViews();
            adLayout.setVisibility(View.GONE);
        }
    }
}
