/*
 * Estimates the raw sample rate from how often updateRate is called, snapping it to 256 or 512
 * once two seconds have passed since construction.
 */
package com.obrozo.thinkgear;

final class SampleRateCounter
{
	int sampleCount;
	int sampleRate;
	long startTime;
	
	public SampleRateCounter(TGDevice d)
	{
		this.sampleCount = 0;
		this.sampleRate = 0;
		this.startTime = System.currentTimeMillis();
	}
	
	int updateRate()
	{
		sampleCount++;
		int to_return = 0;
		if(System.currentTimeMillis() - startTime >= 2 * 1000L)
		{
			// Count and start time never reset, and elapsed time is whole seconds: 600 calls at
			// 2.9 s give 600/2 = 300, hence 256; rates outside both bands return 0.
			sampleRate = (int)(sampleCount/((System.currentTimeMillis() - startTime)/1000L));

			if(sampleRate > 156 && sampleRate < 356) // 256Hz sampling rate
			{
				sampleRate = 256;
				to_return = sampleRate;
			}
			else if (sampleRate > 412 && sampleRate < 612) // 512Hz sampling rate
			{
				sampleRate = 512;
				to_return = sampleRate;
			}
		}
		return to_return;
	}
}
