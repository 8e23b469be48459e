/*
 * Turns app events into user feedback: error messages are shown as long Toasts built from string
 * resources, and the meditation-finished notice is a sound through the audio player when the
 * background-audio preference is on, otherwise a single vibration. Each channel is used from one
 * protected helper.
 */
package com.telsatec.transcend2.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Vibrator;
import android.widget.Toast;

import com.telsatec.transcend2.R;
import com.telsatec.transcend2.media.T2AudioPlayer;
import com.telsatec.transcend2.storage.T2Prefs;

public class NotificationManager {

	/**
	 * Vibrator pattern in milliseconds, alternating off and on: wait 0, vibrate 100, pause 200,
	 * vibrate 500.
	 */
	private static long[] VIBRATE_PATTERN = { 0, 100, 200, 500 };
	private Context context;
	private Resources res;
	private T2AudioPlayer t2AudioPlayer;
	private T2Prefs t2Prefs;

	public NotificationManager(Context context, T2AudioPlayer t2AudioPlayer, T2Prefs t2Prefs) {
		this.context = context;
		this.t2AudioPlayer = t2AudioPlayer;
		this.t2Prefs = t2Prefs;
		this.res = context.getResources();
	}

	public void notifyUserHeadsetNotFound() {
		String message = res.getString(R.string.message_headset_not_found);
		notifyUser(message);
	}
	
	public void notifyUserBluetoothNotFound() {
		String message = res.getString(R.string.message_bluetooth_not_found);
		notifyUser(message);
	}

	public void notifyUserOfMeditationFinished() {
		// How should we notify the user?
		if (t2Prefs.getBackgroundAudioEnabled()) {
			notifyMeditationCompleteThroughAudio();
		} else {
			notifyMeditationCompleteThroughVibration();
		}
	}

	protected void notifyUser(String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	protected void notifyMeditationCompleteThroughAudio() {
		t2AudioPlayer.playMeditationCompleteNotification();
	}

	protected void notifyMeditationCompleteThroughVibration() {
		Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// A repeat index of -1 plays the pattern once instead of looping.
		v.vibrate(VIBRATE_PATTERN, -1);
	}
}
