package com.garvalio.pretty.wallpapers;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore.Images;
import android.support.v4.app.ActivityCompat;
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
import java.io.OutputStream;

/**
 * @see PhotoClickListener
 */
public class Gallery94979 extends AndromoActivity implements PhotoClickListener {
	/** Whether or not setting wallpapers is offered on this device. */
	private static boolean wallpaperEnabled = !DeviceUtils.isRestricted();

	/** Whether or not sharing pictures is offered. */
	private static boolean shareEnabled = true;

	private static AndromoActivity.ActivityHelper activityHelper = new AndromoActivity.ActivityHelper();

	/** Stores a pending action (for stuff like permission requests) */
	int pendingAction;

	/**
	 * Receives broadcasts about wallpaper updates and notifies the user when the wallpaper is set.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

	/** Toolbar color resolved from the theme; -1 until resolved. */
	int toolbarColor = -1;

	GalleryAdapter adapter;
	private int selectedIndex = -1;
	protected RecyclerView.LayoutManager layoutManager;
	protected RecyclerView recyclerView;

	/* Used to determine if a wallpaper update was initiated by us. */
	private boolean wallpaperPending = false;

	/**
	 * Copies the photo at the given position to the device's picture storage directory.
	 * @param position The position of the photo to copy to the device's picture storage directory.
	 * @param asWallpaper Whether the copy is named "wallpaper" instead of after the asset file.
	 * @return The URI of the destination file, or null if no destination could be determined.
	 */
	private Uri copyPhotoToPictures(int position, boolean asWallpaper) {
		// uri is assigned once a destination name is chosen and is returned even if the copy below
		// throws.
		Uri uri = null;
		String photoPath = getPhotoAssetPath(position);
		if (photoPath != "") {
			File outFile;
			String prefix = "wallpaper";
			String extension = ".jpg";
            Uri assetUri = Uri.parse(photoPath);
            if (assetUri != null) {
                String filename = assetUri.getLastPathSegment();
                extension = filename.substring(filename.lastIndexOf("."));
                
                // The extension is taken from the last "." onward, so "sunset.jpg" gives ".jpg".
                // When asWallpaper is false, the prefix is the whole last segment, extension
                // included.
                if (asWallpaper) {
    				if (filename != null && !"".equals(filename)) {
						extension = filename.substring(filename.lastIndexOf("."));
						prefix = "wallpaper";
					} else {
						prefix = "wallpaper";
						extension = ".jpg";
					}
    			} else {
    				if (filename != null && !"".equals(filename)) {
						prefix = filename;
					} else {
						prefix = "image";
						extension = ".jpg";
					}
    			}
                
                File folder;
                // getExternalStoragePublicDirectory exists from API 8. Older devices build the
                // same Pictures path by hand.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                	folder = new File(
                		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                		File.separator + "Pretty Wallpapers");
                } else {
                	folder = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures" + File.separator + "Pretty Wallpapers");
                }
                
                if (folder.exists() == false) {
                	folder.mkdirs();
                }
                
                String outFileUri = folder.getAbsolutePath();
                if (outFileUri !=  null) {
					outFileUri = uniqueFileName(outFileUri, prefix, extension);
				}
                // uniqueFileName returns a file URI string; parsing it and taking its path gives
                // the file to write.
                if (outFileUri !=  null) {
                	uri = Uri.parse(outFileUri);
                	if (uri != null) outFile = new File(uri.getPath());
                	else outFile = null;
                } else outFile = null;

                // If we have a local file name, and were able to create a local file,
                // write the asset data into the file.
                if (outFile != null) {
                    try {
                        copyStream(getResources().getAssets().openFd(photoPath), outFile);
        
                        // Notify the media scanner that there's a new picture.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partial copy is removed, so the caller finds no file to offer.
                        outFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
		}

		return uri;
	}

	/**
	 * Searches the user's photos for a photo that matches the specified file. If one doesn't exist,
     * it's inserted.
	 * @param context The value of {@see Context} to be used in the search.
	 * @param file The file for which to search.
	 * @return The URI of the file in the user's photos.
	 */
	@SuppressWarnings("deprecation")
	private static Uri findOrInsertMediaUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        String[] projection = {BaseColumns._ID};
        ContentResolver resolver = context.getContentResolver();
        // The lookup matches the DATA column against the absolute path and uses the first row's
        // _ID. A new row is inserted only when the file exists; otherwise null is returned.
        Cursor matchingFiles = resolver.query(Images.Media.EXTERNAL_CONTENT_URI, projection,
			Images.Media.DATA + "=? ", new String[]{filePath}, null);
        try {
            if (matchingFiles != null && matchingFiles.moveToFirst()) {
                int id = matchingFiles.getInt(matchingFiles.getColumnIndex(BaseColumns._ID));
                return Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else if (file.exists()) {
                ContentValues fileValues = new ContentValues();
                fileValues.put(Images.Media.DATA, filePath);
                return context.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, fileValues);
            }
            return null;
        } finally {
            if (matchingFiles != null) {
                matchingFiles.close();
            }
        }
	}

