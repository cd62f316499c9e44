/*
 * Pairs one ImageView with the asset path it asked for, and is checked when AdHelper's load
 * finishes.
 */
package com.mivorio.dev614544.app629050;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Receives an image that AdHelper loaded in the background. The view's tag names the path that
 * the view waits for; a recycled view that now waits for another path is left alone.
 */
public class ImageLoadCallback {
    private final ImageView view;
    private final String path;

    public ImageLoadCallback(ImageView view, String path) {
        this.view = view;
        this.path = path;
    }

    public void onImageLoaded(BitmapDrawable drawable) {
        // equals also handles a null tag, which means the view already has its image. Clearing the
        // tag afterwards marks the view as no longer waiting.
        if (path.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            view.setTag(null);
        }
    }
}
