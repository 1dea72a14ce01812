package com.solvoza.foodchainlite;

import static com.solvoza.foodchainlite.Host.*;
import static org.junit.Assert.*;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/** Runs out the level's zoom text, during which no bite counts and no level completes. */
	private static void settle(MainGamePanel panel) {
		for (int tick = 0; tick < 150; tick++) {
			panel.update();
		}
	}

	@Test
	public void levelIntroShowsUntilATap() {
		ActivityController<foodchain> game = startLevel(1);
		MainGamePanel panel = panel(game.get());
		assertTrue(draw(panel).texts.containsAll(java.util.List.of("Level 1",
				"You begin your journey near the bottom", "Touch screen to continue")));
		panel.update();
		assertEquals(33, foodchain.getHealth(), 0);	// nothing moves under the intro
		tap(panel, 400, 300);
		school(panel);
		panel.update();
		assertEquals(32.99, foodchain.getHealth(), 0.001);
		assertTrue(draw(panel).texts.contains("Health:"));
	}

	@Test
	public void tiltSteersThePlayerRelativeToTheFirstPitch() {
		foodchain.setSensorEnabled(false);	// the last game ended within a bite's steering pause
		ActivityController<foodchain> game = startLevel(1);
		MainGamePanel panel = play(game);
		Animate player = player(panel);
		school(panel);	// no bite to pause the steering
		tilt(game.get(), 5, 10);
		panel.update();
		assertEquals(395, player.getDIPX(), 0);	// roll > 0 swims left
		assertEquals(300, player.getDIPY(), 0);	// the first pitch is neutral
		assertTrue(draw(panel).mirrored.get(0));	// the player, drawn first, faces left
		tilt(game.get(), -30, 20);
		panel.update();
		assertEquals(403, player.getDIPX(), 0);	// at most 8 a tick
		assertEquals(304, player.getDIPY(), 0);
		assertFalse(draw(panel).mirrored.get(0));
	}

	@Test
	public void eatingScoresBuildsTheComboAndPausesSteering() throws Exception {
		ActivityController<foodchain> game = startLevel(3);
		MainGamePanel panel = play(game);
		Animate player = player(panel);
		Animate[] school = school(panel);
		int eaten = foodchain.getFishEaten();
		school[0].setDIPX(410);	// a crustacean, smaller than the zebrafish
		school[0].setDIPY(290);
		panel.update();
		assertEquals(30, foodchain.getScore());
		assertEquals(37.99, foodchain.getHealth(), 0.001);
		assertEquals(eaten + 1, foodchain.getFishEaten());
		assertEquals(1, plays(R.raw.bite));
		assertTrue(Math.abs(school[0].getDIPX() - 400) > 390);	// back at an edge

		tilt(game.get(), 5, 0);
		school[1].setDIPX(400);
		school[1].setDIPY(300);
		panel.update();
		assertEquals(400, player.getDIPX(), 0);	// no steering just after a bite
		assertEquals(30 + 2 * 10 * 3, foodchain.getScore());
		assertEquals(2, foodchain.getHighCombo());
		assertTrue(draw(panel).texts.contains("x2"));

		Thread.sleep(510);
		panel.update();
		assertEquals(395, player.getDIPX(), 0);
	}

	@Test
	public void aBiggerFishCostsALifeAndTheLevelStartsAgain() throws Exception {
		ActivityController<foodchain> game = startLevel(2);
		MainGamePanel panel = play(game);
		Animate[] school = school(panel);
		int livesLost = foodchain.getLivesLost();
		settle(panel);
		school[11].setDIPX(400);	// a clownfish
		school[11].setDIPY(300);
		panel.update();
		panel.update();	// still in its mouth: one life only
		assertEquals(2, foodchain.getLives());
		assertEquals(1, plays(R.raw.death));
		assertTrue(draw(panel).texts.contains("Life Lost"));
		Thread.sleep(3010);
		foodchain.setHealth(50);
		int eaten = foodchain.getFishEaten();
		panel.update();
		assertEquals(livesLost + 1, foodchain.getLivesLost());
		int bites = foodchain.getFishEaten() - eaten;	// new fish that land on the player, x1, x2, ...
		assertEquals(33 + 5 * bites * (bites + 1) / 2, foodchain.getHealth(), 0.01);
		assertEquals(2, foodchain.getLevel());
	}

	@Test
	public void jellyfishStingAndHealthAtZeroCostHealthAndALife() {
		ActivityController<foodchain> game = startLevel(8);
		MainGamePanel panel = play(game);
		Animate[] school = school(panel);
		school[8].setDIPX(400);	// a jellyfish reaches 70 up and down
		school[8].setDIPY(360);
		panel.update();
		assertEquals(32.49, foodchain.getHealth(), 0.001);
		assertEquals(1, plays(R.raw.drain));
		assertEquals(3, foodchain.getLives());

		school[8].setDIPX(-90);
		foodchain.setHealth(0.005f);
		panel.update();
		assertEquals(0, foodchain.getHealth(), 0);
		assertEquals(2, foodchain.getLives());
		assertTrue(draw(panel).texts.contains("Life Lost"));
	}

	/** Eats a fish at full health less 3, then waits out the 3 s before the next level. */
	private static void completeLevel(MainGamePanel panel) throws Exception {
		Animate[] school = school(panel);
		settle(panel);
		foodchain.setHealth(97);
		school[0].setDIPX(400);
		school[0].setDIPY(300);
		panel.update();
		assertEquals(100, foodchain.getHealth(), 0);
		assertTrue(draw(panel).texts.contains("Level Complete"));
		Thread.sleep(3010);
		panel.update();
	}

	@Test
	public void fullHealthCompletesTheLevelAndUnlocksTheNext() throws Exception {
		ActivityController<foodchain> game = startLevel(1);
		MainGamePanel panel = play(game);
		Thread.sleep(2000);
		completeLevel(panel);
		assertEquals(2, foodchain.getLevel());
		assertEquals(2, foodchain.getMaxLevel());
		assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile",
				Context.MODE_PRIVATE).getInt("userMaxLevel", 0));
		assertTrue(draw(panel).texts.contains("Your journey as a Zebrafish continues"));
		int firstTime = foodchain.getFastLevel();
		assertTrue(firstTime >= 5 && firstTime < 10000);

		tap(panel, 400, 300);
		completeLevel(panel);	// a quicker level: its own time, not the game's, is kept
		assertEquals(3, foodchain.getLevel());
		assertTrue(foodchain.getFastLevel() < firstTime);
	}

	@Test
	public void losingTheLastLifeKeepsTheHighScoreAndEndsTheGame() throws Exception {
		ActivityController<foodchain> game = startLevel(2);
		MainGamePanel panel = play(game);
		Animate[] school = school(panel);
		foodchain.setLives(1);
		settle(panel);
		school[0].setDIPX(400);	// a crustacean first: 20 points
		school[0].setDIPY(300);
		panel.update();
		school[11].setDIPX(400);
		school[11].setDIPY(300);
		panel.update();
		assertTrue(draw(panel).texts.contains("Game Over"));
		Thread.sleep(3010);
		panel.update();
		assertEquals(20, foodchain.getHighScore());
		assertTrue(game.get().isFinishing());
	}
}
