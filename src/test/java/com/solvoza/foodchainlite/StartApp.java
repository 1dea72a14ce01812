package com.solvoza.foodchainlite;

import static com.solvoza.foodchainlite.Host.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app on Robolectric, the host standing in for an Android device (800x600, landscape).
 * Not part of the test run: mvn -q test -Dtest=StartApp -Dtaps="400,180;90,150" -Dtilt=5,10
 * taps: design-space points tapped one after another; tilt: roll,pitch sent to the game.
 * After each step the screen is written to target/screen-N.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	private int shot = 0;

	@Test
	public void start() throws Exception {
		ActivityController<startscreen> menu = launchMenu();
		ActivityController<foodchain> game = null;
		MainGamePanel panel = null;
		screen(menuView(menu.get()));

		String taps = System.getProperty("taps", "");
		for (String tap : taps.isEmpty() ? new String[0] : taps.split(";")) {
			String[] xy = tap.split(",");
			tap(panel != null ? panel : menuView(menu.get()), Float.parseFloat(xy[0].trim()), Float.parseFloat(xy[1].trim()));
			Intent started = shadowOf(menu.get()).getNextStartedActivity();
			if (panel == null && started != null) {
				// the game starts: the system creates its activity and then its surface
				menu.pause().stop();
				game = Robolectric.buildActivity(foodchain.class, started).setup();
				panel = panel(game.get());
				panel.surfaceCreated(panel.getHolder());
			}
			if (panel != null && System.getProperty("tilt") != null) {
				String[] tilt = System.getProperty("tilt").split(",");
				tilt(game.get(), Float.parseFloat(tilt[0].trim()), Float.parseFloat(tilt[1].trim()));
			}
			screen(panel != null ? panel : menuView(menu.get()));
		}

		if (panel != null) {
			panel.surfaceDestroyed(panel.getHolder());
			game.pause().stop().destroy();
		} else {
			menu.pause().stop();
		}
		menu.destroy();
	}

	/** Waits a moment, then writes what the screen shows as target/screen-N.png. */
	private void screen(View view) throws Exception {
		Thread.sleep(600);
		shadowOf(Looper.getMainLooper()).idle();
		File file = new File("target/screen-" + shot++ + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			draw(view).bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(file.getPath());
	}
}
