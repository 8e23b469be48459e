/*
 * Exercises MeditationTimer and MeditationManager directly, without an activity. Timer callbacks
 * are collected as strings in call order. Each wait idles the main looper under a two-second
 * wall-clock limit, so a timer that never finishes fails its assertion instead of hanging the
 * test.
 */
package com.telsatec.transcend2.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeditationTimerTest {

	@Test
	public void countdownBorrowsAMinuteAndEndsAtZero() {
		MeditationTimer timer = new MeditationTimer(1, 0);
		List<String> events = new ArrayList<String>();
		timer.setOnTimeDecrementedListener((m, s) -> events.add(m + ":" + s));
		timer.setOnTimerFinishedListener(() -> events.add("finished"));
		// Decrementing 1:00 borrows a minute and reports 0:59.
		timer.decrementMedTime();
		assertEquals(List.of("0:59"), events);

		timer.setTime(0, 0);
		timer.decrementMedTime();
		timer.start();
		shadowOf(Looper.getMainLooper()).idle();
		long end = System.currentTimeMillis() + 2000;
		while (!events.contains("finished") && System.currentTimeMillis() < end)
			shadowOf(Looper.getMainLooper()).idle();
		// From 0:00, neither the extra decrement nor the started timer reports a time; the only
		// new event is finished.
		assertEquals(List.of("0:59", "finished"), events);
		assertEquals(MeditationTimer.TimerState.STOPPED, timer.getState());
	}

	@Test
	public void managerActsOnlyFromTheMatchingStateAndRestartsAfterTheEnd() {
		MeditationTimer timer = new MeditationTimer(0, 0);
		MeditationManager manager = new MeditationManager(timer);
		// Pausing a meditation that never started is ignored. Pausing and resuming the time while
		// it runs leaves the meditation RUNNING.
		manager.pauseMeditation();
		assertEquals(MeditationManager.MeditationState.STOPPED, manager.getState());
		manager.startMeditation();
		manager.pauseTime();
		manager.resumeTime();
		assertEquals(MeditationManager.MeditationState.RUNNING, manager.getState());
		long end = System.currentTimeMillis() + 2000;
		while (manager.getState() != MeditationManager.MeditationState.STOPPED && System.currentTimeMillis() < end)
			shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MeditationManager.MeditationState.STOPPED, manager.getState());
		// Once the meditation has ended, it can be started again.
		manager.startMeditation();
		assertEquals(MeditationManager.MeditationState.RUNNING, manager.getState());
		manager.stopMeditation();
	}
}
