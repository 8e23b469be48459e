/*
 * Drives ObrozoHeadset against a device paired through Robolectric, feeding its socket packets
 * built by Packets.packet. listen() registers listeners that record state codes 2 to 10 and
 * message codes 1 to 8 by name in one events list, and power readings in a second list. Each test
 * connects, feeds packets, runs the main looper until an expected event appears, then checks the
 * exact events. The tests cover decoding, raw data only on request, blink detection, the trim
 * message written back, the not-found countdown, and Bluetooth switching.
 */
package com.telsatec.pndapi.bci;

import static com.obrozo.thinkgear.Packets.feed;
import static com.obrozo.thinkgear.Packets.packet;
import static com.obrozo.thinkgear.Packets.pairHeadset;
import static com.obrozo.thinkgear.Packets.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import com.telsatec.pndapi.EEGPower;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ObrozoHeadsetTest {

	private ObrozoHeadset headset;
	private final List<String> events = new ArrayList<String>();
	private final List<EEGPower> powers = new ArrayList<EEGPower>();

	@Before
	public void listen() {
		headset = new ObrozoHeadset();
		// The index is the state code: the listener for code s records states[s], and codes 0 and
		// 1 get no listener.
		String[] states = { null, null, "bluetoothNotFound", "enabled", "disabled", "connectingEach",
				"connectingFirst", "connected", "notFoundEach", "notFoundLast", "disconnected" };
		for (int s = 2; s <= 10; s++) {
			final String name = states[s];
			headset.setOnStateChangeListener(s, () -> events.add(name));
		}
		// The index is the message code. Code 7 still gets a listener, which records under the
		// name null.
		String[] messages = { null, "timeLeft", "signal", "attention", "relaxation", "blink", "raw", null, "pndBlink" };
		for (int m = 1; m <= 8; m++) {
			final String name = messages[m];
			headset.setOnMessageListener(m, v -> events.add(name + " " + v));
		}
		headset.setOnPowerValuesListener(p -> powers.add(p));
	}

	/**
	 * Pairs one device, connects with a countdown starting at 5, and returns the socket that tests
	 * then feed.
	 */
	private BluetoothSocket connect(boolean raw) throws Exception {
		BluetoothSocket socket = pairHeadset();
		headset.connect(5, raw);
		// the connector's countdown ends at its next tick, once it sees the headset connected
		waitUntil(() -> headset.isConnected() && events.contains("timeLeft 4"));
		return socket;
	}

	@Test
	public void decodedValuesReachTheirListeners() throws Exception {
		BluetoothSocket socket = connect(true);
		assertEquals("connectingEach", events.get(1));
		assertEquals("connectingFirst", events.get(2));
		assertTrue(events.contains("timeLeft 5"));
		events.clear();

		// A power row: code 0x83, length 24, then the bytes 1 to 24, read as eight 3-byte values.
		int[] power = new int[26];
		power[0] = 0x83;
		power[1] = 24;
		for (int i = 0; i < 24; i++)
			power[2 + i] = i + 1;
		// Signal 0, attention 70 and relaxation 45 share one packet. The raw row 0xFF 0xFE is the
		// signed sample -2.
		feed(socket, packet(0x02, 0, 0x04, 70, 0x05, 45), packet(power), packet(0x80, 2, 0xFF, 0xFE));
		// a bad checksum reaches no listener
		byte[] bad = packet(0x04, 99);
		bad[bad.length - 1]++;
		// The attention-11 packet follows the bad one, so waiting for it shows that the bad packet
		// was dropped and the stream went on.
		feed(socket, bad, packet(0x04, 11));
		waitUntil(() -> events.contains("attention 11"));

		assertEquals(List.of("signal 0", "attention 70", "relaxation 45", "raw -2", "attention 11"), events);
		EEGPower p = powers.get(0);
		int[] got = { p.getDelta(), p.getTheta(), p.getLowAlpha(), p.getHighAlpha(), p.getLowBeta(), p.getHighBeta(), p.getLowGamma(), p.getMidGamma() };
		int[] want = new int[8];
		for (int i = 0; i < 8; i++)
			want[i] = ((3 * i + 1) << 16) + ((3 * i + 2) << 8) + 3 * i + 3;
		assertArrayEquals(want, got);

		headset.disconnect();
		waitUntil(() -> events.contains("disconnected"));
		assertFalse(headset.isConnected());
	}

	@Test
	public void rawDataIsSentOnlyWhenAskedFor() throws Exception {
		BluetoothSocket socket = connect(false);
		// The raw row 0x01 0x00 is 256. The attention packet after it shows that the raw row has
		// been parsed.
		feed(socket, packet(0x80, 2, 0x01, 0x00), packet(0x04, 1));
		waitUntil(() -> events.contains("attention 1"));
		assertFalse(events.contains("raw 256"));
	}

	@Test
	public void blinkInRawDataReachesTheBlinkListeners() throws Exception {
		BluetoothSocket socket = connect(true);
		// The raw listener is removed so the 100 samples do not fill events. The blink listeners
		// stay.
		headset.setOnMessageListener(BCI.ON_MSG_RAW_DATA, null);
		events.clear();
		feed(socket, packet(0x02, 0));
		// A hundred samples of 600 form a swing of blink length, and the zero samples end it. The
		// blink strength is 600 / 16, rounded down to 37.
		for (int i = 0; i < 100; i++)
			feed(socket, packet(0x80, 2, 0x02, 0x58)); // 600
		for (int i = 0; i < 3; i++)
			feed(socket, packet(0x80, 2, 0x00, 0x00));
		waitUntil(() -> events.contains("pndBlink 1"));
		assertEquals(List.of("signal 0", "blink 37", "pndBlink 1"), events);
	}

	@Test
	public void trimByteIsSentToTheHeadsetOnce() throws Exception {
		BluetoothSocket socket = connect(false);
		// Two trim rows (code 0x08) arrive. Exactly one message must be written back, and it ends
		// with the first value, 0x21.
		feed(socket, packet(0x08, 0x21), packet(0x08, 0x22), packet(0x04, 5));
		waitUntil(() -> events.contains("attention 5"));
		InputStream sent = shadowOf(socket).getOutputStreamSink();
		// available() covers every byte written so far, so a second write would lengthen the array
		// and fail the comparison.
		byte[] trim = new byte[sent.available()];
		sent.read(trim);
		assertArrayEquals(new byte[] { (byte) 0xAA, (byte) 0xAA, 4, 3, 0x40, (byte) 0xF9, 0, 0x21 }, trim);
	}

	@Test
	public void headsetNotFoundInTimeReachesTheNotFoundListeners() throws Exception {
		BluetoothSocket socket = pairHeadset();
		socket.close(); // a closed socket fails to connect
		headset.connect(1);
		waitUntil(() -> events.contains("notFoundLast"));
		// The pause gives any late message time to arrive, so the counts below would catch a
		// repeat.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, events.stream().filter("notFoundEach"::equals).count());
		assertEquals(1, events.stream().filter("notFoundLast"::equals).count());
		assertEquals(1, events.stream().filter("connectingFirst"::equals).count());
		assertTrue(events.containsAll(List.of("timeLeft 1", "timeLeft 0")));
		assertFalse(headset.isConnected());
	}

	@Test
	public void bluetoothIsEnabledAndDisabledAndFeaturesAreTold() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// The adapter is not enabled yet, so connect reports only bluetoothNotFound.
		headset.connect(5);
		assertEquals(List.of("bluetoothNotFound"), events);

		headset.enableBluetooth();
		waitUntil(() -> events.contains("enabled"));
		assertTrue(adapter.isEnabled() && headset.isBluetoothEnabled());
		headset.disableBluetooth();
		waitUntil(() -> events.contains("disabled"));
		assertFalse(headset.isBluetoothEnabled());

		// a phone without Bluetooth has no adapter
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		events.clear();
		// listen() builds a fresh headset, which now finds no adapter.
		listen();
		headset.connect(5);
		assertEquals(List.of("bluetoothNotFound"), events);
		assertFalse(headset.isBluetoothEnabled());

		// Feature codes 1 to 6 are supported; code 7 is not.
		for (int f = 1; f <= 6; f++)
			assertTrue(headset.isFeatureSupported(f));
		assertFalse(headset.isFeatureSupported(7));
	}
}
