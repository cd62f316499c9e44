/*
 * Drives Gallery94308 under Robolectric, started from the launcher intent, and checks its photo
 * grid, tap, long-press menu, wallpaper and share flows. The helpers build the activity and pump
 * the main looper until image loads land. They compare a thumbnail's centre pixel with a known
 * colour, and read assets and provider streams as bytes so that copies can be compared exactly.
 * Context menus are filled by calling createContextMenu on a cell's view, and the chosen item goes
 * straight to onContextItemSelected. Outcomes are read from the shadows of the activity,
 * application, package manager, content resolver and wallpaper manager.
 */
package com.mivorio.dev614544.app629050;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics gives bitmaps real pixels, which the getPixel colour checks below depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Gallery94308Test {
    /**
     * Ends with a slash, so FOLDER + file name is both an asset path and the path part of the
     * provider URI.
     */
    static final String FOLDER = "Gallery94308/gallery_629050_614544_94308/";
    /**
     * Expected centre colours, indexed by adapter position; Color.red, green and blue ignore the
     * missing alpha byte.
     */
    static final int[] PHOTO_COLOURS = {0xD32F2F, 0x388E3C, 0x1976D2};

    static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails early if the manifest's launcher entry is not Gallery94308; a missing launch
        // intent fails here with a NullPointerException.
        assertEquals(Gallery94308.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static Gallery94308 launch() {
        // setup() runs the lifecycle through resume and makes the window visible, so the
        // RecyclerView has laid out its cells and their view holders exist.
        return Robolectric.buildActivity(Gallery94308.class, launcherIntent()).setup().get();
    }

    /** Lets Glide's background loads finish and delivers them on the main looper. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 250 rounds of 20 ms, about 5 seconds; sleeping lets background work finish, and
        // idle runs what it posted to the main looper; a condition already true skips the loop.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never became true within the rounds.
        assertTrue(done.getAsBoolean());
    }

    /** Asserts that the view shows the photo with the given colour at its centre. */
    static void assertShowsPhoto(ImageView view, int photo) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Samples the centre, away from edges where scaling or cropping can blend colours.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        int expected = PHOTO_COLOURS[photo];
        // Allows up to 11 per channel for JPEG and scaling error; for position 1 the expected
        // green is 0x8E = 142, so 131 to 153 passes; the pixel's hex is the failure message.
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - Color.red(expected)) < 12
                && Math.abs(Color.green(pixel) - Color.green(expected)) < 12
                && Math.abs(Color.blue(pixel) - Color.blue(expected)) < 12);
    }

    static byte[] read(InputStream in) throws IOException {
        // Takes ownership of the given stream and closes it even when the copy fails.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            stream.transferTo(out);
            return out.toByteArray();
        }
    }

    static byte[] asset(String path) throws IOException {
        // The app's own assets are the reference bytes that copies and provider reads must match.
        return read(RuntimeEnvironment.getApplication().getAssets().open(path));
    }

    /** Asserts a "Set as" chooser for the MediaStore entry of the copied photo. */
    static void assertSetAsChooser(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Set as", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("image/*", setAs.getType());
        // Strips a trailing /digits row id, so any inserted row matches; for example
        // ".../images/media/42" becomes ".../images/media".
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString(),
                setAs.getData().toString().replaceFirst("/\\d+$", ""));
        // The mask 3 keeps only the read (1) and write (2) grant flags, so other flags on the
        // intent do not affect the check.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION, setAs.getFlags() & 3);
    }

    /** Asserts a share chooser whose stream, read through the provider, is the photo's asset. */
    static void assertShareChooser(Activity activity, Intent chooser, String photo) throws IOException {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.mivorio.dev614544.app629050.provider.FileAssetProvider/" + FOLDER + photo,
                stream.toString());
        // Reading through the content resolver shows that the provider serves the asset's bytes
        // unchanged.
        assertArrayEquals(asset(FOLDER + photo), read(activity.getContentResolver().openInputStream(stream)));
    }

    private static ImageView thumbnail(RecyclerView recycler, int position) {
        // findViewHolderForAdapterPosition gives null for positions not laid out, so callers use
        // cells visible after setup.
        return recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
    }

    /** Long-presses a cell: the menu its context menu listener builds. */
    private static ContextMenuBuilder longPress(Gallery94308 activity, int position) {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // createContextMenu makes the cell's context menu listener fill the menu, as a long press
        // would, without the gesture.
        recycler.findViewHolderForAdapterPosition(position).itemView.createContextMenu(menu);
        return menu;
    }

    private static void chooseWallpaper(Gallery94308 activity, int position) {
        MenuItem item = longPress(activity, position).getItem(0);
        // Group 1 marks the wallpaper action; the check catches a change in menu order.
        assertEquals(1, item.getGroupId());
        assertTrue(activity.onContextItemSelected(item));
    }

    private static Gallery94308 launchWithStoragePermission() {
        // Granted before launch, so the activity already holds the permission when the menu item
        // is chosen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return launch();
    }

    @Test
    public void launcherShowsTitleAndEachCellItsOwnPhoto() throws Exception {
        Gallery94308 activity = launch();
        assertEquals("Photo Gallery", activity.getSupportActionBar().getTitle().toString());
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        String[] files = activity.getResources().getStringArray(R.array.Gallery94308_photo_index_files);
        assertEquals(files.length, recycler.getAdapter().getItemCount());
        // Waits on the last cell only; the loop then requires every earlier cell to have loaded as
        // well.
        await(() -> thumbnail(recycler, files.length - 1).getDrawable() != null);
        for (int i = 0; i < files.length; i++) {
            assertShowsPhoto(thumbnail(recycler, i), i);
            // A null tag is the sign, also awaited in the next test, that a cell has no load
            // pending.
            assertNull(thumbnail(recycler, i).getTag());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.contentAdLayout).getVisibility());
    }

    @Test
    public void recycledCellShowsOnlyThePhotoItWaitsFor() throws Exception {
        // Created but not yet shown, so that no photo has loaded.
        Gallery94308 activity = Robolectric.buildActivity(Gallery94308.class, launcherIntent()).create().get();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        RecyclerView.Adapter adapter = recycler.getAdapter();
        // Holders are made and bound by hand, not by layout, so the test controls the order of
        // binds.
        RecyclerView.ViewHolder first = adapter.createViewHolder(recycler, 0);
        RecyclerView.ViewHolder second = adapter.createViewHolder(recycler, 0);
        ImageView firstCell = first.itemView.findViewById(R.id.thumbnail);
        ImageView secondCell = second.itemView.findViewById(R.id.thumbnail);
        // Each cell is recycled while its first photo loads; whichever load ends last, each shows
        // only the photo that it waits for.
        adapter.bindViewHolder(first, 0);
        // Each cell is rebound before its first load ends, and its stale load targets the position
        // the other cell now wants; a stale result landing late must not overwrite the newer
        // photo.
        adapter.bindViewHolder(first, 2);
        adapter.bindViewHolder(second, 2);
        adapter.bindViewHolder(second, 0);
        // Both tags cleared means both cells have finished their latest loads.
        await(() -> firstCell.getTag() == null && secondCell.getTag() == null);
        assertShowsPhoto(firstCell, 2);
        assertShowsPhoto(secondCell, 0);
        // Cached now: a rebind shows it at once.
        adapter.bindViewHolder(first, 0);
        assertShowsPhoto(firstCell, 0);
        assertNull(firstCell.getTag());
    }

    @Test
    public void tapOpensTheViewerAtThatPosition() {
        Gallery94308 activity = launch();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        recycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery94308_Content.class.getName(), started.getComponent().getClassName());
        // The default -1 tells a missing extra apart from position 0.
        assertEquals(1, started.getIntExtra("index_position", -1));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void contextMenuOffersWallpaperAndShareForThatCell() {
        ContextMenuBuilder menu = longPress(launch(), 2);
        assertEquals("Photo", menu.getHeaderTitle().toString());
        assertEquals(2, menu.size());
        // Both items carry the cell's position as item id, while the group id selects the action:
        // 1 for wallpaper and 3 for share.
        assertEquals(Arrays.asList(1, 3), Arrays.asList(menu.getItem(0).getGroupId(), menu.getItem(1).getGroupId()));
        assertEquals(2, menu.getItem(0).getItemId());
        assertEquals(2, menu.getItem(1).getItemId());
    }

    @Test
    public void wallpaperAsksForStoragePermissionWithRationaleWhenTheSystemSaysSo() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Gallery94308 activity = launch();
        chooseWallpaper(activity, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // No permission request has been made while the rationale dialog is open.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        ((android.support.v7.app.AlertDialog) dialog).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button dismisses without asking for the permission.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        chooseWallpaper(activity, 0);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button makes the request, with request code 2.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void wallpaperWaitsForTheGrantAndDenialDoesNothing() {
        Gallery94308 activity = launch();
        chooseWallpaper(activity, 1);
        // Without a rationale the request is made at once, with no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Drains any activity already started, so the next check sees only those started later.
        shadowOf(activity).getNextStartedActivity();

        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        activity.onRequestPermissionsResult(2, permissions, new int[] {PackageManager.PERMISSION_DENIED});
        // An empty result array, as from a cancelled request, must also start nothing.
        activity.onRequestPermissionsResult(2, permissions, new int[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onRequestPermissionsResult(2, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
        // A later grant still starts the chooser, so the chosen photo was kept while the request
        // was pending.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    }

    @Test
    public void wallpaperCopiesThePhotoUnderPicturesAndOffersSetAs() throws Exception {
        Gallery94308 activity = launchWithStoragePermission();
        chooseWallpaper(activity, 0);
        // A second copy must not overwrite the first: position 0 goes to wallpaper.jpg and
        // position 2 to wallpaper1.jpg.
        chooseWallpaper(activity, 2);

        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Werewolf Wallpaper");
        assertArrayEquals(asset(FOLDER + "photo1.jpg"), read(new java.io.FileInputStream(new File(dir, "wallpaper.jpg"))));
        assertArrayEquals(asset(FOLDER + "photo3.jpg"), read(new java.io.FileInputStream(new File(dir, "wallpaper1.jpg"))));

        // Index 1 is the scan broadcast for the second copy.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(new File(dir, "wallpaper1.jpg").getPath(), scan.getData().getPath());
        assertEquals(new File(dir, "wallpaper1.jpg").getPath(),
                shadowOf(activity.getContentResolver()).getInsertStatements().get(1).getContentValues().getAsString("_data"));

        // Skips the chooser from the first pick so that the second pick's chooser is checked.
        shadowOf(activity).getNextStartedActivity();
        assertSetAsChooser(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wallpaperWithNoTakerUsesTheFallbackElseSetsItDirectly() throws Exception {
        Gallery94308 activity = launchWithStoragePermission();
        // Makes startActivity fail for intents that nothing resolves, so only an installed picker
        // can be started.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent picker = new Intent(Intent.ACTION_SET_WALLPAPER);
        ResolveInfo wallpaperPicker = new ResolveInfo();
        wallpaperPicker.activityInfo = new ActivityInfo();
        wallpaperPicker.activityInfo.packageName = "com.android.wallpaperpicker";
        wallpaperPicker.activityInfo.name = "WallpaperPickerActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(picker, wallpaperPicker);
        chooseWallpaper(activity, 0);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
        // With a picker available the photo is handed to it, and no wallpaper is set directly.
        assertNull(shadowOf(android.app.WallpaperManager.getInstance(activity)).getBitmap(android.app.WallpaperManager.FLAG_SYSTEM));

        shadowOf(activity.getPackageManager()).removeResolveInfosForIntent(picker, "com.android.wallpaperpicker");
        chooseWallpaper(activity, 1);
        Bitmap wallpaper = shadowOf(android.app.WallpaperManager.getInstance(activity)).getBitmap(android.app.WallpaperManager.FLAG_SYSTEM);
        // The directly set wallpaper is 320 pixels wide; (160, 120) is sampled as its centre.
        assertEquals(320, wallpaper.getWidth());
        int pixel = wallpaper.getPixel(160, 120);
        // Position 1's photo has a high green and a low red, which this check tells apart from the
        // other two.
        assertTrue(Integer.toHexString(pixel), Color.green(pixel) > 100 && Color.red(pixel) < 100);

        // The system's broadcast of the change: one toast for the pending request, none after.
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
        // A second broadcast with no request pending must not add a toast, so exactly one toast
        // has been shown.
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void wallpaperChangedElsewhereShowsNoToast() {
        Gallery94308 activity = launch();
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // A change with no request from this activity shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void shareOffersTheProviderUriOfThatPhoto() throws Exception {
        Gallery94308 activity = launch();
        // Item 1 of the menu is share.
        MenuItem share = longPress(activity, 1).getItem(1);
        assertTrue(activity.onContextItemSelected(share));
        assertShareChooser(activity, shadowOf(activity).getNextStartedActivity(), "photo2.jpg");
    }
}
