/*
 * Content provider that hands other apps a file descriptor onto an asset, with the MIME type
 * guessed from the file name. Query, insert, delete and update do nothing. Share intents carry
 * these URIs.
 */
package com.garvalio.pretty.wallpapers.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;

/**
 * Serves the app's assets read-only to other apps: the URI's path names the asset, as in
 * content://com.garvalio.pretty.wallpapers.provider.FileAssetProvider/Gallery94979/gallery_0/photo.jpg.
 */
public class FileAssetProvider extends ContentProvider {
	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		try {
			// The path's leading slash is dropped to get the asset name; openFd works only for
			// assets stored uncompressed.
			return getContext().getAssets().openFd(uri.getPath().substring(1));
		} catch (IOException ioe) {
			// Any asset error comes out as FileNotFoundException, which carries the URI and the
			// cause's message.
			throw new FileNotFoundException(uri + ": " + ioe.getMessage());
		}
	}

	@Override
	public String getType(Uri uri) {
		// For photo.jpg this gives image/jpeg; an unknown extension gives null.
		return URLConnection.guessContentTypeFromName(uri.getLastPathSegment());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// Nothing is queryable, so callers get null.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
