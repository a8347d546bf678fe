/*
 * Launches HomeActivity as the launcher does and lets the scheduler run for start.seconds seconds,
 * or 8 when that system property is unset. It then measures, lays out and draws the decor view at
 * the activity's screen size into a bitmap and writes it as a PNG under target. NATIVE graphics
 * mode makes the draw produce real pixels.
 */
package com.taltaza;

import android.graphics.Bitmap;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): HomeActivity launched as the launcher does, against the
 * stand-in servers, for -Dstart.seconds (default 8) seconds; its window is left as a PNG.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		HomeActivity home = startHome();
		// Long.getLong reads the system property, and multiplying by 1000 turns seconds into the
		// milliseconds run expects.
		run(1000 * Long.getLong("start.seconds", 8));
		View window = home.getWindow().getDecorView();
		// The decor view is measured and laid out explicitly at the screen size so the draw has
		// bounds to fill.
		window.measure(View.MeasureSpec.makeMeasureSpec(home.screenWidth, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(home.screenHeight, View.MeasureSpec.EXACTLY));
		window.layout(0, 0, home.screenWidth, home.screenHeight);
		Bitmap bitmap = Bitmap.createBitmap(home.screenWidth, home.screenHeight, Bitmap.Config.ARGB_8888);
		window.draw(new android.graphics.Canvas(bitmap));
		// The path is made absolute so the printed location can be opened from any directory.
		File png = new File("target/home.png").getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("HomeActivity's window: " + png);
	}
}
