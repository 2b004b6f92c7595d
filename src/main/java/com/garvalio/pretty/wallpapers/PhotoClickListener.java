package com.garvalio.pretty.wallpapers;

/** Receives taps on the photos of a gallery. */
public interface PhotoClickListener {
	void onPhotoClick(int index);
}
