package com.VelriRen.now.prayer.business;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Two independent static players. Each play call stops and releases the player already in its slot
 * first.
 */
public class Music {

	public static MediaPlayer mp1 = null;
	public static MediaPlayer mp2 = null;
	private static int curVolume;

	public static void play1(Context c, int resid, boolean loop) {
		// Releasing the previous player keeps at most one live player in this slot.
		stop_1(c);

		AudioManager audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		Log.d("Music", "sound level = " + curVolume);
		// This only logs, and the stream volume is left unchanged. Example: with max 15, anything
		// below 7 logs 3.
		if (curVolume < maxVolume / 2) {
			Log.d("Music", "sound level changed to " + maxVolume / 4);
		}

		Log.d("MUSIC", "preparing mp1 and starting");
		mp1 = MediaPlayer.create(c, resid);
		mp1.setLooping(loop);
		mp1.start();

	}

	public static void play2(Context c, int resid, boolean loop) {
		stop_2(c);

		AudioManager audioManager = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		Log.d("Music", "sound level = " + curVolume);
		if (curVolume < maxVolume / 2) {
			Log.d("Music", "sound level changed to " + maxVolume / 4);
		}

		Log.d("MUSIC", "preparing mp2 and starting");
		mp2 = MediaPlayer.create(c, resid);
		mp2.setLooping(loop);
		mp2.start();

	}

	public static void stop_1(Context c) {

		if (mp1 != null) {
			Log.d("MUSIC", "stop_1");
			mp1.stop();
			mp1.release();
			mp1 = null;
		}
	}

	public static void stop_2(Context c) {

		if (mp2 != null) {
			Log.d("MUSIC", "stop_2");
			mp2.stop();
			mp2.release();
			mp2 = null;
		}
	}

	/**
	 * Returns true whenever a player exists, even if it was already playing.
	 */
	public static boolean start_2(Context c) {
		boolean result = false;

		if (mp2 != null) {
			Log.d("MUSIC", "start_2");
			mp2.start();
			result = true;

		}

		return result;

	}

	public static void pause_2(Context c) {

		// The isPlaying check makes pausing a stopped or paused player a no-op.
		if (mp2 != null && mp2.isPlaying()) {
			Log.d("MUSIC", "pause_2");
			mp2.pause();

		}
	}

	public static void continue_2(Context c) {

		// resume only a player that is currently paused
		if (mp2 != null && !mp2.isPlaying()) {
			Log.d("MUSIC", "continue_2");
			mp2.start();

		}
	}

}
