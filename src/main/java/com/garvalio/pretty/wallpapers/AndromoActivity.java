package com.garvalio.pretty.wallpapers;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Base of the app's screens: sets the content view and, where enabled, makes the layout's toolbar
 * the action bar, with the up arrow where there is a parent to go up to.
 */
public abstract class AndromoActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();

		Toolbar toolbar = findViewById(R.id.toolbar);
		if (isToolbarEnabled() && toolbar != null) {
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(isDetailActivity() || isParentReachable());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up goes back to the screen this one was opened from.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void setToolbarTitle(int titleId) {
		setTitle(titleId);
	}

	/** Hook for loading ads after the screen is shown; subclasses override it. */
	public void onDelayedAdLoad() {
	}

	/** Sets the layout of this screen. */
	protected abstract void setContentView();

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	protected abstract boolean getHandleCustomWindowColor();

	/** @return The class names of this screen's parent activities. */
	public abstract String[] getParentClassNamesArray();

	protected abstract boolean isDetailActivity();

	protected abstract boolean isParentReachable();

	protected abstract boolean isToolbarEnabled();

	public static final class ActivityHelper {
		/** @return Whether one of the activity's parent classes exists in the app. */
		public boolean canReachParent(AndromoActivity activity, String designType) {
			for (String className : activity.getParentClassNamesArray()) {
				try {
					Class.forName(className);
					return true;
				} catch (ClassNotFoundException cnfe) {
					// Not in this app; try the next one.
				}
			}
			return false;
		}
	}
}
