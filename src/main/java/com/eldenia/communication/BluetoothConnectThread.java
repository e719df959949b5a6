/*
 * A background thread that opens an RFCOMM socket to a Bluetooth device and reports the outcome
 * through DeviceConnectionListener. On success it calls connectedOK with the connected socket; on
 * failure it calls connectedError with an IOException. run switches the adapter on, rejects
 * LE-only devices, creates the socket, stops any discovery and then connects, in that order.
 * _socket is shared with cancel and interrupt, which close it from another thread to abort a
 * blocking connect.
 */
package com.eldenia.communication;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.eldenia.utils.SurveyDebug;

import java.io.IOException;
import java.util.UUID;

public class BluetoothConnectThread extends Thread {
	/**
	 * The standard Serial Port Profile UUID, used to pick the service on the remote device.
	 */
	public static final UUID SERIAL_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
	public final BluetoothDevice _device;
	public final DeviceConnectionListener _listener;
	public BluetoothSocket _socket;
	
	public BluetoothConnectThread(BluetoothDevice device, DeviceConnectionListener listener) {
		_device = device;
		_listener = listener;
		_socket = null;
	}

	@Override
	@SuppressLint({ "NewApi", "NewApi" })
	public void run() {

	      // This can block for up to about 60 seconds while the adapter comes on, and run carries
	      // on whatever it returns.
	      turnOnBluetoothIfAny();
	      int type = _device.getType();
	      Log.d("Bluetoothtype", String.valueOf(type));
	      // Bluetooth LE-only devices report an error to the listener and return here.
	      if(type == BluetoothDevice.DEVICE_TYPE_LE) {
	    	  if (_listener != null)
	    		  _listener.connectedError(new IOException("Bluetooth LE-only device is not supported"));
	    	  return;
	      }

	    BluetoothSocket tmpSocket = null;
	    try {
	    	tmpSocket = _device.createRfcommSocketToServiceRecord(SERIAL_UUID);
	    } catch (IOException e) {
	    	if (_listener != null) {
	    		_listener.connectedError(e);
	    	}
	    	return;
	    } 
	    	
	    // cancel a running discovery before connecting
	    _socket = tmpSocket;
	    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	    if ((bluetoothAdapter != null) && (bluetoothAdapter.isDiscovering())) {
	      // Discovery is stopped before connecting because it slows down a connection; the loop
	      // waits up to 10 × 200 ms for it to end, and an interrupt stops the waiting early.
	      bluetoothAdapter.cancelDiscovery();
	      for (int i = 0; (i < 10) && (bluetoothAdapter.isDiscovering()); i++) {
	        try {
	          Thread.sleep(200L);
	        } catch (InterruptedException e) {
	          e.printStackTrace();
	          break;
	        }
	      }
	    }
	    // A null socket ends here.
	    if (_socket == null) {
	      if (_listener != null)
	    	  _listener.connectedError(new IOException("socket is null"));
	      return;
	    }
		if (_socket.isConnected()) {
			try {
				_socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	    try {
	      // This blocks until the link is up or fails; on failure the socket is closed and the
	      // exception goes to the listener.
	      _socket.connect();
	    } catch (IOException connectException) {
			if (SurveyDebug.shouldWriteSurveyDebug()) SurveyDebug.writeSurveyDebug("connectException=" + connectException.getMessage());

			try {
	        if (_socket != null) {
	          _socket.close();
	        }
	      } catch (IOException e) {}
	      if (_listener != null) {
	    	  _listener.connectedError(connectException);
	      }
	      return;
	    } catch (NullPointerException connectException2) {
	      try {
	        if (_socket != null) {
	          _socket.close();
	        }
	       } catch (Exception e) {}
	      
	      if (_listener != null) {
	    	  // A NullPointerException during connect is passed to the listener as an IOException
	    	  // carrying the same message.
	    	  _listener.connectedError(new IOException(connectException2.getLocalizedMessage()));
	      }
	      return;
	    }

	    if (_listener != null) {
	    	// The thread keeps its reference, so a later cancel or interrupt closes the very
	    	// socket the listener received.
	    	_listener.connectedOK(_socket);
	    }
	}
	
	/**
	 * Does nothing before run has created a socket, and errors from close are ignored.
	 */
	public void cancel() {
		if (_socket == null) {
			return;
		}
		try {
			_socket.close();
		} catch (IOException e) {}
	}

	@Override
	public void interrupt() {
		// Closing the socket first aborts a blocking connect, and the interrupt flag then ends any
		// sleep in the enable or discovery waits.
		cancel();
		super.interrupt();
	}
	    
	public BluetoothAdapter getBluetoothAdapter() {
    	return BluetoothAdapter.getDefaultAdapter();
    }

	/**
	 * Returns true only if the adapter was off and came on within 60 one-second polls; it returns
	 * false if the adapter was already on, if enable threw, or if the wait was interrupted.
	 */
	public boolean turnOnBluetoothIfAny() {

        BluetoothAdapter adapter = getBluetoothAdapter();

	      if (!adapter.isEnabled()) {
	          try {
	              adapter.enable();
	          }
	          catch (Exception ex) {
	        	  ex.printStackTrace();
	        	  return false;
	          }
	          int maxBluetooothWaitTime = 60;
	          while (maxBluetooothWaitTime > 0) {
	              if (adapter.isEnabled()) break;
	              try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); return false; }
	              maxBluetooothWaitTime--;
	          }
	          return maxBluetooothWaitTime > 0;
	      }
	      return false; // enabled before..
	   }

}
