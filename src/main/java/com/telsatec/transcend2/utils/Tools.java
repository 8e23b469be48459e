/*
 * Static helpers for time values: zero-padded mm:ss display strings, a compact digits-only form,
 * clamping to 0–99, and a limiter that moves a value toward a target by at most a given step.
 */
package com.telsatec.transcend2.utils;

public class Tools {

	// Takes minutes and seconds and returns a time string
	public static String getFormattedMeditationTime(int minutes, int seconds) {
		String timeStringMin;
		String timeStringSec;
		// Each part is padded to at least two digits, e.g. (5, 7) gives "05:07" and (12, 30) gives
		// "12:30".
		if (minutes >= 10) {
			timeStringMin = Integer.toString(minutes);
		} else {
			timeStringMin = "0" + Integer.toString(minutes);
		}
		if (seconds >= 10) {
			timeStringSec = Integer.toString(seconds);
		} else {
			timeStringSec = "0" + Integer.toString(seconds);
		}
		return timeStringMin + ":" + timeStringSec;
	}

	// Return a time string
	public static String getFormattedTimeString(int minutes, int seconds) {
		String minutesValue = "";
		String secondsValue = "";
		// No separator is added: (3, 5) gives "305", (0, 45) gives "45", and (0, 0) gives an empty
		// string.
		if (minutes > 0) {
			minutesValue = Integer.toString(minutes);
			secondsValue = getPaddedTimeValue(seconds);
		} else if (seconds > 0) {
			secondsValue = Integer.toString(seconds);
		}
		return minutesValue + secondsValue;
	}

	// get a 2-character string representation of a one-or two character int
	public static String getPaddedTimeValue(int timeValue) {
		String paddedTimeValue;
		if (timeValue < 10) {
			paddedTimeValue = "0" + timeValue;
		} else {
			paddedTimeValue = timeValue + "";
		}
		return paddedTimeValue;
	}

	// Bounds a time value between 0 and 99
	public static int getSanitizedTimeValue(int timeValue) {
		int sanitizedTimeValue = timeValue;
		if (timeValue > 99) {
			sanitizedTimeValue = 99;
		} else if (timeValue < 0) {
			sanitizedTimeValue = 0;
		}
		return sanitizedTimeValue;
	}

	public static double getDampenedValue(double lastValue, double currentValue, double maxChange) {
		double dampenedValue = lastValue;
		double diff = Math.abs(currentValue - lastValue);
		// Moves by the smaller of the gap and maxChange, e.g. last 10, current 25, max 4 gives 14;
		// equal inputs return lastValue unchanged.
		if (currentValue > lastValue) {
			dampenedValue += Math.min(diff, maxChange);
		} else if (currentValue < lastValue) {
			dampenedValue -= Math.min(diff, maxChange);
		}
		return dampenedValue;
	}
}
