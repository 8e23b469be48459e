/*
 * Drives MainActivity end to end under Robolectric. launch gives each test a freshly set-up
 * activity in which every MediaPlayer reports a 1000 ms track and is recorded in players, so tests
 * can later check which players started or ended. Taps go through helpers that assert the click
 * was handled and then idle the main looper, so whatever the click posted has run before any
 * assertion. Countdown tests let real time pass while idling the looper. restart tears the
 * activity down fully and builds a new one, to show which choices outlive it.
 */
package com.telsatec.transcend2;

import static com.obrozo.thinkgear.Packets.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView.GraphViewData;
import com.telsatec.transcend2.fragments.HistoryFragment;
import com.telsatec.transcend2.media.T2AudioPlayer;
import com.telsatec.transcend2.storage.MeditationSession;
import com.telsatec.transcend2.ui.Transcend2Graph;
import com.telsatec.transcend2.utils.MeditationManager.MeditationState;
import com.telsatec.transcend2.utils.MeditationTimer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Both controller and activity are reassigned by restart, so a test that kept an earlier
	 * activity would be checking a destroyed one.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	/**
	 * JUnit builds a new test instance for each test method, so this list starts empty each time.
	 * It keeps players that were later released, which the mute test counts by state.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void launch() {
		// Every data source is reported as 1000 ms long and prepares with no delay, so players
		// become ready as soon as the looper idles.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The listener is set before setup so that players created while the activity starts up
		// are recorded too.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// setup runs the activity through create, start and resume and makes it visible, so its
		// views can be clicked at once.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * performClick returns false when the view has no click listener, so the assertion catches
	 * taps that would do nothing. Idling then runs anything the listener posted to the main
	 * looper.
	 */
	private void tap(int id) {
		assertTrue(activity.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The id is looked up in the dialog's own view tree, which the activity's findViewById does
	 * not search.
	 */
	private void tapInDialog(DialogFragment dialog, int id) {
		assertTrue(dialog.getView().findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	private String time() {
		return ((TextView) activity.findViewById(R.id.timeTxt)).getText().toString();
	}

	/**
	 * Robolectric records the resource id a drawable was loaded from, so tests compare ids instead
	 * of drawable objects.
	 */
	private int drawableRes(int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private int backgroundRes() {
		return shadowOf(activity.findViewById(R.id.topLevelView).getBackground()).getCreatedFromResId();
	}

	/**
	 * Showing a DialogFragment commits its fragment transaction later on the main looper, so
	 * idling first lets the lookup by tag find it. The result is null when no fragment has the
	 * tag, which is how the keypad test checks that the picker closed.
	 */
	private DialogFragment dialog(String tag) {
		shadowOf(Looper.getMainLooper()).idle();
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Lets real seconds pass while the main looper delivers the timer's ticks. */
	private void waitSeconds(double seconds) throws InterruptedException {
		// The cast truncates to whole milliseconds (1.2 gives 1200). Sleeping 20 ms per round lets
		// the wall clock reach the times the ticks were posted for.
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * The activity is paused, stopped and destroyed in lifecycle order before the new one is
	 * built, so anything it keeps across launches must have been stored by then.
	 */
	private void restart() {
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/** Taps the keypad's keys: digits, '<' for backspace. */
	private void type(DialogFragment picker, String keys) {
		// Index i holds the id of digit key i, so c - '0' maps a key character straight to its
		// button.
		int[] digits = { R.id.digit0, R.id.digit1, R.id.digit2, R.id.digit3, R.id.digit4,
				R.id.digit5, R.id.digit6, R.id.digit7, R.id.digit8, R.id.digit9 };
		for (char c : keys.toCharArray())
			tapInDialog(picker, c == '<' ? R.id.backspaceBtn : digits[c - '0']);
	}

	/**
	 * Four backspaces clear the picker's four digits first, so the result does not depend on what
	 * was shown: "730" gives 07:30 and "2" gives 00:02.
	 */
	private void setTimeByKeypad(String digits) {
		tap(R.id.timeBtn);
		DialogFragment picker = dialog("meditationTimePicker");
		type(picker, "<<<<" + digits);
		tapInDialog(picker, R.id.setMedTimeBtn);
	}

	/**
	 * Only players in the shadow's STARTED state count; paused, stopped or released ones do not.
	 */
	private boolean anyPlayerStarted() {
		for (MediaPlayer p : players)
			if (shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED)
				return true;
		return false;
	}

	@Test
	public void launchShowsMainScreenInItsStartState() {
		assertEquals(R.drawable.background_01, backgroundRes());
		assertEquals("05:00", time());
		assertEquals(View.VISIBLE, visibility(R.id.thumbsTray));
		assertEquals(View.GONE, visibility(R.id.audioTray));
		assertEquals(View.VISIBLE, visibility(R.id.playBtn));
		assertEquals(View.GONE, visibility(R.id.pauseBtn));
		// These three views are INVISIBLE rather than GONE, so they keep their space in the layout
		// until shown.
		assertEquals(View.INVISIBLE, visibility(R.id.headsetStatus));
		assertEquals(View.INVISIBLE, visibility(R.id.historyBtn));
		assertEquals(View.INVISIBLE, visibility(R.id.medStatus));
		assertEquals(R.drawable.headset_disconnected, drawableRes(R.id.headsetStatusIcon));
		assertEquals(R.drawable.icon_sound_rain, drawableRes(R.id.soundBtn));
	}

	@Test
	public void backgroundImageIsChosenFromTheThumbsTrayAndKept() {
		// The thumbs tray is open at launch, so the first tap hides it and the second shows it
		// again.
		tap(R.id.backgImgSelectorBtn);
		assertEquals(View.GONE, visibility(R.id.thumbsTray));
		tap(R.id.backgImgSelectorBtn);
		assertEquals(View.VISIBLE, visibility(R.id.thumbsTray));

		tap(R.id.backgImgThumb03);
		assertEquals(R.drawable.background_03, backgroundRes());
		int selected = activity.getResources().getColor(R.color.selected_thumb);
		int unselected = activity.getResources().getColor(R.color.unselected_thumb);
		// A thumb shows whether it is selected through a ColorDrawable background, read here by
		// its colour.
		assertEquals(selected, ((android.graphics.drawable.ColorDrawable) activity.findViewById(R.id.backgImgThumb03).getBackground()).getColor());
		assertEquals(unselected, ((android.graphics.drawable.ColorDrawable) activity.findViewById(R.id.backgImgThumb01).getBackground()).getColor());

		// Pausing and resuming the same activity must not reset the chosen background.
		controller.pause().resume();
		assertEquals(R.drawable.background_03, backgroundRes());
	}

	@Test
	public void backgroundAudioIsChosenAndMutedFromTheAudioTray() {
		tap(R.id.soundBtn);
		assertEquals(View.VISIBLE, visibility(R.id.audioTray));

		tap(R.id.audioOptionBirds);
		assertEquals(R.drawable.icon_sound_birds, drawableRes(R.id.soundBtn));
		assertEquals(T2AudioPlayer.AUDIO_TRACK_BIRDS, activity.getT2AudioPlayer().getTrack());
		// Choosing a track before play only selects it; nothing plays until a meditation runs.
		assertFalse(activity.getT2AudioPlayer().isPlaying());

		tap(R.id.playBtn);
		// While a meditation runs, a new choice switches playback at once, so the audio player
		// reports playing and a recorded player has started.
		tap(R.id.audioOptionFire);
		assertEquals(R.drawable.icon_sound_fire, drawableRes(R.id.soundBtn));
		assertEquals(T2AudioPlayer.AUDIO_TRACK_FIRE, activity.getT2AudioPlayer().getTrack());
		assertTrue(activity.getT2AudioPlayer().isPlaying());
		assertTrue(anyPlayerStarted());

		tap(R.id.muteBtn);
		assertEquals(R.drawable.icon_sound_no_audio, drawableRes(R.id.soundBtn));
		assertFalse(activity.getT2AudioPlayer().isPlaying());
		assertFalse(anyPlayerStarted());
		// Muting releases the background track's players, leaving only one recorded player outside
		// END.
		assertEquals("only the gong's player is kept", 1, players.stream().filter(p -> shadowOf(p).getState() != ShadowMediaPlayer.State.END).count());
	}

	@Test
	public void keypadSetsTheMeditationTimeAndHoldsTheCountdownWhileOpen() {
		tap(R.id.playBtn);
		// Opening the keypad during a running meditation pauses the timer. The meditation's own
		// state is checked after the dialog closes.
		tap(R.id.timeBtn);
		DialogFragment picker = dialog("meditationTimePicker");
		assertNotNull(picker);
		assertEquals(MeditationTimer.TimerState.PAUSED, activity.getTimerState());
		TextView minutes = (TextView) picker.getView().findViewById(R.id.minutesValue);
		TextView seconds = (TextView) picker.getView().findViewById(R.id.secondsValue);
		assertEquals("05", minutes.getText().toString());
		assertEquals("00", seconds.getText().toString());

		// Digits enter from the right, so after the backspaces, typing 1, 3 and 5 reads as 01:35.
		type(picker, "<<<135");
		assertEquals("01", minutes.getText().toString());
		assertEquals("35", seconds.getText().toString());
		// The backspace drops the 5 and the 0 takes its place: 135 becomes 130, shown as 01:30.
		type(picker, "<0");
		tapInDialog(picker, R.id.setMedTimeBtn);

		// Setting a time ends the meditation rather than resuming it, so the state is STOPPED and
		// play is offered again.
		assertNull(dialog("meditationTimePicker"));
		assertEquals("01:30", time());
		assertEquals(1, activity.getMedStartTimeMin());
		assertEquals(30, activity.getMedStartTimeSec());
		assertEquals(MeditationState.STOPPED, activity.getMeditationState());
		assertEquals(View.VISIBLE, visibility(R.id.playBtn));
	}

	@Test
	public void playCountsDownPauseHoldsAndLeavingKeepsTheTimeLeft() throws Exception {
		tap(R.id.playBtn);
		assertEquals(View.VISIBLE, visibility(R.id.pauseBtn));
		assertEquals(View.GONE, visibility(R.id.playBtn));
		assertTrue(activity.getT2AudioPlayer().isPlaying());
		// The countdown ticks on its own schedule, so the test waits for the first change of text
		// and then checks that exactly one second went.
		waitUntil(() -> !time().equals("05:00"));
		assertEquals("04:59", time());

		tap(R.id.pauseBtn);
		assertEquals(MeditationState.PAUSED, activity.getMeditationState());
		assertFalse(activity.getT2AudioPlayer().isPlaying());
		// 1.2 s is longer than one tick, so a paused timer that kept counting would show 04:58.
		waitSeconds(1.2);
		assertEquals("04:59", time());

		tap(R.id.playBtn);
		waitUntil(() -> !time().equals("04:59"));
		assertEquals("04:58", time());
		// Leaving the screen stops the meditation and silences the audio. The relaunched activity
		// shows the 04:58 that was left, not the 05:00 it started from.
		controller.pause();
		assertEquals(MeditationState.STOPPED, activity.getMeditationState());
		assertFalse(activity.getT2AudioPlayer().isPlaying());
		restart();
		assertEquals("04:58", time());
	}

	@Test
	public void meditationEndPlaysTheGongSavesTheSessionAndResetsTheTime() throws Exception {
		// A 2 second meditation keeps the real-time wait short.
		setTimeByKeypad("2");
		tap(R.id.playBtn);
		// Points added straight to the running session are the values later read back from the
		// database.
		activity.meditationSession.addPoint(40);
		activity.meditationSession.addPoint(60);
		waitUntil(() -> activity.getMeditationState() == MeditationState.STOPPED);

		// When the meditation ends, the display shows the set time 00:02 again, not 00:00.
		assertEquals("00:02", time());
		assertEquals(MeditationState.STOPPED, activity.getMeditationState());
		assertTrue("the gong plays", anyPlayerStarted());
		// Exactly one session is stored, with its two points in order and a length equal to the 2
		// seconds that were set.
		assertEquals(1, activity.getDBHelper().getNumberOfSessions());
		assertArrayEquals(new double[] { 40, 60 }, activity.getDBHelper().getLastMeditationSession().getMeditationValues(), 0);
		assertEquals(2, activity.getDBHelper().getLastMeditationSession().getTimeSec());
		assertEquals(View.VISIBLE, visibility(R.id.historyBtn));
		assertEquals(View.VISIBLE, visibility(R.id.playBtn));
	}

	@Test
	public void mutedMeditationEndVibratesAndAnEmptySessionIsNotSaved() throws Exception {
		// Muting before play makes the end signal a vibration, and since no points are added, no
		// session is stored.
		setTimeByKeypad("1");
		tap(R.id.soundBtn);
		tap(R.id.muteBtn);
		tap(R.id.playBtn);
		waitUntil(() -> activity.getMeditationState() == MeditationState.STOPPED);

		assertEquals(MeditationState.STOPPED, activity.getMeditationState());
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// Android reads the pattern as alternating off and on times in ms: no delay, 100 on, 200
		// off, 500 on.
		assertArrayEquals(new long[] { 0, 100, 200, 500 }, shadowOf(vibrator).getPattern());
		assertFalse(anyPlayerStarted());
		assertEquals(0, activity.getDBHelper().getNumberOfSessions());
		// With no stored session, the history button stays hidden.
		assertEquals(View.INVISIBLE, visibility(R.id.historyBtn));
		assertEquals("00:01", time());
	}

	@Test
	public void historyShowsTheLastSessionsGraphAverageAndDuration() throws Exception {
		// Two sessions are stored before the meditation: one with a single point of 90 and one
		// with no points.
		MeditationSession earlier = new MeditationSession();
		earlier.addPoint(90);
		activity.getDBHelper().insertMeditationSession(earlier);
		activity.getDBHelper().insertMeditationSession(new MeditationSession());
		setTimeByKeypad("1");
		tap(R.id.playBtn);
		activity.meditationSession.addPoint(30);
		activity.meditationSession.addPoint(50);
		waitUntil(() -> activity.getMeditationState() == MeditationState.STOPPED);

		tap(R.id.historyBtn);
		HistoryFragment history = (HistoryFragment) dialog("historyDialog");
		Transcend2Graph graph = history.getSessionGraph();
		LinearLayout container = (LinearLayout) history.getView().findViewById(R.id.sessionGraphContainer);
		assertEquals(graph.getGraphView(), container.getChildAt(0));
		// Only the last session is graphed; its points take their index as x, so the second point
		// sits at x 1.
		GraphViewData[] points = graph.getGraphViewData();
		GraphViewData[] average = graph.getOverallMedAvgGraphViewData();
		assertEquals(2, points.length);
		assertEquals(30, points[0].valueY, 0);
		assertEquals(50, points[1].valueY, 0);
		assertEquals(1, points[1].valueX, 0);
		assertEquals(2, average.length);
		// The average covers every stored point across sessions: (90 + 30 + 50) / 3 = 170/3, about
		// 56.67. The empty session adds no points, and the average line has one value per graphed
		// point.
		assertEquals(170 / 3.0, average[0].valueY, 1e-9);
		assertEquals(170 / 3.0, average[1].valueY, 1e-9);
		// The last session's 1 second is shown as minutes and seconds with two digits each.
		assertEquals("00 Min 01 Sec", ((TextView) history.getView().findViewById(R.id.med_session_time)).getText().toString());
	}

	@Test
	public void infoButtonOpensTheInfoDialog() {
		tap(R.id.infoBtn);
		DialogFragment info = dialog("infoDialog");
		assertNotNull(info);
		// isShowing confirms that the dialog was really displayed, not just added as a fragment.
		assertTrue(info.getDialog().isShowing());
		TextView text = findText(info.getView());
		assertEquals(activity.getString(R.string.info_text), text.getText().toString());
	}

	/**
	 * Searches depth-first and returns the first TextView met in child order, or null when the
	 * tree has none.
	 */
	private static TextView findText(View v) {
		if (v instanceof TextView)
			return (TextView) v;
		android.view.ViewGroup g = (android.view.ViewGroup) v;
		for (int i = 0; i < g.getChildCount(); i++) {
			TextView t = findText(g.getChildAt(i));
			if (t != null)
				return t;
		}
		return null;
	}

	@Test
	public void keypadDigitRules() {
		tap(R.id.timeBtn);
		DialogFragment picker = dialog("meditationTimePicker");
		TextView minutes = (TextView) picker.getView().findViewById(R.id.minutesValue);
		TextView seconds = (TextView) picker.getView().findViewById(R.id.secondsValue);
		// Five backspaces on four digits show that extra backspaces on an empty keypad change
		// nothing.
		type(picker, "<<<<<");
		assertEquals("00", minutes.getText().toString());
		assertEquals("00", seconds.getText().toString());

		// no leading zero, four digits at most, seconds are not capped
		type(picker, "099");
		// The leading 0 was not taken, so the two 9s fill the seconds, and 99 seconds stays as
		// typed.
		assertEquals("00", minutes.getText().toString());
		assertEquals("99", seconds.getText().toString());
		// 1 and 2 shift the digits left to 9912, the four digits allowed, so the 3 is dropped: 99
		// minutes and 12 seconds.
		type(picker, "123");
		assertEquals("99", minutes.getText().toString());
		assertEquals("12", seconds.getText().toString());
	}

	@Test
	public void traysExcludeEachOther() {
		// Opening one tray closes the other. Tapping the sound button twice closes the audio tray
		// it opened, leaving neither tray shown.
		tap(R.id.soundBtn);
		assertEquals(View.VISIBLE, visibility(R.id.audioTray));
		assertEquals(View.GONE, visibility(R.id.thumbsTray));
		tap(R.id.backgImgSelectorBtn);
		assertEquals(View.GONE, visibility(R.id.audioTray));
		assertEquals(View.VISIBLE, visibility(R.id.thumbsTray));
		tap(R.id.soundBtn);
		tap(R.id.soundBtn);
		assertEquals(View.GONE, visibility(R.id.audioTray));
		assertEquals(View.GONE, visibility(R.id.thumbsTray));
	}

	@Test
	public void choicesAreKeptWhenTheActivityComesBack() {
		// Background, mute and the set time must survive a full destroy and relaunch. The audio
		// tray, which was open when the activity went away, comes back open.
		tap(R.id.backgImgThumb05);
		tap(R.id.soundBtn);
		tap(R.id.muteBtn);
		setTimeByKeypad("730");
		restart();

		assertEquals(R.drawable.background_05, backgroundRes());
		assertEquals(R.drawable.icon_sound_no_audio, drawableRes(R.id.soundBtn));
		assertEquals(View.VISIBLE, visibility(R.id.audioTray));
		assertEquals(View.GONE, visibility(R.id.thumbsTray));
		assertEquals("07:30", time());
		assertFalse(activity.getBackgroundAudioEnabled());
	}
}
