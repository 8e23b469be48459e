/*
 * Counts a minutes-and-seconds duration down to zero on a background AsyncTask, one step per
 * second, and reports each step and the end through listeners. The background loop only sleeps and
 * publishes progress; the decrement itself runs in onProgressUpdate on the main thread, and both
 * places skip the step while PAUSED. Pausing leaves the task looping, so resume only flips the
 * state back. Reaching 0:00 leads to onPostExecute, which sets STOPPED and fires the finished
 * listener; a task cancelled by stop() does not get onPostExecute and so does not fire it.
 */
package com.telsatec.transcend2.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

public class MeditationTimer {
	
	public static enum TimerState {
		STOPPED,
		RUNNING,
		PAUSED
	}
	
	public static interface OnTimerFinishedListener {
		public abstract void onTimerFinished();
	}
	
	public static interface OnTimeDecrementedListener {
		public abstract void onTimeDecremented(int minutes, int seconds);
	}
	
	private TimerTask timerTask;
	private int minutes = 0;
	private int seconds = 0;
	protected OnTimerFinishedListener onTimerFinishedListener = null;
	protected OnTimeDecrementedListener onTimeDecrementedListener = null;
	private TimerState currentState = TimerState.STOPPED;

	public MeditationTimer(int minutes, int seconds) {
		setTime(minutes, seconds);
	}
	
	public MeditationTimer() {
		// do nothing
	}

	@SuppressLint("NewApi")
	public void start() {
		// The state becomes RUNNING in onPreExecute, not here; starting at 0:00 ends the loop at
		// once and still reports finished.
		if (this.currentState == TimerState.STOPPED) {
			timerTask = new TimerTask();
			// From Honeycomb on, plain execute() runs tasks one at a time on a shared serial
			// executor, so the thread pool keeps this long loop from holding up other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				timerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				timerTask.execute();
			}
		}
	}

	public void stop() {
		if (this.currentState != TimerState.STOPPED) {
			this.currentState = TimerState.STOPPED;
			// Passing true interrupts the sleeping thread; the caught InterruptedException then
			// lets the loop see isCancelled() and exit.
			timerTask.cancel(true);
		}
	}
	
	public void pause() {
		if (this.currentState == TimerState.RUNNING) {
			this.currentState = TimerState.PAUSED;
		}
	}
	
	public void resume() {
		if (this.currentState == TimerState.PAUSED) {
			this.currentState = TimerState.RUNNING;
		}
	}

	public void decrementMedTime() {
		boolean timeDecremented = false;
		// Borrows from minutes when seconds run out, e.g. 2:00 becomes 1:59; at 0:00 nothing
		// changes and no event fires.
		if (seconds > 0) {
			seconds--;
			timeDecremented = true;
		} else if (minutes > 0) {
			minutes--;
			seconds = 59;
			timeDecremented = true;
		}
		// Fire off event if we need to
		if (timeDecremented && onTimeDecrementedListener != null) {
			onTimeDecrementedListener.onTimeDecremented(minutes, seconds);
		}
	}

	public int getMinutesLeft() {
		return minutes;
	}

	public int getSecondsLeft() {
		return seconds;
	}
	
	public TimerState getState() {
		return currentState;
	}
	
	public void setTime(int minutes, int seconds) {
		// Each part is clamped on its own, so (150, -5) becomes 99:00 and a seconds value such as
		// 75 is kept as is.
		this.minutes = getSanitizedTimeValue(minutes);
		this.seconds = getSanitizedTimeValue(seconds);
	}
	
	public void setOnTimeDecrementedListener(OnTimeDecrementedListener onTimeDecrementedListener) {
		this.onTimeDecrementedListener = onTimeDecrementedListener;
	}
	
	public void setOnTimerFinishedListener(OnTimerFinishedListener onTimerFinishedListener) {
		this.onTimerFinishedListener = onTimerFinishedListener;
	}
	
	private static int getSanitizedTimeValue(int timeValue) {
		int sanitizedTimeValue = timeValue;
		int maxValue = 99;
		int minValue = 0;
		if (timeValue > maxValue) {
			sanitizedTimeValue = maxValue;
		} else if (timeValue < minValue) {
			sanitizedTimeValue = minValue;
		}
		return sanitizedTimeValue;
	}

	private class TimerTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			currentState = TimerState.RUNNING;
		}

		@Override
		protected Void doInBackground(Void... params) {
			while (!isCancelled()) {
				// The 0:00 check comes before the sleep, so the final decrement happens in
				// onProgressUpdate and the next pass breaks out.
				if (minutes > 0 || seconds > 0) {
					// Sleep for a second
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// If our meditation timer isn't paused,
					// do stuff.
					if (currentState != TimerState.PAUSED) {
						publishProgress();
					}
				} else {
					break;
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... progress) {
			super.onProgressUpdate(progress);
			// If our timer isn't paused, do stuff.
			// Note that we don't update the UI, because
			// that's done on the event listener side.
			if (currentState != TimerState.PAUSED) {
				// Checked again because pause() can run between publishProgress and this callback.
				decrementMedTime();
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			currentState = TimerState.STOPPED;
			// Inform anything that cares that the timer is done...
			if (onTimerFinishedListener != null) {
				onTimerFinishedListener.onTimerFinished();
			}
		}
	}
}
