package com.solvoza.foodchainlite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A fish sprite: a sheet of frameCount frames side by side, drawn centred on its screen position
 * (X, Y in the 800x600 design units) and mirrored when it faces left. Its world position (DIPX,
 * DIPY), speed and chain number are kept for MainGamePanel.
 */
public class Animate {

	private Bitmap bitmap;
	private int spriteWidth;	// one frame, in design units before scaling
	private int spriteHeight;
	private int framePeriod;	// milliseconds between frames
	private int frameNr;
	private int currentFrame;
	private long frameTicker;
	private float scale;
	private float speed;
	private boolean faceRight;
	private int chainNumber;
	private float x;
	private float y;
	private float dipX;
	private float dipY;

	public Animate(Bitmap bitmap, int x, int y, int width, int height, int fps, int frameCount,
			int startFrame, float scale, float speed, boolean faceRight, int chainNumber) {
		this.bitmap = bitmap;
		this.x = x;
		this.y = y;
		this.spriteWidth = width;
		this.spriteHeight = height;
		this.framePeriod = 1000 / fps;
		this.frameNr = frameCount;
		this.currentFrame = startFrame;
		this.scale = scale;
		this.speed = speed;
		this.faceRight = faceRight;
		this.chainNumber = chainNumber;
	}

	public float getDIPX() {
		return dipX;
	}

	public void setDIPX(float dipX) {
		this.dipX = dipX;
	}

	public float getDIPY() {
		return dipY;
	}

	public void setDIPY(float dipY) {
		this.dipY = dipY;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void setFaceRight(boolean faceRight) {
		this.faceRight = faceRight;
	}

	public int getChainNumber() {
		return chainNumber;
	}

	public void update(long gameTime) {
		if (gameTime > frameTicker + framePeriod) {
			frameTicker = gameTime;
			currentFrame++;
			if (currentFrame >= frameNr) {
				currentFrame = 0;
			}
		}
	}

	public void draw(Canvas canvas, int backdropX, int backdropY) {
		// frames are cut from the bitmap's own size, so a density-scaled sheet still slices right
		int frameWidth = bitmap.getWidth() / frameNr;
		Rect sourceRect = new Rect(currentFrame * frameWidth, 0,
				(currentFrame + 1) * frameWidth, bitmap.getHeight());
		float halfWidth = spriteWidth * scale / 2;
		float halfHeight = spriteHeight * scale / 2;
		RectF destRect = new RectF(foodchain.getDipsToXPixels(x - halfWidth),
				foodchain.getDipsToYPixels(y - halfHeight),
				foodchain.getDipsToXPixels(x + halfWidth),
				foodchain.getDipsToYPixels(y + halfHeight));
		canvas.save();
		if (!faceRight) {
			canvas.scale(-1, 1, destRect.centerX(), destRect.centerY());
		}
		canvas.drawBitmap(bitmap, sourceRect, destRect, null);
		canvas.restore();
	}
}
