/*
 * Checks startscreen under Robolectric: its full-screen menu, the instructions and statistics
 * pages that any tap closes, a level select that starts only unlocked levels, and progress written
 * to shared preferences when the menu stops and read back at the next launch. Each test taps
 * design-space points through Host and inspects the texts and pixels the menu draws, the beeps
 * played and any intent started.
 */
package com.solvoza.foodchainlite;

import static com.solvoza.foodchainlite.Host.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * The same preferences file startscreen reads at launch and writes when it stops.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
	}

	@Test
	public void launchShowsTheFullScreenMenuAndLoadsSavedProgress() {
		// commit writes at once, so the values are stored before the menu launches and reads them.
		prefs().edit().putInt("userMaxLevel", 4).putInt("statsHighScore", 120).commit();
		startscreen menu = launchMenu().get();
		assertNotEquals(0, menu.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Screen screen = draw(menuView(menu));
		assertTrue(screen.texts.containsAll(java.util.List.of("New Game", "Instructions", "Statistics")));
		assertEquals(0x141e46, screen.pixel(5, 595));	// the menu backdrop
		assertEquals(4, foodchain.getMaxLevel());
		assertEquals(120, foodchain.getHighScore());
		assertEquals(1, foodchain.getHighCombo());	// defaults for what was never saved
		assertEquals(10000, foodchain.getFastLevel());
	}

	@Test
	public void instructionsShowUntilAnyTap() {
		View view = menuView(launchMenu().get());
		tap(view, 50, 50);	// outside every menu band
		assertTrue(draw(view).texts.contains("New Game"));
		// A tap outside the bands neither beeps nor changes the page.
		assertEquals(0, plays(R.raw.beep));
		tap(view, 400, 340);
		assertTrue(draw(view).texts.contains("Work your way up the food chain by eating fish smaller"));
		tap(view, 700, 100);
		assertTrue(draw(view).texts.contains("New Game"));
		// One beep for opening the instructions and one for the tap that left them.
		assertEquals(2, plays(R.raw.beep));
	}

	@Test
	public void statisticsShowUntilAnyTap() {
		View view = menuView(launchMenu().get());
		foodchain.setHighScore(250);
		foodchain.setHighCombo(4);
		foodchain.setFishEaten(37);
		foodchain.setLivesLost(5);
		foodchain.setFastLevel(42);
		// The statistics band; the second tap at the same point closes the page again.
		tap(view, 400, 500);
		assertTrue(draw(view).texts.containsAll(java.util.List.of("Highest Score:", "250", "x4", "37", "5", "42s")));
		tap(view, 400, 500);
		assertTrue(draw(view).texts.contains("New Game"));
	}

	@Test
	public void levelSelectStartsOnlyUnlockedLevels() {
		ActivityController<startscreen> controller = launchMenu();
		startscreen menu = controller.get();
		View view = menuView(menu);
		foodchain.setMaxLevel(3);
		tap(view, 400, 180);
		Screen screen = draw(view);
		assertTrue(screen.texts.containsAll(java.util.List.of("Select Level", "1", "3", "20")));
		assertFalse(screen.texts.contains("21"));
		// Cells are 125 apart, so x 60 lies in level 1's cell and x 435 in level 4's, both in the
		// top row.
		assertEquals(0x1e8c32, screen.pixel(60, 110));	// level 1: unlocked, green
		assertEquals(0xaa1e1e, screen.pixel(60 + 125 * 3, 110));	// level 4: locked, red
		tap(view, 465, 150);	// level 4
		// Slot index 20 sits at (20 % 6 * 125 + 90, 20 / 6 * 125 + 150) = (340, 525).
		tap(view, 340, 525);	// the empty slot after 20
		assertNull(Shadows.shadowOf(menu).getNextStartedActivity());
		// Only the tap that opened level select beeped; the locked level and the empty slot start
		// nothing and stay silent.
		assertEquals(1, plays(R.raw.beep));
		tap(view, 340, 150);	// level 3
		Intent started = Shadows.shadowOf(menu).getNextStartedActivity();
		assertEquals(foodchain.class.getName(), started.getComponent().getClassName());
		assertEquals(3, foodchain.getLevel());
		// startscreen sets the level and three lives before it starts the game.
		assertEquals(3, foodchain.getLives());
		assertEquals(2, plays(R.raw.beep));
	}

	@Test
	public void progressIsSavedWhenTheMenuStopsAndLoadedAtTheNextStart() {
		ActivityController<startscreen> controller = launchMenu();
		foodchain.setMaxLevel(7);
		foodchain.setHighScore(900);
		foodchain.setHighCombo(6);
		foodchain.setFishEaten(80);
		foodchain.setLivesLost(9);
		foodchain.setFastLevel(31);
		// Stopping the menu is what writes the progress.
		controller.pause().stop();
		assertEquals(7, prefs().getInt("userMaxLevel", 0));
		// Every value is overwritten, so the asserts below pass only if the next launch reloads
		// the saved ones.
		foodchain.setMaxLevel(1);
		foodchain.setHighScore(0);
		foodchain.setHighCombo(1);
		foodchain.setFishEaten(0);
		foodchain.setLivesLost(0);
		foodchain.setFastLevel(10000);
		launchMenu();
		assertEquals(7, foodchain.getMaxLevel());
		assertEquals(900, foodchain.getHighScore());
		assertEquals(6, foodchain.getHighCombo());
		assertEquals(80, foodchain.getFishEaten());
		assertEquals(9, foodchain.getLivesLost());
		assertEquals(31, foodchain.getFastLevel());
	}
}
