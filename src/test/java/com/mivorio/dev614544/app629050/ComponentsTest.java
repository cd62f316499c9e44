/*
 * Robolectric tests for standalone pieces: the asset content provider, AspectRatioImageView's
 * measuring, ColumnGridLayoutManager's span count, the index recycler's teardown, Glide's decode
 * format and AudioItem's parcel round trip. Most tests start the index activity Gallery94308 to
 * get a real context and theme. Native graphics mode gives real bitmaps whose pixels and config
 * can be checked.
 */
package com.mivorio.dev614544.app629050;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileNotFoundException;

import static com.mivorio.dev614544.app629050.Gallery94308Test.FOLDER;
import static com.mivorio.dev614544.app629050.Gallery94308Test.asset;
import static com.mivorio.dev614544.app629050.Gallery94308Test.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComponentsTest {
    /**
     * Provider URIs are this base plus the asset path, so the provider's authority must stay in
     * step with this string.
     */
    private static final String AUTHORITY = "content://com.mivorio.dev614544.app629050.provider.FileAssetProvider/";

    @Test
    public void providerServesTheBundledPhotos() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse(AUTHORITY + FOLDER + "photo1.jpg");
        byte[] photo = asset(FOLDER + "photo1.jpg");
        // Both the plain open and the typed open must stream the asset's exact bytes.
        try (AssetFileDescriptor fd = resolver.openAssetFileDescriptor(uri, "r")) {
            assertArrayEquals(photo, read(fd.createInputStream()));
        }
        try (AssetFileDescriptor fd = resolver.openTypedAssetFileDescriptor(uri, "image/*", null)) {
            assertArrayEquals(photo, read(fd.createInputStream()));
        }
        // The type reported for a .jpg must be image/jpeg.
        assertEquals("image/jpeg", resolver.getType(uri));
        // A query returns one row: the display name and _data are the bare file name, and _size is
        // the asset's byte count.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("photo1.jpg", cursor.getString(cursor.getColumnIndex("_display_name")));
            assertEquals("photo1.jpg", cursor.getString(cursor.getColumnIndex("_data")));
            assertEquals(photo.length, cursor.getLong(cursor.getColumnIndex("_size")));
        }
        // Writes change nothing: delete and update report 0 rows and insert yields no URI.
        assertEquals(0, resolver.delete(uri, null, null));
        assertNull(resolver.insert(uri, null));
        assertEquals(0, resolver.update(uri, null, null, null));

        Uri missing = Uri.parse(AUTHORITY + FOLDER + "missing.jpg");
        try {
            resolver.openAssetFileDescriptor(missing, "r");
            fail();
        } catch (FileNotFoundException e) {
            // Opening a missing asset throws FileNotFoundException with this exact message, built
            // from the full URI.
            assertEquals("Unable to open file: " + missing, e.getMessage());
        }
        // A query for a missing asset still returns a row, but without a _size column, so
        // getColumnIndex gives -1. The display name is still the last path segment.
        try (Cursor cursor = resolver.query(missing, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals(-1, cursor.getColumnIndex("_size"));
            assertEquals("missing.jpg", cursor.getString(cursor.getColumnIndex("_display_name")));
        }
    }

    /**
     * Measures with the given specs and returns the measured width and height.
     */
    private static int[] measure(View view, int widthSpec, int heightSpec) {
        view.measure(widthSpec, heightSpec);
        return new int[] {view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    /**
     * Padding of 5 on each side takes 10 pixels from each axis before the ratio is applied; the
     * bitmap's size sets that ratio.
     */
    private static AspectRatioImageView imageView(Context context, String adjust, int width, int height) {
        AspectRatioImageView view = new AspectRatioImageView(context,
                Robolectric.buildAttributeSet().addAttribute(R.attr.arAdjust, adjust).build());
        view.setPadding(5, 5, 5, 5);
        view.setImageDrawable(new BitmapDrawable(context.getResources(),
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
        return view;
    }

    @Test
    public void aspectRatioImageViewMeasuresToItsDrawable() {
        Context context = Robolectric.setupActivity(Gallery94308.class);
        int exactly300 = MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY);
        int atMost300 = MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST);
        // Height from width: (300 - 10) * 100 / 200 rounds to 145, plus padding.
        assertArrayEquals(new int[] {300, 155}, measure(imageView(context, "heightFromWidth", 200, 100), exactly300, atMost300));
        // Width from height: (300 - 10) * 100 / 200 gives 145, plus padding makes 155, and the
        // exact height of 300 is kept.
        assertArrayEquals(new int[] {155, 300}, measure(imageView(context, "widthFromHeight", 100, 200), atMost300, exactly300));
        // With both flags and both specs exact, the height is still derived from the width, giving
        // 300 by 155.
        assertArrayEquals(new int[] {300, 155}, measure(imageView(context, "heightFromWidth|widthFromHeight", 200, 100), exactly300, exactly300));
        AspectRatioImageView noDrawable = imageView(context, "heightFromWidth", 1, 1);
        noDrawable.setImageDrawable(null);
        // Without a drawable there is no ratio, so the exact specs are taken as they are.
        assertArrayEquals(new int[] {300, 300}, measure(noDrawable, exactly300, exactly300));

        // The viewer's page: the photo fits its width and 0.75 of the page's height, once the page is measured.
        View page = LayoutInflater.from(context).inflate(R.layout.photo_page, new FrameLayout(context), false);
        ImageView photo = page.findViewById(R.id.photo);
        // A 100 by 200 bitmap: 0.75 of the 400-pixel page is 300, and half of that gives a width
        // of 150, which fits within 316.
        photo.setImageDrawable(new BitmapDrawable(context.getResources(), Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888)));
        int width = MeasureSpec.makeMeasureSpec(316, MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY);
        measure(page, width, height);
        // Only the second pass is checked; the first gives the page the height that the photo's
        // limit is drawn from.
        measure(page, width, height);
        assertArrayEquals(new int[] {150, 300}, new int[] {photo.getMeasuredWidth(), photo.getMeasuredHeight()});
    }

    @Test
    public void columnGridLayoutManagerPicksItsSpanCountFromTheWidth() {
        Gallery94308 activity = Robolectric.setupActivity(Gallery94308.class);
        RecyclerView recycler = new RecyclerView(activity);
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, 2);
        recycler.setLayoutManager(manager);
        // Attached before it is measured: the count is worked out after layout.
        activity.addContentView(recycler, new FrameLayout.LayoutParams(1000, 500));
        // Before the main looper runs, the count is still the constructor's 2.
        assertEquals(2, manager.getSpanCount());
        shadowOf(Looper.getMainLooper()).idle();
        // After the posted layout, the 1000-pixel width yields 3 columns.
        assertEquals(3, manager.getSpanCount());
        // Attached again: the count is still worked out from the constructor's minimum.
        ViewGroup parent = (ViewGroup) recycler.getParent();
        parent.removeView(recycler);
        parent.addView(recycler);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, manager.getSpanCount());

        // Under the small qualifier, a new manager keeps 2 for the same width.
        RuntimeEnvironment.setQualifiers("small");
        ColumnGridLayoutManager single = new ColumnGridLayoutManager(activity, 2);
        recycler.setLayoutManager(single);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, single.getSpanCount());
    }

    /**
     * Destroying the index must clear the recycler's adapter once the full pause, stop and destroy
     * sequence has run.
     */
    @Test
    public void indexRecyclerDropsItsAdapterWhenDestroyed() {
        ActivityController<Gallery94308> controller = Robolectric.buildActivity(Gallery94308.class).setup();
        RecyclerView recycler = controller.get().findViewById(R.id.recycler);
        assertNotNull(recycler.getAdapter());
        controller.pause().stop().destroy();
        assertNull(recycler.getAdapter());
    }

    @Test
    public void glideDecodesThePhotosAsArgb8888() throws Exception {
        Gallery94308 activity = Robolectric.setupActivity(Gallery94308.class);
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        ImageView thumbnail = recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumbnail);
        // Glide loads off the main thread, so the test polls until the first thumbnail has a
        // drawable before checking its bitmap config.
        Gallery94308Test.await(() -> thumbnail.getDrawable() != null);
        assertEquals(Bitmap.Config.ARGB_8888, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getConfig());
    }

    @Test
    public void audioItemSurvivesAParcel() {
        Parcel parcel = Parcel.obtain();
        // An item read from an empty parcel is written back; after rewinding to position 0 it must
        // read again, and newArray must size its array as asked.
        AudioItem.CREATOR.createFromParcel(parcel).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertNotNull(AudioItem.CREATOR.createFromParcel(parcel));
        assertEquals(3, AudioItem.CREATOR.newArray(3).length);
        parcel.recycle();
    }
}
