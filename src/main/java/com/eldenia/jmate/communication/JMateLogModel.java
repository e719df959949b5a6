/*
 * Device model for the log channel: it connects over Ethernet with JMateLogConnectThread and then
 * builds a JMateLogWorkThread for whichever socket is set. Bluetooth connection is never started
 * here, and deletePrevLogFile always reports false.
 */
package com.eldenia.jmate.communication;

import android.bluetooth.BluetoothDevice;

import com.eldenia.communication.DeviceConnectionListener;
import com.eldenia.communication.EthernetOrBluetoothConnectedDevice;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.WorkThread;

public class JMateLogModel extends EthernetOrBluetoothConnectedDevice implements DeviceConnectionListener{
	public JMateLogWorkThread _threadLogWork;

	@Override
	public boolean startEthernetConnectThread(ReceiverInfo receiver) {

		// The thread is created and started while holding _threadConnectMutex, so field assignment
		// and start happen together.
		synchronized (_threadConnectMutex) {
			_threadConnect = new JMateLogConnectThread(receiver, this);
			((JMateLogConnectThread)_threadConnect).start();
			return true;
		}

	}

	@Override
	public WorkThread createWorkingThread() {

		if(_socketBluetooth != null)
			_threadLogWork =  new JMateLogWorkThread(_socketBluetooth, _device_data_listener);
		else if(_socketEthernet != null)
			_threadLogWork = new JMateLogWorkThread(_socketEthernet, _device_data_listener, _lastReceiverInfo);

		return _threadLogWork;
	}


	public boolean deletePrevLogFile() {
		return false;
	}

	@Override
	public boolean startBluetoothConnectThread(BluetoothDevice device) {
		return false;
	}

}
