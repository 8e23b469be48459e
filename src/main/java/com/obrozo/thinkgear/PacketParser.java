/*
 * Decodes a stream of framed packets from the device. parseByte runs a state machine over sync,
 * length, payload and checksum bytes, and when a packet's checksum matches, parsePayload walks its
 * code/value rows and posts each value to the Handler as a message. Raw samples feed the rate
 * counter, which sets up the raw filter once it reports 256 or 512. Until a code 0x08 row arrives
 * they also feed the signal analyzer, and after it the device's sensing manager. The payload
 * buffer and parse state are shared by both methods, so bytes must be fed one at a time in arrival
 * order.
 */
package com.obrozo.thinkgear;

import android.os.Handler;
import android.util.Log;

final class PacketParser
{
	private TGDevice device;
	/**
	 * When true, raw rows are counted, and each poor-signal row posts that count as message 19 and
	 * resets it.
	 */
	private boolean countRawSamples;
	private RawFilter rawFilter;
	/**
	 * Set by the first code 0x08 row; from then on raw samples go to the device's sensing manager
	 * and no further trim message is written.
	 */
	private boolean trimSent;
	/**
	 * Cleared for good by a code 0x08 row, which stops raw samples from reaching the analyzer.
	 */
	private boolean analyzerEnabled;
	private boolean filterEnabled;
	private boolean unusedFlag;
	private int rawSampleCount;
	private SignalAnalyzer analyzer;
	private SampleRateCounter rateCounter;
	
	private Handler handler;
	/**
	 * Fixed at construction; when true, each raw sample is posted as message 128 and logged.
	 */
	private boolean rawEnabled;
	/**
	 * Holds one packet's payload; parseByte accepts only lengths below 170, so 256 bytes always
	 * suffices.
	 */
	private byte payload[];
	/**
	 * State 1 waits for the first sync byte, 2 for the second, 3 reads the length, 4 collects
	 * payload bytes and 5 checks the checksum.
	 */
	private int parseState;
	private int payloadIndex;
	private int payloadLength;
	private int payloadChecksum;
	private int receivedChecksum;
	
	private int scratchBuffer[];
	/**
	 * Latest poor-signal value, passed with each raw sample to the analyzer and the sensing
	 * manager; it is 255 until a code 0x02 row arrives.
	 */
	private int poorSignal;
	/**
	 * Zero until the rate counter reports 256 or 512; while it is zero, each raw sample calls
	 * updateRate.
	 */
	private int sampleRate;
	
	public PacketParser(TGDevice d, Handler h, boolean r)
	{	
		this.device = d;
		this.countRawSamples = true;
		this.unusedFlag = false;
		this.trimSent = false;
		this.analyzerEnabled = true;
		this.filterEnabled = true;
		
		this.rawSampleCount = 0;

		this.payload = new byte[256];
		this.scratchBuffer = new int[512];

		this.poorSignal = 255;
		this.sampleRate = 0;
		this.handler = h;
		
		this.rawEnabled = r;
		this.parseState = 1;
		
		this.analyzer = new SignalAnalyzer(d);
		this.rateCounter = new SampleRateCounter(d);
	}
	
	/**
	 * Joins three bytes into an unsigned big-endian 24-bit value, so 0x01 0x02 0x03 gives
	 * 0x010203, or 66051.
	 */
	private static int combine24(byte hi, byte mid, byte lo)
	{
		return (((hi & 0xFF)<<16) + ((mid & 0xFF)<<8) + (lo & 0xFF)) & 0xFFFFFF;
	}
	
