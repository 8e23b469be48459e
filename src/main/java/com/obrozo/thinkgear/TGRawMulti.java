package com.obrozo.thinkgear;

/**
 * Raw samples of up to eight channels, with the time stamp of a timestamped row.
 */
public class TGRawMulti
{
	public int timeStamp1;
	/**
	 * Signed 16-bit samples, high byte first: 0x01 0x80 is 384, 0xFF 0xFE is -2.
	 */
	public short ch1, ch2, ch3, ch4, ch5, ch6, ch7, ch8;
}
