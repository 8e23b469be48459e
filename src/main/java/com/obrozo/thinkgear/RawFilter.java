package com.obrozo.thinkgear;

/**
 * Low-pass filters the EKG samples that reach the device and maps the result onto 0..127.
 */
final class RawFilter
{
	private static final double CUTOFF_HZ = 40.0;
	
	private TGDevice device;
	private double smoothing;
	/**
	 * Filter state kept across calls; it starts at 0, so early output sits near 64.
	 */
	private double value;
	
	RawFilter(TGDevice d, int sampleRate)
	{
		this.device = d;
		double dt = 1.0 / sampleRate;
		double rc = 1.0 / (2 * Math.PI * CUTOFF_HZ);
		// At 512 Hz: dt ≈ 0.00195 and rc ≈ 0.00398, so smoothing ≈ 0.33 of each step.
		this.smoothing = dt / (rc + dt);
	}
	
	/**
	 * Filters the samples added since the last call. Returns -1 when none was added, else the
	 * filtered value with the signed 16-bit range mapped onto 0..127.
	 */
	byte filter()
	{
		Integer sample = device.ekgSenseMan.takeSample();
		if (sample == null)
			return -1;
		// Every waiting sample moves the filter, but only the value after the last one is
		// returned.
		while (sample != null)
		{
			value += smoothing * (sample - value);
			sample = device.ekgSenseMan.takeSample();
		}
		// Adding 32768 and shifting by 9 divides 0..65535 by 512: 0 gives 64, 32767 gives 127,
		// -32768 gives 0.
		return (byte) ((Math.round(value) + 32768) >> 9);
	}
}
