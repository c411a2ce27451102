/*
 * Runs the app from its launcher intent to the first screen that screen opens, prints that
 * screen's class and saves its drawing as a PNG.
 */
package com.velnovo.kxpadparent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README), not a test of the suite: launches the manifest's launcher
 * activity as Android would, with the stand-in server up, runs it to the screen it opens, prints
 * that screen's class and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = Stub.context();
		// The package manager resolves the activity the manifest marks as launcher.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity launcher = start(launch);
		// The launcher first stores the server's time offset; the next screen is only started
		// after it.
		Stub.waitFor("server time", () -> com.velnovo.util.PreferencesUtil
				.getSharedPreference(launcher).contains("server_internal"));
		// Runs the looper clock past the launcher's delay so that it starts its next screen.
		Stub.idleFor(1800);
		Activity screen = start(shadowOf(launcher).getNextStartedActivity());
		Stub.idleFor(500);
		System.out.println("Screen: " + screen.getClass().getName());
		View decor = screen.getWindow().getDecorView();
		// The decor view has the size set by the w360dp-h640dp qualifiers.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + png.getAbsolutePath());
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) throws ClassNotFoundException {
		// The intent names its activity only by class name, so the class is loaded by reflection
		// and the unchecked cast assumes it is an Activity.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
