/*
 * Ethernet connect thread for the log channel whose login step only checks that the socket is
 * connected and has an input stream, writing nothing to the device.
 */
package com.eldenia.jmate.communication;

import com.eldenia.communication.DeviceConnectionListener;
import com.eldenia.communication.EthernetConnectThread;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.SocketClient;

public class JMateLogConnectThread extends EthernetConnectThread
{
	public JMateLogConnectThread(ReceiverInfo receiverInfo, DeviceConnectionListener l)
	{
		super(receiverInfo,l);
	}

	@Override
	public  String login(String login, String password)
	{
		SocketClient client = _socket;
		if (client == null || client.isConnected() == false)
			return "Socket is not opened";

		if (_in == null)
			return "Socket is not opened";
		
		if(_listener != null)
			_listener.connectionPrompt("Log Connected.");

		return "";
	}
}
