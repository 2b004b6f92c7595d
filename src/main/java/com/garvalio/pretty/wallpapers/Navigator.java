/*
 * Starts each screen's intent from the given activity and adds no flags of its own.
 */
package com.garvalio.pretty.wallpapers;

import android.app.Activity;
import android.content.Intent;

/** Opens the app's screens. */
final class Navigator {
	static void open(Activity activity, Intent intent) {
		activity.startActivity(intent);
	}
}
