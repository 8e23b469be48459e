package com.obrozo.thinkgear;

import java.util.ArrayDeque;

/**
 * Holds the EKG samples that the parser adds until the raw filter takes them; the oldest are
 * dropped once CAPACITY samples wait. The poor signal given with each sample is not kept.
 */
final class EkgSenseMan
{
	/**
	 * Caps the queue so samples the raw filter never takes cannot grow it without bound.
	 */
	private static final int CAPACITY = 512;
	private ArrayDeque<Integer> samples = new ArrayDeque<Integer>();
	
	void addSample(int sample, int poorSignal)
	{
		// At CAPACITY the oldest sample is dropped first, so at most 512 ever wait.
		if (samples.size() == CAPACITY)
			samples.removeFirst();
		samples.addLast(sample);
	}
	
	/**
	 * Returns the oldest waiting sample, or null when none waits.
	 */
	Integer takeSample()
	{
		return samples.pollFirst();
	}
}