	/**
	 * Returns the next available filename in the specified directory.
	 * @param directory The directory in which to search for available filenames.
	 * @param filePrefix The filename prefix for the selected asset.
	 * @param extension The file extension for this file.
	 * @return The next available filename in the specified directory.
	 */
	private static String uniqueFileName(String directory, String filePrefix, String extension) {
		// Names are tried as prefix + extension, then prefix1, prefix2 and so on. For example,
		// "wallpaper.jpg" is followed by "wallpaper1.jpg". The loop stops at the first name with
		// no existing file.
		int index = 0;
		String name = filePrefix + extension;
		File check = new File(directory, name);
		while (check.exists()) {
			index++;
			name = filePrefix + index + extension;
			check = new File(directory, name);
		}
		
		return "file://" + directory + File.separator + name;
	}

	/**
	 * Copies an asset to a specified destination file.
	 * @param inputFd The descriptor of the asset to copy.
	 * @param destination The destination of the data from the asset.
	 * @throws IOException If reading, writing or closing fails.
	 */
	private static void copyStream(AssetFileDescriptor inputFd, File destination) throws IOException {
		InputStream inputStream = null;
		OutputStream outStream = null;
		try {
			final int BUFFER_SIZE = 8192; // 8 kilobytes
			byte[] buffer = new byte[BUFFER_SIZE];
			inputStream = new BufferedInputStream(inputFd.createInputStream());
			outStream = new BufferedOutputStream(new FileOutputStream(destination));
			// The copy proceeds in 8 KB chunks until read returns -1 at end of stream, writing
			// only the bytes actually read.
			for (int len = inputStream.read(buffer); len != -1; len = inputStream.read(buffer))
				outStream.write(buffer, 0, len);
		} catch (IOException ie) {
			ie.printStackTrace();
			// The exception is rethrown after logging so the caller skips the media-scanner
			// broadcast. The finally block still closes the streams, input first.
			throw ie;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (outStream != null) {
					outStream.close();
				}
			} catch (IOException ie) {
				ie.printStackTrace();
				throw ie;
			}
		}
	}

	/**
	 * Returns the asset path to the photo at the specified position.
	 * @param position The position of the photo from which the asset path should be retrieved.
	 * @return The asset path to the photo at the specified position.
	 */
	private String getPhotoAssetPath(int position) {
		// This prefix must match the one in onBindViewHolder and the asset folder layout. The
		// share URI and the wallpaper stream both open assets through this path.
		String path = "Gallery94979/gallery_0/";
		String photoFile = "";
		// Adapter positions index Gallery94979_photo_index_files, but this method reads
		// Gallery94979_photo_files. The two arrays must keep the same order and length for a menu
		// or click position to map to the same photo.
		String[] photoFiles = getResources().getStringArray(R.array.Gallery94979_photo_files);
		if (photoFiles[position] != "") {
			photoFile = path + photoFiles[position];
		}
		return photoFile;
	}

	/** Width (and height) of a grid thumbnail in pixels. */
	private int columnWidth = 0;

	public static final class GalleryAdapter extends RecyclerView.Adapter {
		public static final class ThumbnailHolder extends RecyclerView.ViewHolder
													implements View.OnClickListener, View.OnCreateContextMenuListener {
			private PhotoClickListener clickListener;
			ImageView thumbnail = null;

			public ThumbnailHolder(View v, int thumbnailSize, PhotoClickListener clickListener) {
				super(v);
				
				this.clickListener = clickListener;
				v.setOnClickListener(this);
				// The context menu is attached only when at least one of its actions can be
				// offered.
				if (wallpaperEnabled || shareEnabled)
					v.setOnCreateContextMenuListener(this);

				thumbnail = v.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					LinearLayout.LayoutParams bounds = new LinearLayout.LayoutParams(
						thumbnailSize, thumbnailSize);
					thumbnail.setLayoutParams(bounds);
				}
			}

			/** {@inheritDoc} */
			@Override
			public final void onClick(View v) {
				if (clickListener != null) {
					int position = getAdapterPosition();
					clickListener.onPhotoClick(position);
				}
			}

			/** {@inheritDoc} */
			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v,
												  ContextMenu.ContextMenuInfo menuInfo) {
				int index = getAdapterPosition();

				menu.setHeaderTitle(R.string.photo_context_menu_title);

				if (wallpaperEnabled) {
					// Group ids (1 = wallpaper, 3 = share) must match the cases in
					// onContextItemSelected. The item id carries the adapter position.
					menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
				}

				if (shareEnabled) {
					menu.add(3, index, 0, R.string.photo_context_menu_share);
				}
			}
		}

		private BitmapCache imageCache = null;
		private final LayoutInflater inflater;
		private PhotoClickListener itemClickListener;
		// Resources (for retrieving photo filenames) and a string array of photo filenames:
		int photoArrayId = R.array.Gallery94979_photo_index_files;
		Resources resources;
		String[] photoFiles;
		// The size of the (square) thumbnails to be displayed in the grid:
		private int thumbnailSize;

		/**
		 * Creates a new instance of the {@see GalleryAdapter} class, associated with the given
		 * context.
		 */
		public GalleryAdapter(Context context, int thumbnailSize, PhotoClickListener clickListener) {
			inflater = LayoutInflater.from(context);
			imageCache = BitmapCache.forContext(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(photoArrayId);
			this.thumbnailSize = thumbnailSize;
			itemClickListener = clickListener;
		}

		/** {@inheritDoc} */
		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}

		/** {@inheritDoc} */
		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
			final String assetPrefix = "Gallery94979/gallery_0/";

			if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
				String drawableName = assetPrefix + photoFiles[position];
				ThumbnailTask loadingTask = new ThumbnailTask(thumbnailHolder.thumbnail,
					drawableName);
				// The tag records which asset this view is waiting for. It is cleared below when
				// the cache supplies the image immediately.
				thumbnailHolder.thumbnail.setTag(drawableName);

				// The ImageCache either gives us a drawable or nothing.
				// If we get a drawable, display it. Otherwise the ThumbnailTask will load it
				// and set it when it finishes.
				BitmapDrawable cachedImage = imageCache.getOrLoad(drawableName, loadingTask);
				if (cachedImage != null) {
					thumbnailHolder.thumbnail.setImageDrawable(cachedImage);
					thumbnailHolder.thumbnail.setTag(null);
				}
			}
		}

		/** {@inheritDoc} */
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			View view = LayoutInflater.from(viewGroup.getContext())
				.inflate(R.layout.index_grid_entry, viewGroup, false);
			return new ThumbnailHolder(view, this.thumbnailSize, this.itemClickListener);
		}
	}

	/**
	 * @return The title of the activity, to be used in analytics/tracking.
	 */
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery94979_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	/**
	 * @return Whether or not the activity should handle custom window colors.
	 */
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * @return Whether or not this activity is a detail activity.
	 */
	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		String designType = "material";
		return activityHelper.canReachParent(this, designType);
	}

	/**
	 * @return Whether or not this activity has a toolbar (app bar).
	 */
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int id = item.getItemId();
		// getAdapterPosition returns RecyclerView.NO_POSITION while the holder is unbound. Such
		// items are passed to the superclass instead of indexing a photo.
		if (id == RecyclerView.NO_POSITION) return super.onContextItemSelected(item);

		switch (item.getGroupId()) {
			case 1: { // Set as wallpaper
				if (wallpaperEnabled) {
					// RationaleDialogListener uses pendingAction as its request code, so a grant
					// from the rationale dialog lands in the same onRequestPermissionsResult case.
					// pendingPosition records the photo to set once the result arrives.
					pendingAction = PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE;
					pendingPosition = id;
					
					// Check whether we have the correct permission to set wallpaper;
					// if not, either request the permission or show a rationale as to why we need it:
					int permissionCheckWrite = android.support.v4.content.ContextCompat
							.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
					if (permissionCheckWrite != PackageManager.PERMISSION_GRANTED) {
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, 
								Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							RationaleDialogListener rationaleListener =
								new RationaleDialogListener(this);
							android.support.v7.app.AlertDialog.Builder rationaleDialogBuilder =
								new android.support.v7.app.AlertDialog.Builder(this);
							rationaleDialogBuilder.setMessage(getString(R.string.file_save_permission_request));
							rationaleDialogBuilder.setPositiveButton(android.R.string.ok, rationaleListener);
							rationaleDialogBuilder.setNegativeButton(android.R.string.cancel, rationaleListener);
							rationaleDialogBuilder.create().show();
						} else {
							ActivityCompat.requestPermissions(this,
								new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
								PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);
						}
					} else setWallpaper(pendingPosition);
				}
				break;
			}
			// Group 2 receives no items from this activity's context menu; it is consumed without
			// action.
			case 2:
				break;
			case 3: { // Share
				Intent shareIntent = null;
				if (shareEnabled) {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("image/jpeg");

					String assetPath = getPhotoAssetPath(id);
					if (assetPath != "") {
						// The photo is shared through the app's FileAssetProvider content URI
						// using the asset path, with no copy to storage.
						intent.putExtra(Intent.EXTRA_STREAM, Uri
							.parse("content://com.garvalio.pretty.wallpapers" +
							".provider.FileAssetProvider/" + assetPath));

						String title = getString(R.string.share_using);
						shareIntent = Intent.createChooser(intent, title);
					}
				}
				
				// shareIntent stays null when sharing is off or the path is empty. Nothing starts,
				// but the item still counts as handled.
				if (shareIntent != null)
					startActivity(shareIntent);
				break;
			}
			default:
				return super.onContextItemSelected(item);
		}
		return true;
	}

	/** Number of grid columns. */
	private int spanCount = 0;
	/** 0 for a linear list, 1 for a grid. */
	private int layoutType = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// This registration is paired with unregisterReceiver in onDestroy; both must stay in
		// these two callbacks.
		registerReceiver(wallpaperReceiver, wallpaperFilter);

		// -1 means unresolved, so the theme lookup runs once per instance.
		if (toolbarColor == -1) {
			toolbarColor = ThemeResolver.resolveToolbarColor(this);
		}

		setToolbarTitle(R.string.Gallery94979_activity_title);

		recyclerView = findViewById(R.id.recycler);

		if (recyclerView != null) {
			WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			// Example: a 1000x1800 display gives min(333, 600) = 333, so 1000/333 = 3 columns.
			// Because 3 < 3.003, this becomes 4 columns, and the width is recomputed as 1000/4 =
			// 250. Rounding the column count up keeps each square thumbnail no wider than the
			// first estimate while filling the full width.
			columnWidth = Math.min(display.getWidth()/3, display.getHeight()/3);
			spanCount = display.getWidth()/columnWidth;
			if (spanCount < (double) display.getWidth() / columnWidth)
				spanCount++;
			columnWidth = display.getWidth()/spanCount;

			recyclerView.setHasFixedSize(true);

			// layoutType is fixed at 1, so the grid layout and its spacing decoration are always
			// used.
			switch (layoutType) {
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1:
					layoutManager = new GridLayoutManager(this, spanCount);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
					break;
			}

			recyclerView.setLayoutManager(layoutManager);

			adapter = new GalleryAdapter(this, columnWidth, this);
			if (layoutType == 1) {
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}
			recyclerView.setAdapter(adapter);
		}

		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
		AdLoader.load(this, contentAdLayout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
		AdLoader.load(this, contentAdLayout);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/** {@inheritDoc} */
	@Override
	public final void onPhotoClick(int index) {
		try {
			final String contentClassName = "Gallery94979_Content";
			Class<?> galleryContentClass = Class.forName("com.garvalio.pretty.wallpapers." +
				contentClassName);
			Intent intent = new Intent(this, galleryContentClass);
			// CLEAR_TOP returns to an existing content activity in the task instead of stacking
			// another.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", index);
			Navigator.open(this, intent);
		} catch (ClassNotFoundException cnfe) {
			// Without the content activity the click is ignored.
		}
	}

	private int pendingPosition;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
		int[] grantResults) {
		switch (requestCode) {
			case PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE :
			{
				// An empty result array is treated as a denial, and the pending wallpaper is not
				// set.
				if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {		    
					// Permission granted; set the wallpaper:
					setWallpaper(pendingPosition);
				}
				break;
			}
			default :
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Sets the content view for this activity.
	 */
	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}


	/**
	 * Copies the photo at the specified position to the pictures folder and offers it to
	 * other apps through a "set as" chooser.
	 * @param position The position of the photo to be offered.
	 */
    private void setAsPicture(int position) {
		if (wallpaperEnabled) {
			String assetPath = getPhotoAssetPath(position);
			if (assetPath != "") {
				// wallpaperEnabled is always true at this point, so the copy is named
				// "wallpaper.jpg", "wallpaper1.jpg" and so on.
				Uri pictureUri = copyPhotoToPictures(position, wallpaperEnabled);
				Uri mediaUri = findOrInsertMediaUri(this, new File(pictureUri.getPath()));
				if (mediaUri != null) { // Check if we successfully inserted or found an entry.
					Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
					setAsIntent.setDataAndType(mediaUri, "image/*");
					setAsIntent.putExtra("mimeType", "image/*");
					// The receiving app needs these grants to open the MediaStore URI handed to
					// it.
					setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
							| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					String title = getString(R.string.set_as_chooser_title);
					Intent chooserIntent = Intent.createChooser(setAsIntent, title);
					// NEW_TASK lets the chooser start even if the activity context is not used as
					// a task root.
					chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					getActivityTitleForAnalytics();
					Analytics.logEvent("Photo", "Set picture as", assetPath);
					Analytics.logEvent("Photo", "Set picture as");
					
					try {
						startActivity(chooserIntent);
					} catch (ActivityNotFoundException anfe) {
						// This runs only when no app accepts ACTION_ATTACH_DATA. The photo is then
						// either shown through WallpaperHelper's fallback or streamed to
						// WallpaperManager directly.
						if (WallpaperHelper.shouldFallback()) {
							WallpaperHelper.showFallback(this);
						} else {
							try {
								// No app can take the picture; set it as wallpaper directly.
								if (assetPath != "") {
									try {
										// The flag is set before setStream so the
										// ACTION_WALLPAPER_CHANGED broadcast shows the success
										// toast. It is cleared on failure so a later change made
										// elsewhere stays silent.
										wallpaperPending = true;
										InputStream wallpaperStream = getResources().getAssets().open(assetPath);
										try {
											WallpaperManager.getInstance(this).setStream(wallpaperStream);
										} finally {
											wallpaperStream.close();
										}
										getActivityTitleForAnalytics();
										Analytics.logEvent("Photo", "Set as wallpaper", assetPath);
										Analytics.logEvent("Photo", "Set as wallpaper");
									} catch (IOException ioe) {
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper,
											Toast.LENGTH_LONG).show();
									}
								}
							} catch (NullPointerException npe) {
								// Ignored.
							}
						}
					}
				}
			}
		}
	}

	private static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 2;

	/**
	 * Sets the photo at the specified position as the user's wallpaper; from API 9 on, or where
	 * direct setting is blocked, the photo is offered through a "set as" chooser instead.
	 * @param position The position of the photo to be set as the user's wallpaper.
	 */
	private void setWallpaper(int position) {
		if (wallpaperEnabled) {
			// From API 9 on, and wherever WallpaperHelper reports a block, the photo always goes
			// through the "set as" chooser. Direct setStream is reached only below API 9.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD
					|| WallpaperHelper.isBlocked()) {
				setAsPicture(position);
				return;
			}

			String assetPath = getPhotoAssetPath(position);
			if (assetPath != "") {
				try {
					wallpaperPending = true;
					InputStream wallpaperStream = getResources().getAssets().open(assetPath);
					try {
						WallpaperManager.getInstance(this).setStream(wallpaperStream);
					} finally {
						wallpaperStream.close();
					}
					getActivityTitleForAnalytics();
					Analytics.logEvent("Photo", "Set as wallpaper", assetPath);
					Analytics.logEvent("Photo", "Set as wallpaper");
				} catch (IOException ioe) {
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper,
						Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Listens for notification that a wallpaper has been set.
	 */
	final class WallpaperChangeReceiver extends BroadcastReceiver {
		/**
		 * Called when the device gets a broadcast intent -- notifies when a wallpaper is set.
		 * @param context The context of the device.
		 * @param intent The data of the broadcast.
		 */
		@Override
		public final void onReceive(Context context, Intent intent) {
			// Only wallpaper changes started by this activity produce a toast. The flag is reset
			// so one change yields one toast.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG)
					.show();
				wallpaperPending = false;
			}
		}
	}
}
