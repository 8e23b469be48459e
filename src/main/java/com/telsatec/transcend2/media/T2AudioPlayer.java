/*
 * Plays one of three looping ambient tracks, each stored as five raw-resource fragments, and mixes
 * those fragments by intensity; it also plays a one-shot gong notification. The constructor only
 * resolves resource ids, and play() loads lazily through loadAudio and loadTracks. Those build one
 * main MediaPlayer for the first fragment and muted players for the other four. setAudioIntensity
 * fades the extra fragments in one after another, and the main fragment's volume is never changed
 * here. stop() releases all fragment players, so the next play() or setTrack() reloads them, while
 * the gong player is kept across stops.
 */
package com.telsatec.transcend2.media;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;

import java.util.ArrayList;

public class T2AudioPlayer {
	
	private int defaultTrack = AUDIO_TRACK_RAIN; // Choose default audio track
	/**
	 * setTrack accepts any int; a value other than the three AUDIO_TRACK_* codes makes loadAudio
	 * load nothing, so play() then starts no players.
	 */
	private int currentTrack;

	public static final int AUDIO_TRACK_RAIN = 1;
	public static final int AUDIO_TRACK_BIRDS = 2;
	public static final int AUDIO_TRACK_FIRE = 3;
	
	/**
	 * Read as a percent: with four extra fragments, values at or below 0 mute every extra fragment
	 * and values at or above 100 play them all at full volume.
	 */
	private double audioIntensity = 0; // *see getters/setters below
	private boolean isPlaying = false;  // *see getters/setters below
	/**
	 * Cleared by stop(), so play() builds fresh players after any stop.
	 */
	private boolean audioLoaded = false;
	
	private Context context;
	private MediaPlayer mainMediaPlayer = null;
	/**
	 * Fragments 2 to 5 of the current track; null whenever nothing is loaded.
	 */
	private ArrayList<MediaPlayer> extraMediaPlayers = null;
	
	private int[] audioRainResIds;
	private int[] audioBirdResIds;
	private int[] audioFireResIds;
	
	/**
	 * Created on the first load and not released by stop().
	 */
	private MediaPlayer soundEffectPlayer  = null;
	private int soundEffectId; 
	
	public T2AudioPlayer(Context c) {
		
		context = c;
		
		//=======================================================
		// Audio resource identifiers
		// Each track is split into small fragments, so that
		// mixing between them becomes possible in real time
		//=======================================================
		String PACKAGE = "com.telsatec.transcend2";
		final Resources res = c.getResources();
		
		// Order matters: index 0 becomes the unmuted main player, and indexes 1 to 4 fade in in
		// that order as intensity rises.
		audioRainResIds = new int[5];
    	audioRainResIds[0] = res.getIdentifier("rain_1","raw",PACKAGE);
    	audioRainResIds[1] = res.getIdentifier("rain_2","raw",PACKAGE);
    	audioRainResIds[2] = res.getIdentifier("rain_3","raw",PACKAGE);
    	audioRainResIds[3] = res.getIdentifier("rain_4","raw",PACKAGE);
    	audioRainResIds[4] = res.getIdentifier("rain_5","raw",PACKAGE);
    	
    	audioBirdResIds = new int[5]; 
    	audioBirdResIds[0] = res.getIdentifier("birds_1","raw",PACKAGE);
    	audioBirdResIds[1] = res.getIdentifier("birds_2","raw",PACKAGE);
    	audioBirdResIds[2] = res.getIdentifier("birds_3","raw",PACKAGE);
    	audioBirdResIds[3] = res.getIdentifier("birds_4","raw",PACKAGE);
    	audioBirdResIds[4] = res.getIdentifier("birds_5","raw",PACKAGE);
    	
    	audioFireResIds = new int[5]; 
    	audioFireResIds[0] = res.getIdentifier("fire_1","raw",PACKAGE);
    	audioFireResIds[1] = res.getIdentifier("fire_2","raw",PACKAGE);
    	audioFireResIds[2] = res.getIdentifier("fire_3","raw",PACKAGE);
    	audioFireResIds[3] = res.getIdentifier("fire_4","raw",PACKAGE);
    	audioFireResIds[4] = res.getIdentifier("fire_5","raw",PACKAGE);    	
    	
    	currentTrack = defaultTrack;
    	
    	soundEffectId = res.getIdentifier("gong","raw",PACKAGE);
	}
	
	/**
	 * Loads when audioLoaded is false, which holds initially and after stop(), then starts the
	 * main and extra players. Extra fragments keep their current volume, which right after loading
	 * is zero until setAudioIntensity is called.
	 */
	public void play() {
		
		if(!audioLoaded) {
			loadAudio();
		}
		
		if(mainMediaPlayer!=null) {
			mainMediaPlayer.start();
		}
		playExtraAudioFragments();
		isPlaying = true;
	}
	
	public void playMeditationCompleteNotification() {
		soundEffectPlayer.start();
	}
	
