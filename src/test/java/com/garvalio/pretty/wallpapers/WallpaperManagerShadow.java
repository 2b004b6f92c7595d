package com.garvalio.pretty.wallpapers;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.InputStream;

/**
 * Stands in for the system's wallpaper service, in place of Robolectric's own shadow, which fails
 * to load on SDK 35: the stream becomes the wallpaper and ACTION_WALLPAPER_CHANGED is sent, as
 * Android does after a change. Registered for all tests in robolectric.properties.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerShadow {
	static Bitmap wallpaper;
	static InputStream stream;

	@Implementation
	protected void setStream(InputStream bitmapData) {
		stream = bitmapData;
		wallpaper = BitmapFactory.decodeStream(bitmapData);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
	}

	@Resetter
	public static void reset() {
		wallpaper = null;
		stream = null;
	}
}
