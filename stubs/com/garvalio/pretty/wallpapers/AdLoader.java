// Stand-in for the ad network's loader: no ad network is reached here, so no ad is served and
// the ad slot is hidden.
package com.garvalio.pretty.wallpapers;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

final class AdLoader {
	static void load(Activity activity, LinearLayout adLayout) {
		if (adLayout != null) {
			adLayout.setVisibility(View.GONE);
		}
	}
}
