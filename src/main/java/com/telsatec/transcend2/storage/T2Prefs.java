/*
 * Keeps an in-memory copy of the app's user settings and mirrors it to the default
 * SharedPreferences. Both constructors call load(), which reads every key with a fallback default.
 * The setters change only the fields, and nothing reaches storage until save() writes every field
 * back and commits. The selected background thumbnail is checked against validThumbIds both when
 * set and when loaded: an unknown new id is ignored, and an unknown stored id falls back to the
 * first thumbnail id.
 */
package com.telsatec.transcend2.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telsatec.transcend2.R;
import com.telsatec.transcend2.media.T2AudioPlayer;

public class T2Prefs {
	
	private Context context = null;
	private SharedPreferences prefs = null;
	
	private int selectedThumbId;
	private boolean thumbsTrayOpen = false;
	private boolean audioTrayOpen;
	private boolean headsetStatusVisible;
	
	private int  medStartTimeMin, medStartTimeSec;
	private int  medTimeLeftMin, medTimeLeftSec;
	
	private int selectedAudioTrack;
	
	private boolean backgroundAudioEnabled;
	
	/**
	 * Whitelist for selectedThumbId; the two-argument constructor replaces it before load() runs.
	 */
	private int[] validThumbIds = new int[]{ R.id.backgImgThumb01,
			R.id.backgImgThumb02,
			R.id.backgImgThumb03,
			R.id.backgImgThumb04,
			R.id.backgImgThumb05,
			R.id.backgImgThumb06,
			R.id.backgImgThumb07,
			R.id.backgImgThumb08
			};
	
	//Constant values for Prefs
	private static final String PREF_SELECTED_THUMB_ID = "prefSelectedThumbId";
	private static final String PREF_THUMBS_TRAY_OPEN = "prefThumbsTrayOpen";
	private static final String PREF_AUDIO_TRAY_OPEN =	"prefAudioTrayOpen";
	private static final String PREF_HEADSET_STATUS_VISIBLE = "prefHeadsetStatusVisible";
	private static final String PREF_MED_START_TIME_MIN = "prefMedStartTimeMin";
	private static final String PREF_MED_START_TIME_SEC = "prefMedStartTimeSec";
	private static final String PREF_MED_TIME_LEFT_MIN = "prefMedTimeLeftMin";
	private static final String PREF_MED_TIME_LEFT_SEC = "prefMedTimeLeftSec";
	private static final String PREF_SELECTED_AUDIO_TRACK = "prefSelectedAudioTrack";
	private static final String PREF_BACKGROUND_AUDIO_ENABLED = "prefBackgroundAudioEnabled";
	/**
	 * These also serve as the defaults for the time left, so with nothing stored, both the start
	 * time and the remaining time read 5 minutes 0 seconds.
	 */
	private static final int DEFAULT_MED_START_TIME_MIN = 5;
	private static final int DEFAULT_MED_START_TIME_SEC = 0;


	
	
	public T2Prefs(Context ctx) {
		context = ctx;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		load();

	}

	/**
	 * Sets validThumbIds before load(), so the stored thumbnail is checked against the given list
	 * rather than the default eight.
	 */
	public T2Prefs(Context ctx, int[] ids) {
		context = ctx;
		validThumbIds = ids;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		load();
	}
	
	// *** GETTERS/SETTERS
	
	public int getSelectedThumbId() {
		return selectedThumbId;
	}
	public boolean getThumbsTrayOpen() {
		return thumbsTrayOpen;
	}
	public boolean getAudioTrayOpen() {
		return audioTrayOpen;
	}

	public boolean getHeadsetStatusVisible() {
		return headsetStatusVisible;
	}
	
	public int getMedStartTimeMin() {
		return medStartTimeMin;
	}
	
	public int getMedStartTimeSec() {
		return medStartTimeSec;
	}
	
	public int getMedTimeLeftMin() {
		return medTimeLeftMin;
	}

	public int getMedTimeLeftSec() {
		return medTimeLeftSec;
	}
	
	public int getSelectedAudioTrack() {
		return selectedAudioTrack;
	}

	public boolean getBackgroundAudioEnabled() {
		return backgroundAudioEnabled;
	}

	/**
	 * An id not in validThumbIds is silently ignored and the previous selection stays.
	 */
	public void setSelectedThumbId(int id) {
		boolean validThumbId = false;
		for(int i=0; i < validThumbIds.length; i++) {
			if(id == validThumbIds[i]) {
				validThumbId = true;
			}
		}
		if(validThumbId) {
			selectedThumbId = id;
		}
	}
	
