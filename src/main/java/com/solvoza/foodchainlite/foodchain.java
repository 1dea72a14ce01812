package com.solvoza.foodchainlite;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * The game activity. It shows MainGamePanel, feeds it the device's tilt and holds the game state
 * that the panel and startscreen share.
 */
public class foodchain extends Activity {

	private static int level;
	private static int maxLevel;
	private static int lives;
	private static int score;
	private static float health;
	private static int highScore;
	private static int highCombo;
	private static int fishEaten;
	private static int livesLost;
	private static int fastLevel;	// whole seconds
	/** Tilt in degrees; 999 marks "no pitch reading yet". */
	private static float roll = 0;
	private static float pitch = 999;
	private static boolean sensorEnabled = true;

	private SensorManager sensorManager;

	private final SensorEventListener orientationListener = new SensorEventListener() {
		public void onSensorChanged(SensorEvent event) {
			// orientation values: azimuth, pitch, roll
			pitch = event.values[1];
			roll = event.values[2];
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// level and lives were set by startscreen before the launch; each game scores from 0 and
		// steers at once, even if the last game ended within a bite's steering pause
		score = 0;
		sensorEnabled = true;
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		setContentView(new MainGamePanel(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		sensorManager.registerListener(orientationListener,
				sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(orientationListener);
	}

	public static int getDipsToXPixels(float dips) {
		return startscreen.getDipsToXPixels(dips);
	}

	public static int getDipsToYPixels(float dips) {
		return startscreen.getDipsToYPixels(dips);
	}

	/** While steering is paused the fish holds still: no roll, no pitch reading. */
	public static void setSensorEnabled(boolean enabled) {
		sensorEnabled = enabled;
	}

	public static float getRoll() {
		return sensorEnabled ? roll : 0;
	}

	public static float getPitch() {
		return sensorEnabled ? pitch : 999;
	}

	public static int getLevel() {
		return level;
	}

	public static void setLevel(int newLevel) {
		level = newLevel;
	}

	public static int getMaxLevel() {
		return maxLevel;
	}

	public static void setMaxLevel(int newMaxLevel) {
		maxLevel = newMaxLevel;
	}

	public static int getLives() {
		return lives;
	}

	public static void setLives(int newLives) {
		lives = newLives;
	}

	public static int getScore() {
		return score;
	}

	public static void addScore(int points) {
		score += points;
	}

	public static float getHealth() {
		return health;
	}

	public static void setHealth(float newHealth) {
		health = newHealth;
	}

	/** Health stays within 0..100, so that the panel's tests for exactly 0 and 100 are met. */
	public static void addHealth(float amount) {
		health = Math.max(0, Math.min(100, health + amount));
	}

	public static int getHighScore() {
		return highScore;
	}

	public static void setHighScore(int newHighScore) {
		highScore = newHighScore;
	}

	public static int getHighCombo() {
		return highCombo;
	}

	public static void setHighCombo(int newHighCombo) {
		highCombo = newHighCombo;
	}

	public static int getFishEaten() {
		return fishEaten;
	}

	public static void setFishEaten(int newFishEaten) {
		fishEaten = newFishEaten;
	}

	public static int getLivesLost() {
		return livesLost;
	}

	public static void setLivesLost(int newLivesLost) {
		livesLost = newLivesLost;
	}

	public static int getFastLevel() {
		return fastLevel;
	}

	public static void setFastLevel(int newFastLevel) {
		fastLevel = newFastLevel;
	}
}
