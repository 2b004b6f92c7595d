package com.garvalio.pretty.wallpapers;

import android.app.Activity;
import android.content.Intent;

final class WallpaperHelper {
	/** @return Whether setting the wallpaper directly is blocked on this device. */
	static boolean isBlocked() {
		return DeviceUtils.isRestricted();
	}

	/** @return Whether the system's wallpaper picker is to be offered instead. */
	static boolean shouldFallback() {
		return isBlocked();
	}

	/** Opens the system's wallpaper picker, where the copied photo can be picked. */
	static void showFallback(Activity activity) {
		activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
			activity.getString(R.string.set_as_chooser_title)));
	}
}
