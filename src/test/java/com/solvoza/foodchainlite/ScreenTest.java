package com.solvoza.foodchainlite;

import static com.solvoza.foodchainlite.Host.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

	@Test
	public void eachTickDrawsTheCropTheAnimatedSchoolAndTheHud() throws Exception {
		MainGamePanel panel = play(startLevel(1));
		Animate player = player(panel);
		Animate[] school = school(panel);
		player.setDIPX(700);	// near the right edge: the crop stops at 400
		school[0].setDIPX(560);
		school[0].setDIPY(300);
		school[0].setSpeed(-0.5f);	// swims left
		panel.update();
		Screen screen = draw(panel);
		// the player, then the school: frames as wide as a sheet's quarter, mirrored when swimming left
		assertEquals(92, screen.frames.get(0).width());
		assertFalse(screen.mirrored.get(0));
		assertTrue(screen.mirrored.get(1));
		assertEquals(0xf0e650, screen.pixel(600, 300));	// the zebrafish at (700 - 400) x 2
		assertEquals(0xe65a28, screen.pixel(320, 300));	// the crustacean at (559.5 - 400) x 2
		assertEquals(0x0a465a, screen.pixel(100, 550));	// the reef backdrop
		assertEquals(0xffc800, screen.pixel(635, 33));	// a life icon
		assertTrue(screen.texts.containsAll(java.util.List.of("Health:", "Lives:", "Score: 0", "Level 1")));

		Thread.sleep(210);	// 5 frames a second
		panel.update();
		assertNotEquals(screen.frames.get(0), draw(panel).frames.get(0));
	}

	@Test
	public void theGameLoopTicksWhileTheSurfaceLives() throws Exception {
		MainGamePanel panel = play(startLevel(1));
		school(panel);	// nothing eaten meanwhile
		panel.surfaceCreated(panel.getHolder());
		Thread.sleep(300);
		panel.surfaceDestroyed(panel.getHolder());
		float health = foodchain.getHealth();
		assertTrue(health < 32.97 && health > 32.7);	// 50 ticks a second, 0.01 each
		Thread.sleep(100);
		assertEquals(health, foodchain.getHealth(), 0);

		// back from the background: the same panel gets its surface again, and the level restarts
		panel.surfaceCreated(panel.getHolder());
		Thread.sleep(300);
		draw(panel);
		panel.surfaceDestroyed(panel.getHolder());
		assertNotEquals(33, foodchain.getHealth(), 0);	// ticked since the restart at 33
	}
}
