/*
 * MainActivity drives a meditation screen that links an EEG headset, a countdown timer, a
 * background audio player, saved preferences and a session database. onCreate builds each
 * collaborator and registers listeners. Headset callbacks update the status views.
 * MeditationManager callbacks write the time left into T2Prefs, record readings into the session,
 * and on finish store the session and reset the clock. T2Prefs is the shared state for time,
 * trays, track and visibility: setters write to it, and the refresh methods read it back into the
 * views. onResume loads the prefs before refreshing, and onPause saves them before stopping the
 * meditation.
 */
package com.telsatec.transcend2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telsatec.pndapi.bci.BCI;
import com.telsatec.pndapi.bci.ObrozoHeadset;
import com.telsatec.transcend2.fragments.HeadsetConnectorFragment;
import com.telsatec.transcend2.fragments.HistoryFragment;
import com.telsatec.transcend2.fragments.InfoFragment;
import com.telsatec.transcend2.fragments.MeditationTimePickerFragment;
import com.telsatec.transcend2.media.T2AudioPlayer;
import com.telsatec.transcend2.storage.DBHelper;
import com.telsatec.transcend2.storage.MeditationSession;
import com.telsatec.transcend2.storage.T2Prefs;
import com.telsatec.transcend2.ui.AudioTray;
import com.telsatec.transcend2.ui.BackgImageThumb;
import com.telsatec.transcend2.ui.HeadsetStatus;
import com.telsatec.transcend2.ui.MeditationStatus;
import com.telsatec.transcend2.ui.SoundButton;
import com.telsatec.transcend2.ui.ThumbsTray;
import com.telsatec.transcend2.utils.MeditationManager;
import com.telsatec.transcend2.utils.MeditationTimer;
import com.telsatec.transcend2.utils.NotificationManager;
import com.telsatec.transcend2.utils.Tools;

