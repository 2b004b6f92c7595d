/*
 * Robolectric tests of the long-press menu on a gallery photo. Set as wallpaper copies the asset
 * to Pictures/Pretty Wallpapers, registers it with MediaStore and offers it through an
 * ACTION_ATTACH_DATA chooser. Where no app takes that intent, it sets the wallpaper through
 * WallpaperManager instead. Share sends a provider URI. The write-storage permission gates the
 * wallpaper path, with a rationale dialog and request code 2. Every test works on green.jpg at
 * position 1 and checks bytes or pixels against the asset.
 */
package com.garvalio.pretty.wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.BaseColumns;
import android.provider.MediaStore.Images;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoMenuTest {
	/**
	 * The one permission the wallpaper path requests; the tests that need the copy grant it up
	 * front.
	 */
	static final String[] WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

	final Application application = RuntimeEnvironment.getApplication();

	/** Long-presses the photo at the position and picks the context menu's item at the index. */
	static AlertDialog pick(Gallery94979 activity, int position, int index) {
		RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
		// A long press opens the photo's context menu as an AlertDialog.
		recycler.findViewHolderForAdapterPosition(position).itemView.performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Index 0 is Set as wallpaper and index 1 is Share, matching the item order asserted in
		// the first test.
		shadowOf(menu).clickOnItem(index);
		// Lets the chosen item's work, and any dialog it opens, finish before the assertions run.
		shadowOf(Looper.getMainLooper()).idle();
		return menu;
	}

	static byte[] read(InputStream in) throws Exception {
		// The try-with-resources block closes the given stream once it has been read to the end.
		try (in) {
			return in.readAllBytes();
		}
	}

	byte[] green() throws Exception {
		return read(application.getAssets().open("Gallery94979/gallery_0/green.jpg"));
	}

	/**
	 * Where the app writes its copies: Pictures/Pretty Wallpapers on public external storage;
	 * copy("") is that folder itself.
	 */
	static File copy(String name) {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
			"Pretty Wallpapers/" + name);
	}

	@Test
	public void setAsWallpaperOffersTheCopiedPhoto() throws Exception {
		shadowOf(application).grantPermissions(WRITE);
		Gallery94979 activity = Gallery94979Test.launch();
		// Long-presses green.jpg and picks Set as wallpaper.
		AlertDialog menu = pick(activity, 1, 0);

		assertEquals("Photo", shadowOf(menu).getTitle());
		MenuItem wallpaper = (MenuItem) menu.getListView().getAdapter().getItem(0);
		MenuItem share = (MenuItem) menu.getListView().getAdapter().getItem(1);
		// Titles, group ids and item ids are checked together; both items have id 1, and only the
		// groups 1 and 3 tell them apart.
		assertEquals("Set as wallpaper 1 1", wallpaper.getTitle() + " " + wallpaper.getGroupId() + " " + wallpaper.getItemId());
		assertEquals("Share 3 1", share.getTitle() + " " + share.getGroupId() + " " + share.getItemId());

		Intent chooser = shadowOf(application).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Set as", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
		assertEquals("image/*", setAs.getType());
		// Exactly these two grant flags and no others.
		assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION, setAs.getFlags());
		// The copy must match the asset byte for byte.
		assertArrayEquals(green(), Files.readAllBytes(copy("wallpaper.jpg").toPath()));
		// The copy's absolute path is registered in MediaStore as the DATA column of the first
		// insert.
		assertEquals(copy("wallpaper.jpg").getAbsolutePath(), shadowOf(application.getContentResolver())
			.getInsertStatements().get(0).getContentValues().getAsString(Images.Media.DATA));
		// With no existing row, the URI is the newly inserted row under the external images URI.
		assertTrue(setAs.getData().toString().startsWith(Images.Media.EXTERNAL_CONTENT_URI + "/"));

		// In this second pass the resolver reports an existing row with _ID 7 for the copy, so the
		// app must reuse that row's URI and close the cursor.
		RoboCursor found = new RoboCursor();
		found.setColumnNames(Arrays.asList(BaseColumns._ID));
		found.setResults(new Object[][]{{7}});
		shadowOf(application.getContentResolver()).setCursor(Images.Media.EXTERNAL_CONTENT_URI, found);
		pick(activity, 1, 0);
		setAs = shadowOf(application).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Images.Media.EXTERNAL_CONTENT_URI + "/7", setAs.getData().toString());
		assertTrue(found.isClosed());
	}

	@Test
	public void aFailedCopyIsReported() throws Exception {
		shadowOf(application).grantPermissions(WRITE);
		// A plain file at the folder's path blocks creating the directory, so the copy fails.
		copy("").getParentFile().mkdirs();
		assertTrue(copy("").createNewFile());
		pick(Gallery94979Test.launch(), 1, 0);

		// A failed copy shows this toast and starts no chooser.
		assertEquals("Failed to set wallpaper", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(application).getNextStartedActivity());
	}

	@Test
	public void permissionIsAskedAndOnlyAGrantSetsThePhoto() throws Exception {
		// Makes the activity show its own rationale dialog before any system request.
		shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE[0], true);
		Gallery94979 activity = Gallery94979Test.launch();

		pick(activity, 1, 0);
		android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.file_save_permission_request),
			((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
		// Declining the rationale must not request the permission.
		rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getLastRequestedPermission());

		pick(activity, 1, 0);
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
			.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Request code 2 is the code that onRequestPermissionsResult is called back with below.
		assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertArrayEquals(WRITE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

		shadowOf(application).clearNextStartedActivities();
		// A denial and an empty result, as after a cancelled request, must both leave no copy and
		// start nothing.
		activity.onRequestPermissionsResult(2, WRITE, new int[]{PackageManager.PERMISSION_DENIED});
		activity.onRequestPermissionsResult(2, WRITE, new int[0]);
		assertNull(shadowOf(application).getNextStartedActivity());
		assertFalse(copy("wallpaper.jpg").exists());

		// Only a grant goes on to make the copy and start the chooser.
		activity.onRequestPermissionsResult(2, WRITE, new int[]{PackageManager.PERMISSION_GRANTED});
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(application).getNextStartedActivity().getAction());
		assertArrayEquals(green(), Files.readAllBytes(copy("wallpaper.jpg").toPath()));
	}

	@Test
	public void setsTheWallpaperDirectlyWhereNoAppTakesThePhoto() throws Exception {
		shadowOf(application).grantPermissions(WRITE);
		// startActivity now fails for intents that no installed activity handles, which sends the
		// app to set the wallpaper through WallpaperManager.
		shadowOf(application).checkActivities(true);
		Gallery94979 activity = Gallery94979Test.launch();

		pick(activity, 1, 0);
		// WallpaperManagerShadow decoded the stream that the app passed to setStream.
		assertEquals(Gallery94979Test.assetPixel("green.jpg"), WallpaperManagerShadow.wallpaper.getPixel(0, 0));
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());

		// A later ACTION_WALLPAPER_CHANGED broadcast must not show another toast.
		application.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());

		pick(activity, 1, 0);
		// The second set writes wallpaper1.jpg alongside the first copy.
		assertTrue(copy("wallpaper1.jpg").exists());
		// The app must have closed the stream it handed to setStream.
		assertThrows(Exception.class, () -> WallpaperManagerShadow.stream.read());
	}

	@Test
	public void shareServesThePhotoThroughTheProvider() throws Exception {
		// Picks Share on green.jpg; this test grants no permission.
		pick(Gallery94979Test.launch(), 1, 1);

		Intent chooser = shadowOf(application).getNextStartedActivity();
		assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The action and the type are checked together.
		assertEquals(Intent.ACTION_SEND + " image/jpeg", send.getAction() + " " + send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The URI resolves through FileAssetProvider, whose getType guesses image/jpeg from the
		// file name.
		assertEquals("image/jpeg", application.getContentResolver().getType(stream));
		// Reading through the provider must return the asset's exact bytes.
		assertArrayEquals(green(), read(application.getContentResolver().openInputStream(stream)));
	}
}
