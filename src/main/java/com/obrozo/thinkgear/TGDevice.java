package com.obrozo.thinkgear;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Driver of the headset, a paired Bluetooth device reached over RFCOMM (serial port profile).
 * State changes go to the handler as message 1 with the new state in arg1; decoded values go to
 * it as PacketParser sends them.
 */
public class TGDevice
{
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;
	public static final int STATE_DISCONNECTED = 3;
	public static final int STATE_NOT_FOUND = 4;
	
	private static final int MSG_STATE_CHANGE = 1;
	/**
	 * Standard Serial Port Profile UUID; the tests' Packets.SERIAL_PORT must stay equal to it.
	 */
	private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	
	EkgSenseMan ekgSenseMan;
	
	private BluetoothAdapter adapter;
	private Handler handler;
	private boolean rawEnabled;
	/**
	 * Written by the connect and read threads and read by callers, hence volatile.
	 */
	private volatile int state;
	private volatile BluetoothSocket socket;
	/**
	 * Cleared by stop() from another thread; the read thread checks it per byte.
	 */
	private volatile boolean reading;
	
	public TGDevice(BluetoothAdapter adapter, Handler handler)
	{
		this.adapter = adapter;
		this.handler = handler;
		this.ekgSenseMan = new EkgSenseMan();
		this.state = STATE_DISCONNECTED;
	}
	
	public int getState()
	{
		return state;
	}
	
	/**
	 * Reports connecting at once, then opens the socket on a thread of its own and reports
	 * connected, or not found when no paired device answers.
	 */
	public void connect(boolean rawEnabled)
	{
		this.rawEnabled = rawEnabled;
		setState(STATE_CONNECTING);
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				// A discovery still running would slow the RFCOMM connect, so it is cancelled
				// first.
				adapter.cancelDiscovery();
				// Bonded devices are tried in the set's order; the first that accepts the connect
				// is kept.
				for (BluetoothDevice device : adapter.getBondedDevices())
				{
					try
					{
						BluetoothSocket s = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
						// Blocks this thread until the device answers or the connect fails.
						s.connect();
						socket = s;
						setState(STATE_CONNECTED);
						return;
					}
					catch (IOException e)
					{
						// One device failing is only logged; the loop goes on to the next.
						Log.v("TGDevice", "No headset at " + device.getAddress() + ": " + e.getMessage());
					}
				}
				// Reached when every bonded device failed, or none is bonded.
				setState(STATE_NOT_FOUND);
			}
		}).start();
	}
	
	/**
	 * Reads the socket's bytes on a thread of its own into a parser; the end of the stream
	 * reports disconnected.
	 */
	public void start()
	{
		// The read thread keeps the socket seen at start, even if the field changes later.
		final BluetoothSocket s = socket;
		reading = true;
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				PacketParser parser = new PacketParser(TGDevice.this, handler, rawEnabled);
				byte[] buffer = new byte[512];
				try
				{
					InputStream in = s.getInputStream();
					int count;
					// read() returning -1 marks the end of the stream and ends the loop.
					while (reading && (count = in.read(buffer)) >= 0)
					{
						for (int i = 0; i < count && reading; i++)
							parser.parseByte(buffer[i]);
					}
				}
				catch (IOException e)
				{
					Log.v("TGDevice", "Read failed: " + e.getMessage());
				}
				// A stop() asked for the end; otherwise the link was lost.
				if (reading)
				{
					reading = false;
					setState(STATE_DISCONNECTED);
				}
			}
		}).start();
	}
	
	/**
	 * Only clears the flag: a read already blocked stays blocked until bytes arrive or the socket
	 * closes.
	 */
	public void stop()
	{
		reading = false;
	}
	
	public void close()
	{
		// The socket is kept, so that a parse still running writes to a closed socket and fails
		// quietly.
		BluetoothSocket s = socket;
		if (s != null)
		{
			try
			{
				s.close();
			}
			catch (IOException e)
			{
				Log.v("TGDevice", "Close failed: " + e.getMessage());
			}
		}
		// Reported even when no socket was ever opened.
		setState(STATE_DISCONNECTED);
	}
	
	void writeToSocket(byte[] message)
	{
		try
		{
			socket.getOutputStream().write(message);
		}
		catch (IOException e)
		{
			// A failed write is logged, not thrown, so a parse running on the read thread goes on.
			Log.v("TGDevice", "Write failed: " + e.getMessage());
		}
	}
	
	void logLines(String line)
	{
		Log.v("TGDevice", line);
	}
	
	private void setState(int newState)
	{
		state = newState;
		// Sent from whichever thread calls; the handler delivers it on its own looper, arg2 always
		// 0.
		handler.obtainMessage(MSG_STATE_CHANGE, newState, 0).sendToTarget();
	}
}
