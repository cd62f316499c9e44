/*
 * Builds one viewer page from its arguments and loads its photo through AdHelper. Title, caption
 * and path are read from the arguments each time the view is made. refreshState writes the caption
 * flag back to them, and onViewCreated calls it so a new view starts in the saved state with its
 * ad container loaded.
 */
package com.mivorio.dev614544.app629050;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivorio.dev614544.app629050.ads.AdPlacement;

/**
 * One page of the viewer: the photo, its title and its caption. The caption state lives in the
 * arguments, so that a page restored by the pager keeps it.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ARG_PATH = "path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captionsVisible";

    private AdHelper adHelper;

    public static PhotoViewerFragment newInstance(String path, String title, String caption,
            boolean captionsVisible, AdHelper adHelper) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        // The helper is a plain field, not an argument, so a fragment recreated by the system has
        // none and onCreateView looks the singleton up again.
        fragment.adHelper = adHelper;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View page = inflater.inflate(R.layout.photo_page, container, false);
        Bundle args = getArguments();
        String path = args.getString(ARG_PATH);
        ((TextView) page.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        ((TextView) page.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));

        ImageView photo = page.findViewById(R.id.photo);
        // Registered so that a long press on the photo opens the activity's context menu.
        registerForContextMenu(photo);
        if (adHelper == null) {
            adHelper = AdHelper.getInstance(inflater.getContext());
        }
        // The tag is set before asking for the image, so a callback arriving at any time finds the
        // path it expects.
        photo.setTag(path);
        BitmapDrawable image = adHelper.getDrawable(path, new ImageLoadCallback(photo, path));
        // On a cache hit the callback is never called, so the image is set here and the tag is
        // cleared to mark the view as no longer waiting.
        if (image != null) {
            photo.setImageDrawable(image);
            photo.setTag(null);
        }
        return page;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshState(getArguments().getBoolean(ARG_CAPTIONS_VISIBLE), true);
    }

    /**
     * Shows or hides the caption, and reloads the page's ad container when asked.
     */
    public void refreshState(boolean captionsVisible, boolean resetAdContainer) {
        // Stored first, so the state survives even without a view; with no view the call ends
        // after this.
        getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        View page = getView();
        if (page == null) {
            return;
        }
        page.findViewById(R.id.caption).setVisibility(captionsVisible ? View.VISIBLE : View.GONE);
        if (resetAdContainer) {
            AdLoader.loadAd(getActivity(), page.findViewById(R.id.pageAdLayout), AdPlacement.CONTENT);
        }
    }
}
