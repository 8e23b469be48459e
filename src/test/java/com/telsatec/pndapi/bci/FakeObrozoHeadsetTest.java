/*
 * Checks a simulated headset with no device paired. After connect(3, true), it should report:
 * found, then connecting, a countdown from 3 to 1, connected, and one signal, attention and
 * relaxation message each, followed by power readings and raw samples. The test registers one
 * listener per event, each adding to a list. It then runs the main looper until a power reading
 * and 512 raw samples have arrived, and checks the order of events, the range of the raw values
 * and the features reported.
 */
package com.telsatec.pndapi.bci;

import static com.obrozo.thinkgear.Packets.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telsatec.pndapi.EEGPower;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FakeObrozoHeadsetTest {

	@Test
	public void simulatedHeadsetSendsItsMessagesToTheListeners() throws Exception {
		FakeObrozoHeadset headset = new FakeObrozoHeadset();
		List<String> events = new ArrayList<String>();
		List<Integer> raw = new ArrayList<Integer>();
		List<EEGPower> powers = new ArrayList<EEGPower>();
		headset.setOnStateChangeListener(BCI.ON_STATE_BLUETOOTH_FOUND, () -> events.add("found"));
		headset.setOnStateChangeListener(BCI.ON_STATE_CONNECTING_FIRST, () -> events.add("connecting"));
		headset.setOnStateChangeListener(BCI.ON_STATE_CONNECTED, () -> events.add("connected"));
		headset.setOnMessageListener(BCI.ON_MSG_CONNECTING_TIME_LEFT, v -> events.add("timeLeft " + v));
		headset.setOnMessageListener(BCI.ON_MSG_SIGNAL_QUALITY, v -> events.add("signal " + v));
		headset.setOnMessageListener(BCI.ON_MSG_ATTENTION, v -> events.add("attention " + v));
		headset.setOnMessageListener(BCI.ON_MSG_RELAXATION, v -> events.add("relaxation " + v));
		headset.setOnMessageListener(BCI.ON_MSG_RAW_DATA, v -> raw.add(v));
		headset.setOnPowerValuesListener(p -> powers.add(p));

		headset.connect(3, true);
		waitUntil(() -> !powers.isEmpty() && raw.size() == 512);

		assertEquals(List.of("found", "connecting", "timeLeft 3", "timeLeft 2", "timeLeft 1", "connected",
				"signal 100", "attention 0", "relaxation 0"), events);
		assertTrue(headset.isConnected());
		assertTrue(raw.stream().allMatch(v -> v >= -2048 && v < 2048));
		assertTrue(headset.isFeatureSupported(BCI.FEATURE_ATTENTION));
		// The fake reports attention as supported but raw data as unsupported, even though it
		// delivers raw samples to the listener.
		assertFalse(headset.isFeatureSupported(BCI.FEATURE_RAW_DATA));
	}
}
