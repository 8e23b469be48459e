package com.telsatec.amygdala;

/**
 * Finds an eye blink in the raw samples pushed since the last clear: the signal leaves the
 * band of +-BLINK_AMPLITUDE for a tenth to half a second (51 to 256 samples at 512 Hz) and
 * comes back.
 */
public class PNDBlinkListener {
	private static final int BLINK_AMPLITUDE = 200;
	private static final int MIN_BLINK_SAMPLES = 51;
	private static final int MAX_BLINK_SAMPLES = 256;
	
	private int samplesOutside = 0;
	private boolean blinkFound = false;
	
	public void pushRaw(int sample) {
		// Measured from zero, not from a baseline, so any offset in the signal shifts what counts.
		if (Math.abs(sample) >= BLINK_AMPLITUDE) {
			samplesOutside++;
		} else {
			// An excursion outside 51..256 samples only resets the count.
			if (samplesOutside >= MIN_BLINK_SAMPLES && samplesOutside <= MAX_BLINK_SAMPLES)
				blinkFound = true;
			samplesOutside = 0;
		}
	}
	
	public boolean foundBlink() {
		return blinkFound;
	}
	
	public void clear() {
		samplesOutside = 0;
		blinkFound = false;
	}
}
