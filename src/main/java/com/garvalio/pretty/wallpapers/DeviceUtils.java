package com.garvalio.pretty.wallpapers;

import android.os.Build;

final class DeviceUtils {
	/** @return Whether this device's maker lets no app set wallpapers (Amazon's devices). */
	static boolean isRestricted() {
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
	}
}
