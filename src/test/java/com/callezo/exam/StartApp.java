/*
 * Drives the app from its launcher to the first screen it moves to, then prints that screen's
 * class and texts and saves it as a 480×800 PNG. The server has to be listening before the
 * launcher is set up, because setting it up already sends the version check. App.next then yields
 * the activity the launcher started, and its decor view is what gets printed and drawn.
 */
package com.callezo.exam;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.callezo.exam.activity.WelcomeActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the launcher in Robolectric against the server stand-in, lets the version check
 * answer, and prints the screen it reaches (mvn test -Dtest=StartApp). Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Started before buildActivity, since setup() triggers the version check right away and
		// needs a listening server.
		App.startServer();
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Activity screen = App.next(welcome);
		View root = screen.getWindow().getDecorView();
		System.out.println("Screen: " + screen.getClass().getName());
		System.out.print(App.texts(root));
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// Measure and layout use the bitmap's exact 480×800, so draw() fills the whole bitmap;
		// change both sizes together.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new android.graphics.Canvas(bitmap));
		// The path is relative to the working directory, so target must already exist, as it does
		// when run through mvn test; PNG is lossless, so the quality of 100 has no effect.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
	}
}
