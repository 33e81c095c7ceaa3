/*
 * A started service that plays one sound resource once. It stops itself when playback completes or
 * when the device lies face down after having been face up. startActionPlaySound sends the
 * resource id, and onStartCommand passes it to handleActionPlay, which registers an accelerometer
 * listener and starts a new player in the static mp1. onDestroy releases the player and
 * unregisters the listener.
 */
package com.VelriRen.i.muslim.prayer.times.business;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

public class MusicManagerIntentService extends Service implements  SensorEventListener{
	private static final String ACTION_Play = "com.VelriRen.i.muslim.prayer.times.business.action.PlayMusic";	
	private static final String EXTRA_SOUND = "com.VelriRen.i.muslim.prayer.times.business.extra.SOUND";



	public static MediaPlayer mp1 = null;
	private static int curVolume;

	final String TAG = "MUSIC MANAGER";
	/**
	 * Counts consecutive face-down readings; any face-up reading resets it to 0.
	 */
	int countFlipped = 0;
	/**
	 * Set by the first face-up reading and never cleared, so a device that lies face down from the
	 * start cannot stop the sound until it has once faced up.
	 */
	boolean faceUpOnceUponATime = false;

	private SensorManager mSensorManager;

	private Sensor mSensor;

	/**
	 * Starts this service to play the given sound resource.
	 */
	public static void startActionPlaySound(Context context,int sound) {
		Intent intent = new Intent(context, MusicManagerIntentService.class);
		intent.setAction(ACTION_Play);
		intent.putExtra(EXTRA_SOUND, sound);
		context.startService(intent);		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart, which the default onStartCommand result asks for, delivers a null
		// intent, and in that case nothing is played.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_Play.equals(action)) {
				final int sound= intent.getIntExtra(EXTRA_SOUND,0);
				handleActionPlay(sound);
			} 
		}
		return super.onStartCommand(intent, flags, startId);
	}
	/**
	 * Plays the given sound once; the service stops when playback completes
	 * or when the device is flipped face down.
	 */
	private void handleActionPlay(int sound) {

		mSensorManager = (SensorManager) getSystemService(Service.SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// listen to the accelerometer to detect the device being flipped
		
		mSensorManager.registerListener(this, mSensor,
				SensorManager.SENSOR_DELAY_NORMAL);

		if (mp1 != null)
		{
			Log.d("MUSIC", "stop_1");
			mp1.stop();
			mp1.release();
			mp1 = null;
		}


		AudioManager audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		curVolume = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		Log.d("Music", "sound level = " + curVolume );

		if (curVolume < maxVolume/2) {
			int high = (maxVolume / 4);
			Log.d("Music", "sound level changed to " + high );
		}

		Log.d("MUSIC", "preparing mp1 and starting");


		mp1 = MediaPlayer.create(this, sound);

		// Completion stops the service, and onDestroy then releases the player and the sensor
		// listener.
		mp1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {								
				MusicManagerIntentService.this.stopSelf();						
			}
		});

		mp1.setLooping(false);
		mp1.start();
	}

	@Override
	public void onDestroy() {

		if (mp1 != null)
		{
			mp1.stop();
			mp1.release();
			mp1 = null;
		}
		// Null when no play action has arrived, as after a restart with a null intent.
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}



	@Override
	public void onSensorChanged(SensorEvent event) {
		// values[2] is the acceleration along the axis out of the screen: it is positive with the
		// screen up and negative with the screen down.
		float z_value = event.values[2];
		if (z_value >= 0) {
			Log.d(TAG, "face UP : " + z_value);
			faceUpOnceUponATime = true;
			countFlipped = 0;
			return;
		} else {
			Log.d(TAG, "face Down : z = " + z_value + " count = " + countFlipped 
					+ " ,faceUpOnceUponATime +" + faceUpOnceUponATime );

			// Counts 0 to 7 only increment, so the ninth face-down reading in a row stops the
			// sound and the service; at the nominal 200 ms of SENSOR_DELAY_NORMAL, that is about
			// two seconds.
			if(countFlipped >= 8 && faceUpOnceUponATime){

				mSensorManager.unregisterListener(this);	
				if (mp1 != null)
				{
					Log.d("MUSIC", "stop_1");
					mp1.stop();
					mp1.release();
					mp1 = null;
				}
				MusicManagerIntentService.this.stopSelf();
			}
			countFlipped++;
		}

	}
}