	/**
	 * Walks the rows in payload[0..payloadLength), where each row is optional 0x55 bytes, a code,
	 * a length byte when the code is above 0x7F, and then the value. c always points at the next
	 * unread byte, and every case moves it past its value, so payload 02 00 04 32 posts poor
	 * signal 0 and then attention 50. Parsing stops at the first row whose value would run past
	 * the payload.
	 */
	private void parsePayload()
	{
		int c = 0;

		
		while (payloadLength > c)
		{
			// 0x55 bytes ahead of a code are skipped and have no effect.
			while (c < payloadLength && payload[c] == (byte)0x55)
				c++;

			if (c >= payloadLength)
				break;

			int code = payload[c++] & 0xFF;
			int vLength = 1;

			// if code is 0x80 or higher, the following byte is the length of the multibyte payload
			if (code > 0x7F)
			{
				if (c >= payloadLength)
					break;
				vLength = payload[c++] & 0xFF;
			}

			// the value must lie within the received payload
			if (c + vLength > payloadLength)
			{
				Log.v("TGParser", "Invalid length for code: " + code);
				break;
			}

			switch (code)
			{
			case 1:// BATTERY
				handler.obtainMessage(20, payload[c] & 0xFF, 0).sendToTarget();
				c += vLength;
				break;
			case 2:// POOR SIGNAL
				// The posted count covers the raw samples received since the previous poor-signal
				// row.
				if(countRawSamples)
				{
					handler.obtainMessage(19, rawSampleCount, 0).sendToTarget();
					rawSampleCount = 0;
				}			
					poorSignal = payload[c] & 0xFF;
					handler.obtainMessage(2, poorSignal, 0).sendToTarget();
					device.logLines("02 01 " + String.format("%02X",payload[c] & 0xFF) + " PoorSignal: " + poorSignal);
					c += vLength;
				break;
			case 3:// HEART RATE
					handler.obtainMessage(3, payload[c] & 0xFF, 0).sendToTarget();
					device.logLines("03 01 " + String.format("%02X",payload[c] & 0xFF) + " Heart rate: " + (payload[c] & 0xFF));
					c += vLength;
				break;
			case 4:// ATTENTION
					handler.obtainMessage(4, payload[c] & 0xFF, 0).sendToTarget();
					device.logLines("04 01 " + String.format("%02X",payload[c] & 0xFF) + " Attention: " + (payload[c] & 0xFF));
					c += vLength;
				break;
			case 5:// MEDITATION
					handler.obtainMessage(5, payload[c] & 0xFF, 0).sendToTarget();
					device.logLines("05 01 " + String.format("%02X",payload[c] & 0xFF) + " Meditation: " + (payload[c] & 0xFF));
					c += vLength;
				break;
			case 8:// Send trim byte to the device once
				{
					// The trim message carries this row's value as its last byte.
					if(!trimSent)
					{
						byte[] message_trim = new byte[8];
						message_trim[0] = (byte)0xAA;
						message_trim[1] = (byte)0xAA;
						message_trim[2] = (byte)0x04;
						message_trim[3] = (byte)0x03;
						message_trim[4] = (byte)0x40;
						message_trim[5] = (byte)0xF9;
						message_trim[6] = (byte)0x00;
						message_trim[7] = payload[c];
						
						device.writeToSocket(message_trim);
						Log.v("TGDevice", "Sent trim byte: " + payload[c]);
						trimSent = true;
					}
					//Turn off signal analyzer
					analyzerEnabled = false;

					c += vLength;				
				}
				break;
			case 0x80:// RAW
				// Two big-endian bytes are read as a signed 16-bit sample, so 0xFF 0x38 gives
				// 65336, which becomes -200.
				int rc = ((payload[c] & 0xFF) << 8) + (payload[c + 1] & 0xFF);
				if (rc >= 32768)
					rc -= 65536;

				// The filter is built only once a rate is known, so until updateRate returns
				// nonzero it stays null and filtering is skipped.
				if (sampleRate == 0)
				{
					sampleRate = rateCounter.updateRate();

					if (sampleRate != 0)
					{
						this.rawFilter = new RawFilter(device, this.sampleRate); // Initialize filter once the sample rate is known
					}
				}					

				if(analyzerEnabled)
				{
					byte analyzer_value = this.analyzer.analyze(poorSignal, (short) rc);
					if(analyzer_value > 0)
					{
						handler.obtainMessage(22, analyzer_value, 0).sendToTarget();
					}
				}
				if(trimSent)
				{
					device.ekgSenseMan.addSample(rc, poorSignal);
				}
				// Only non-negative filter results are posted, as message 178.
				if (filterEnabled && this.rawFilter != null)
				{
					byte filteredValue = rawFilter.filter();					
					if (filteredValue >= 0)
					{
						handler.obtainMessage(178, filteredValue, 0).sendToTarget();
					}
				}
				
				if (rawEnabled)
				{
					handler.obtainMessage(128, rc, 0).sendToTarget();
					device.logLines("80 02 " + String.format("%02X",payload[c] & 0xFF) + " " + String.format("%02X",payload[c+1] & 0xFF) + " Raw: " + rc);
				}
				
				if(countRawSamples)
					rawSampleCount += 1;

				c += vLength;
				break;
			case 0x83:// EEG POWER
				// Only a 24-byte value, holding eight 24-bit numbers, is decoded; a row of any
				// other length is skipped whole.
				if (vLength == 24)
				{
					TGEegPower power = new TGEegPower(
						combine24(payload[c], payload[c + 1], payload[c + 2]),
						combine24(payload[c + 3], payload[c + 4], payload[c + 5]),
						combine24(payload[c + 6], payload[c + 7], payload[c + 8]),
						combine24(payload[c + 9], payload[c + 10], payload[c + 11]),
						combine24(payload[c + 12], payload[c + 13], payload[c + 14]),
						combine24(payload[c + 15], payload[c + 16], payload[c + 17]),
						combine24(payload[c + 18], payload[c + 19], payload[c + 20]),
						combine24(payload[c + 21], payload[c + 22], payload[c + 23]));
					
					handler.obtainMessage(131, power).sendToTarget();
					device.logLines("83 18 " + String.format("%02X %02X %02X %02X %02X %02X %02X %02X %02X %02X %02X %02X %02X %02X %02X %02X %02X %02X %02X %02X %02X %02X %02X %02X",payload[c + 0],payload[c + 1],payload[c + 2],payload[c + 3],payload[c + 4],payload[c + 5],payload[c + 6],payload[c + 7],payload[c + 8],payload[c + 9],payload[c + 10],payload[c + 11],payload[c + 12],payload[c + 13],payload[c + 14],payload[c + 15],payload[c + 16],payload[c + 17],payload[c + 18],payload[c + 19],payload[c + 20],payload[c + 21],payload[c + 22],payload[c + 23]));
				}
				c += vLength;
				break;
				
			// Rows with these codes are skipped by their length.
			case 0x84:
				c += vLength;
				break;
			case 0x85:
				c += vLength;
				break;


			case 0x90:// RAW MULTI
				{
					int data = 0;
					TGRawMulti rawMulti = new TGRawMulti();

					// Eight 3-byte slots are visited, but only the first two bytes of each are
					// read and ch8 is never filled.
					for (int i = 0; i < 8; i++)
					{
						// Channel i starts at c + 3i; with vLength 6 only ch1 and ch2 are set,
						// because vLength must exceed 3i.
						data = c+(i*3);
						// the first channel is always read, each further one only if the payload is long enough
						if (i == 0 || vLength > (i*3))
						{
							switch (i)
							{ 
							case 0:
								// The high byte is not masked, so its sign carries through the
								// cast: 0x80 0x00 gives -32768.
								rawMulti.ch1 = (short)((payload[data]<<8) + (payload[data+1] & 0xFF));
								break;
							case 1:
								rawMulti.ch2 = (short)((payload[data]<<8) + (payload[data+1] & 0xFF));
								break;
							case 2:
								rawMulti.ch3 = (short)((payload[data]<<8) + (payload[data+1] & 0xFF));
								break;
							case 3:
								rawMulti.ch4 = (short)((payload[data]<<8) + (payload[data+1] & 0xFF));
								break;
							case 4:
								rawMulti.ch5 = (short)((payload[data]<<8) + (payload[data+1] & 0xFF));
								break;
							case 5:
								rawMulti.ch6 = (short)((payload[data]<<8) + (payload[data+1] & 0xFF));
								break;
							case 6:
								rawMulti.ch7 = (short)((payload[data]<<8) + (payload[data+1] & 0xFF));
								break;
							default:
								break;
		
							}
						}
					}
					
					handler.obtainMessage(145, rawMulti).sendToTarget();
					
					c += vLength;
				}
				break;

			case 0xB1:// TIMESTAMPED RAW MULTI
				{
					int data = 0;
					TGRawMulti rawMulti = new TGRawMulti();

					// The timestamp is the byte at c and channel slot i starts at c + 2i - 1. With
					// vLength 5 the timestamp, ch1 and ch2 are set, and the loop stops at i = 3
					// because 5 <= 6.
					for (int i = 0; i < 9; i++)
					{
						// a channel that lies beyond the row is left unread, as are those after it
						if (i > 0 && vLength <= i * 2)
							break;
						// one timestamp byte, followed by eight 2-byte channels
						data = (i == 0) ? c : c + (i * 2) - 1;
						
						switch (i)
						{
						case 0:
							rawMulti.timeStamp1 = payload[data] & 0xFF;
							break;
						case 1:
							rawMulti.ch1 = (short)((payload[data]<<8) + (payload[data+1] & 0xFF));
							break;
						case 2:
							rawMulti.ch2 = (short)((payload[data]<<8) + (payload[data+1] & 0xFF));
							break;
						case 3:
							rawMulti.ch3 = (short)((payload[data]<<8) + (payload[data+1] & 0xFF));
							break;
						case 4:
							rawMulti.ch4 = (short)((payload[data]<<8) + (payload[data+1] & 0xFF));
							break;
						case 5:
							rawMulti.ch5 = (short)((payload[data]<<8) + (payload[data+1] & 0xFF));
							break;
						case 6:
							rawMulti.ch6 = (short)((payload[data]<<8) + (payload[data+1] & 0xFF));
							break;
						case 7:
							rawMulti.ch7 = (short)((payload[data]<<8) + (payload[data+1] & 0xFF));
							break;
						case 8:
							rawMulti.ch8 = (short)((payload[data]<<8) + (payload[data+1] & 0xFF));
							break;								
						default:
							break;
	
						}
					}
					
					handler.obtainMessage(177, rawMulti).sendToTarget();
					
					c += vLength;
				}
				break;
			// Rows with other codes are logged and skipped by their length, so the rows after them
			// are still read.
			default:
				Log.v("TGParser", "Unknown code: "
						+ code);
				c += vLength;
			}

		}

		// The next byte is then read as the start of a new packet.
		parseState = 1;

	}
	
