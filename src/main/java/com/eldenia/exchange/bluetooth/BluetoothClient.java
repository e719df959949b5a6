/*
 * Sends a file to a remote device over an RFCOMM Bluetooth socket on a background thread, in
 * blocks of up to 5000 bytes. The receiver's one-byte replies drive the loop: an ACK moves on to
 * the next block read from the file, a NAK resends the held block, and '#' or any other byte ends
 * the session. Progress and the end of the transfer are reported to the listener. cancel() stops
 * the loop from another thread.
 */
package com.eldenia.exchange.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.eldenia.exchange.DTPBlock;
import com.eldenia.exchange.SendDataListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class BluetoothClient extends Thread {
	public BluetoothSocket _socket;
	public SendDataListener _listener;
	/**
	 * Volatile so that a cancel() from another thread is seen by the loop in run(), which checks
	 * it before each poll.
	 */
	public volatile boolean _canceled;
	public File _fileToSend;
	/**
	 * Byte offset of the next block in the file. Only readNextBlockFromFile advances it, and
	 * nothing resets it, so an instance sends its file once.
	 */
	public int _index = 0;
	public final int CHANK_SIZE = 5000;

	public BluetoothClient(BluetoothDevice device, File fileToSend , SendDataListener listener) {
		_fileToSend = fileToSend;
		_listener = listener;

		if (device != null) {
			try {
				_socket = device.createRfcommSocketToServiceRecord(BluetoothServerController.uuid);
			} catch (IOException e) {
				_socket = null;
			}
		}
		_canceled = false;
	}

	public void run() {
		if (_listener != null)
			_listener.info("Connecting");

		_canceled = false;
		InputStream in = null;
		OutputStream out = null;
		RandomAccessFile file = null;

		try {
			_socket.connect();

			if (_listener != null)
				_listener.info("Sending");

			out = _socket.getOutputStream();
			in = _socket.getInputStream();

			DTPBlock.crc16init();

			if (_fileToSend.exists()) {
				file = new RandomAccessFile(_fileToSend, "r");
			}

			long fileLen = file.length();
			byte[] blockToSend = null;

			while (!_canceled) {
				// Polls without blocking. When no reply byte is waiting, it sleeps 100 ms, so the
				// cancel flag is checked about ten times a second.
				if ((in != null ? in.available() : 0) > 0) {
					byte b = (byte) in.read();
					// '#' ends the session
					if (b == (byte) '#')
						break;
					// ACK: the previous block was accepted, move on to the next one
					if (b == 6)
						blockToSend = null;

					// anything other than ACK or NAK (0x15) aborts the transfer
					if (!((b == 0x15) || (b == 6))) {
						out.write('#');
						out.flush();
						break;
					}

					// The receiver must speak first: blockToSend starts as null, so an opening ACK
					// or NAK reads block one. After a NAK, the held block is resent unchanged.
					if (blockToSend == null)
						blockToSend = readNextBlockFromFile(file, (int) fileLen);

					if (blockToSend != null) {
						// block: type, length (LSB, MSB), data, CRC16 (LSB, MSB), 3
						out.write(blockToSend.length == CHANK_SIZE ? 2 : 4);
						// The length is sent little-endian. For example, 5000 gives lsb 136 and
						// msb 19, since 19*256+136 = 5000.
						byte lsb = (byte) (blockToSend.length % 256);
						byte msb = (byte) (blockToSend.length / 256);
						out.write(lsb);
						out.write(msb);
						out.write(blockToSend);
						int crc16 = DTPBlock.crc16(blockToSend, blockToSend.length);
						lsb = (byte) (crc16 % 256);
						msb = (byte) (crc16 / 256);
						out.write(lsb);
						out.write(msb);
						out.write(3);
						out.flush();

						if (_listener != null)
							_listener.dataSent(blockToSend.length);
					} else {
						// Reached only when no block could be produced, because there is no file
						// or a read failed. After the last block, an ACK instead yields a
						// zero-length block of type 4.
						out.write('#');
						out.flush();
					}

				} else {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		} catch (Exception e) {
			Log.e("client", "Cannot send", e);
			if (_listener != null)
				_listener.info("Cannot send." + e.getLocalizedMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
			try {
				if (_socket != null)
					_socket.close();
			} catch (Exception e) {
			}
			_socket = null;
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
				}
			}
		}
		// Called after cleanup whether the transfer finished, failed or was cancelled.
		if (_listener != null) {
			_listener.sendFinished();
		}
	}

	public void cancel() {
		_canceled = true;
	}

	public byte[] readNextBlockFromFile(RandomAccessFile file, int fileLength) {
		if (file == null)
			return null;
		try {
			// For a 12000-byte file, successive calls return 5000, 5000, then 2000 bytes. Once
			// _index reaches the length, len is 0 and an empty array is returned.
			int len = _index + CHANK_SIZE < fileLength ? CHANK_SIZE : fileLength - _index;

			byte[] data = new byte[len];
			// Reads sequentially from the file's current position, which stays in step with
			// _index.
			file.read(data);
			_index += len;

			return data;
		} catch (IOException e) {
			return null;
		}
	}
}
