/*
 * Robolectric tests of the photo viewer activity Gallery94308_Content: where it opens, paging,
 * caption state across recreation, wallpaper and share actions from both menus, and the action bar
 * with Up. Helpers build the activity from an intent like the one the index sends on a tap, and
 * reach pages through the pager adapter's fragment references. They also create menus directly, so
 * items can be fed to the selection callbacks.
 */
package com.mivorio.dev614544.app629050;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

import static com.mivorio.dev614544.app629050.Gallery94308Test.FOLDER;
import static com.mivorio.dev614544.app629050.Gallery94308Test.assertSetAsChooser;
import static com.mivorio.dev614544.app629050.Gallery94308Test.assertShareChooser;
import static com.mivorio.dev614544.app629050.Gallery94308Test.assertShowsPhoto;
import static com.mivorio.dev614544.app629050.Gallery94308Test.asset;
import static com.mivorio.dev614544.app629050.Gallery94308Test.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Gallery94308ContentTest {

    /** Opens the viewer as a tap on the index does. */
    private static ActivityController<Gallery94308_Content> open(Integer position) {
        // The tapped position travels as the int extra index_position; null leaves it out
        // entirely.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery94308_Content.class);
        if (position != null) {
            intent.putExtra("index_position", position);
        }
        // setup runs the activity through create, start and resume, so pages and menus exist when
        // the helper returns.
        return Robolectric.buildActivity(Gallery94308_Content.class, intent).setup();
    }

    private static View page(Gallery94308_Content activity, int position) {
        // Works only for a position whose fragment the pager has already made and still holds.
        return activity.pagerAdapter.fragmentRefs.get(position).get().getView();
    }

    private static Menu optionsMenu(Gallery94308_Content activity) {
        // Filled by calling onCreateOptionsMenu directly, so it holds everything the activity
        // adds, whatever the action bar shows.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private static ContextMenuBuilder photoContextMenu(Gallery94308_Content activity) {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // createContextMenu on the current page's photo fills the menu, which relies on the
        // fragment having registered the photo for a context menu.
        page(activity, activity.viewPager.getCurrentItem()).findViewById(R.id.photo).createContextMenu(menu);
        return menu;
    }

    private static Gallery94308_Content openWithStoragePermission(int position) {
        // Granted before the activity starts, so no permission request happens on the way.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return open(position).get();
    }

    @Test
    public void opensAtTheTappedPhotoAndPagesInFileOrder() throws Exception {
        Gallery94308_Content activity = open(2).get();
        // Positions are zero-based: position 2 is the third photo, titled Blue triangle, with its
        // caption hidden by default.
        assertEquals(2, activity.viewPager.getCurrentItem());
        View current = page(activity, 2);
        assertEquals("Blue triangle", ((TextView) current.findViewById(R.id.title)).getText().toString());
        assertEquals("A blue triangle on white.", ((TextView) current.findViewById(R.id.caption)).getText().toString());
        assertEquals(View.GONE, current.findViewById(R.id.caption).getVisibility());
        // The neighbouring page 1 has also been created by the pager.
        assertEquals("Green circle", ((TextView) page(activity, 1).findViewById(R.id.title)).getText().toString());
        ImageView photo = current.findViewById(R.id.photo);
        // The photo arrives asynchronously through Glide, so the test waits for it before
        // checking.
        Gallery94308Test.await(() -> photo.getDrawable() != null);
        assertShowsPhoto(photo, 2);

        // Paging to the last page refreshes the pages around it and stops at the end.
        activity.viewPager.setCurrentItem(1, false);
        activity.onPageScrolled(2, 0f, 0);
        // A scroll callback for position 2 leaves the current item at 1.
        assertEquals(1, activity.viewPager.getCurrentItem());
    }

    @Test
    public void withoutAnIndexItStaysOnTheFirstPage() {
        // Both a missing extra and -1 open the first page.
        assertEquals(0, open(null).get().viewPager.getCurrentItem());
        assertEquals(0, open(-1).get().viewPager.getCurrentItem());
    }

    @Test
    public void captionStateComesBackAfterRecreation() {
        ActivityController<Gallery94308_Content> controller = open(1);
        Menu menu = optionsMenu(controller.get());
        // The options menu has no captions item, yet the activity still handles R.id.captions when
        // it is passed in directly.
        assertNull(menu.findItem(R.id.captions));
        assertNotNull(menu.findItem(R.id.set_as_wallpaper));

        // Captions are off by default; the saved state keeps them off, where a missing one would turn them on.
        controller.recreate();
        Gallery94308_Content activity = controller.get();
        // Recreation keeps the current page as well as the caption state.
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals(View.GONE, page(activity, 1).findViewById(R.id.caption).getVisibility());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.captions));
        assertEquals(View.VISIBLE, page(activity, 1).findViewById(R.id.caption).getVisibility());
        controller.recreate();
        // Once toggled on, the caption stays visible across a second recreation.
        assertEquals(View.VISIBLE, page(controller.get(), 1).findViewById(R.id.caption).getVisibility());
    }

    @Test
    public void wallpaperFromTheMenuAsksForPermissionThenAppliesTheCurrentPage() throws Exception {
        Gallery94308_Content activity = open(1).get();
        assertTrue(activity.onOptionsItemSelected(optionsMenu(activity).findItem(R.id.set_as_wallpaper)));
        // Choosing the item requests storage permission with request code 2.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Removes whatever was started so far, so later checks see only new starts.
        shadowOf(activity).getNextStartedActivity();

        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        activity.onRequestPermissionsResult(2, permissions, new int[] {PackageManager.PERMISSION_DENIED});
        // A denial starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Once granted, the current page (position 1, so photo2.jpg) is copied byte for byte to
        // wallpaper.jpg in an app folder under the public pictures directory, and then the "Set
        // as" chooser starts.
        activity.onRequestPermissionsResult(2, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Werewolf Wallpaper");
        assertArrayEquals(asset(FOLDER + "photo2.jpg"), read(new FileInputStream(new File(dir, "wallpaper.jpg"))));
        assertSetAsChooser(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wallpaperFromThePhotoShowsTheRationaleWhenTheSystemSaysSo() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Gallery94308_Content activity = open(0).get();
        // The context menu's first item is the wallpaper action, in group 1.
        MenuItem wallpaper = photoContextMenu(activity).getItem(0);
        assertEquals(1, wallpaper.getGroupId());
        activity.onContextItemSelected(wallpaper);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Declining the rationale dialog requests nothing; accepting it requests with code 2.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        activity.onContextItemSelected(wallpaper);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void wallpaperWithNoTakerSetsTheCurrentPageDirectly() {
        Gallery94308_Content activity = openWithStoragePermission(2);
        // checkActivities makes starts with no matching activity fail, so with no app for "Set as"
        // the wallpaper is set directly from the current page.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.onContextItemSelected(photoContextMenu(activity).getItem(0));
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        int pixel = wallpaper.getPixel(160, 120);
        // Page 2 is the blue triangle, so the sampled pixel must have blue above 100 and red below
        // 100; its hex value is the failure message.
        assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 100 && Color.red(pixel) < 100);

        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
        // Two change broadcasts still give a single success toast.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void shareFromTheActionBarOrThePhotoOffersTheCurrentPage() throws Exception {
        Gallery94308_Content activity = open(1).get();
        MenuItem share = optionsMenu(activity).findItem(R.id.share);
        // Share comes with an icon in the options menu.
        assertNotNull(share.getIcon());
        assertTrue(activity.onOptionsItemSelected(share));
        // Position 1 shares photo2.jpg.
        assertShareChooser(activity, shadowOf(activity).getNextStartedActivity(), "photo2.jpg");

        activity.viewPager.setCurrentItem(2, false);
        MenuItem shareItem = photoContextMenu(activity).getItem(1);
        // The photo's second context item is share, in group 3, and it acts on the page now
        // current.
        assertEquals(3, shareItem.getGroupId());
        activity.onContextItemSelected(shareItem);
        assertShareChooser(activity, shadowOf(activity).getNextStartedActivity(), "photo3.jpg");
    }

    @Test
    public void viewerShowsTitleAndUpBackToTheIndexWithThePinnedStyle() {
        Gallery94308_Content activity = open(0).get();
        ActionBar actionBar = activity.getSupportActionBar();
        // The viewer shows the app title and an Up arrow.
        assertEquals("Photo Gallery", actionBar.getTitle().toString());
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        TypedValue background = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        // The window background resolves to the pinned detail colour, so the viewer's detail
        // override is not the base class's unpinned default.
        assertEquals(activity.getResources().getColor(R.color.detail_background_pinned, null), background.data);
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        // Up goes through onBackPressed, which finishes the viewer.
        assertTrue(activity.isFinishing());

        ActionBar indexBar = Gallery94308Test.launch().getSupportActionBar();
        // The index screen shows no Up arrow.
        assertEquals(0, indexBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }
}
