/*
 * Connects over Ethernet only and hands every received chunk straight to the video handler.
 * startEthernetConnectThread starts the connect thread under _threadConnectMutex;
 * createWorkingThread then builds a VideoWorkThread on whichever socket the base class holds, and
 * its processData forwards the bytes.
 */
package com.eldenia.jmate.communication;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.eldenia.communication.DeviceDataListener;
import com.eldenia.communication.EthernetOrBluetoothConnectedDevice;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.WorkThread;

/**
 * Link to the station's video port (JMateModel.JMATE_VIDEO_SERVER_PORT); the received bytes go to
 * the handler set by setVideoDataHandler. Like the log link it needs no login and has no Bluetooth.
 */
public class JMateVideoModel extends EthernetOrBluetoothConnectedDevice
{
	/**
	 * Can be replaced at any time from another thread while the work thread runs.
	 */
	public JMateVideoHandler _videoHandler;

	public void setVideoDataHandler(JMateVideoHandler h)
	{
		_videoHandler = h;
	}

	@Override
	public boolean startEthernetConnectThread(ReceiverInfo receiver)
	{
		// The lock makes creating, storing and starting the thread one step for other users of
		// _threadConnectMutex.
		synchronized (_threadConnectMutex) {
			_threadConnect = new JMateLogConnectThread(receiver, this);
			_threadConnect.start();
			return true;
		}
	}

	@Override
	public boolean startBluetoothConnectThread(BluetoothDevice device)
	{
		// Returning false refuses every Bluetooth connect request.
		return false;
	}

	@Override
	public WorkThread createWorkingThread()
	{
		if (_socketEthernet != null)
			_threadWork = new VideoWorkThread(_socketEthernet, _device_data_listener);
		else
			_threadWork = new VideoWorkThread(_socketBluetooth, _device_data_listener);
		return _threadWork;
	}

	public class VideoWorkThread extends WorkThread
	{
		public VideoWorkThread(MySocketClient socket, DeviceDataListener listener)
		{
			super(socket, listener);
		}

		public VideoWorkThread(BluetoothSocket socket, DeviceDataListener listener)
		{
			super(socket, listener);
		}

		@Override
		public int processData(byte[] buffer, int length)
		{
			// Read once into a local, so a handler cleared between the check and the call is never
			// used; with no handler set, the chunk is dropped.
			JMateVideoHandler h = _videoHandler;
			if (h != null)
				h.videoDataArrived(buffer, length);
			return 0;
		}

		@Override
		public void threadIsClosing()
		{
		}
	}
}
