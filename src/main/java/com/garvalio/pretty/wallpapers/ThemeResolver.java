package com.garvalio.pretty.wallpapers;

import android.content.Context;
import android.util.TypedValue;

final class ThemeResolver {
	/** @return The colorPrimary of the context's theme. */
	static int resolveToolbarColor(Context context) {
		TypedValue value = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
		return value.data;
	}
}