/**
 * One onClick handles every action button, choosing the action by view id, so a new button needs
 * both a listener registration in setupActionButtons and a case in onClick.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener
{
	// Program responses to hardware messages from Headset
	private static final int OBROZO_MSG_SIGNAL_QUALITY = BCI.ON_MSG_SIGNAL_QUALITY;
	// Program responses to ObroZo Chip state changes
	private static final int OBROZO_STATE_NOT_FOUND_LAST = BCI.ON_STATE_NOT_FOUND_LAST;
	private static final int OBROZO_STATE_CONNECTING = BCI.ON_STATE_CONNECTING_FIRST;
	private static final int OBROZO_STATE_CONNECTED = BCI.ON_STATE_CONNECTED;
	// ObroZo chip level errors
	private static final int OBROZO_BLUETOOTH_NOT_FOUND_ERROR = BCI.ON_STATE_BLUETOOTH_NOT_FOUND;
	
	private Context context;
	private MeditationTimePickerFragment meditationTimePicker = null;
	private HeadsetConnectorFragment headsetConnector = null;
	private InfoFragment infoDialog = null;
	private HistoryFragment historyDialog = null;
	/**
	 * Last smoothed meditation value, passed back into Tools.getDampenedValue with each new
	 * reading. It starts at 0 and is not reset on disconnect or when a meditation finishes.
	 */
	private double previousDampenedMedValue = 0;

	/**
	 * Collects raw readings only while the timer is RUNNING. It is cleared on headset disconnect,
	 * on finish and in resetMedTime.
	 */
	protected MeditationSession meditationSession;
	protected T2Prefs t2Prefs = null;
	protected T2AudioPlayer t2AudioPlayer = null;
	protected DBHelper dbHelper = null;
	protected MeditationTimer meditationTimer = null;
	protected BCI headset = null;
	protected MeditationManager meditationManager = null;
	protected NotificationManager notificationManager;
	
	// UI Elements
	private View topLevelView;
	private HeadsetStatus headsetStatus;
	private MeditationStatus medStatus;
	private TextView timeTxt;
	private ImageButton backgImgSelectorBtn, headsetBtn, playBtn,
						pauseBtn, timeBtn, infoBtn, historyBtn;
	private SoundButton soundBtn;
	private ThumbsTray thumbsTray;
	private AudioTray audioTray;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    context = this;
	    
	    setContentView(R.layout.activity_main);
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    
	    // Every collaborator is created before findUIElements and the setup methods run, because
	    // those methods dereference t2Prefs, headset and meditationManager.
	    t2Prefs = new T2Prefs(context);
	    t2AudioPlayer = new T2AudioPlayer(context);
	    meditationTimer = new MeditationTimer();
	    headset = new ObrozoHeadset();
	    // The manager gets the same timer and headset instances that the activity also queries
	    // directly, for example meditationTimer.getState() in the reading listener.
	    meditationManager = new MeditationManager(meditationTimer, headset);
	    dbHelper = new DBHelper(context);
	    meditationSession = new MeditationSession();
	    notificationManager = new NotificationManager(context, t2AudioPlayer, t2Prefs);

	    findUIElements();
	    setupActionButtons();
	    // This reads the selected thumb id from t2Prefs before restoreUserPrefs runs in onResume.
	    setupThumbsTray();
		setupAudioTray();
	    setupEEGHeadset();
	    setupMeditation();
	    // This must come after findUIElements, which assigns medStatus.
	    medStatus.loadAnimationFrames(R.array.med_guy_frames);
	}
		
	@SuppressLint("NewApi")
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// dim system bars on Android 4.0 and above
		setLightsOutMode();
		
		// Prefs are loaded first because the timer, the track and refreshUI all read their values.
		restoreUserPrefs();
		// The timer resumes from the saved time left, not from the configured start time.
		meditationTimer.setTime(t2Prefs.getMedTimeLeftMin(), t2Prefs.getMedTimeLeftSec());

		t2AudioPlayer.setTrack(t2Prefs.getSelectedAudioTrack());
		
		refreshUI();
	}
		
	@Override
	protected void onPause()
	{
		super.onPause();

		// Prefs are saved before stopping. stopMeditation also stops the audio and shows the play
		// button, so after returning the user must press play again.
		saveUserPrefs();
		stopMeditation();
	}
	
	private void findUIElements()
	{
		topLevelView =		findViewById(R.id.topLevelView);
		headsetStatus = 	(HeadsetStatus) findViewById(R.id.headsetStatus);
		medStatus =			(MeditationStatus) findViewById(R.id.medStatus);
		timeTxt = 			(TextView) findViewById(R.id.timeTxt);
		
		backgImgSelectorBtn = (ImageButton) findViewById(R.id.backgImgSelectorBtn);
		soundBtn = 			(SoundButton) findViewById(R.id.soundBtn);
		headsetBtn =		(ImageButton) findViewById(R.id.headsetBtn);
		playBtn =			(ImageButton) findViewById(R.id.playBtn);
		pauseBtn =			(ImageButton) findViewById(R.id.pauseBtn);
		timeBtn =			(ImageButton) findViewById(R.id.timeBtn);
		infoBtn = 			(ImageButton) findViewById(R.id.infoBtn);
		historyBtn = 		(ImageButton) findViewById(R.id.historyBtn);
		
		thumbsTray =		(ThumbsTray) findViewById(R.id.thumbsTray);
		audioTray =			(AudioTray) findViewById(R.id.audioTray);
	}
	
	private void setupActionButtons()
	{
		backgImgSelectorBtn.setOnClickListener(this);
		soundBtn.setOnClickListener(this);
		headsetBtn.setOnClickListener(this);
		playBtn.setOnClickListener(this);
		pauseBtn.setOnClickListener(this);
		timeBtn.setOnClickListener(this);
		infoBtn.setOnClickListener(this);
		historyBtn.setOnClickListener(this);
	}
	
	private void setupEEGHeadset()
	{
		// setup headset event listeners
	    headset.setOnStateChangeListener(OBROZO_BLUETOOTH_NOT_FOUND_ERROR, new BCI.OnStateChangeListener() {
			@Override
			public void handleStateChange()
			{
				notificationManager.notifyUserBluetoothNotFound();
			}
	    });
	    headset.setOnStateChangeListener(OBROZO_STATE_CONNECTING, new BCI.OnStateChangeListener() {
			@Override
			public void handleStateChange()
			{
				headsetStatus.setVisibility(View.VISIBLE);
				headsetStatus.setState(HeadsetStatus.HeadsetState.CONNECTING);
			}
	    });
	    headset.setOnStateChangeListener(OBROZO_STATE_CONNECTED, new BCI.OnStateChangeListener() {
			@Override
			public void handleStateChange()
			{
				// Storing visibility in prefs lets updateHeadsetStatusVisibility show the status
				// again after a resume.
				t2Prefs.setHeadsetStatusVisible(true);
				headsetStatus.setState(HeadsetStatus.HeadsetState.CALIBRATING);
				medStatus.setVisibility(View.VISIBLE);
			}
	    });
	    headset.setOnMessageListener(OBROZO_MSG_SIGNAL_QUALITY, new BCI.OnMessageListener() {
			@Override
			public void handleMessage(int msg)
			{
				// Only a reported value of 0 counts as a good signal. Any other value shows the
				// calibrating state.
				if (msg == 0) {
					headsetStatus.setState(HeadsetStatus.HeadsetState.GOODSIGNAL);
				} else {
					headsetStatus.setState(HeadsetStatus.HeadsetState.CALIBRATING);
				}
			}
	    });
		headset.setOnStateChangeListener(OBROZO_STATE_NOT_FOUND_LAST, new BCI.OnStateChangeListener() {
			@Override
			public void handleStateChange()
			{
				headsetStatus.setState(HeadsetStatus.HeadsetState.DISCONNECTED);
				notificationManager.notifyUserHeadsetNotFound();
			}
	    });
		
		
		// On disconnect, audio intensity is reset to zero, the meditation figure hidden and the
		// session collected so far discarded.
		headset.setOnStateChangeListener(BCI.ON_STATE_DISCONNECTED, new BCI.OnStateChangeListener() {
			@Override
			public void handleStateChange()
			{
				headsetStatus.setState(HeadsetStatus.HeadsetState.DISCONNECTED);
				t2AudioPlayer.setAudioIntensity(0);
				medStatus.setVisibility(View.INVISIBLE);
				meditationSession.clear();
			}
	    });
	}
	
	private void setupMeditation()
	{
		meditationManager.setOnTimeDecrementedListener(new MeditationManager.OnTimeDecrementedListener() {
			@Override
			public void onTimeDecremented(int min, int sec)
			{
				// The time left is written to prefs on every tick, so onResume can restore the
				// timer to where it stopped.
				t2Prefs.setMedTimeLeftMin(min);
				t2Prefs.setMedTimeLeftSec(sec);
				refreshMedTimeUI();
			}
		});
		
		meditationManager.setOnMeditationFinishedListener(new MeditationManager.OnMeditationFinishedListener() {
			@Override
			public void onMeditationFinished()
			{
				notificationManager.notifyUserOfMeditationFinished();
				// write data to db
				if (!meditationSession.isEmpty()) {
					meditationSession.setTimeMin(t2Prefs.getMedStartTimeMin());
					meditationSession.setTimeSec(t2Prefs.getMedStartTimeSec());
					dbHelper.insertMeditationSession(meditationSession);
					// If was first time via save, need to show history icon
					if (historyBtn.getVisibility() != View.VISIBLE) {
						historyBtn.setVisibility(View.VISIBLE);
					}
				}
				// reset session
				medStatus.setMeditationIntensity(0);
				meditationSession.clear();
				t2AudioPlayer.stop();
				showPlayButton();
				// reset meditation timer
				resetMedTime();
				refreshMedTimeUI();
			}
		});
		
		meditationManager.setOnPNDMeditationListener(new MeditationManager.OnPNDMeditationListener() {
			@Override
			public void onPNDMeditation(double newMedValue)
			{
				// The smoothed value, with weight 10, drives both the audio intensity and the
				// figure. The raw value is what gets recorded.
				double dampenedMedValue = Tools.getDampenedValue(previousDampenedMedValue, newMedValue, 10);
				t2AudioPlayer.setAudioIntensity(dampenedMedValue);
				medStatus.setMeditationIntensity(dampenedMedValue);
				// Readings that arrive while the timer is not RUNNING are still displayed but are
				// not recorded in the session.
				if (meditationTimer.getState() == MeditationTimer.TimerState.RUNNING) {
					meditationSession.addPoint(newMedValue);
				}
				previousDampenedMedValue = dampenedMedValue;
			}
		});
	}
	
	private void setupThumbsTray()
	{
		thumbsTray.setSelectedThumbId(t2Prefs.getSelectedThumbId());
		
		// The listener is attached after the initial selection has been set from prefs.
		thumbsTray.setOnSelectedThumbChangeListener(
			new ThumbsTray.OnSelectedThumbChangeListener() {
				@Override
				public void onSelectedThumbChange(int id)
				{
					t2Prefs.setSelectedThumbId(id);
					refreshBackgroundImgUI();
				}
			});
	}
	
	private void setupAudioTray()
	{
		audioTray.setOnAudioTrackSelectedListener(new AudioTray.OnAudioTrackSelectedListener() {
			@Override
			public void onAudioTrackSelected(int id)
			{
				// Picking a track also unmutes background audio.
				t2Prefs.setBackgroundAudioEnabled(true);
				t2Prefs.setSelectedAudioTrack(id);
				t2AudioPlayer.setTrack(id);
				// The player restarts only while a meditation is running, so the new track is
				// heard at once. Otherwise it plays on the next startMeditation.
				if (meditationManager.getState() == MeditationManager.MeditationState.RUNNING) {
					t2AudioPlayer.stop();
					t2AudioPlayer.play();
				}
				refreshAudioIconUI();
			}
		});
		audioTray.setOnMuteListener(new AudioTray.OnMuteListener() {
			@Override
			public void onMute()
			{
				// Muting is stored in prefs, so startMeditation will not play audio until a track
				// is selected again or the flag is set.
				t2Prefs.setBackgroundAudioEnabled(false);
				t2AudioPlayer.stop();
				refreshAudioIconUI();
			}
		});
	}
	
	@SuppressLint("NewApi")
	private void setLightsOutMode()
	{
		// SYSTEM_UI_FLAG_LOW_PROFILE only exists from API 14. The version check guards the call,
		// which is why the NewApi lint warning is suppressed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			topLevelView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}
	
	/**
	 * The play and pause buttons swap in the same spot. Using GONE on the hidden one means only
	 * one takes up layout space at a time.
	 */
	public void showPlayButton()
	{
		playBtn.setVisibility(View.VISIBLE);
		pauseBtn.setVisibility(View.GONE);
	}
	public void showPauseButton()
	{
		pauseBtn.setVisibility(View.VISIBLE);
		playBtn.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v)
	{
		// Clicks from views whose ids are not listed here are ignored.
		switch (v.getId()) {
		case R.id.infoBtn:
			showInfoDialog();
			break;
		case R.id.historyBtn:
			showHistoryDialog();
			break;
		case R.id.backgImgSelectorBtn:
			handleBackgroundImgBtnClick();
			break;
		case R.id.soundBtn:
			handleSoundBtnClick();
			break;
		case R.id.headsetBtn:
			showHeadsetConnectorDialog();
			break;
		case R.id.playBtn:
			handlePlayBtnClick();
			break;
		case R.id.pauseBtn:
			handlePauseBtnClick();
			break;
		case R.id.timeBtn:
			showTimePickerDialog();
			break;
		}
	}
	
	public void restoreUserPrefs()
	{
		t2Prefs.load();
	}

	public void saveUserPrefs()
	{
		t2Prefs.save();
	}
	
	public void handleBackgroundImgBtnClick()
	{
		// Toggling one tray always closes the other, so at most one tray is open. Both views are
		// then updated from prefs.
		boolean thumbsTrayOpen = t2Prefs.getThumbsTrayOpen();
		t2Prefs.setThumbsTrayOpen(!thumbsTrayOpen);
		// close the other tray automatically
		t2Prefs.setAudioTrayOpen(false);
		updateThumbsTrayVisibility();
		updateAudioTrayVisibility();
	}

	public void handleSoundBtnClick()
	{
		boolean audioTrayOpen = t2Prefs.getAudioTrayOpen();
		t2Prefs.setAudioTrayOpen(!audioTrayOpen);
		// close the other tray automatically
		t2Prefs.setThumbsTrayOpen(false);
		updateThumbsTrayVisibility();
		updateAudioTrayVisibility();
	}
	
	public void handlePlayBtnClick()
	{
		showPauseButton();
		startMeditation();
	}
	
	public void handlePauseBtnClick()
	{
		showPlayButton();
		// The manager is paused only if a meditation is RUNNING, but the audio is stopped in every
		// case.
		if (meditationManager.getState() == MeditationManager.MeditationState.RUNNING) {
			meditationManager.pauseMeditation();
		}
		t2AudioPlayer.stop();
	}
	
	public void showTimePickerDialog()
	{
		// A new fragment is created each time, and the field keeps the latest one for
		// getMeditationTimePickerFragment and cancelTimePickerDialog.
		meditationTimePicker = new MeditationTimePickerFragment();
		meditationTimePicker.show(getSupportFragmentManager(), "meditationTimePicker");		
		// The countdown is paused while the picker is open. cancelTimePickerDialog resumes it.
		pauseCountdown();
	}
	
	public void showHeadsetConnectorDialog()
	{
		headsetConnector = new HeadsetConnectorFragment();
		headsetConnector.show(getSupportFragmentManager(), "headsetConnector");
	}
	
	public void showInfoDialog()
	{
		infoDialog = new InfoFragment();
		infoDialog.show(getSupportFragmentManager(), "infoDialog");
	}

	public void showHistoryDialog()
	{
		historyDialog = new HistoryFragment();
		historyDialog.show(getSupportFragmentManager(), "historyDialog");
	}
	
	public void cancelTimePickerDialog()
	{
		// A null picker is tolerated, and the countdown is resumed even when no picker was shown.
		if (meditationTimePicker != null) {
			meditationTimePicker.dismiss();
		}
		meditationTimePicker = null;
		resumeCountdown();
	}
	
	/**
	 * All visual state here comes from prefs and the database, so this is called after prefs are
	 * loaded in onResume.
	 */
	public void refreshUI()
	{
		updateThumbsTrayVisibility();
		updateAudioTrayVisibility();
		updateHeadsetStatusVisibility();
		updateHistoryIconVisibility();
		refreshBackgroundImgUI();
		refreshMedTimeUI();
		refreshAudioIconUI();
		thumbsTray.refreshTrayUI();
	}

	
	public void refreshMedTimeUI()
	{
		final int min = t2Prefs.getMedTimeLeftMin();
		final int sec = t2Prefs.getMedTimeLeftSec();
		final String formattedTime = Tools.getFormattedMeditationTime(min, sec);
		timeTxt.setText(formattedTime);
	}
	
	public void updateThumbsTrayVisibility()
	{
		if (t2Prefs.getThumbsTrayOpen()) {
			thumbsTray.setVisibility(View.VISIBLE);
		} else {
			thumbsTray.setVisibility(View.GONE);
		}
	}
	
	public void updateAudioTrayVisibility()
	{
		if (t2Prefs.getAudioTrayOpen()) {
			audioTray.setVisibility(View.VISIBLE);
		} else {
			audioTray.setVisibility(View.GONE);
		}
	}
	
	public void updateHeadsetStatusVisibility()
	{
		if (t2Prefs.getHeadsetStatusVisible()) {
			headsetStatus.setVisibility(View.VISIBLE);
		} else {
			headsetStatus.setVisibility(View.INVISIBLE);
		}
	}
	
	public void updateHistoryIconVisibility()
	{
		// With fewer than 1 stored session the button is INVISIBLE, not GONE, so it still keeps
		// its place in the layout.
		if (dbHelper.getNumberOfSessions() < 1) {
			historyBtn.setVisibility(View.INVISIBLE);
		} else {
			historyBtn.setVisibility(View.VISIBLE);
		}
	}
	
	public void refreshAudioIconUI()
	{
		if (!t2Prefs.getBackgroundAudioEnabled()) {
			soundBtn.setIconImageToMuteImg();
		} else {
			soundBtn.setIconImageToAudioTrackImg(t2Prefs.getSelectedAudioTrack());
		}
	}
	
	public void refreshBackgroundImgUI()
	{
		// The stored thumb id is a view id. It must name a BackgImageThumb in this layout, because
		// its image resource becomes the screen background.
		BackgImageThumb thumb = (BackgImageThumb) findViewById(t2Prefs.getSelectedThumbId());
		topLevelView.setBackgroundResource(thumb.getBackgImageResId());
	}
	
	public void pauseCountdown()
	{
		meditationManager.pauseTime();
	}
	public void resumeCountdown()
	{
		meditationManager.resumeTime();
	}
	public void connectHeadset()
	{
		// A fixed timeout is passed to connect on every call.
		int timeout = 20;
		
		headset.connect(timeout);
	}
	
	public void disconnectHeadset()
	{
		headset.disconnect();
	}
	
	public boolean isHeadsetConnected()
	{
		return headset.isConnected();
	}
    
    /**
     * This rewinds the time left in prefs and the timer to the configured start time, and drops
     * any readings collected so far.
     */
    public void resetMedTime()
    {
		int min = t2Prefs.getMedStartTimeMin();
		int sec = t2Prefs.getMedStartTimeSec();
		t2Prefs.setMedTimeLeftMin(min);
		t2Prefs.setMedTimeLeftSec(sec);
		meditationTimer.setTime(min, sec);
		meditationSession.clear();
    }
    
    public void setSelectedThumbId(int id)
    {
    	t2Prefs.setSelectedThumbId(id);
    }
    
    public int getSelectedThumbId()
    {
    	return t2Prefs.getSelectedThumbId();
    }
    
    public void setAudioTrackId(int id)
    {
    	t2Prefs.setSelectedAudioTrack(id);
    	t2AudioPlayer.setTrack(id);
    }
    
    public int getAudioTrackId()
    {
    	return t2Prefs.getSelectedAudioTrack();
    }
    
    /**
     * Only the configured start time changes here. The timer and the time left stay as they are
     * until resetMedTime or setMedTimeLeft is called.
     */
    public void setMedStartTime(int min, int sec)
    {
    	// sanitize the time values before storing them
    	min = Tools.getSanitizedTimeValue(min);
    	sec = Tools.getSanitizedTimeValue(sec);
    	t2Prefs.setMedStartTimeMin(min);
    	t2Prefs.setMedStartTimeSec(sec);
    }

    public int getMedStartTimeMin()
    {
    	return t2Prefs.getMedStartTimeMin();
    }
    
    public int getMedStartTimeSec()
    {
    	return t2Prefs.getMedStartTimeSec();
    }
    
    public void setMedTimeLeft(int min, int sec)
    {
    	// The same sanitized min and sec go to both prefs and the timer, keeping the displayed
    	// time and the countdown in step.
    	t2Prefs.setMedTimeLeftMin(Tools.getSanitizedTimeValue(min));
    	t2Prefs.setMedTimeLeftSec(Tools.getSanitizedTimeValue(sec));
    	meditationTimer.setTime(Tools.getSanitizedTimeValue(min), Tools.getSanitizedTimeValue(sec));
    }

    public int getMedTimeLeftMin()
    {
    	return t2Prefs.getMedTimeLeftMin();
    }
    public int getMedTimeLeftSec()
    {
    	return t2Prefs.getMedTimeLeftSec();
    }

    public void setThumbsTrayOpen(boolean open)
    {
    	t2Prefs.setThumbsTrayOpen(open);
    }
    
    public boolean isThumbsTrayOpen()
    {
    	return t2Prefs.getThumbsTrayOpen();
    }

    public void setAudioTrayOpen(boolean open)
    {
    	t2Prefs.setAudioTrayOpen(open);
    }

    public boolean isAudioTrayOpen()
    {
    	return t2Prefs.getAudioTrayOpen();
    }

    public void setHeadsetStatusVisible(boolean visible)
    {
    	t2Prefs.setHeadsetStatusVisible(visible);
    }

    public boolean isHeadsetStatusVisible()
    {
    	return t2Prefs.getHeadsetStatusVisible();
    }
    
    public void setBackgroundAudioEnabled(boolean b)
    {
    	t2Prefs.setBackgroundAudioEnabled(b);
    }
    
    public boolean getBackgroundAudioEnabled()
    {
    	return t2Prefs.getBackgroundAudioEnabled();
    }
    
    /**
     * Accessors from here on pass through to t2Prefs or the collaborators. They return the shared
     * instances, not new ones.
     */
    public MeditationManager.MeditationState getMeditationState()
    {
    	return meditationManager.getState();
    }
    
    public MeditationTimer.TimerState getTimerState()
    {
    	return meditationTimer.getState();
    }
    
    /**
     * This returns null until the picker is first shown, and again after cancelTimePickerDialog.
     */
    public MeditationTimePickerFragment getMeditationTimePickerFragment()
    {
    	return meditationTimePicker;
    }
    
    public HeadsetConnectorFragment getHeadsetConnectorFragment()
    {
    	return headsetConnector;
    }
    
    public InfoFragment getInfoFragment()
    {
    	return infoDialog;
    }
    
    public HistoryFragment getHistoryFragment()
    {
    	return historyDialog;
    }
    
    public BCI getBCI()
    {
    	return headset;
    }
    
    public DBHelper getDBHelper()
    {
    	return dbHelper;
    }
    
    public T2AudioPlayer getT2AudioPlayer()
    {
    	return t2AudioPlayer;
    }
    
    public T2Prefs getT2Prefs()
    {
    	return t2Prefs;
    }
    
    public void startMeditation()
    {
		// STOPPED starts a new meditation and PAUSED resumes it. If it is already RUNNING, the
		// manager is left alone.
		if (meditationManager.getState() == MeditationManager.MeditationState.STOPPED) {
			meditationManager.startMeditation();
		} else if (meditationManager.getState() == MeditationManager.MeditationState.PAUSED) {
			meditationManager.resumeMeditation();
		}
		// if audio icon set to ON
		if (t2Prefs.getBackgroundAudioEnabled()) {
			t2AudioPlayer.play();
		}
    }
    
    public void stopMeditation()
    {
    	// This runs from onPause as well as on explicit stops. It always resets the buttons to
    	// show play and stops the audio.
    	meditationManager.stopMeditation();
		showPlayButton();
		t2AudioPlayer.stop();
    }
}
