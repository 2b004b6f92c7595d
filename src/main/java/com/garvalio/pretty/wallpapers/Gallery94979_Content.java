/*
 * Full-size photo screen that Gallery94979's grid opens: it takes the file name at the intent's
 * index_position from the Gallery94979_photo_files array and decodes that asset into the photo
 * view. The base class sets the layout and toolbar, and its up button finishes this screen.
 */
package com.garvalio.pretty.wallpapers;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/** Shows the full photo of Gallery94979 at the intent's index_position. */
public class Gallery94979_Content extends AndromoActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come first, because the base onCreate calls setContentView() below; R.id.photo
		// exists only after that.
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery94979_activity_title);

		String[] photoFiles = getResources().getStringArray(R.array.Gallery94979_photo_files);
		// A missing extra means photo 0; the index must lie within the array, or this throws
		// ArrayIndexOutOfBoundsException.
		String assetPath = "Gallery94979/gallery_0/" + photoFiles[getIntent().getIntExtra("index_position", 0)];
		try {
			InputStream in = getAssets().open(assetPath);
			try {
				((ImageView) findViewById(R.id.photo)).setImageDrawable(Drawable.createFromStream(in, assetPath));
			} finally {
				in.close();
			}
		} catch (IOException ioe) {
			// An unreadable asset leaves the photo view empty and the screen stays open.
			ioe.printStackTrace();
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_content);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery94979_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return new String[]{Gallery94979.class.getName()};
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return true;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
}