	/**
	 * Feeds one received byte to the state machine. It returns -2 when a packet fails its checksum
	 * and 1 when a packet passes, with the payload parsed only if a Handler is set. For any other
	 * byte it returns the state now reached.
	 */
	public final int parseByte(byte input)
	{
		boolean code_good = false;

		switch (this.parseState)
		{
		case 1:
			if ((input & 0xFF) == 170)
				this.parseState = 2;
			break;
		case 2:
			if ((input & 0xFF) == 170)
				this.parseState = 3;
			else
				this.parseState = 2;
			break;
		case 3:
			// Lengths of 170 or more send the parser back to waiting for sync, which also keeps
			// every payload within the 256-byte buffer.
			this.payloadLength = input & 0xFF;

			this.payloadIndex = 0;
			this.payloadChecksum = 0;
			if (this.payloadLength >= 170)
				this.parseState = 1;
			else
				this.parseState = 4;
			break;
		case 4:
			this.payload[(this.payloadIndex++)] = input;
			this.payloadChecksum += (input & 0xFF);
			if (this.payloadIndex >= this.payloadLength)
				this.parseState = 5;
			break;
		case 5:
			this.receivedChecksum = input & 0xFF;
			this.parseState = 1;
			// The checksum byte must equal the low byte of the inverted sum of the payload bytes:
			// payload 02 20 sums to 0x22, so 0xDD is expected. Either way, the next byte starts a
			// new packet.
			if (this.receivedChecksum != (0xFF & (this.payloadChecksum ^ 0xFFFFFFFF)))
			{
				Log.d("TGDevice", "Checksum failed. Recieved: " + this.receivedChecksum + ". Calculated: " + (0xFF & (this.payloadChecksum ^ 0xFFFFFFFF)));
				return -2;// checksum error
			}
			else
			{
				code_good = true;
			}
			break;
		}

		if (code_good)
		{
			if(handler != null)
				parsePayload();
			
			return 1;// good code
		}

		return this.parseState;
	}
}
