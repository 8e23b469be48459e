package com.obrozo.thinkgear;

import static com.obrozo.thinkgear.Packets.packet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telsatec.amygdala.PNDBlinkListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PacketParserTest {

	private final List<String> messages = new ArrayList<String>();
	private final List<Object> objects = new ArrayList<Object>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Object messages are recorded as "obj" and kept in objects so tests can cast them.
			messages.add(msg.what + ":" + (msg.obj != null ? "obj" : msg.arg1));
			objects.add(msg.obj);
		}
	};
	/**
	 * A null adapter is enough here: connect() is never called.
	 */
	private final TGDevice device = new TGDevice(null, handler);
	private final PacketParser parser = new PacketParser(device, handler, true);

	/**
	 * Returns the result of the last byte: 1 after a good packet, -2 after a bad checksum.
	 */
	private int parse(byte[]... packets) {
		int result = 0;
		for (byte[] p : packets)
			for (byte b : p)
				result = parser.parseByte(b);
		// Handler messages are delivered only when the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	@Test
	public void packetFramingRules() {
		assertEquals(1, parse(packet(0x04, 7)));
		byte[] bad = packet(0x04, 8);
		// Flipping one checksum bit makes the packet fail, and nothing from it reaches the
		// handler.
		bad[bad.length - 1] ^= 1;
		assertEquals(-2, parse(bad));
		// a length of 170 or more is a bad header; bytes before the sync are skipped
		parse(new byte[] { (byte) 0xAA, (byte) 0xAA, (byte) 170, 0x04, 9, 0x12 });
		parse(new byte[] { 0x01, 0x02 }, packet(0x05, 10));
		// Only the two good packets reached the handler, in order.
		assertEquals(List.of("4:7", "5:10"), messages);
	}

	@Test
	public void payloadRowRules() {
		// 0x55 between rows is skipped; an unknown row is stepped over whole
		parse(packet(0x55, 0x04, 1, 0x55, 0x16, 0x05, 0x85, 2, 0x04, 0x63, 0x05, 2));
		// power needs eight 3-byte values; a row running past the payload ends decoding
		parse(packet(0x83, 3, 1, 2, 3, 0x04, 3));
		parse(packet(0x04, 4, 0x80, 4, 0x00));
		// raw samples are signed; a poor-signal row first reports the raw samples counted
		parse(packet(0x80, 2, 0x80, 0x00, 0x80, 2, 0x7F, 0xFF, 0x02, 200));
		// a battery row is stepped over whole and its level sent
		parse(packet(0x01, 80, 0x04, 6));
		// 19:2 counts the two raw rows that came before the poor-signal row.
		assertEquals(List.of("4:1", "5:2", "4:3", "4:4", "128:-32768", "128:32767", "19:2", "2:200", "20:80", "4:6"), messages);
	}

	@Test
	public void multiChannelSamplesAreSignedSixteenBitValues() {
		// a low byte of 0x80 or more adds to the high byte, as in 0x01 0x80 = 384
		parse(packet(0x90, 6, 0x01, 0x80, 0, 0xFF, 0xFE, 0),
				packet(0xB1, 17, 7, 0x01, 0x80, 0xFF, 0xFE, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x02, 0xC8));
		TGRawMulti multi = (TGRawMulti) objects.get(0);
		TGRawMulti stamped = (TGRawMulti) objects.get(1);
		// 0xFF 0xFE is -2 as a signed 16-bit value.
		assertEquals(List.of(384, -2), List.of((int) multi.ch1, (int) multi.ch2));
		// The last two bytes, 0x02 0xC8, give 712 for channel 8.
		assertEquals(List.of(7, 384, -2, 712), List.of(stamped.timeStamp1, (int) stamped.ch1, (int) stamped.ch2, (int) stamped.ch8));
	}

	@Test
	public void signalAnalyzerFindsBlinksOfBlinkLength() {
		SignalAnalyzer analyzer = new SignalAnalyzer(device);
		// 100 samples of 600 lie in 51..256; 600 / 16 = 37.
		assertEquals(37, blink(analyzer, 0, 600, 100));
		// 20 samples is shorter than 51, 300 longer than 256; both give 0.
		assertEquals(0, blink(analyzer, 0, 600, 20));
		assertEquals(0, blink(analyzer, 0, 600, 300));
		assertEquals(0, blink(analyzer, 0, -600, 20));
		assertEquals(37, blink(analyzer, 0, -600, 60));
		// A poor signal of 50 keeps every result 0, however long the swing.
		assertEquals(0, blink(analyzer, 50, 600, 100));
	}

	/** Feeds a calm signal, then a swing of the given size and length, and returns the result on its end. */
	private static int blink(SignalAnalyzer analyzer, int poorSignal, int swing, int samples) {
		// Calm samples keep the baseline at 0, so each swing is measured from 0.
		for (int i = 0; i < 10; i++)
			assertEquals(0, analyzer.analyze(poorSignal, (short) 0));
		for (int i = 0; i < samples; i++)
			assertEquals(0, analyzer.analyze(poorSignal, (short) swing));
		return analyzer.analyze(poorSignal, (short) 0);
	}

	@Test
	public void pndBlinkListenerFindsABlinkSinceTheLastClear() {
		PNDBlinkListener listener = new PNDBlinkListener();
		push(listener, 600, 20);
		assertFalse(listener.foundBlink());
		// 300 samples is too long, so the count resets without a blink.
		push(listener, -600, 300);
		assertFalse(listener.foundBlink());
		push(listener, 600, 100);
		assertTrue(listener.foundBlink());
		// foundBlink() stays true until clear().
		listener.clear();
		assertFalse(listener.foundBlink());
	}

	private static void push(PNDBlinkListener listener, int swing, int samples) {
		for (int i = 0; i < samples; i++)
			listener.pushRaw(swing);
		listener.pushRaw(0);
	}

	@Test
	public void rawFilterFiltersTheSamplesAddedSinceItsLastCall() {
		RawFilter filter = new RawFilter(device, 512);
		// Nothing was added since the filter was built.
		assertEquals(-1, filter.filter());
		for (int i = 0; i < 5; i++)
			device.ekgSenseMan.addSample(0, 0);
		// Zeros leave the value at 0, which maps to 32768 >> 9 = 64.
		assertEquals(64, filter.filter());
		assertEquals(-1, filter.filter());
		for (int i = 0; i < 200; i++)
			device.ekgSenseMan.addSample(32767, 0);
		// After 200 steps of 0.33 the value rounds to 32767, which maps to 65535 >> 9 = 127.
		assertEquals(127, filter.filter());
		device.ekgSenseMan.addSample(-32768, 0);
		// One -32768 sample pulls the value to about 11186, which maps to 85.
		assertTrue(filter.filter() < 127);
	}
}
