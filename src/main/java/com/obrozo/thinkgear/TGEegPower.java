/*
 * Carries the eight band powers as public, mutable ints, set together through the constructor in
 * band order from delta to mid gamma.
 */
package com.obrozo.thinkgear;

/**
 * The eight EEG band powers decoded from one power row.
 */
public class TGEegPower
{
	public int delta;
	public int theta;
	public int lowAlpha;
	public int highAlpha;
	public int lowBeta;
	public int highBeta;
	public int lowGamma;
	public int midGamma;
	
	/**
	 * Arguments are stored as given, with no range check, so swapping two arguments swaps the two
	 * bands.
	 */
	public TGEegPower(int delta, int theta, int lowAlpha, int highAlpha, int lowBeta, int highBeta, int lowGamma, int midGamma)
	{
		this.delta = delta;
		this.theta = theta;
		this.lowAlpha = lowAlpha;
		this.highAlpha = highAlpha;
		this.lowBeta = lowBeta;
		this.highBeta = highBeta;
		this.lowGamma = lowGamma;
		this.midGamma = midGamma;
	}
}
