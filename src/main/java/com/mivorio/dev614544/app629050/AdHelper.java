/*
 * Keeps one shared cache of decoded asset images, keyed by asset path, and loads misses with
 * Glide. On a hit the caller gets the drawable at once. On a miss it gets null, and its
 * ImageLoadCallback is told later, after the drawable has been put in the cache. The singleton is
 * rebuilt whenever the caller's application context differs from the one it holds, which starts a
 * new, empty cache.
 */
package com.mivorio.dev614544.app629050;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.LruCache;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * The app's one image cache for the photo assets: the index's thumbnails and the viewer's pages.
 * Images are decoded in the background by Glide, so GlideConfiguration applies to them.
 */
public final class AdHelper {
    private static AdHelper instance;

    private final Context appContext;
    /**
     * LruCache counts each entry as one unless sizeOf is overridden, so this holds up to 32
     * drawables and evicts the least recently used one first.
     */
    private final LruCache<String, BitmapDrawable> cache = new LruCache<String, BitmapDrawable>(32);

    private AdHelper(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized AdHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new AdHelper(appContext);
        }
        return instance;
    }

    /**
     * @param assetPath the photo's path under the assets
     * @param callback told of the image once it is loaded, unless it was cached
     * @return the cached image, or null while it loads
     */
    public BitmapDrawable getDrawable(final String assetPath, final ImageLoadCallback callback) {
        // A hit returns without calling the callback, so callers must show the returned drawable
        // themselves.
        BitmapDrawable cached = cache.get(assetPath);
        if (cached != null) {
            return cached;
        }
        Glide.with(appContext)
                .load(Uri.parse("file:///android_asset/" + assetPath))
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                        BitmapDrawable drawable = new BitmapDrawable(appContext.getResources(), bitmap);
                        cache.put(assetPath, drawable);
                        callback.onImageLoaded(drawable);
                    }
                });
        return null;
    }
}
