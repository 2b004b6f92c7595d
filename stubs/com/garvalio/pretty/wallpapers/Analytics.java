// Stand-in for the analytics service: each event is written to the log instead of being sent.
package com.garvalio.pretty.wallpapers;

import android.util.Log;

final class Analytics {
	static void logEvent(String category, String action) {
		logEvent(category, action, null);
	}

	static void logEvent(String category, String action, String label) {
		Log.i("Analytics", category + ": " + action + (label == null ? "" : " (" + label + ")"));
	}
}
