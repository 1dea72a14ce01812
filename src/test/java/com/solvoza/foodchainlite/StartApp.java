package com.solvoza.foodchainlite;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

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
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf((SensorManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.SENSOR_SERVICE)).addSensor(orientation);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<startscreen> menu = Robolectric.buildActivity(startscreen.class, launch).setup();
		ActivityController<foodchain> game = null;
		MainGamePanel panel = null;
		screen(menu.get().findViewById(android.R.id.content), null);

		String taps = System.getProperty("taps", "");
		for (String tap : taps.isEmpty() ? new String[0] : taps.split(";")) {
			String[] xy = tap.split(",");
			float x = startscreen.getDipsToXPixels(Float.parseFloat(xy[0].trim()));
			float y = startscreen.getDipsToYPixels(Float.parseFloat(xy[1].trim()));
			View target = panel != null ? panel : ((android.view.ViewGroup) menu.get().findViewById(android.R.id.content)).getChildAt(0);
			long now = SystemClock.uptimeMillis();
			target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
			target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
			Intent started = shadowOf(menu.get()).getNextStartedActivity();
			if (panel == null && started != null) {
				// the game starts: the system creates its activity and then its surface
				menu.pause().stop();
				game = Robolectric.buildActivity(foodchain.class, started).setup();
				panel = (MainGamePanel) ((android.view.ViewGroup) game.get().findViewById(android.R.id.content)).getChildAt(0);
				panel.surfaceCreated(panel.getHolder());
			}
			if (panel != null && System.getProperty("tilt") != null) {
				String[] tilt = System.getProperty("tilt").split(",");
				shadowOf((SensorManager) game.get().getSystemService(android.content.Context.SENSOR_SERVICE))
						.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
								.setValues(new float[] {0, Float.parseFloat(tilt[1].trim()), Float.parseFloat(tilt[0].trim())})
								.setTimestamp(System.nanoTime()).build());
			}
			screen(panel != null ? panel : menu.get().findViewById(android.R.id.content), panel);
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
	private void screen(View view, MainGamePanel panel) throws Exception {
		Thread.sleep(600);
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		if (panel != null) {
			canvas.drawColor(Color.BLACK);	// a new surface is black
			synchronized (panel.getHolder()) {
				panel.render(canvas);
			}
		} else {
			view.draw(canvas);
		}
		File file = new File("target/screen-" + shot++ + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(file.getPath());
	}
}
