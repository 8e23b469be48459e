/*
 * Launches MainActivity under Robolectric with a paired device and follows a headset connection
 * through the whole app. The path runs from the connector dialog through the status view, the
 * meditation figure and the audio intensity to the stored session. tap() clicks a view and runs
 * the main looper. inConnector() opens the connector dialog through the headset button and returns
 * one of its views. The second test checks the case where Bluetooth is off.
 */
package com.telsatec.transcend2;

import static com.obrozo.thinkgear.Packets.feed;
import static com.obrozo.thinkgear.Packets.packet;
import static com.obrozo.thinkgear.Packets.pairHeadset;
import static com.obrozo.thinkgear.Packets.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;

import com.telsatec.transcend2.ui.HeadsetStatus;
import com.telsatec.transcend2.ui.HeadsetStatus.HeadsetState;
import com.telsatec.transcend2.ui.MeditationStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HeadsetConnectionTest {

	private MainActivity activity;
	private HeadsetStatus status;

	@Before
	public void launch() {
		// Gives every data source a length of 1000 ms and no preparation delay, so the activity's
		// media players can prepare.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		status = (HeadsetStatus) activity.findViewById(R.id.headsetStatus);
	}

	private void tap(View v) {
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View inConnector(int id) {
		tap(activity.findViewById(R.id.headsetBtn));
		DialogFragment connector = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("headsetConnector");
		return connector.getView().findViewById(id);
	}

	@Test
	public void headsetConnectsDrivesTheMeditationAndDisconnects() throws Exception {
		BluetoothSocket socket = pairHeadset();
		// blockConnect holds the socket's connect call, so the CONNECTING state can be checked
		// before unblockConnect lets the connection finish.
		shadowOf(socket).blockConnect();
		tap(inConnector(R.id.connectBtn));
		waitUntil(() -> status.getState() == HeadsetState.CONNECTING);
		assertEquals(View.VISIBLE, status.getVisibility());
		assertEquals(View.VISIBLE, status.getConnectingProgressBar().getVisibility());

		shadowOf(socket).unblockConnect();
		// Once connected, the status shows CALIBRATING, with an animated icon and no progress bar,
		// until a packet reports poor signal 0.
		waitUntil(() -> status.getState() == HeadsetState.CALIBRATING);
		assertTrue(status.getHeadsetIcon().getDrawable() instanceof AnimationDrawable);
		assertEquals(View.GONE, status.getConnectingProgressBar().getVisibility());
		MeditationStatus figure = (MeditationStatus) activity.findViewById(R.id.medStatus);
		assertEquals(View.VISIBLE, figure.getVisibility());

		feed(socket, packet(0x02, 0));
		waitUntil(() -> status.getState() == HeadsetState.GOODSIGNAL);
		assertEquals(R.drawable.headset_connected, shadowOf(status.getHeadsetIcon().getDrawable()).getCreatedFromResId());

		// a reading while the countdown is not running is not recorded
		feed(socket, packet(0x04, 70, 0x05, 45), packet(0x02, 50));
		// Poor signal 50 sends the status back to CALIBRATING.
		waitUntil(() -> status.getState() == HeadsetState.CALIBRATING);
		assertEquals(0, activity.getT2AudioPlayer().getAudioIntensity(), 0);
		// The start time is set to (0, 2) and the time reset, so the play button starts a short
		// countdown.
		activity.setMedStartTime(0, 2);
		activity.resetMedTime();
		tap(activity.findViewById(R.id.playBtn));
		// Each of the three attention-70 readings raises the audio intensity by 10, to 10, 20 and
		// then 30.
		for (int i = 1; i <= 3; i++) {
			final int n = i;
			feed(socket, packet(0x04, 70, 0x05, 45));
			waitUntil(() -> activity.getT2AudioPlayer().getAudioIntensity() == 10 * n);
		}
		assertEquals(R.drawable.med_guy_2, shadowOf(figure.getCurrentFrame()).getCreatedFromResId());
		// The session is saved once the countdown ends. It holds the relaxation value 45 of each
		// of the three readings.
		waitUntil(() -> activity.getDBHelper().getNumberOfSessions() == 1);
		assertArrayEquals(new double[] { 45, 45, 45 }, activity.getDBHelper().getLastMeditationSession().getMeditationValues(), 0);

		// Opening the connector again while connected shows its disconnect button.
		View disconnect = inConnector(R.id.disconnectBtn);
		assertEquals(View.VISIBLE, disconnect.getVisibility());
		tap(disconnect);
		waitUntil(() -> status.getState() == HeadsetState.DISCONNECTED);
		assertEquals(View.INVISIBLE, figure.getVisibility());
		assertEquals(0, activity.getT2AudioPlayer().getAudioIntensity(), 0);
		assertTrue(!activity.isHeadsetConnected());
	}

	@Test
	public void connectWithBluetoothOffShowsItsToast() {
		// Bluetooth is off and nothing is paired, so connecting shows the not-found toast and the
		// status view stays hidden.
		tap(inConnector(R.id.connectBtn));
		assertEquals(activity.getString(R.string.message_bluetooth_not_found), ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, status.getVisibility());
	}
}
