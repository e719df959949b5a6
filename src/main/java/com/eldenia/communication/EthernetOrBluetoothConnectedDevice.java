/*
 * Manages one device connection over either Bluetooth or a network socket, tracked by the shared
 * status field _status. A connect call records the target, tears down any earlier connection,
 * marks the status as connecting and hands off to a subclass-supplied connect thread. The
 * callbacks this class implements as a DeviceConnectionListener store the resulting socket and
 * start the subclass-created work thread. They then pass each event on to the caller's listener.
 * Outgoing data then goes through sendData to the work thread, and disconnect undoes everything in
 * reverse order.
 */
package com.eldenia.communication;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;

import com.eldenia.utils.ringtone.JavadRingtoneManager;

import java.io.FileOutputStream;
import java.io.IOException;

public abstract class EthernetOrBluetoothConnectedDevice implements DeviceConnectionListener {
	public BluetoothSocket _socketBluetooth;
	public DeviceConnectionListener _listener;
	public BluetoothDevice _lastBluetoothDevice;
	public ReceiverInfo _lastReceiverInfo;
	public MySocketClient _socketEthernet;
	public DeviceDataListener _device_data_listener = null;
	public Thread _threadConnect;
	/**
	 * A separately allocated String, so this lock object is not shared with other code; it guards
	 * every read and reset of _threadConnect in interruptConnectThread and disconnect.
	 */
	public String _threadConnectMutex = new String("TCM");
	public WorkThread _threadWork;
	public int _timeout_normal_ms;
	
	public enum EConnectionStatus {
		CS_EXIT,
		CS_WITHOUT_CONNECTION,
		CS_DISCONNECTED,
		CS_CONNECTING,
		CS_CONNECTED,
		CS_WORKED
	}
	
	public void setReadyToExit(boolean ready) {
		// Passing false does not restore the earlier state; it always lands on CS_DISCONNECTED.
		if (ready) {
			_status = EConnectionStatus.CS_EXIT;
		} else {
			_status = EConnectionStatus.CS_DISCONNECTED;
		}
	}
	
	public boolean isExit() {
		return (_status == EConnectionStatus.CS_EXIT);
	}
	
	public void setWithoutConnection() {
		_status = EConnectionStatus.CS_WITHOUT_CONNECTION;
	}
	
	public abstract WorkThread createWorkingThread();

	public EConnectionStatus _status = EConnectionStatus.CS_DISCONNECTED;
	
	public EthernetOrBluetoothConnectedDevice() {
		_threadWork = null;
		_threadConnect = null;
		_timeout_normal_ms = 1000;
	}
	
	public abstract boolean startBluetoothConnectThread(BluetoothDevice dev);
	public abstract boolean startEthernetConnectThread(ReceiverInfo dev);
	
	public void interruptConnectThread() {
		synchronized (_threadConnectMutex) {
			if (_threadConnect != null) {
				_threadConnect.interrupt();
				_threadConnect = null;
			}
		}
	}
	
