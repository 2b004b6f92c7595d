package com.garvalio.pretty.wallpapers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app under Robolectric (README: mvn -q test -Dtest=Start), writes a picture of its
 * screen to target/screen.png and prints what it shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		Gallery94979 activity = Gallery94979Test.launch();

		View screen = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		OutputStream out = new FileOutputStream("target/screen.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
		System.out.println("Started " + activity.getSupportActionBar().getTitle() + ": "
			+ recycler.getChildCount() + " thumbnails shown; screen written to target/screen.png");
	}
}
