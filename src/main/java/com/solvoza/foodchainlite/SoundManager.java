package com.solvoza.foodchainlite;

import java.util.HashMap;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

/**
 * Plays the game's short sounds. startscreen loads them once; the menu and the game play them by
 * index through the static methods.
 */
public class SoundManager {

	private static SoundPool mSoundPool;
	private static HashMap<Integer, Integer> mSoundPoolMap;
	/** The stream of each index's last play, so that it can be stopped. */
	private static HashMap<Integer, Integer> mStreamMap;
	private static Context mContext;

	public void initSounds(Context theContext) {
		mContext = theContext;
		mSoundPool = new SoundPool.Builder().setMaxStreams(4)
				.setAudioAttributes(new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_GAME).build())
				.build();
		mSoundPoolMap = new HashMap<Integer, Integer>();
		mStreamMap = new HashMap<Integer, Integer>();
	}

	public void addSound(int index, int soundResId) {
		mSoundPoolMap.put(index, mSoundPool.load(mContext, soundResId, 1));
	}

	public static void playSound(int index) {
		mStreamMap.put(index, mSoundPool.play(mSoundPoolMap.get(index), 1f, 1f, 1, 0, 1f));
	}

	public static void stopLoopSound(int index) {
		Integer streamId = mStreamMap.get(index);
		if (streamId != null) {
			mSoundPool.stop(streamId);
		}
	}
}
