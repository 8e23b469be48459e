/*
 * Simulates an EEG headset by feeding invented readings through the same listener hooks as a real
 * device. connect notifies the Bluetooth-found listener and starts a background generator. The
 * generator posts messages to eegHandler: connecting, three one-second countdown ticks, connected,
 * then a one-second cycle of signal, attention, meditation, band power and, if requested, raw
 * samples. eegHandler turns each message code into a call on the matching listener. The eegThread
 * field links the two threads, because a generator keeps running only while it is the newest one.
 */
package com.telsatec.pndapi.bci;

import android.os.Handler;
import android.os.Message;

import com.obrozo.thinkgear.TGDevice;
import com.telsatec.pndapi.EEGPower;

import java.util.Random;

/**
 * Simulated headset that replays the real message protocol (state changes, signal, attention,
 * meditation, power, raw) through its own handler, so listeners behave as with ObrozoHeadset.
 */
public class FakeObrozoHeadset extends BCI {
	/**
	 * Replaced on each connect, and the generator loop compares itself against it. volatile lets
	 * an old generator see the replacement.
	 */
	private volatile FakeEEGThread eegThread;
	/**
	 * Written by the generator thread and read by isConnected from any thread, hence volatile. It
	 * turns true only after the three-second countdown.
	 */
	private volatile boolean headsetConnected;
	
	private int connectTimeout;
	private int currentTimeLeft;
	private boolean rawEnabled;
	
	/**
	 * firstConnectionAttempt starts true, and the handler clears it the first time a
	 * connecting-first listener is told. Nothing here sets it back, so that listener fires at most
	 * once per instance. lastConnectionAttempt stays true.
	 */
	private boolean firstConnectionAttempt;
	private boolean lastConnectionAttempt;
	
	public FakeObrozoHeadset() {
		headsetConnected = false;
		connectTimeout = 60;
		currentTimeLeft = 60;
		rawEnabled = false;
		firstConnectionAttempt = true;
		lastConnectionAttempt = true;
	}
	
	@Override
	public void connect(int timeOut, boolean rawEnable) {
		this.connectTimeout = timeOut;
		this.rawEnabled = rawEnable;
		if(onBluetoothFoundListener != null)
	        onBluetoothFoundListener.handleStateChange();
		
		// Each call starts a new generator thread, and an earlier one ends at its next cycle.
		eegThread = new FakeEEGThread();
    	Thread thread = new Thread(eegThread);
    	thread.start();
	}
	
	@Override
	public boolean isConnected() {
		return headsetConnected;
	}
	
	@Override
	public boolean isFeatureSupported(int featureIdentifier) {
		boolean isSupported;
		// Only signal quality and attention report true. Every other identifier, known or not,
		// reports false.
		switch(featureIdentifier) {
			case FEATURE_SIGNAL_QUALITY:
				isSupported = true;
				break;
			case FEATURE_ATTENTION:
				isSupported = true;
				break;
			case FEATURE_RELAXATION:
				isSupported = false;
				break;
			case FEATURE_BLINK:
				isSupported = false;
				break;
			case FEATURE_RAW_DATA:
				isSupported = false;
				break;
			case FEATURE_POWER_VALUES:
				isSupported = false;
				break;
			default:
				isSupported = false;
		}
		return isSupported;
	}
	
	@Override
	public boolean isBluetoothEnabled() {
		// The simulation uses no adapter, so Bluetooth always counts as on.
		return true;
	}
	
	@Override
	public void enableBluetooth() {
		// Only notifies the listener. No adapter state changes.
		if(onBluetoothEnabledListener != null)
	        onBluetoothEnabledListener.handleStateChange();
	}
	
	@Override
	public void disableBluetooth() {
		if(onBluetoothDisabledListener != null)
	        onBluetoothDisabledListener.handleStateChange();
	}
	
    private class FakeEEGThread implements Runnable {

		/**
		 * A new Message is built for every send, because a Message passed to sendMessage belongs
		 * to the queue until it is dispatched.
		 */
		Message msg;
		Random rand = new Random();
    	
