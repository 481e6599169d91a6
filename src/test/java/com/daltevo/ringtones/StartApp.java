/*
 * Launches ListDisplay through create, start and resume, draws its window's decor view into a
 * bitmap of the same size, and saves it as a PNG under target. Native graphics mode makes the
 * canvas draw real pixels. The test makes no assertion, so only an exception fails it.
 */
package com.daltevo.ringtones;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: does the device's part, launching ListDisplay as the launcher does and saving the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		ListDisplay activity = Robolectric.setupActivity(ListDisplay.class);
		View decor = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
