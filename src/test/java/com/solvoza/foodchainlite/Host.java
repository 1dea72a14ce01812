/*
 * Helpers that let the Robolectric tests drive the app as a device would. launchMenu adds a shadow
 * orientation sensor and sets up startscreen, and startLevel goes through its level select and
 * builds the game from the intent the menu asked for. tap, tilt and draw stand in for touch, the
 * sensor and the screen, and the other helpers read private fields by reflection.
 */
package com.solvoza.foodchainlite;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** What the tests need of the device: launching, taps, tilt, sounds and a recording screen. */
class Host {

	/**
	 * A single sensor instance: launchMenu adds it to the sensor manager and tilt sends events
	 * from it, so the game's listener receives them.
	 */
	static final Sensor ORIENTATION = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);

	/** A screen that keeps the texts drawn and, for each sprite, its frame and whether it is mirrored. */
	static class Screen extends Canvas {
		final Bitmap bitmap;
		final List<String> texts = new ArrayList<>();
		final List<Rect> frames = new ArrayList<>();
		final List<Boolean> mirrored = new ArrayList<>();

		Screen(Bitmap bitmap) {
			super(bitmap);
			this.bitmap = bitmap;
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
			super.drawText(text, x, y, paint);
		}

		@Override
		public void drawBitmap(Bitmap b, Rect src, RectF dst, Paint paint) {
			frames.add(new Rect(src));
			float[] m = new float[9];
			getMatrix().getValues(m);
			// m[0] is the matrix's x scale, which Animate's canvas.scale(-1, 1, ...) for a
			// left-facing fish makes negative.
			mirrored.add(m[0] < 0);
			super.drawBitmap(b, src, dst, paint);
		}

		int pixel(int x, int y) {
			// Drops the alpha byte so tests compare plain 0xRRGGBB colours.
			return bitmap.getPixel(x, y) & 0xffffff;
		}
	}

	static ActivityController<startscreen> launchMenu() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		// Added before any activity starts, so a later foodchain.onResume finds an orientation
		// sensor to register on.
		shadowOf(sensors).addSensor(ORIENTATION);
		return Robolectric.buildActivity(startscreen.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
	}

	static View menuView(startscreen menu) {
		return ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Taps a design-space point. */
	static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same instant and place make one tap; x and y are design units
		// turned into screen pixels.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
				startscreen.getDipsToXPixels(x), startscreen.getDipsToYPixels(y), 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
				startscreen.getDipsToXPixels(x), startscreen.getDipsToYPixels(y), 0));
	}

	static Screen draw(View view) {
		Screen screen = new Screen(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		if (view instanceof MainGamePanel) {
			screen.drawColor(Color.BLACK);	// a new surface is black
			synchronized (((MainGamePanel) view).getHolder()) {	// as the game loop holds it
				((MainGamePanel) view).render(screen);
			}
		} else {
			view.draw(screen);
		}
		return screen;
	}

	/** Picks the level in startscreen's level select and starts the game activity it asks for. */
	static ActivityController<foodchain> startLevel(int level) {
		ActivityController<startscreen> menu = launchMenu();
		// Level select starts only unlocked levels, so the wanted level is unlocked first.
		foodchain.setMaxLevel(level);
		// Opens level select.
		tap(menuView(menu.get()), 400, 180);
		// Cells are 125 apart in rows of 6 from (90, 150): level 8 is at (7 % 6 * 125 + 90, 7 / 6
		// * 125 + 150) = (215, 275).
		tap(menuView(menu.get()), (level - 1) % 6 * 125 + 90, (level - 1) / 6 * 125 + 150);
		Intent started = shadowOf(menu.get()).getNextStartedActivity();
		// Stopping the menu also saves progress to preferences.
		menu.pause().stop();
		ActivityController<foodchain> game = Robolectric.buildActivity(foodchain.class, started).setup();
		// A first pitch of 0 becomes the game's neutral pitch; without any reading the pitch stays
		// at the 999 mark.
		tilt(game.get(), 0, 0);
		return game;
	}

	static MainGamePanel panel(foodchain game) {
		return (MainGamePanel) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The game's panel with the level intro tapped away. */
	static MainGamePanel play(ActivityController<foodchain> game) {
		MainGamePanel panel = panel(game.get());
		// Dismisses the level intro, under which nothing moves.
		tap(panel, 400, 300);
		return panel;
	}

	static void tilt(foodchain game, float roll, float pitch) {
		shadowOf((SensorManager) game.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(ORIENTATION)
						.setValues(new float[] {0, pitch, roll}).setTimestamp(System.nanoTime()).build());
	}

	static int plays(int soundResId) {
		// mSoundPool is static, so it is read with no owner; the shadow lists every play of the
		// given resource.
		return shadowOf((android.media.SoundPool) get(null, SoundManager.class, "mSoundPool"))
				.getResourcePlaybacks(soundResId).size();
	}

	static Animate player(MainGamePanel panel) {
		return (Animate) get(panel, MainGamePanel.class, "fishPlayer");
	}

	/** The school, moved out of the player's way. */
	static Animate[] school(MainGamePanel panel) {
		Animate[] school = (Animate[]) get(panel, MainGamePanel.class, "fishSchoolA");
		for (Animate fish : school) {
			// Left of the 0..800 range and near the top, so no fish touches the player until a
			// test places it.
			fish.setDIPX(-90);
			fish.setDIPY(25);
		}
		return school;
	}

	private static Object get(Object owner, Class<?> type, String name) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			// A missing field fails the test instead of yielding null.
			throw new AssertionError(e);
		}
	}
}
