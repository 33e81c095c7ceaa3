/*
 * Plays sounds through two process-wide MediaPlayer slots, mp1 and mp2, held in static fields.
 * Each play call stops and releases its slot's player before it creates the next one, so a slot
 * holds at most one player. Slot 2 also supports pausing, resuming and restarting its current
 * sound.
 */
package com.VelriRen.i.muslim.prayer.times.business;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

public class Music {
	public static MediaPlayer mp1 = null; 
	public static MediaPlayer mp2 = null; 

	/** Request code of the sound file picker that AppSettings opens for an own azan sound. */
	public static final int REQ_CODE_PICK_SOUNDFILE = 1;

	/**
	 * The last STREAM_MUSIC volume read by a raw-sound play call; calls for both slots write it.
	 */
	private static int curVolume;

	/** Plays a sound file the user picked (its content Uri) in slot 1, as play1 does a raw sound. */
	public static void play1(Context context, Uri uri, boolean loop) {
		// Stopping first releases any sound still playing in slot 1 before its player is replaced.
		Music.stop_1(context);
		mp1 = MediaPlayer.create(context, uri);
		mp1.setLooping(loop);
		mp1.start();
	}

	/** Stops the azan playing in slot 1. */
	public static void stop() {
		stop_1(null);
	}

	public static void play1(Context context,int id,boolean loop) {
		Music.stop_1(context);
		// Get the current streaming volume

		AudioManager audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		curVolume = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		Log.d("Music", "sound level = " + curVolume );

		if (curVolume < maxVolume/2) {
			int high = (maxVolume / 4);
			Log.d("Music", "sound level changed to " + high );
		}

		Log.d("MUSIC", "preparing mp1 and starting");
		mp1 = MediaPlayer.create(context, id);
		mp1.setLooping(loop);
		mp1.start();
	}

	public static void play2(Context context,int id,boolean loop) {
		Music.stop_2(context);
		// Get the current streaming volume

		AudioManager audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		curVolume = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		Log.d("Music", "sound level = " + curVolume );

		if (curVolume < maxVolume/2) {
			int high = (maxVolume / 4);
			Log.d("Music", "sound level changed to " + high );
		}

		Log.d("MUSIC", "preparing mp2 and starting");
		mp2 = MediaPlayer.create(context, id);
		mp2.setLooping(loop);
		mp2.start();
	}
	/**
	 * The Context argument is not used here, so stop can pass null.
	 */
	public static void stop_1(Context context) {
		if (mp1 != null)
		{
			Log.d("MUSIC", "stop_1");
			mp1.stop();
			mp1.release();
			mp1 = null;
		}

	}

	public static void stop_2(Context context) {
		if (mp2 != null)
		{
			Log.d("MUSIC", "stop_2");
			mp2.stop();
			mp2.release();
			// Nulling after release marks slot 2 empty: start_2, pause_2 and continue_2 then do
			// nothing, and start_2 returns false.
			mp2 = null;
		}

	}
	public static boolean start_2(Context context) {
		boolean start = false;
		if (mp2 != null)
		{
			Log.d("MUSIC", "start_2");
			mp2.start();
			start = true;            		
		}
		return start;			

	}
	
	public static void pause_2(Context context) {
		if (mp2 != null )
		{
			// Returns early when nothing is playing, so pausing twice or pausing a finished sound
			// does nothing.
			if(!mp2.isPlaying())return;
			Log.d("MUSIC", "pause_2");
			mp2.pause();         		
		}
	}
	
	public static void continue_2(Context context) {
		if (mp2 != null )
		{
			// The reverse check: a sound already playing is left alone, and unlike start_2 this
			// method returns nothing.
			if(mp2.isPlaying())return;
			Log.d("MUSIC", "continue_2");
			mp2.start();   
		}
	}
}