	/**
	 * Returns true only when the adapter was on and reports off within about 60 one-second polls;
	 * returns false if it was already off, if the sleep is interrupted, or if it is still on after
	 * the last poll.
	 */
	public boolean turnOffBluetoothIfAny() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter.isEnabled()) {
			adapter.disable();
			
			// wait up to 60 seconds for the adapter to turn off
			for (int i = 0; i < 60; ++i) {
				if (!adapter.isEnabled()) {
					return true;
				}  else {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return false;
					}
				}
			}
			
			return false;
		} else
			return false;
	}
	
	public boolean connectToBluetooth(BluetoothDevice dev, DeviceConnectionListener listener) {
		_lastReceiverInfo = null;
		_lastBluetoothDevice = dev;
		
		// Sony-branded phones get 3000 ms, all others 2000 ms; the value is kept in
		// _timeout_normal_ms for the subclass threads.
		int timeout = 2000;
		if (Build.BRAND.contains("Sony"))
			timeout = 3000;

		_timeout_normal_ms = timeout;
		
		// The listener is cleared before disconnect so the teardown's disconnected() callback
		// reaches neither the old nor the new listener.
		_listener = null;
		disconnect(false);
		_listener = listener;
		_status = EConnectionStatus.CS_CONNECTING;

		return startBluetoothConnectThread(dev);
	}
	
	public boolean connectToEthernet(ReceiverInfo dev, DeviceConnectionListener listener) {
		_lastReceiverInfo = dev;
		_lastBluetoothDevice = null;
		
		int timeout = 1000;
			timeout = 3000;

		_timeout_normal_ms = timeout;
		
		_listener = null;
		disconnect(false);
		_listener = listener;
		
		// CONNECTING is set only after disconnect, because disconnect itself forces the status
		// back to CS_DISCONNECTED.
		_status = EConnectionStatus.CS_CONNECTING;

		return startEthernetConnectThread(dev);
	}
	
	public boolean isWorking() {
		return (_status == EConnectionStatus.CS_WORKED);
	}
	
	public boolean isConnectedOrWorking() {
		return (_status == EConnectionStatus.CS_WORKED) || (_status == EConnectionStatus.CS_CONNECTED);
	}
	
	public boolean isConnectedOrWorkingOrExit() {
		return (_status == EConnectionStatus.CS_WORKED) || (_status == EConnectionStatus.CS_CONNECTED) || (_status == EConnectionStatus.CS_EXIT);
	}
	
	public boolean isDisconnected() {
		return _status == EConnectionStatus.CS_DISCONNECTED;
	}
	
	public boolean isConnecting() {
		return _status == EConnectionStatus.CS_CONNECTING;
	}
	
	public boolean isConnectedWithoutReceiver() {
		return _status == EConnectionStatus.CS_WITHOUT_CONNECTION;
	}
	
	@Override
	public void connectionPrompt(String msg) {
		if (_listener != null)
			_listener.connectionPrompt(msg);
	}

	@Override
	public void connectedOK(BluetoothSocket sock) {
		_socketEthernet = null;
		// The other socket is cleared so that only one transport is held. isConnectedWithBluetooth
		// depends on this.
		_socketBluetooth = sock;

		connectedOKSound();

		// CONNECTED is set before startCommunication, which may raise it to CS_WORKED; the
		// listener hears about the connection only after the work thread has been started.
		_status = EConnectionStatus.CS_CONNECTED;
		startCommunication();
		if (_listener != null)
			_listener.connectedOK(sock);
	}

	@Override
	public void connectedOK(MySocketClient sock) {
		_socketBluetooth = null;
		_socketEthernet = sock;

		connectedOKSound();

		_status = EConnectionStatus.CS_CONNECTED;
		startCommunication();
		if (_listener != null)
			_listener.connectedOK(sock);

	}

	@Override
	public void disconnected() {
		if (_listener != null)
			_listener.disconnected();
	}
	
	public void connectedOKSound() {
		JavadRingtoneManager.getInstance().playSettingsRingtone("General.connectionRingtone");
	}

	@Override
	public void connectedError(IOException e) {
		// disconnect(true) plays the disconnection sound and already calls the listener's
		// disconnected(), so the listener gets disconnected() followed by connectedError().
		disconnect(true);
		if (_listener != null)
			_listener.connectedError(e);	
	}

	@Override
	public void connectedLoginError(MySocketClient sock, String param) {
		disconnect(true);
		if (_listener != null)
			_listener.connectedLoginError(sock, param);
	}
	
	/**
	 * Teardown runs in a fixed order: connect thread, then work thread, then sockets, then
	 * listener notification. The status is set to disconnected first so that status checks see it
	 * during the teardown, and it is set again at the end.
	 */
	public void disconnect(boolean soundAlso) {
		if (soundAlso) {
			JavadRingtoneManager _rm = JavadRingtoneManager.getInstance();
			if (_rm != null) {
				_rm.playSettingsRingtone("General.disconnectionRingtone");
			}
		}

		_status = EConnectionStatus.CS_DISCONNECTED;
		
		synchronized (_threadConnectMutex) {
			if (_threadConnect != null) {
				if (_threadConnect != null && _threadConnect.isAlive()) {
					if (_threadConnect != null)
						_threadConnect.interrupt();
				}
				
				_threadConnect = null;
			}
		}

		if (_threadWork != null) {
			// The thread is first asked to stop on its own, and is interrupted only if it is still
			// alive.
			_threadWork.tryToStop();

			if (_threadWork != null && _threadWork.isAlive()) {
				_threadWork.interrupt();
			}

			_threadWork = null;
		}
		
		try {
			if (_socketBluetooth != null) {
				_socketBluetooth.close();
				_socketBluetooth = null;
			}
			if (_socketEthernet != null) {
				_socketEthernet.disconnect();
				_socketEthernet = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		_status = EConnectionStatus.CS_DISCONNECTED;
		
		if (_listener != null) {
			_listener.disconnected();
		}
	}
	
	public void reconnect(DeviceConnectionListener listener) {
		if(listener != null) {
			_listener = listener;
		}
		
		disconnect(false);

		// Bluetooth is tried first. Each connect method clears the other target, so normally only
		// one is set; if neither is set, only the disconnect happens.
		if (_lastBluetoothDevice != null) {
			connectToBluetooth(_lastBluetoothDevice, _listener);
		}
		else {
			if (_lastReceiverInfo != null) {
			connectToEthernet(_lastReceiverInfo, _listener);
			}
		}
	}

	/**
	 * Returns false only when no socket is held or the thread fails to start. Otherwise it returns
	 * true even if the thread never reports running. For example, if isRun turns true after 150 ms
	 * the status becomes CS_WORKED; if it never does, the loop gives up after just over 1000 ms
	 * and the status stays CS_CONNECTED.
	 */
	public boolean startCommunication() {
		if (!checkSockets()) {
			return false;
		}

		_threadWork = createWorkingThread();
		WorkThread threadWork = _threadWork;

		if (threadWork != null) {
			try {
				threadWork.start();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			long time = System.currentTimeMillis();

			// wait up to one second for the work thread to start running
			while (!threadWork.isRun()) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				if (System.currentTimeMillis() - time > 1000)
					break;
			}

			if (threadWork.isRun()) {
				_status = EConnectionStatus.CS_WORKED;
			}
			
			return true;
		}
		
		return true;
	}

	public boolean checkSockets() {
		return (_socketBluetooth != null || _socketEthernet != null);
	}
	
	public DeviceConnectionListener getDeviceConnectionListener() {
		return _listener;
	}
	
	public boolean setDeviceConnectionListener(DeviceConnectionListener listener) {
		_listener = listener;
		return true;
	}
	
	/**
	 * The listener is stored even when no work thread exists, in which case the method returns
	 * false.
	 */
	public boolean setDeviceDataListener(DeviceDataListener data_listener) {
		_device_data_listener = data_listener;
		
		if (_threadWork != null) {
			_threadWork.setDeviceDataListener(_device_data_listener);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The result reflects only the work thread's write; the copy to fos is made even without a
	 * work thread, and its failures are printed, not returned.
	 */
	public boolean sendData(byte[] data, FileOutputStream fos) {
		boolean ok = false;

		if (_threadWork != null) {
			ok = _threadWork.writeExternal(data);
		}

		if (fos != null) {
			try {
				fos.write(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return ok;
	}
	
	/**
	 * Decided by which socket is held, not by _status.
	 */
	public boolean isConnectedWithBluetooth() {
		return (_socketBluetooth != null) && (_socketEthernet == null);
	}
	
	public BluetoothDevice getLastBluetoothDevice() {
		return _lastBluetoothDevice;
	}
	
	public ReceiverInfo getLastReceiverInfo() {
		return _lastReceiverInfo;
	}
}
