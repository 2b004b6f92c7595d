/*
 * Robolectric tests of the launch grid and the photo screen. The app is started through its
 * launcher intent, and thumbnails load with AsyncTask work run inline. Decoded pixels are compared
 * with the top-left pixel of each asset. launch and assetPixel are shared with PhotoMenuTest.
 * Native graphics mode makes bitmap decoding produce real pixels.
 */
package com.garvalio.pretty.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Gallery94979Test {
	/**
	 * The assets of gallery_0 in adapter order; index 1, green.jpg, is the photo that the tap test
	 * opens.
	 */
	static final String[] PHOTOS = {"red.jpg", "green.jpg", "blue.jpg", "yellow.jpg"};

	@Before
	public void runTasksInline() {
		// Runs each ThumbnailTask's doInBackground inline when execute is called; launch's idle of
		// the main looper then delivers onPostExecute.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
	}

	/** Starts the app from its launcher intent, as Android does. */
	static Gallery94979 launch() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
			.getLaunchIntentForPackage("com.garvalio.pretty.wallpapers");
		Class<? extends Activity> launched =
			Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launched, launcher).setup().get();
		// Drains posted work, including every ThumbnailTask's onPostExecute, before the activity
		// is returned.
		shadowOf(Looper.getMainLooper()).idle();
		// The cast throws ClassCastException if the launcher is any other activity.
		return (Gallery94979) activity;
	}

	static int assetPixel(String photo) throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("Gallery94979/gallery_0/" + photo)) {
			// The top-left pixel of the asset, decoded at full size; the sampled thumbnails and
			// the full photo are compared against it.
			return BitmapFactory.decodeStream(in).getPixel(0, 0);
		}
	}

	@Test
	@Config(qualifiers = "w1000dp-h1800dp")
	public void opensTheGridOfThumbnails() throws Exception {
		Gallery94979 activity = launch();

		assertEquals("Pretty Wallpapers", activity.getSupportActionBar().getTitle());
		RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
		// 1000 px wide: a third of the shorter side is 333 px, which fits 3 times, rounded up.
		assertEquals(4, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
		assertEquals(PHOTOS.length, recycler.getChildCount());
		for (int i = 0; i < PHOTOS.length; i++) {
			ImageView thumbnail = (ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail);
			// This equals 1000 px split over the 4 spans asserted above.
			assertEquals(250, thumbnail.getLayoutParams().width);
			// A null tag shows that onPostExecute matched the path and displayed the decoded
			// image.
			assertNull(thumbnail.getTag());
			Bitmap bitmap = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
			assertEquals(assetPixel(PHOTOS[i]), bitmap.getPixel(0, 0));
		}
		// The ad slot is hidden, because AdLoader serves no ad.
		assertEquals(View.GONE, activity.findViewById(R.id.contentAdLayout).getVisibility());
	}

	@Test
	public void tapOpensThePhoto() throws Exception {
		RecyclerView recycler = (RecyclerView) launch().findViewById(R.id.recycler);
		// Position 1 is green.jpg.
		recycler.findViewHolderForAdapterPosition(1).itemView.performClick();

		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Gallery94979_Content.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("index_position", -1));
		// The started intent must carry FLAG_ACTIVITY_CLEAR_TOP.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// The photo screen is built from the exact intent the grid started, so index_position
		// passes through.
		Gallery94979_Content content = Robolectric.buildActivity(Gallery94979_Content.class, started).setup().get();
		Bitmap photo = ((BitmapDrawable) ((ImageView) content.findViewById(R.id.photo)).getDrawable()).getBitmap();
		assertEquals(assetPixel(PHOTOS[1]), photo.getPixel(0, 0));

		// Up in the toolbar must finish the photo screen, through
		// AndromoActivity.onOptionsItemSelected.
		shadowOf(content).clickMenuItem(android.R.id.home);
		assertTrue(content.isFinishing());
	}
}
