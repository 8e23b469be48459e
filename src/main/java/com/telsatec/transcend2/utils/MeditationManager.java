/*
 * Couples a MeditationTimer with an optional BCI source and keeps its own STOPPED/RUNNING/PAUSED
 * state alongside the timer's. The start, stop, pause and resume calls change that state only from
 * the matching prior state and forward each change to the timer. The timer's tick and finish
 * events are relayed to listeners registered here, and finishing resets the state to STOPPED. When
 * a BCI is given, its attention and relaxation messages are combined into one meditation value
 * that is passed on only while the state is RUNNING.
 */
package com.telsatec.transcend2.utils;

import com.telsatec.pndapi.bci.BCI;

public class MeditationManager {
	
	public static enum MeditationState {
		STOPPED,
		RUNNING,
		PAUSED
	}
	
	public static interface OnMeditationFinishedListener {
		public abstract void onMeditationFinished();
	}
	
	public static interface OnTimeDecrementedListener {
		public abstract void onTimeDecremented(int minutes, int seconds);
	}
	
	public static interface OnPNDMeditationListener {
		public abstract void onPNDMeditation(double pndMeditationValue);
	}
	
	private MeditationTimer medTimer;
	private BCI bci;
	/**
	 * Kept in step with the timer by the guarded calls below and by the timer's finish callback,
	 * which sets it back to STOPPED.
	 */
	private MeditationState currentState = MeditationState.STOPPED;
	private OnMeditationFinishedListener onMeditationFinishedListener = null;
	private OnTimeDecrementedListener onTimeDecrementedListener = null;
	private OnPNDMeditationListener onPNDMeditationListener = null;
	
	/**
	 * -1 marks that no message of that kind has arrived yet; once set, neither value is cleared
	 * back to -1.
	 */
	private int mostRecentAttentionValue = -1;
	private int mostRecentRelaxationValue = -1;
	
	/*************
	 * Public API
	 *************/

	public MeditationManager(MeditationTimer medTimer, BCI bci) {
		this.medTimer = medTimer;
		this.bci = bci;
		// The relay callbacks read the listener fields each time they fire, so listeners set on
		// this manager after construction are still reached.
		setupEventListeners();
	}
	
	public MeditationManager(MeditationTimer medTimer) {
		this(medTimer, null);
	}
	
	public void startMeditation() {
		if (currentState == MeditationState.STOPPED) {
			currentState = MeditationState.RUNNING;
			medTimer.start();
		}
	}
	
	public void stopMeditation() {
		if (currentState != MeditationState.STOPPED) {
			currentState = MeditationState.STOPPED;
			medTimer.stop();
		}
	}

	public void pauseMeditation() {
		if (currentState == MeditationState.RUNNING) {
			currentState = MeditationState.PAUSED;
			medTimer.pause();
		}
	}
	
	public void resumeMeditation() {
		if (currentState == MeditationState.PAUSED) {
			currentState = MeditationState.RUNNING;
			medTimer.resume();
		}
	}
	
	/**
	 * Pauses only the timer and leaves the meditation state RUNNING, so BCI values keep being
	 * reported; resumeTime restarts the timer only while the meditation is still RUNNING, so not
	 * after pauseMeditation was called in between.
	 */
	public void pauseTime() {
		medTimer.pause();
	}
	
	public void resumeTime() {
		if (currentState == MeditationState.RUNNING) {
			medTimer.resume();
		}
	}
	
	public int getMinutesLeft() {
		return medTimer.getMinutesLeft();
	}
	
	public int getSecondsLeft() {
		return medTimer.getSecondsLeft();
	}
	
	public MeditationState getState() {
		return currentState;
	}
	
	public MeditationTimer.TimerState getTimerState() {
		return medTimer.getState();
	}
	
	public void setTime(int minutes, int seconds) {
		// The timer clamps both values to 0–99; calling this while running changes the time the
		// next tick counts down from.
		medTimer.setTime(minutes, seconds);
	}
	
	public void setOnTimeDecrementedListener(OnTimeDecrementedListener onTimeDecrementedListener) {
		this.onTimeDecrementedListener = onTimeDecrementedListener;
	}
	
	public void setOnMeditationFinishedListener(OnMeditationFinishedListener onMeditationFinishedListener) {
		this.onMeditationFinishedListener = onMeditationFinishedListener;
	}
	
	public void setOnPNDMeditationListener(OnPNDMeditationListener onPNDMeditationListener) {
		this.onPNDMeditationListener = onPNDMeditationListener;
	}
	
	/**************************
	 * End of Public API
	 **************************/
	
	private void setupEventListeners() {
		// Listen to the MeditationTimer's activity
		medTimer.setOnTimeDecrementedListener(new MeditationTimer.OnTimeDecrementedListener() {
			@Override
			public void onTimeDecremented(int minutes, int seconds) {
				if (onTimeDecrementedListener != null) {
					onTimeDecrementedListener.onTimeDecremented(minutes, seconds);
				}
			}
		});
		medTimer.setOnTimerFinishedListener(new MeditationTimer.OnTimerFinishedListener() {
			@Override
			public void onTimerFinished() {
				// Reset here because the timer ended on its own; without it a later
				// startMeditation would be refused.
				currentState = MeditationState.STOPPED;
				if (onMeditationFinishedListener != null) {
					onMeditationFinishedListener.onMeditationFinished();
				}
			}
		});
		// Listen to the BCI's activity, if we have one
		if (bci != null) {
			setBCIListeners();
		}
	}
	
	/**
	 * An attention message only stores the value; a relaxation message triggers the calculation,
	 * so one value is reported per relaxation message.
	 */
	private void setBCIListeners() {
		/*
		 * Listen to the BCI for new Attention and Relaxation values
		 * and do stuff when we get a new one
		 */
		bci.setOnMessageListener(BCI.ON_MSG_ATTENTION, new BCI.OnMessageListener() {
			@Override
			public void handleMessage(final int msg) {
				mostRecentAttentionValue = msg;
			}
		});
		bci.setOnMessageListener(BCI.ON_MSG_RELAXATION, new BCI.OnMessageListener() {
			@Override
			public void handleMessage(final int msg) {
				mostRecentRelaxationValue = msg;
				if (mostRecentAttentionValue > -1 && mostRecentRelaxationValue > -1) {
					// The weaker of the two readings is used, e.g. attention 70 and relaxation 40
					// give 40.0.
					double pndMeditationValue = Math.min(mostRecentAttentionValue, mostRecentRelaxationValue);
					// Readings that arrive while paused or stopped are dropped, not queued.
					if (onPNDMeditationListener != null && currentState == MeditationState.RUNNING) {
						onPNDMeditationListener.onPNDMeditation(pndMeditationValue);
					}
				}
			}
		});
	}
}
