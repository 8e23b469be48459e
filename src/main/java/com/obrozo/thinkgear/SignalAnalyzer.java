package com.obrozo.thinkgear;

/**
 * Finds eye blinks in the raw signal: a swing of at least SWING_THRESHOLD from the signal's
 * baseline that lasts a tenth to half a second (51 to 256 samples at 512 Hz).
 */
final class SignalAnalyzer
{
	private static final int SWING_THRESHOLD = 200;
	private static final int MIN_BLINK_SAMPLES = 51;
	private static final int MAX_BLINK_SAMPLES = 256;
	
	private double baseline;
	private int swingSamples;
	private int peakSwing;
	
	SignalAnalyzer(TGDevice d)
	{
		this.baseline = 0;
		this.swingSamples = 0;
		this.peakSwing = 0;
	}
	
	/**
	 * Returns the strength (1 to 127) of a blink that ended with this sample while the signal was
	 * good (poor signal 0), else 0.
	 */
	byte analyze(int poorSignal, short rawSample)
	{
		byte strength = 0;
		// A poor signal drops any swing in progress, so a blink must be seen whole on a good
		// signal.
		if (poorSignal != 0)
		{
			swingSamples = 0;
			peakSwing = 0;
			return strength;
		}
		
		// Measured from the moving baseline, so both +600 and -600 count as a swing of 600.
		int swing = (int) Math.abs(rawSample - baseline);
		if (swing >= SWING_THRESHOLD)
		{
			swingSamples++;
			peakSwing = Math.max(peakSwing, swing);
			return strength;
		}
		
		// A swing outside 51..256 samples is dropped; strength is the peak over 16, e.g. 600 / 16
		// = 37.
		if (swingSamples >= MIN_BLINK_SAMPLES && swingSamples <= MAX_BLINK_SAMPLES)
			strength = (byte) Math.min(127, peakSwing / 16);
		swingSamples = 0;
		peakSwing = 0;
		// The baseline follows the signal slowly and only outside swings.
		baseline += (rawSample - baseline) / 64;
		return strength;
	}
}
