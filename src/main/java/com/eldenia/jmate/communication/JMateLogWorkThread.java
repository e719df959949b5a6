/*
 * Streams every byte received on the log channel into a file in the app folder named after the
 * receiver's WiFi SSID, replacing any earlier file. processData writes and flushes each chunk and
 * returns 0 so no bytes are kept for reparsing, and threadIsClosing closes the file. With the
 * Bluetooth constructor no file is opened, so received data is dropped.
 */
package com.eldenia.jmate.communication;

import android.bluetooth.BluetoothSocket;

import com.eldenia.communication.DeviceDataListener;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.WorkThread;
import com.eldenia.utils.FileFunctions;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class JMateLogWorkThread extends WorkThread
{
	public BufferedOutputStream _fos;
	public ReceiverInfo _receiverInfo;
	
	public JMateLogWorkThread(BluetoothSocket socket, DeviceDataListener device_data_listener){
		super(socket,device_data_listener);
		
	}
	
	public JMateLogWorkThread(MySocketClient socket, DeviceDataListener device_data_listener, ReceiverInfo receiverInfo){
		super(socket,device_data_listener);
		
		_receiverInfo = receiverInfo;
		
		File logFile = new File(FileFunctions.getAppFolder(), _receiverInfo.WiFiSSID+".txt");				
		File logFolder = new File(FileFunctions.getAppFolder(), ".");
		
		try{
			// Rejects SSIDs whose resulting path leaves the app folder, for example ones
			// containing "../"; the stream then stays null.
			if(!isInsideFolder(logFolder, logFile))
				throw new IOException("Log file name is outside the app folder");
			if(logFile.exists())
				logFile.delete();
			 _fos = new BufferedOutputStream (new FileOutputStream(logFile));
		 }
		 catch (IOException e) {
			 e.printStackTrace();
			 _fos = null;
		 }
	}
	
	
	/**
	 * Compares canonical paths; the appended separator keeps a folder /data/app from matching a
	 * file under /data/app2.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String folderPath = folder.getCanonicalPath();
		if(!folderPath.endsWith(File.separator))
			folderPath += File.separator;
		return file.getCanonicalPath().startsWith(folderPath);
	}
	
	@Override
	public int processData(byte[] buffer, int buffer_length) {	
		try {
			if(_fos != null)
			{
				_fos.write(buffer, 0, buffer_length);	
				_fos.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}	
		
		return 0;
	}

	@Override
	public void threadIsClosing() {
		try {
			if(_fos != null)
				_fos.close();
			_fos = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
		_fos = null;
	}
}
