/*
 * Drives a ThinkGear device over Bluetooth and turns its messages into calls on the listener hooks
 * inherited from BCI. connect checks that Bluetooth is on and reports found or not found. If
 * found, HeadsetConnector counts down the timeout once per second, requests a connection whenever
 * the device is not already connecting, and publishes the seconds left. TGDevice posts state and
 * data messages to eegHandler. eegHandler calls listeners, starts the device once connected,
 * converts band power and runs blink detection on raw samples. The connector thread and the
 * handler share the connection-attempt flags, which decide when the first-attempt and last-attempt
 * listeners fire.
 */
package com.telsatec.pndapi.bci;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.obrozo.thinkgear.TGDevice;
import com.obrozo.thinkgear.TGEegPower;
import com.telsatec.amygdala.PNDBlinkListener;
import com.telsatec.pndapi.EEGPower;

public class ObrozoHeadset extends BCI {
	/**
	 * Created lazily on the first raw sample after a PND blink listener is set. It is kept across
	 * samples because it accumulates them.
	 */
	private PNDBlinkListener pndBlinkListener = null;
	
	private int connectTimeout;
	private int currentTimeLeft;
	private boolean rawEnabled;
	
	/**
	 * HeadsetConnector resets firstConnectionAttempt to true at each connect, and the handler
	 * clears it once the connecting-first listener is told. lastConnectionAttempt is false during
	 * the countdown and turns true just before the attempt at zero seconds left.
	 */
	private boolean firstConnectionAttempt;
	private boolean lastConnectionAttempt;
	
	BluetoothAdapter bluetoothAdapter;
	TGDevice tgDevice;
	
	public ObrozoHeadset() {
		// getDefaultAdapter returns null on devices without Bluetooth, which then count as having
		// Bluetooth off.
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// The handler passed here receives every state and data message from the device.
		tgDevice = new TGDevice(bluetoothAdapter, eegHandler);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void connect(int timeOut, boolean rawEnable) {
		connectTimeout = timeOut;
		rawEnabled = rawEnable;
		
		boolean foundBluetooth = isBluetoothEnabled();
        if(foundBluetooth) {
			if(onBluetoothFoundListener != null)
		        onBluetoothFoundListener.handleStateChange();
			// From Honeycomb, execute() runs tasks one at a time on a shared serial executor. The
			// thread pool lets the multi-second connector run beside the Bluetooth tasks.
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				new HeadsetConnector().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new HeadsetConnector().execute();
			}
		} else {
			// With Bluetooth off or absent, no connection is attempted.
			if(onBluetoothNotFoundListener != null)
		        onBluetoothNotFoundListener.handleStateChange();
		}
	}
	
	@Override
	public void disconnect() {
		// Streaming is stopped before the connection is closed.
		tgDevice.stop();
		tgDevice.close();
	}

	@Override
	public boolean isConnected() {
		// Asks the device each time instead of keeping a flag of its own.
		return tgDevice.getState() == TGDevice.STATE_CONNECTED;
	}
	
	@Override
	public boolean isFeatureSupported(int featureIdentifier) {
		boolean isSupported;
		// Every listed feature reports true. Only an unknown identifier reports false.
		switch(featureIdentifier) {
			case FEATURE_SIGNAL_QUALITY:
				isSupported = true;
				break;
			case FEATURE_ATTENTION:
				isSupported = true;
				break;
			case FEATURE_RELAXATION:
				isSupported = true;
				break;
			case FEATURE_BLINK:
				isSupported = true;
				break;
			case FEATURE_RAW_DATA:
				isSupported = true;
				break;
			case FEATURE_POWER_VALUES:
				isSupported = true;
				break;
			default:
				isSupported = false;
		}
		return isSupported;
	}
	
	@Override
	public boolean isBluetoothEnabled() {
		return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
	}
	
	@SuppressLint("NewApi")
	@Override
	public void enableBluetooth() {
		// Same executor choice as connect, so enabling does not wait behind a running connector.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			new EnableBluetoothTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new EnableBluetoothTask().execute();
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void disableBluetooth() {
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			new DisableBluetoothTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new DisableBluetoothTask().execute();
		}
	}
    