	private void playExtraAudioFragments() {
		
		if(extraMediaPlayers!=null) {
			for(int i=0; i < extraMediaPlayers.size(); i++ ) {
				MediaPlayer mPlayer = extraMediaPlayers.get(i);
				mPlayer.start();
			}				
		}
	}
	
	/**
	 * Released players cannot be restarted, so play() must reload them; the cleared audioLoaded
	 * flag makes it do so.
	 */
	public void stop() {
		
		if(mainMediaPlayer!=null) {
			mainMediaPlayer.stop();
			mainMediaPlayer.release(); //Note this is important for free resources
			mainMediaPlayer=null;
		}

		stopExtraAudioFragments();
		
		audioLoaded = false;
		isPlaying = false;
	}

	private void stopExtraAudioFragments() {
		if(extraMediaPlayers!=null) {

			for(MediaPlayer m : extraMediaPlayers) {
				m.stop();
				m.release(); //Note this is important for free resources
			}
		}						
		extraMediaPlayers=null;
	}
	public boolean isPlaying() {
		return isPlaying;
	}
	
	public int getTrack() {
		return currentTrack;
	}
	
	
	/**
	 * Changing the track while playing swaps the players at once; otherwise the new code is only
	 * stored and used by the next load.
	 */
	public void setTrack(int track) {
		currentTrack = track;
		if(isPlaying ) {
			stop();
			// loadAudio() sets audioLoaded, so play() only starts the new fragments.
			loadAudio();
			play();
		}
	}
	
	public void setAudioIntensity(double intensity) {
		audioIntensity = intensity;
		
		updateAudioFragmentsVolume();
		
	}

	
	public double getAudioIntensity() {
		return audioIntensity;
	}
	
	
	
	
	/**
	 * Each extra fragment owns an equal band of intensity. With four fragments the band is 100/4 =
	 * 25 (integer division), and fragment i ramps from 0 at 25*i to full at 25*(i+1). At intensity
	 * 60, fragment 0 gets 60/25 = 2.4, clamped to 1. Fragment 2 gets (60-50)/25 = 0.4, and
	 * fragment 3 gets a negative value, clamped to 0.
	 */
	private void updateAudioFragmentsVolume() {
		
		//Update volume of extra MediaPlayers according to current audioIntensity
		if(extraMediaPlayers!=null) {
			for(int i=0; i < extraMediaPlayers.size(); i++ ) {
				MediaPlayer mPlayer = extraMediaPlayers.get(i);
				double audioFragmentBaseIntensity = (100/extraMediaPlayers.size())*i;
				double percentPerAudioFragment = (100/extraMediaPlayers.size());
				float  audioFragVol = (float)((audioIntensity - audioFragmentBaseIntensity)/percentPerAudioFragment);
				if (audioFragVol < 0) { audioFragVol = 0; }
				if (audioFragVol > 1) { audioFragVol = 1; }
				
				// A player in a state where setVolume is not allowed keeps its old volume instead
				// of aborting the loop for the remaining fragments.
				try {
					mPlayer.setVolume(audioFragVol,audioFragVol);
				} catch(IllegalStateException e) {
				}
			}				
		}
		
	}
	
	/**
	 * Only a known track code sets audioLoaded; the sound effect is loaded either way.
	 */
	private void loadAudio() {
		switch(currentTrack) {
			case AUDIO_TRACK_RAIN:
				loadTracks(audioRainResIds);
				audioLoaded = true;
				break;
				
			case AUDIO_TRACK_BIRDS:
				loadTracks(audioBirdResIds);
				audioLoaded = true;
				break;
			case AUDIO_TRACK_FIRE:
				loadTracks(audioFireResIds);
				audioLoaded = true;
				break;
		}
		// Load sound effect
		loadSoundEffect();
	}	
	
	/**
	 * Replaces both player references, and is reached only while audioLoaded is false, that is,
	 * before the first play() or after stop() has released and nulled the previous players.
	 */
	private void loadTracks(int[] tracksResIds) {
		
		
    	
    	//Create main media player
		mainMediaPlayer = MediaPlayer.create(context, tracksResIds[0]);
		mainMediaPlayer.setLooping(true);
		
		//Create extra media players
		extraMediaPlayers = new ArrayList<MediaPlayer>();
    	for(int i=1; i < tracksResIds.length; i++) {
    		MediaPlayer mPlayer = MediaPlayer.create(context, tracksResIds[i]);
    		mPlayer.setLooping(true);
    		// Extra fragments start muted; updateAudioFragmentsVolume later raises them according
    		// to intensity.
    		mPlayer.setVolume(0,0);
    		extraMediaPlayers.add(mPlayer);
    		
    	}

	}
	
	private void loadSoundEffect() {
		
		// Created once and kept, since a finished effect starts again from its beginning.
		if(soundEffectPlayer == null) {
			soundEffectPlayer  = MediaPlayer.create(context, soundEffectId);
			soundEffectPlayer.setLooping(false);
		}
		
	}



}
