package com.obrozo.thinkgear;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Builds headset packets and plays the host's part of the paired headset in tests. */
public class Packets {
	/**
	 * Must equal TGDevice's UUID, so that pairHeadset's socket is the one the driver opens.
	 */
	public static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/** A packet: two sync bytes, the payload's length, the payload and its checksum. */
	public static byte[] packet(int... payload) {
		byte[] p = new byte[payload.length + 4];
		p[0] = p[1] = (byte) 0xAA;
		// Only payloads under 170 bytes make a valid header; the cast does not check this.
		p[2] = (byte) payload.length;
		int sum = 0;
		for (int i = 0; i < payload.length; i++) {
			// Values above 255 are cut to their low byte.
			p[3 + i] = (byte) payload[i];
			// Bytes are summed unsigned.
			sum += payload[i] & 0xFF;
		}
		// The checksum is the low byte of the inverted sum: payload 0x04 7 sums to 11, giving
		// 0xF4.
		p[p.length - 1] = (byte) ~sum;
		return p;
	}

	/** Pairs one device with the enabled adapter and returns the socket the app will open. */
	public static BluetoothSocket pairHeadset() throws IOException {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		// Only this device is bonded, so the driver's connect tries it alone.
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		return device.createRfcommSocketToServiceRecord(SERIAL_PORT);
	}

	public static void feed(BluetoothSocket socket, byte[]... packets) throws IOException {
		for (byte[] p : packets)
			shadowOf(socket).getInputStreamFeeder().write(p);
		// The flush makes the bytes readable by the driver's read thread.
		shadowOf(socket).getInputStreamFeeder().flush();
	}

	/** Delivers the main looper's work until the condition holds, for ten seconds at most. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// Idles once first, so a condition already met after queued work passes without sleeping.
		shadowOf(Looper.getMainLooper()).idle();
		// The reader posts from its own thread; its messages arrive only when the main looper is
		// idled again.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails with a message instead of waiting forever.
		assertTrue("condition not reached in time", condition.getAsBoolean());
	}
}