    private class HeadsetConnector extends AsyncTask<Void, Integer, Void> {
    	@Override
    	protected Void doInBackground(Void... params) {
    		lastConnectionAttempt = false;
    		firstConnectionAttempt = true;
    		// Starts one above the timeout because the loop decrements first. With timeOut 3 it
    		// publishes 3, 2, 1, 0, makes at most four connect calls and ends after 0. A negative
    		// timeout publishes one negative value and makes one attempt without marking it last.
    		currentTimeLeft = connectTimeout + 1;
    		do {
    			currentTimeLeft--;
    			publishProgress(currentTimeLeft);
    			// Stops as soon as the device reports connected. Later data comes only through the
    			// handler.
    			if(tgDevice.getState() == TGDevice.STATE_CONNECTED)
    				break;			
    			// Set before the final attempt so that a not-found reply to it reaches the
    			// last-attempt listener.
    			if(currentTimeLeft == 0) lastConnectionAttempt = true;
        		// A new connect is issued only when the device is not already connecting, so a
        		// slow attempt is not restarted each second.
        		if(tgDevice.getState() != TGDevice.STATE_CONNECTING)
        			tgDevice.connect(rawEnabled);         // Attempt to connect to the headset
        		
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
        	} while(currentTimeLeft > 0);
			return null;
    	}
    	
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if(onConnectingTimeLeftListener != null)
				onConnectingTimeLeftListener.handleMessage(values[0]);
		}
    }
    
    private class EnableBluetoothTask extends AsyncTask<Void, Void, Void> {
    	@Override
    	protected Void doInBackground(Void... params) {
    		// enable() returns false when the system refuses at once, and the adapter then stays off.
    		boolean started = bluetoothAdapter != null && bluetoothAdapter.enable();
    		// Polls every 100 ms until the adapter reports enabled, and the listener fires only then.
    		while(started && !bluetoothAdapter.isEnabled()) {
    			try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}	
    		}
    		return null;
    	}
    	
    	@Override
    	protected void onPostExecute(Void result) {
    		super.onPostExecute(result);
    		// Re-checks the adapter, so the listener stays silent if enabling was refused or there
    		// is no adapter.
    		if(onBluetoothEnabledListener != null && isBluetoothEnabled())
    	        onBluetoothEnabledListener.handleStateChange();
    	}
    }
    
    private class DisableBluetoothTask extends AsyncTask<Void, Void, Void> {
    	@Override
    	protected Void doInBackground(Void... params) {
    		// A false result from disable(), or no adapter, skips the wait.
    		boolean stopping = bluetoothAdapter != null && bluetoothAdapter.disable();
    		// Same 100 ms polling until the adapter reports disabled.
    		while(stopping && bluetoothAdapter.isEnabled()) {
    			try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}	
    		}
    		return null;
    	}
    	
    	@Override
    	protected void onPostExecute(Void result) {
    		super.onPostExecute(result);
    		// Fires only if the adapter really ended up off.
    		if(onBluetoothDisabledListener != null && !isBluetoothEnabled())
    	        onBluetoothDisabledListener.handleStateChange();
    	}
    }
    
    
    /**
     * Runs on the Looper of the thread that built this object. All listener calls from device
     * messages happen on that thread.
     */
    private final Handler eegHandler = new Handler() {
    	@Override
		public void handleMessage(Message msg) {
	    	switch (msg.what) {
	    	case 1: // MSG_STATE_CHANGE
	    		switch (msg.arg1) {
				case TGDevice.STATE_CONNECTING:
					if(onConnectingEachListener != null)
				        onConnectingEachListener.handleStateChange();
					// Cleared only after a listener was told. HeadsetConnector sets it back to
					// true at each connect.
					if(firstConnectionAttempt) {
						if(onConnectingFirstListener != null) {
							onConnectingFirstListener.handleStateChange();
							firstConnectionAttempt = false;
						}
					}
					break;
				case TGDevice.STATE_CONNECTED:
					if(onConnectedListener != null)
				        onConnectedListener.handleStateChange();
					// The device is started only after it reports connected, and after the
					// connected listener has run.
					tgDevice.start();
					break;
				case TGDevice.STATE_NOT_FOUND:
					if(onNotFoundEachListener != null)
				        onNotFoundEachListener.handleStateChange();
					// True only for the attempt made at zero seconds left. Earlier misses reach
					// just the each-attempt listener.
					if(lastConnectionAttempt) {
						if(onNotFoundLastListener != null) {
							onNotFoundLastListener.handleStateChange();
						}
					}
					break;
				case TGDevice.STATE_DISCONNECTED:
					if(onDisconnectedListener != null)
				        onDisconnectedListener.handleStateChange();
					break;
				default:
					break;
				}
	    		break;
	    	case 2: // MSG_POOR_SIGNAL
				if(onSignalQualityListener != null)
					onSignalQualityListener.handleMessage(msg.arg1);
	    		break;
	    	case 4: // MSG_ATTENTION
				if(onAttentionListener != null)
					onAttentionListener.handleMessage(msg.arg1);
	    		break;
	    	case 5: // MSG_MEDITATION
				if(onRelaxationListener != null)
					onRelaxationListener.handleMessage(msg.arg1);
	    		break;
	    	case 22: // MSG_BLINK
				if(onBlinkListener != null)
					onBlinkListener.handleMessage(msg.arg1);
	    		break;
	    	case 128: // MSG_RAW_DATA
				if(onRawDataListener != null)
					onRawDataListener.handleMessage(msg.arg1);
				// Blink detection on raw samples runs only while a PND blink listener is
				// registered. A detection reports 1 and clears the detector before more samples
				// are pushed.
				if(onBlinkPNDListener != null) {
					if(pndBlinkListener == null) pndBlinkListener = new PNDBlinkListener();
					pndBlinkListener.pushRaw(msg.arg1);
					if(pndBlinkListener.foundBlink()) {
						onBlinkPNDListener.handleMessage(1);
						pndBlinkListener.clear();
					}
				}
	    		break;
	        case 131: // MSG_EEG_POWER
	        	// Copies the library's band values into EEGPower so listeners never see
	        	// TGEegPower. The copy is made even when no power listener is set.
	        	TGEegPower tgEegPower = (TGEegPower)msg.obj;
				EEGPower eegPower = new EEGPower();
				eegPower.setDelta(tgEegPower.delta);
				eegPower.setTheta(tgEegPower.theta);
				eegPower.setLowAlpha(tgEegPower.lowAlpha);
				eegPower.setHighAlpha(tgEegPower.highAlpha);
				eegPower.setLowBeta(tgEegPower.lowBeta);
				eegPower.setHighBeta(tgEegPower.highBeta);
				eegPower.setLowGamma(tgEegPower.lowGamma);
				eegPower.setMidGamma(tgEegPower.midGamma);
				if(onPowerValuesListener != null)
					onPowerValuesListener.handlePowerValues(eegPower);
	            break;
	    	default:
	    		break;
	    	}
	    }
	};
}
