/*
 * Shows the app's bundled photos as a grid or list of thumbnails read from assets, and lets the
 * user open one or act on it from a long-press menu. A tap sends the adapter position to a detail
 * activity. The menu offers setting a photo as wallpaper or sharing it. The wallpaper path checks
 * the storage write permission, copies the asset into the public Pictures folder, registers it
 * with MediaStore and offers a "set as" chooser, or streams the asset straight into
 * WallpaperManager. Permission results arrive later, so pendingPosition and permissionRequestCode
 * carry the request across, and wallpaperPending tells the wallpaper-changed receiver when to show
 * a success toast.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery94308 extends MivorioActivity
	implements ItemClickListener {

	/**
	 * Static so the nested static PhotoViewHolder can read it; gates the share menu item and
	 * whether a context menu listener is attached at all.
	 */
	private static boolean canShare = true;
	/**
	 * Evaluated once when the class loads; gates the wallpaper menu item, the context menu
	 * listener and every path through applyWallpaper.
	 */
	private static boolean canSetWallpaper = !WallpaperPolicy.isWallpaperDisabled();
	private static MivorioActivity.NavHelper parentHelper = new MivorioActivity.NavHelper();

	PhotoAdapter adapter;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	/**
	 * -1 means not yet resolved; onCreate fills it from IdResolver only while it still holds that
	 * value.
	 */
	int entryId = -1;
	private int lastIndex = -1;
	/**
	 * Set to 2 before any permission request, which is the only code onRequestPermissionsResult
	 * handles itself.
	 */
	int permissionRequestCode;
	/**
	 * Remembers which photo the user picked, because the permission answer comes back later in
	 * onRequestPermissionsResult.
	 */
	private int pendingPosition;
	/**
	 * True only while this activity is setting the wallpaper directly, so the receiver toasts for
	 * those changes and not for changes made elsewhere.
	 */
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	private int itemSize = 0;
	private int spanCount = 0;
	/**
	 * 0 selects a list and 1 a grid; any other value falls back to a list, and only the grid gets
	 * the spacing decoration.
	 */
	private int layoutType = 1;

	/**
	 * Exports the photo at the specified position to external storage
	 *
	 * @param position the photo index
	 * @param exportForWallpaper true if the photo is being exported in order to set as system wallpaper
	 * @return a URI pointing to the photo
	 */
	private Uri exportPhoto(int position, boolean exportForWallpaper) {
		// An empty string means the array has no file at this position, and the method then
		// returns null.
		String assetPath = photoPath(position);
		Uri imageUri;
		String newPath;
		String ext, baseName;
		File newFile;

		if (assetPath != "") {
			imageUri = Uri.parse(assetPath);
			if (imageUri != null) {
				baseName = imageUri.getLastPathSegment();
				// The extension keeps its leading dot, e.g. ".png" from "photo.png"; a name without a
				// dot has none.
				ext = baseName.contains(".") ? baseName.substring(baseName.lastIndexOf(".")) : "";

				// A wallpaper export is named "wallpaper" but keeps the asset's extension;
				// uniqueFileUri then adds a number if that name is taken.
				if (exportForWallpaper) {
					baseName = "wallpaper";
				} else if (baseName == null || "".equals(baseName)) {
					baseName = "image";
					ext = ".jpg";
				}

				File dir;
				// API 8 and above ask for the public Pictures directory; older builds assemble the
				// same location by hand under the storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							File.separator + "Werewolf Wallpaper");
				} else {
					dir = new File(Environment.getExternalStorageDirectory() +
							File.separator + "Pictures" + File.separator + "Werewolf Wallpaper");
				}

				// Creates the folder and any missing parents on the first export.
				if (!dir.exists()) {
					dir.mkdirs();
				}

				newPath = dir.getAbsolutePath();

				if (newPath != null) {
					newPath = uniqueFileUri(newPath, baseName, ext);
				}

				if (newPath != null) {
					imageUri = Uri.parse(newPath);
					if (imageUri != null) {
						newFile = new File(imageUri.getPath());
					} else {
						newFile = null;
					}
				} else {
					imageUri = null;
					newFile = null;
				}

				// After the copy, the media scanner broadcast makes the new file visible to
				// gallery apps. An IOException is only logged and the partial file removed; the URI is
				// still returned.
				if (newFile != null) {
					try {
						// openFd reports an unreadable asset as an IOException, which the catch
						// below handles like a failed copy.
						AssetFileDescriptor afd = this.getResources().getAssets().openFd(assetPath);
						copyAsset(afd, newFile);

						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));

					} catch (IOException e) {
						e.printStackTrace();
						newFile.delete();
					}
				}

				return imageUri;
			}
		}

		return null;
	}

	/**
	 * Figure out a URI that may be used to copy the photo to the external storage
	 * location without overwriting an existing file
	 * @param prefix the base path without the file name
	 * @param baseName the filename without the extension
	 * @param ext the extension including the leading dot
	 * @return a file URI string pointing to a position in the specified directory which
	 * has not already been taken
	 */
	private static String uniqueFileUri(String prefix, String baseName, String ext) {
		int index = 0;

		String fileName = baseName + ext;
		File imageFile = new File(prefix, fileName);
		while (imageFile.exists()) {
			index++;
			fileName = baseName + index + ext;
			imageFile = new File(prefix, fileName);
		}

		// The absolute prefix begins with a slash, so the result has three slashes after "file:".
		return "file://" + prefix + File.separator + fileName;
	}

	/**
	 * Copies the image file from the specified asset to the requested file in external storage
	 *
	 * @param asset the asset to open for reading
	 * @param output the location to copy the asset to
	 * @throws IOException if reading, writing or closing fails
	 */
	private static void copyAsset(AssetFileDescriptor asset, File output) throws IOException {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;

		try {
			// Copies in 8 KB chunks; read returns -1 at the end of the asset.
			byte buf[] = new byte[8192];
			in = new BufferedInputStream(asset.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(output));

			int c;
			while ((c = in.read(buf)) != -1) {
				// Writes only the c bytes just read, since the last chunk usually fills only part
				// of the buffer.
				out.write(buf, 0, c);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Rethrown so exportPhoto can delete the partial file.
			throw e;
		} finally {
			// Closing the output stream flushes its buffer, so the file's tail is written only
			// here; a close failure is rethrown like a copy failure.
			try {
				if (in != null) {
					in.close();
				}

				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	@Override
	public final void onItemClick(int position) {
		Class<?> cls;

		try {
			// start photo details activity
			cls = Class.forName("com.mivorio.dev614544.app629050.Gallery94308_Content");
			Intent si = new Intent(this, cls);
			si.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The detail screen receives the adapter position under "index_position" and must read
			// it with that key.
			si.putExtra("index_position", position);
			Navigator.launch(this, si);
		} catch (ClassNotFoundException e) {
			// do nothing.
		}
	}

	/**
	 * Builds the asset path of the photo at the given position
	 * @param position the photo position
	 * @return the asset path, or an empty string if there is no photo file
	 */
	private String photoPath(int position) {
		Resources res = this.getResources();
		// Reads the file array on each call; position must lie inside it, and its entries must
		// line up by index with the thumbnail array PhotoAdapter reads.
		String[] photos = res.getStringArray(R.array.Gallery94308_photo_files);

		return !"".equals(photos[position]) ? "Gallery94308/gallery_629050_614544_94308/" + photos[position] : "";
	}
	
	/**
	 * Applies the photo at the given position as the wallpaper or provides options for applying it, depending
	 * on the OS version in use
	 * @param position the photo position
	 */
	private void applyWallpaper(int position) {
		if (!canSetWallpaper) {
			return; // cannot set wallpaper; disable action
		}

		// Before API 9, unless WallpaperCompat asks for a chooser, the asset is streamed straight
		// into WallpaperManager and no copy is made.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperCompat.prefersWallpaperChooser()) {
			/* set the wallpaper automatically */
			String assetPath = photoPath(position);
			if (assetPath != "") {
				try {
					// Raised before setStream so the wallpaper-changed broadcast finds it set;
					// lowered again on failure so a later change elsewhere shows no toast.
					wallpaperPending = true;
					InputStream is = this.getResources().getAssets().open(assetPath);
					WallpaperManager.getInstance(this).setStream(is);
					is.close();

					getActivityTitleForAnalytics();
				} catch (IOException e) {
					wallpaperPending = false;
					Toast.makeText(Gallery94308.this,
							R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
			return;
		}

		if (canSetWallpaper) {
			String assetPath = photoPath(position);

			if (assetPath != "") {
				boolean autoMode = canSetWallpaper;

				Uri imageUri;
				int id = -1;

				// autoMode is true here, so the exported copy is always named from "wallpaper".
				Uri exportedPhotoUri = exportPhoto(position, autoMode);
				File f = new File(exportedPhotoUri.getPath());
				String imagePath = f.getAbsolutePath();

                ContentResolver provider = getContentResolver();
                // Looks for an existing MediaStore row whose DATA column equals the exported path,
                // so its content URI can be reused instead of adding a row.
                Cursor cursor = provider.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media._ID},
                        MediaStore.Images.Media.DATA + "=? ", new String[]{imagePath}, null);

                if (cursor != null && cursor.moveToFirst()) {
                    id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(id));
                } else {
                    // With no row found, a new one is inserted for the file; if the copy is
                    // missing, imageUri stays null and no chooser is shown.
                    if (f.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, imagePath);

                        imageUri = getContentResolver().insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        imageUri = null;
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }

				if (imageUri != null) {
					// ACTION_ATTACH_DATA is the "set as" action; the grant flags let the chosen
					// app open the content URI.
					Intent intentSetAs = new Intent(Intent.ACTION_ATTACH_DATA);
					intentSetAs.setDataAndType(imageUri, "image/*");
					intentSetAs.putExtra("mimeType", "image/*");
					int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION |
						Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

					intentSetAs.addFlags(flags);

					Intent chooser = Intent.createChooser(intentSetAs, getString(R.string.set_as_chooser_title));
					// The chooser starts in a new task.
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					getActivityTitleForAnalytics();

					try {
						startActivity(chooser);
					} catch (ActivityNotFoundException e) {
						// When no app answers the chooser, WallpaperCompat's fallback is tried
						// first, and otherwise the asset is set directly with the same steps as
						// the older-API path.
						if (WallpaperCompat.hasChooserFallback()) {
							WallpaperCompat.showChooserFallback(this);
							return;
						}

						/* no app can handle the chooser; set the wallpaper automatically */
						try {
							if (assetPath != "") {
								try {
									wallpaperPending = true;
									InputStream is = this.getResources().getAssets().open(assetPath);
									WallpaperManager.getInstance(this).setStream(is);
									is.close();

									getActivityTitleForAnalytics();
								} catch (IOException e1) {
									wallpaperPending = false;
									Toast.makeText(Gallery94308.this,
											R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								}
							}
						} catch (NullPointerException ne) {
							// do nothing
						}
					}
				}
			}
		}
	}
	
	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			// Clearing the flag after the toast means one direct set produces one toast.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery94308_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected void setContentView() {
		this.setContentView(R.layout.photo_index_main);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return parentHelper.isParentReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered here and unregistered in onDestroy; the pair must stay together, or the
		// receiver outlives the activity.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, intentFilter);

		if (entryId == -1) {
			entryId = IdResolver.resolve(this);
		}

		this.setToolbarTitle(R.string.Gallery94308_activity_title);

		recyclerView = findViewById(R.id.recycler);
		if (recyclerView != null) {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();

			// calculate span and item sizes
			itemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			double spanCountTmp = (double) display.getWidth() / itemSize;
			spanCount = (int) spanCountTmp;
			double spanCountDiff = spanCountTmp - spanCount;
			if (spanCountDiff > 0) {
				// the width is not an exact multiple of the item size;
				// add another column
				spanCount++;

				// shrink the items so that all columns fit the width
				itemSize = (int) ((double) display.getWidth() / spanCount);
			}

			recyclerView.setHasFixedSize(true);
			switch (layoutType) {
				case 0: // list mode
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1: // grid mode
					layoutManager = new GridLayoutManager(this, spanCount);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
					break;
			}

			recyclerView.setLayoutManager(layoutManager);

			// The activity is passed as the ItemClickListener, so taps on thumbnails end in
			// onItemClick.
			adapter = new PhotoAdapter(this, itemSize, this);
			if (layoutType == 1) {
				recyclerView.addItemDecoration(new ItemSpacingDecoration(this, 4.0F));
			}

			recyclerView.setAdapter(adapter);
		}

		LinearLayout adLayout = this.findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onStart() {
		super.onStart();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
	}
	
	@Override
	public void onDestroy() {
		// After super.onDestroy, the receiver registered in onCreate is released.
		super.onDestroy();
		
		this.unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id holds the adapter position and the group id the action, as
		// onCreateContextMenu set them; -1 is the position of a holder no longer bound to the
		// adapter.
		final int position = item.getItemId();
		
		if (position != -1) {
			String assetPath;
			Intent i = null;
			
			switch (item.getGroupId()) {
			case 1:
				// set photo as wallpaper
				if (canSetWallpaper) {
					// Recorded before asking, because onRequestPermissionsResult needs both the
					// code and the photo to finish the job.
					permissionRequestCode = 2;
					pendingPosition = position;
					int permissionCheck = ContextCompat.checkSelfPermission(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE);
					if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
						// need to request permission
						if (ActivityCompat.shouldShowRequestPermissionRationale(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							String msg = getString(R.string.file_save_permission_request);
							DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
										case DialogInterface.BUTTON_POSITIVE:
											ActivityCompat.requestPermissions(Gallery94308.this,
													new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
													permissionRequestCode);
											break;
										case DialogInterface.BUTTON_NEGATIVE:
											break;
									}
								}
							};
							new AlertDialog.Builder(this)
									.setMessage(msg)
									.setPositiveButton(android.R.string.ok, listener)
									.setNegativeButton(android.R.string.cancel, listener)
									.create()
									.show();
							return true;
						} else {
							ActivityCompat.requestPermissions(this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									permissionRequestCode);

							// end here; this will be completed in onRequestPermissionsResult
							return true;
						}
					}

					// Reached only when the permission is already granted.
					applyWallpaper(position);
					return true;
				}
				break;
			case 2:
				// No menu item is added with group 2, so this case only reports the selection as
				// handled.
				break;
				
			case 3:
				// share photo

				if (canShare) {
					if (canShare) {
						Intent intentShare = new Intent(Intent.ACTION_SEND);
						intentShare.setType("image/jpeg");
						assetPath = photoPath(position);
						if (assetPath != "") {
							// The photo is shared through the app's content provider, with the
							// asset path appended after the provider authority.
							intentShare.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev614544.app629050.provider.FileAssetProvider/" + assetPath));
							i = Intent.createChooser(intentShare, getString(R.string.share_using));
						}
					}

					// With a blank asset path no chooser exists, and the case falls through to
					// report the item as handled.
					if (i != null) {
						startActivity(i);
						return true;
					}
				}

				break;
				
			default:
				return super.onContextItemSelected(item);
			}

			return true;
		}
		
		return super.onContextItemSelected(item);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		// try to load the delayed ad
		LinearLayout adLayout = this.findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public final static class PhotoAdapter extends RecyclerView.Adapter {
		/**
		 * The thumbnails come from a separate array than the one photoPath reads; both use the
		 * same asset folder prefix.
		 */
		int photoIndexArrayRes = R.array.Gallery94308_photo_index_files;
		private AdHelper imageCache = null;
		Resources resources;

		private final LayoutInflater inflater;
		String[] photoFiles;
		private int itemSize;
		private ItemClickListener listener;

		public PhotoAdapter(Context context, int itemSize, ItemClickListener listener) {
			inflater = LayoutInflater.from(context);
			// Holds the shared AdHelper instance, whose getDrawable supplies the thumbnails.
			imageCache = AdHelper.getInstance(context);

			resources = context.getResources();
			photoFiles = resources.getStringArray(photoIndexArrayRes);
			this.itemSize = itemSize;
			this.listener = listener;
		}

		@Override
		public final int getItemCount() {
			// The item count is the length of the thumbnail array, so positions passed to
			// photoPath must also be valid there.
			return photoFiles.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			PhotoViewHolder h = (PhotoViewHolder) holder;
			if (h != null) {
				if (h.thumbnail != null) {
					String path = "Gallery94308/gallery_629050_614544_94308/" + photoFiles[position];

					ImageLoadCallback callback = new ImageLoadCallback(h.thumbnail, path);
					// The tag holds the path until the drawable is set; when getDrawable returns
					// one at once, the image is set and the tag is cleared.
					h.thumbnail.setTag(path);

					BitmapDrawable image = imageCache.getDrawable(path, callback);
					if (image != null) {
						// image is already loaded; use it
						h.thumbnail.setImageDrawable(image);
						h.thumbnail.setTag(null);
					}
				}

			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View layout = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.index_grid_entry, parent, false);

			// The computed itemSize is handed to each holder, so every thumbnail is square at the
			// grid's column width.
			return new PhotoViewHolder(layout, itemSize, listener);
		}

		public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			private ItemClickListener listener;

			public PhotoViewHolder(View v, int renderSize, ItemClickListener listener) {
				super(v);

				this.listener = listener;
				v.setOnClickListener(this);

				// The menu listener is attached only if at least one action is enabled, so no
				// empty menu appears.
				if (canSetWallpaper || canShare) {
					// We can support some context menu activities
					v.setOnCreateContextMenuListener(this);
				}

				thumbnail = v.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// resize the thumbnail render size accordingly
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(renderSize, renderSize));
				}
			}

			@Override
			public final void onClick(View v) {
				if (listener != null) {
					// The position is read at click time, so it follows items the adapter has
					// moved.
					final int position = getAdapterPosition();
					listener.onItemClick(position);
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				final int position = getAdapterPosition();

				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (canSetWallpaper) {
					// Group 1 marks the wallpaper action and group 3 sharing; the item id carries
					// the position read back in onContextItemSelected.
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}

				if (canShare) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 2: {
				// An empty result array, as when the request is interrupted, is treated as a
				// denial and nothing happens.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission was granted
					applyWallpaper(pendingPosition);
				}

				break;
			}

			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}
}