	public void setThumbsTrayOpen(boolean selected) {
		thumbsTrayOpen = selected;
	}
	public void setAudioTrayOpen(boolean selected) {
		audioTrayOpen = selected;
	}
	public void setHeadsetStatusVisible(boolean selected) {
		headsetStatusVisible = selected;
	}
	
	public void setMedStartTimeMin(int min) {
		medStartTimeMin = min;
	}
	
	public void setMedStartTimeSec(int sec) {
		medStartTimeSec = sec;
	}

	
	public void setMedTimeLeftMin(int min) {
		medTimeLeftMin = min;
	}

	public void setMedTimeLeftSec(int sec) {
		medTimeLeftSec = sec;
	}		
	
	
	
	/**
	 * No range check: any int is kept and later saved.
	 */
	public void setSelectedAudioTrack(int audioTrackCode) {
		selectedAudioTrack = audioTrackCode;
	}
	
	
	public void setBackgroundAudioEnabled(boolean isEnabled) {
		backgroundAudioEnabled = isEnabled;
	}
	
	
	/**
	 * Overwrites every field, discarding setter changes that save() has not yet written.
	 */
	public void load() {
		
		boolean validThumbId = false;
		// Falls back to the first thumbnail when nothing is stored; a stored id outside
		// validThumbIds is replaced by it below.
		selectedThumbId = prefs.getInt(PREF_SELECTED_THUMB_ID, R.id.backgImgThumb01);
		
		for(int i=0; i < validThumbIds.length; i++) {
			if(selectedThumbId == validThumbIds[i]) {
				validThumbId = true;
			}
		}
		if(!validThumbId) {
			selectedThumbId = R.id.backgImgThumb01;
		}		
		
		// Defaults when nothing is stored: thumbnail tray open, audio tray closed, headset status
		// hidden.
		thumbsTrayOpen = prefs.getBoolean(PREF_THUMBS_TRAY_OPEN, true);
		audioTrayOpen = prefs.getBoolean(PREF_AUDIO_TRAY_OPEN, false);
		headsetStatusVisible = prefs.getBoolean(PREF_HEADSET_STATUS_VISIBLE, false);
		
		//Meditation time
		medStartTimeMin = prefs.getInt(PREF_MED_START_TIME_MIN, DEFAULT_MED_START_TIME_MIN);
		medStartTimeSec = prefs.getInt(PREF_MED_START_TIME_SEC, DEFAULT_MED_START_TIME_SEC);
		medTimeLeftMin = prefs.getInt(PREF_MED_TIME_LEFT_MIN,DEFAULT_MED_START_TIME_MIN);
		medTimeLeftSec = prefs.getInt(PREF_MED_TIME_LEFT_SEC,DEFAULT_MED_START_TIME_SEC);
		
		// Rain is the default here, the same as T2AudioPlayer's own default track.
		selectedAudioTrack = prefs.getInt(PREF_SELECTED_AUDIO_TRACK, T2AudioPlayer.AUDIO_TRACK_RAIN);
		
		backgroundAudioEnabled = prefs.getBoolean(PREF_BACKGROUND_AUDIO_ENABLED, true);
		
	}
	
	/**
	 * All fields go through one editor, so commit writes the whole batch synchronously in one
	 * step.
	 */
	public void save() {
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PREF_THUMBS_TRAY_OPEN, thumbsTrayOpen);
		editor.putBoolean(PREF_AUDIO_TRAY_OPEN,	audioTrayOpen);
		editor.putBoolean(PREF_HEADSET_STATUS_VISIBLE, headsetStatusVisible);
		editor.putInt(PREF_SELECTED_AUDIO_TRACK, selectedAudioTrack);

		editor.putInt(PREF_SELECTED_THUMB_ID,selectedThumbId);
	      
		
		editor.putInt(PREF_MED_START_TIME_MIN,medStartTimeMin);
		editor.putInt(PREF_MED_START_TIME_SEC,medStartTimeSec);
		editor.putInt(PREF_MED_TIME_LEFT_MIN,medTimeLeftMin);
		editor.putInt(PREF_MED_TIME_LEFT_SEC,medTimeLeftSec);
		
		editor.putBoolean(PREF_BACKGROUND_AUDIO_ENABLED, backgroundAudioEnabled);
		
		
		editor.commit();		
	}



	
}
