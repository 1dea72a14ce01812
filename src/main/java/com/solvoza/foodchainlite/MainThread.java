package com.solvoza.foodchainlite;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * The game loop: 50 ticks a second, each one update() and, when the surface gives a canvas,
 * render(), both while holding the surface holder's lock.
 */
public class MainThread extends Thread {

	private static final int MAX_FPS = 50;
	private static final int FRAME_PERIOD = 1000 / MAX_FPS;

	private final SurfaceHolder surfaceHolder;
	private final MainGamePanel gamePanel;
	private volatile boolean running;

	public MainThread(SurfaceHolder surfaceHolder, MainGamePanel gamePanel) {
		super();
		this.surfaceHolder = surfaceHolder;
		this.gamePanel = gamePanel;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	@Override
	public void run() {
		while (running) {
			long beginTime = System.currentTimeMillis();
			Canvas canvas = surfaceHolder.lockCanvas();
			try {
				synchronized (surfaceHolder) {
					gamePanel.update();
					if (canvas != null) {
						gamePanel.render(canvas);
					}
				}
			} finally {
				if (canvas != null) {
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
			// sleep out the rest of the tick
			long sleepTime = FRAME_PERIOD - (System.currentTimeMillis() - beginTime);
			if (sleepTime > 0) {
				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
				}
			}
		}
	}
}