    	@Override
		public void run() {
    		int attentionValue = 0;
        	int poorSignal = 100;
        	int poorSignalCount = 0;
        	int meditationValue = 0;
        	
			msg = new Message();
			msg.what = 1;
			msg.arg1 = TGDevice.STATE_CONNECTING;
			eegHandler.sendMessage(msg);
			// arg1 takes the field's value before the decrement. A timeOut of 60 yields 60, 59, 58
			// and leaves connectTimeout at 57.
			for(int i = 3; i > 0; i--) {
				msg = new Message();
				msg.what = 9999;
				msg.arg1 = connectTimeout--;
				eegHandler.sendMessage(msg);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			msg = new Message();
			msg.what = 1;
			msg.arg1 = TGDevice.STATE_CONNECTED;
			eegHandler.sendMessage(msg);
			headsetConnected = true;
			
			// Runs until a later connect starts another generator; headsetConnected is never reset.
			while(eegThread == this) {
				msg = new Message();
				// Cycles 0 to 4 report a signal of 100, and from cycle 5 on 0. With one-second
				// cycles, nonzero readings begin about five seconds after connecting.
				if(poorSignalCount < 5) {
					poorSignal = 100;
				} else {
					poorSignal = 0;
				}
				msg.what = 2;
				msg.arg1 = poorSignal;
				eegHandler.sendMessage(msg);
				
				msg = new Message();
				if (poorSignal == 0) {
					// nextInt(100) + 1 gives 1 to 100. While the signal is 100, attention and
					// meditation are sent as 0.
					attentionValue = rand.nextInt(100) + 1;
				} else {
					attentionValue = 0;
				}
				msg.what = 4;
				msg.arg1 = attentionValue;
				eegHandler.sendMessage(msg);

				msg = new Message();
				if (poorSignal == 0) {
					meditationValue = rand.nextInt(100) + 1;
				} else {
					meditationValue = 0;
				}
				msg.what = 5;
				msg.arg1 = meditationValue;
				eegHandler.sendMessage(msg);

				// Each band gets 0 to 99999, whatever the signal value.
				EEGPower eegPower = new EEGPower();
				eegPower.setDelta(rand.nextInt(100000));
				eegPower.setTheta(rand.nextInt(100000));
				eegPower.setLowAlpha(rand.nextInt(100000));
				eegPower.setHighAlpha(rand.nextInt(100000));
				eegPower.setLowBeta(rand.nextInt(100000));
				eegPower.setHighBeta(rand.nextInt(100000));
				eegPower.setLowGamma(rand.nextInt(100000));
				eegPower.setMidGamma(rand.nextInt(100000));

				msg = new Message();
				msg.what = 131;
				msg.obj = eegPower;
				eegHandler.sendMessage(msg);

				if (rawEnabled) {
					// 512 samples per cycle, each from -2048 to 2047, all queued at once before a
					// 2 ms pause.
					for (int i = 0; i < 512; i++) {
						msg = new Message();
						msg.what = 128;
						msg.arg1 = rand.nextInt(4096) - 2048;
						eegHandler.sendMessage(msg);
					}
					try {
						Thread.sleep(2);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				poorSignalCount++;
			}
		}
    }
    
    /**
     * Built during construction, so it dispatches on the Looper of the constructing thread, which
     * must have one. Listeners run there, not on the generator thread.
     */
    private Handler eegHandler = new Handler() {
		public void handleMessage(Message msg) {
	    	switch (msg.what) {
	    	case 1: // MSG_STATE_CHANGE
	    		switch (msg.arg1) {
				case TGDevice.STATE_CONNECTING:
					if(onConnectingEachListener != null)
				        onConnectingEachListener.handleStateChange();
					// The flag is cleared only once a listener has been told. If none is
					// registered yet, a later connecting message can still deliver the
					// first-attempt event.
					if(firstConnectionAttempt) {
						if(onConnectingFirstListener != null) {
							onConnectingFirstListener.handleStateChange();
							firstConnectionAttempt = false;
						}
					}
					break;
				case TGDevice.STATE_DISCONNECTED:
					if(onDisconnectedListener != null)
				        onDisconnectedListener.handleStateChange();
					break;
				case TGDevice.STATE_CONNECTED:
					if(onConnectedListener != null)
				        onConnectedListener.handleStateChange();
					break;
				case TGDevice.STATE_NOT_FOUND:
					if(onNotFoundEachListener != null)
				        onNotFoundEachListener.handleStateChange();
					// lastConnectionAttempt is never cleared in this class, so any not-found
					// message also reaches the last-attempt listener.
					if(lastConnectionAttempt) {
						if(onNotFoundLastListener != null) {
							onNotFoundLastListener.handleStateChange();
						}
					}
					break;
				default:
					break;
				}
	    		break;
	    	case 2: // MSG_POOR_SIGNAL
				if(onSignalQualityListener != null)
					onSignalQualityListener.handleMessage(msg.arg1);
	    		break;
	    	case 4: //MSG_ATTENTION
				if(onAttentionListener != null)
					onAttentionListener.handleMessage(msg.arg1);
	    		break;
	    	case 5: // MSG_MEDITATION
				if(onRelaxationListener != null)
					onRelaxationListener.handleMessage(msg.arg1);
	    		break;
	    	case 128: // MSG_RAW_DATA
				if(onRawDataListener != null)
					onRawDataListener.handleMessage(msg.arg1);
	    		break;
	        case 131: // MSG_EEG_POWER
	            // The generator already builds EEGPower, so no conversion happens here.
	            EEGPower eegPower = (EEGPower)msg.obj;
				if(onPowerValuesListener != null)
					onPowerValuesListener.handlePowerValues(eegPower);
	            break;
	    	case 9999: // MSG_CONNECTING_TIME_LEFT
				if(onConnectingTimeLeftListener != null)
					onConnectingTimeLeftListener.handleMessage(msg.arg1);
		    	break;
	    	default:
	    		break;
	    	}
	    }
	};
}
