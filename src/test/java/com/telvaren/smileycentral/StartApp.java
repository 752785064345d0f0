/*
 * Builds the launcher activity from the package's own launch intent and lets queued main-thread
 * work finish. It then renders the window's decor view into a bitmap and writes it as a PNG under
 * target/. Native graphics mode is what makes the drawing produce real pixels.
 */
package com.telvaren.smileycentral;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program the way Android does, with Robolectric as the phone: the content-server stand-in
 * on localhost, the application from the manifest, the launcher activity from its MAIN/LAUNCHER intent.
 * Saves a picture of the home screen and prints its path. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ServerTest {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity home = Robolectric.buildActivity(SmileyCentralActivity.class, launch).setup().get();
		// Runs the work setup() left on the main looper, so the picture shows the settled screen;
		// several SDK classes in this program answer by posting there.
		shadowOf(Looper.getMainLooper()).idle();
		View screen = home.getWindow().getDecorView();
		// createBitmap throws if the decor view was never laid out and has zero width or height.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File png = new File("target/home.png").getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality value is ignored.
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Home screen: " + png);
	}
}
