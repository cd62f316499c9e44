/*
 * Shows a fixed set of bundled photo assets in a ViewPager, one PhotoViewerFragment per page,
 * built from three parallel string arrays of files, titles and captions. A caption-visibility flag
 * is kept across recreation under "CaptionState" and pushed to pages through refreshPageState and
 * the adapter's per-position weak references. Setting a wallpaper first passes through
 * checkStoragePermission (request code 2) and then applyWallpaper. On older devices applyWallpaper
 * streams the asset straight into WallpaperManager; otherwise it copies the asset to external
 * storage, registers the copy in the MediaStore and offers an ACTION_ATTACH_DATA chooser. A
 * wallpaper-changed receiver, registered in onCreate and unregistered in onDestroy, shows a
 * success toast only while wallpaperPending is set; sharing sends a content URI built from the
 * asset path.
 */
package com.mivorio.dev614544.app629050;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mivorio.dev614544.app629050.ads.AdPlacement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery94308_Content extends MivorioActivity implements
        ViewPager.OnPageChangeListener {

    /**
     * Supplies one PhotoViewerFragment per entry of the photo files array.
     * FragmentStatePagerAdapter can destroy and rebuild pages, so fragmentRefs keeps weak
     * references by position, letting the activity reach live pages without keeping them in
     * memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Read by onOptionsItemSelected to push a caption change to pages other than the current
         * one. Entries are cleared but never removed, so a key can map to a reference whose get()
         * returns null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position,
                Object object) {
            super.destroyItem(container, position, object);

            // Clearing, rather than removing, makes later lookups for this position get null from
            // get() until instantiateItem stores a fresh reference.
            WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
            if (fragmentRef != null) {
                fragmentRef.clear();
            }
        }

        @Override
        public final int getCount() {
            // The count comes from the files array on each call; the titles and captions arrays
            // must be at least as long, because getItem indexes all three with the same position.
            return getResources().getStringArray(
                    R.array.Gallery94308_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Resources r = getResources();
            if (r != null) {
                String[] paths = r
                        .getStringArray(R.array.Gallery94308_photo_files);
                String[] titles = r
                        .getStringArray(R.array.Gallery94308_photo_titles);
                String[] captions = r
                        .getStringArray(R.array.Gallery94308_photo_captions);
                // The current captionsVisible and adHelper are passed in when the page is built,
                // so a page created after a caption toggle starts in the new state. Returns null
                // only if Resources or one of the arrays is null.
                if (paths != null && titles != null && captions != null) {
                    return PhotoViewerFragment.newInstance(
                            "Gallery94308/gallery_629050_614544_94308/"
                                    + paths[position], titles[position],
                            captions[position], captionsVisible, adHelper);
                }
            }
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = null;
            // The base class hands back the fragment it already holds for this position, or else
            // builds one through getItem; refreshPageState relies on this to reach a page's
            // fragment. The cast assumes every page is a PhotoViewerFragment.
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                fragment = (PhotoViewerFragment) obj;

                // Drop any older reference kept for this position
                WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
                if (fragmentRef != null) {
                    fragmentRef.clear();
                }

                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return obj;
        }
    }

    private final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            // ACTION_WALLPAPER_CHANGED arrives for any wallpaper change, so the flag limits the
            // toast to changes this activity started; resetting it means only the first broadcast
            // after a request shows the toast.
            if (wallpaperPending) {
                Toast.makeText(context,
                        R.string.wallpaper_set_successfully, Toast.LENGTH_LONG)
                        .show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * When true, onCreate opens the pager at the "index_position" intent extra.
     */
    private boolean useIntentIndex = true;
    /**
     * Read once when the activity object is built; it gates the wallpaper menu items, the
     * context-menu entry and applyWallpaper.
     */
    private boolean wallpaperEnabled = !WallpaperPolicy.isWallpaperDisabled();
    private boolean shareEnabled = true;
    /**
     * Also decides whether the captions toggle stays in the options menu.
     */
    private boolean captionsEnabledByDefault = false;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    private boolean wallpaperPending = false;

    /**
     * Only a starting value; onCreate and onRestoreInstanceState set the real one.
     */
    private boolean captionsVisible = captionsEnabledByDefault;

    PhotoPagerAdapter pagerAdapter;

    PhotoViewPager viewPager;

    int selectedIndex = -1;

    /**
     * Set in onCreate before the adapter exists, and passed to every fragment that getItem builds.
     */
    private AdHelper adHelper = null;

    /**
     * Static, so one helper is shared by every instance of this activity.
     */
    private static MivorioActivity.NavHelper parentHelper = new MivorioActivity.NavHelper();

    /**
     * This will try and make the image available via the MediaStore and set it
     * as the wallpaper
     * 
     * @param photoIndex
     *            The index representing the image that is to be used
     */
    private void applyWallpaper(int photoIndex) {
        // Does nothing when wallpaper setting is turned off, even if reached through the
        // permission result.
        if (!wallpaperEnabled) {
            return;
        }

        // Older devices set the wallpaper straight from the asset
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperCompat.prefersWallpaperChooser()) {
            String assetPath = getPhotoPath(photoIndex);
            if (assetPath != "") {
                try {
                    wallpaperPending = true;
                    InputStream assetStream = getResources().getAssets()
                            .open(assetPath);
                    WallpaperManager wm = WallpaperManager.getInstance(this);
                    wm.setStream(assetStream);
                    assetStream.close();
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this,
                            R.string.failed_to_set_wallpaper,
                            Toast.LENGTH_LONG).show();
                }
            }
        } else {
            if (!wallpaperEnabled) {
                return;
            }
            String assetPath = getPhotoPath(photoIndex);
            if (assetPath != "") {
                Uri contentUrl = null;
                Uri fileUri = saveImageToStorage(photoIndex, wallpaperEnabled);
                File intendedFile = new File(fileUri.getPath());

                // Look the saved file up in the MediaStore, adding it if it isn't there yet
                String filePath = intendedFile.getAbsolutePath();
                ContentResolver cr = getContentResolver();
                String[] projection = { MediaStore.Images.Media._ID };
                String[] selectionArgs = new String[] { filePath };
                // Finds the row whose "_data" column equals the copy's absolute path; only the
                // first row's _ID is used to build the content URI.
                Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "_data=? ", selectionArgs, null);

                if (cursor != null && cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    contentUrl = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                } else if (intendedFile.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, filePath);
                    contentUrl = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                if (cursor != null) {
                    cursor.close();
                }

                if (contentUrl != null) {
                    Intent implicitIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    implicitIntent.setDataAndType(contentUrl, "image/*");
                    implicitIntent.putExtra("mimeType","image/*");
                    // The grant flags let the chosen app open the MediaStore content URI.
                    implicitIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooserIntent = Intent.createChooser(implicitIntent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK lets the chooser run in its own task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException anfe) {
                        // No activity takes the chooser: use the fallback, else set the wallpaper directly
                        if (WallpaperCompat.hasChooserFallback()) {
                            WallpaperCompat.showChooserFallback(this);
                        } else {
                            // Same direct path as the older-device branch: stream the asset into
                            // WallpaperManager and raise wallpaperPending for the toast.
                            try {
                                if (assetPath != "") {
                                    wallpaperPending = true;
                                    InputStream assetStream = getResources()
                                            .getAssets().open(assetPath);
                                    WallpaperManager wm = WallpaperManager
                                            .getInstance(this);
                                    wm.setStream(assetStream);
                                    assetStream.close();
                                    getActivityTitleForAnalytics();
                                }
                            } catch (IOException e) {
                                wallpaperPending = false;
                                Toast.makeText(this,
                                        R.string.failed_to_set_wallpaper,
                                        Toast.LENGTH_LONG).show();
                            } catch (NullPointerException npe) {
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the descriptor's bytes to dstFile in 8 KB chunks until read returns -1. A failure is
     * printed and rethrown, so saveImageToStorage can delete the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File dstFile) throws IOException {
        InputStream bis = null;
        OutputStream bos = null;
        try {
            byte[] buf = new byte[8192];
            bis = new BufferedInputStream(afd.createInputStream());
            bos = new BufferedOutputStream(new FileOutputStream(dstFile));
            int c = 0;
            while ((c = bis.read(buf)) != -1) {
                bos.write(buf, 0, c);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                // Runs whether or not the copy succeeded; the input is closed before the output,
                // and a close failure is rethrown as IOException.
                if (bis != null) {
                    bis.close();
                }

                if (bos != null) {
                    bos.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private Intent createShareIntent(final int photoIndex) {
        if (!shareEnabled) {
            return null;
        }

        Intent chooserIntent = null;
        Intent shareIntent = null;

        if (shareEnabled) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            String assetPath = getPhotoPath(photoIndex);
            if (assetPath != "") {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev614544.app629050.provider.FileAssetProvider/" + assetPath));
            } else {
                shareIntent = null;
            }
        }

        if (shareIntent != null) {
            chooserIntent = Intent.createChooser(shareIntent,
                    getString(R.string.share_using));
        }

        return chooserIntent;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * Refreshes the page at position and the one after it. At the last page position + 1 is out of
     * range and refreshPageState ignores it.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While dragging, ViewPager reports the left-hand page as position, so the page at
        // position and the one to its right can both be on screen.
        refreshPageState(position, captionsVisible, false);
        refreshPageState(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // A page that becomes selected without a drag, such as through setCurrentItem, is
        // refreshed here.
        refreshPageState(position, captionsVisible, false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery94308_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // Maps the two unpinned detail styles to their pinned counterparts and passes any other
        // style id through unchanged.
        final int defaultOverridesId = super.getDetailOverridesResId();
        if (defaultOverridesId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        if (defaultOverridesId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return defaultOverridesId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Read on each call from the activity_000_classes resource array.
        return getResources()
                .getStringArray(R.array.activity_000_classes);
    }

    /**
     * Determines the photo asset path for the photo at the index specified &ndash;
     * there needs to be an entry @array/Gallery94308_photo_files for each photo
     * for this to work
     * 
     * @param photoIndex
     *            The index/position of the photo asset
     * @return The path to the photo asset
     */
    private String getPhotoPath(int photoIndex) {
        // Returns "" for an index outside the files array or for an empty entry, and callers treat
        // "" as no photo. For example, index 2 with entry "c.jpg" gives
        // "Gallery94308/gallery_629050_614544_94308/c.jpg".
        String photoPath = "";
        String[] assetList = getResources().getStringArray(
                R.array.Gallery94308_photo_files);
        if (photoIndex >= 0 && photoIndex < assetList.length) {
            String path = assetList[photoIndex];
            if (!"".equals(path)) {
                photoPath = "Gallery94308/gallery_629050_614544_94308/" + path ;
            }
        }
        return photoPath;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static helper with the "material" argument.
        return parentHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Acts on the page currently shown, not on the view that was long-pressed.
        int itemPosition = viewPager.getCurrentItem();

        if (itemPosition != -1) {
            // Group ids match onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2 is
            // consumed without any action, and any other group goes to the superclass.
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        // The wallpaper is applied only once the storage permission is held,
                        // either at once or from onRequestPermissionsResult.
                        checkStoragePermission();
                    }
                    return true;

                case 2:
                    return true;

                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = createShareIntent(itemPosition);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

        setToolbarTitle(R.string.Gallery94308_activity_title);

        if (b != null) {
            // When the key is missing from a restored bundle, captions default to visible; a fresh
            // start uses captionsEnabledByDefault instead.
            captionsVisible = b.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsEnabledByDefault;
        }

        // Must run before setAdapter below, because setting the adapter can build pages through
        // getItem, which passes adHelper to each fragment.
        adHelper = AdHelper.getInstance(this);

        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        // 16dp gap between pages
        int pageSpacing = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16, this.getResources()
                        .getDisplayMetrics());

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.pager);
        // applyDimension turns 16dp into pixels with the display density, for example 32 px at
        // density 2.0, and the int cast drops any fraction.
        viewPager.setPageMargin(pageSpacing);
        viewPager.setAdapter(pagerAdapter);
        // Registering the activity lets onPageScrolled and onPageSelected push the caption state
        // to pages as they come into view.
        viewPager.setOnPageChangeListener(this);

        if (useIntentIndex) {
            int imageIndex = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                imageIndex = extras.getInt("index_position", -1);
            }
            // -1 means no extras or no "index_position" key; the pager then stays on its first
            // page. false jumps to the page without animation.
            if (imageIndex != -1) {
                viewPager.setCurrentItem(imageIndex, false);
            }
        }

        // onDelayedAdLoad makes the same call to load the content ad into the same container.
        AdLoader.loadAd(this,
                findViewById(R.id.contentAdLayout),
                AdPlacement.CONTENT);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // Group 1 with item id 0; onContextItemSelected dispatches on the group id only.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            // Group 3 is the share entry and is handled in onContextItemSelected.
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater()
                .inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // The captions toggle is kept only when captions are enabled by default; the wallpaper
            // item is kept only when wallpaper setting is enabled.
            if (!captionsEnabledByDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // Share is added in code with id R.id.share, which onOptionsItemSelected matches, and
            // is always shown in the action bar.
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this,
                findViewById(R.id.contentAdLayout),
                AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int opt = item.getItemId();

        if (opt != R.id.captions) {
            switch (opt) {
            case R.id.set_as_wallpaper:
                checkStoragePermission();
                return true;
            case R.id.share:
                // Shares the photo on the page currently shown.
                startActivity(createShareIntent(viewPager.getCurrentItem()));
                return true;
            default:
                return super.onOptionsItemSelected(item);
            }
        } else {
            // The current page is refreshed with resetAdContainer true, and every other live page
            // with false.
            captionsVisible = !captionsVisible;
            int currentPage = viewPager.getCurrentItem();

            refreshPageState(currentPage, captionsVisible, true);

            // Walks every position, but only pages whose weak reference is still live are updated;
            // pages built later get the new flag through getItem.
            for (int i = 0; i < pagerAdapter.getCount(); ++i) {
                Fragment fragment = null;
                WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
                if (fragmentRef != null) {
                    fragment = fragmentRef.get();
                }

                PhotoViewerFragment pageFragment = (PhotoViewerFragment) fragment;

                if (i != currentPage) {
                    if (pageFragment != null) {
                        pageFragment
                                .refreshState(captionsVisible,
                                        false);
                    }
                }
            }
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Set to 2 by checkStoragePermission. onRequestPermissionsResult compares against the literal
     * 2, so the two must stay equal.
     */
    private int permissionRequestCode;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // Only the first result is read, since a single permission is requested; an empty result
        // array, as on a cancelled request, does nothing.
        if (requestCode == 2) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                applyWallpaper(viewPager.getCurrentItem());
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState (Bundle b) {
        if (b != null) {
            // Uses the same default of true as onCreate.
            captionsVisible = b.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(b);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);
        if (b != null) {
            // Read back by onCreate and onRestoreInstanceState under the same key.
            b.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Will refresh the given page state.
     *
     * @param position The pager position to refresh state for
     * @param captionsVisible Whether or not the caption state is visible or not
     * @param resetAdContainer Passed on to the page's fragment together with the caption state
     */
    private void refreshPageState(int position, boolean captionsVisible, boolean resetAdContainer){
        // Skips positions outside the pager. For example, with 5 photos, onPageScrolled at
        // position 4 asks for 5, which returns here.
        if (position < 0 || position >= pagerAdapter.getCount()) {
            return;
        }
        // instantiateItem either returns the fragment already held or builds one, and records it
        // in fragmentRefs.
        final PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
        if (fragment != null) {
            fragment.refreshState(captionsVisible, resetAdContainer);
        }
    }
    
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Has three outcomes. If the permission is granted, the current page's wallpaper is applied at
     * once; if a rationale is due, a dialog is shown whose OK button requests the permission;
     * otherwise the permission is requested directly. The request's answer arrives in
     * onRequestPermissionsResult, and Cancel just closes the dialog.
     */
    private void checkStoragePermission() {
        this.permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final DialogInterface.OnClickListener listener =
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        break;

                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Gallery94308_Content.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                        break;
                                }
                            }
                        };

                String message = getString(R.string.file_save_permission_request);

                new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .create()
                        .show();
            } else {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
            }
        } else {
            applyWallpaper(viewPager.getCurrentItem());
        }
    }

    private Uri saveImageToStorage(int photoIndex, boolean isWallpaper) {
        String assetPath = getPhotoPath(photoIndex);
        Uri savedImageUri = null;
        Uri fileUri = null;
        File saveFile = null;

        if (assetPath != "") {
            savedImageUri = Uri.parse(assetPath);
            if (savedImageUri != null) {
                String fileName = savedImageUri.getLastPathSegment();
                // The extension keeps its leading dot; a name without a dot has none.
                String extension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";

                if (isWallpaper) {
                    // An empty last path segment falls back to a fixed base name with a ".jpg"
                    // extension.
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    } else {
                        fileName = "wallpaper";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        extension = ".jpg";
                    }
                }

                File storageFolder;
                // From Froyo on, the copy goes in a fixed subfolder of the public Pictures
                // directory; before that, in a Pictures folder built from the external storage
                // root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    File pictureFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    storageFolder = new File(pictureFolder, File.separator + "Werewolf Wallpaper");
                } else {
                    String pictureFolder = Environment.getExternalStorageDirectory() + File.separator + "Pictures";
                    storageFolder = new File(pictureFolder + File.separator + "Werewolf Wallpaper");
                }

                if(!storageFolder.exists()){
                    storageFolder.mkdirs();
                }

                String imagePath = storageFolder.getAbsolutePath();
                if (imagePath != null) {
                    imagePath = uniqueFileUrl(imagePath, fileName, extension);
                }

                if (imagePath != null) {
                    fileUri = Uri.parse(imagePath);
                    if (fileUri != null) {
                        saveFile = new File(fileUri.getPath());
                    }
                }

                if (saveFile != null) {
                    // copy asset to saveFile...
                    try {
                        // openFd only works for assets stored uncompressed in the APK. When it
                        // throws, or the copy fails midway, the file is removed, but fileUri is still
                        // returned, and applyWallpaper then checks whether the file exists.
                        copyAssetToFile(getResources().getAssets().openFd(assetPath), saveFile);
                        // Asks the media scanner to index the new file, so gallery apps can see
                        // it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        saveFile.delete();
                    }
                }
            }
        }
        return fileUri;
    }

    /**
     * Builds a file:// URL for a file in the given folder that does not exist
     * yet, appending a counter to the name until the name is free.
     */
    private static String uniqueFileUrl(String path, String name, String type) {
        String filename = name + type;
        File file = new File(path, filename);

        int numberExtension = 0;

        while (file.exists()) {
            filename = name + ++numberExtension + type;
            file = new File(path, filename);
        }

        return "file://" + path + File.separator + filename;
    }
}
