/*
 * Loads a thumbnail after a BitmapCache miss. The first decode pass reads only the photo's bounds,
 * and the second decodes at a power-of-two sample size. onPostExecute then stores the result in
 * BitmapCache, and shows it only if the view's tag still equals this asset path.
 */
package com.garvalio.pretty.wallpapers;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/** Decodes a photo asset down to the thumbnail's size off the main thread. */
final class ThumbnailTask extends AsyncTask<Void, Void, BitmapDrawable> {
	private final ImageView thumbnail;
	private final String assetPath;
	private final AssetManager assets;

	ThumbnailTask(ImageView thumbnail, String assetPath) {
		this.thumbnail = thumbnail;
		this.assetPath = assetPath;
		// The assets are taken from the view's context at construction, on the calling thread.
		assets = thumbnail.getContext().getAssets();
	}

	@Override
	protected BitmapDrawable doInBackground(Void... params) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// In this bounds-only pass, decode returns null but fills in outWidth and outHeight.
			options.inJustDecodeBounds = true;
			decode(options);
			// The largest power of two that keeps both sides at least the thumbnail's size.
			int size = Math.max(1, thumbnail.getLayoutParams().width);
			options.inSampleSize = 1;
			// Worked example, a 1000×800 photo and a 250 px thumbnail: 500 and 400 are both ≥250,
			// so the size becomes 2. Next, 250 passes but 200 fails, so it stays at 2 and decodes
			// to 500×400. A width of zero or below gives a size of 1.
			while (options.outWidth / (options.inSampleSize * 2) >= size
					&& options.outHeight / (options.inSampleSize * 2) >= size) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			Bitmap bitmap = decode(options);
			return bitmap == null ? null : new BitmapDrawable(thumbnail.getResources(), bitmap);
		} catch (IOException ioe) {
			// A failed open or read gives null; onPostExecute ignores it, so the view keeps what
			// it showed.
			return null;
		}
	}

	private Bitmap decode(BitmapFactory.Options options) throws IOException {
		// Each pass opens a fresh stream, because the bounds pass has used up the first one.
		InputStream in = assets.open(assetPath);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	@Override
	protected void onPostExecute(BitmapDrawable drawable) {
		if (drawable == null) return;
		BitmapCache.forContext(thumbnail.getContext()).put(assetPath, drawable);
		// The view may have been bound to another photo meanwhile.
		if (assetPath.equals(thumbnail.getTag())) {
			thumbnail.setImageDrawable(drawable);
			// Clearing the tag means a later task for the same path no longer matches this view;
			// the tests check that the tag is null once a thumbnail is shown.
			thumbnail.setTag(null);
		}
	}
}
