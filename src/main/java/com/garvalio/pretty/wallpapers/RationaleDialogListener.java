/*
 * Answers the gallery's storage-permission rationale dialog: the positive button requests
 * write-storage permission, using the activity's pendingAction as the request code, and any other
 * button does nothing.
 */
package com.garvalio.pretty.wallpapers;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

final class RationaleDialogListener implements DialogInterface.OnClickListener {
	final Gallery94979 activity;

	RationaleDialogListener(Gallery94979 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// The result reaches the activity's onRequestPermissionsResult, which sets the pending
			// photo as wallpaper only if the permission was granted.
			ActivityCompat.requestPermissions(activity,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					activity.pendingAction);
		}
	}
}
