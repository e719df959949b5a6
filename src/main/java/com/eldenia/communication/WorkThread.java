/*
 * Runs a background loop over either a Bluetooth socket or a network client connection, sending
 * outgoing bytes and polling the input stream without blocking. Each pass calls the
 * processDownloadUpload hook, flushes queued writes, appends whatever is available to one buffer,
 * gives the DeviceDataListener a copy and then lets the subclass's processData consume bytes.
 * Bluetooth writes go straight out in chunks on the caller's thread, while network writes are
 * queued under a lock and sent by the loop. The loop ends when the volatile _isReset is set by
 * tryToStop or cancel, or when reading throws; threadIsClosing then runs.
 */
package com.eldenia.communication;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.eldenia.utils.SurveyDebug;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public abstract class WorkThread extends Thread {
	private static final boolean ENABLE_DATA_READ_EMULATION = false;

	public InputStream _inStream;
	public OutputStream _outStream;
	/**
	 * _paused makes the loop idle in 300 ms sleeps and _isReset ends it; both are volatile because
	 * other threads set them.
	 */
	public volatile boolean _paused = false;
	public volatile boolean _isReset;
	public BluetoothSocket _socketBluetooth;
	public MySocketClient _socketEthernet;
	private DeviceDataListener _dataListener;

	/**
	 * Packets queued by writeExternal for network connections, guarded by _writeBytesMutex and
	 * sent in order by run.
	 */
	private ArrayList<byte[]> _writeBytes;
	private String _writeBytesMutex;

	/**
	 * Time of the last read that returned bytes, read by other threads through getLastReadTime
	 * under the same lock.
	 */
	private long _last_read_time;
	private String _last_read_time_mutex = new String("LRTM");

	private int _timeout_normal_ms = 1000;

	public boolean _isRun = false;

	public WorkThread(BluetoothSocket socket, DeviceDataListener listener) {
		_writeBytesMutex = new String("");
		_socketBluetooth = socket;
		InputStream tmpIn = null;
		OutputStream tmpOut = null;

		_socketEthernet = null;
		_dataListener = listener;
		_timeout_normal_ms = 2000;

		// Get the BluetoothSocket input and output streams
		if (socket != null) {
			try {
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException e) {
				Log.e("ReceiverWorkThread", e.getLocalizedMessage());
			}
		}

		initCommunication(tmpIn, tmpOut);
	}

	public WorkThread(MySocketClient socketEthernet, DeviceDataListener listener) {
		InputStream tmpIn = null;
		OutputStream tmpOut = null;

		_socketEthernet = socketEthernet;
		_socketBluetooth = null;
		_dataListener = listener;
		_timeout_normal_ms = 1000;

		// Get the socket input and output streams
		try {
			tmpIn = socketEthernet.getInputStream();
			tmpOut = socketEthernet.getOutputStream();

			socketEthernet.setKeepAlive(true);
		} catch (IOException e) {
			Log.e("ReceiverWorkThread", e.getLocalizedMessage());
		}

		initCommunication(tmpIn, tmpOut);
	}

	public boolean isBluetooth() {
		return _socketBluetooth != null;
	}

	public boolean initCommunication(InputStream inStream, OutputStream outStream) {
		_paused = false;
		_inStream = inStream;
		_outStream = outStream;
		_isReset = false;

		_writeBytesMutex = new String("");
		_writeBytes = new ArrayList<byte[]>();

		return true;
	}

	public InputStream getInputStream() {
		return _inStream;
	}

	public OutputStream getOutputStream() {
		return _outStream;
	}

	public void pauseReading() {
		_paused = true;
	}

	public void resumeReading() {
		_paused = false;
	}

	public void setDeviceDataListener(DeviceDataListener listener) {
		_dataListener = listener;
	}

	@Override
	public void run() {
		_isRun = true;
		// Bytes that processData leaves stay at the front of this buffer and new reads append
		// after them, with cnt_buffer as the fill level.
		byte[] buffer = new byte[100 * 1024]; // buffer store for the stream


		int cnt_buffer = 0;
		while (_isReset == false) {
			try {
				if (_paused) {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}

					continue;
				}

				boolean has_work = false;
				processDownloadUpload();

				if (_writeBytesMutex != null) {
					synchronized (_writeBytesMutex) {
						if (_writeBytes.isEmpty() == false) {
							has_work = true;
							byte[] tmpBytes;
							for (int i = 0; i < _writeBytes.size(); i++) {
								tmpBytes = _writeBytes.get(i);
								writeInternal(tmpBytes);
							}

							_writeBytes.clear();
						}
					}
				}

				int ret = readInternal(buffer, cnt_buffer);
				if (ret > 0) {
					has_work = true;

					cnt_buffer += ret;
					// A read never exceeds the free space, so this clamps only when the buffer is
					// exactly full, e.g. 102400 held becomes 102399.
					if (cnt_buffer >= buffer.length) {
						// if buffer is full...
						cnt_buffer = buffer.length - 1;
					}

					synchronized (_last_read_time_mutex) {
						_last_read_time = System.currentTimeMillis();
					}

					if (cnt_buffer > 0) {
						if (_dataListener != null) {
							// The listener gets a copy of all bytes still held, including ones
							// from earlier passes that processData kept.
							byte[] data_buffer = new byte[cnt_buffer];
							System.arraycopy(buffer, 0, data_buffer, 0, cnt_buffer);
							_dataListener.dataArrived(data_buffer);
						}

						// processData returns how many bytes remain at the start of the buffer; a
						// negative result is reset to 0 below.
						cnt_buffer = processData(buffer, cnt_buffer);
					}
				}

				if (cnt_buffer < 0) {
					cnt_buffer = 0;
				}

				if (ret == 0 && has_work == false) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (IOException e) {
				// An IOException from available or read ends the loop and leads to
				// threadIsClosing.
				break;
			}
		}

		threadIsClosing();
		_isRun = false;
	}

	/**
	 * Sets _isReset up to three times, 100 ms apart, while the loop still runs, then interrupts
	 * the thread if it has not exited; returns the thread's interrupt status.
	 */
	public boolean tryToStop() {
		int cnt = 0;
		while (cnt < 3 && isRun()) {
			_paused = false;
			_isReset = true;

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}

			++cnt;
		}

		if (isRun()) {
			interrupt();
		}

		return isInterrupted();
	}

	public boolean isRun() {
		return _isRun && isAlive();
	}

	public abstract int processData(byte[] buffer, int cnt_buffer);

	public void processDownloadUpload() {

	}

	public abstract void threadIsClosing();

	public boolean writeInternal(byte[] bytes) {
		boolean hasError = false;
		// Local copy, so cancel setting _outStream to null cannot break this call midway.
		OutputStream outStream = _outStream;
		if (outStream == null) {
			return false;
		}
		try {
			int chunk_size = BluetoothMaxChunkSize();
			// On Bluetooth, payloads of 128 bytes or more go out in chunks: 300 bytes are written
			// as 128, 128 and 44.
			if (isBluetooth() && bytes.length >= chunk_size) {
				int pos = 0;
				while (pos < bytes.length) {
					int bytes_to_write = pos + chunk_size < bytes.length ? chunk_size : bytes.length - pos;
					outStream.write(bytes, pos, bytes_to_write);
					
					pos += chunk_size;
					if (SurveyDebug.shouldWriteInternalDebug()) {
						SurveyDebug.writeInternalDebug(bytes, 0, bytes.length, ">>>");
					}
				}
			} else {
				outStream.write(bytes);
				
				if (SurveyDebug.shouldWriteInternalDebug()) {
					SurveyDebug.writeInternalDebug(bytes, 0, bytes.length, ">>>");
				}
			}
		} catch (IOException e) {
			hasError = true;
		}

		return !hasError;
	}

	/**
	 * Bluetooth writes happen at once on the caller's thread; other connections queue the bytes
	 * for the run loop and report true.
	 */
	public boolean writeExternal(byte[] bytes) {
		if (isBluetooth()) {
			return writeInternal(bytes);
		} else {
			synchronized (_writeBytesMutex) {
				_writeBytes.add(bytes);
			}
		}

		return true;
	}

	@SuppressLint("NewApi")
	public void cancel() {
		// Set first so the loop stops before its streams close; nulling the fields turns later
		// reads and writes into no-ops returning 0 or false.
		_isReset = true;

		if (_inStream != null) {
			try {
				_inStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			_inStream = null;
		}

		if (_outStream != null) {
			try {
				_outStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			_outStream = null;
		}

		if (_socketBluetooth != null) {
			try {
				_socketBluetooth.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// If the socket still reports connected after closing, wait a second and close it
			// again.
			if (_socketBluetooth.isConnected()) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				
				try {
					_socketBluetooth.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			_socketBluetooth = null;
		}

		if (_socketEthernet != null) {
			try {
				_socketEthernet.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			_socketEthernet = null;
		}
	}

	public int BluetoothMaxChunkSize() {
		return 128;
	}

	private int emulateReadData(byte[] buffer, int buffer_index, int buffer_size) {
		if (buffer_size >= 10 || buffer_size <= 0) {
			buffer_size = 10;
		}

		for (int i = 0; i < buffer_size; ++i) {
			buffer[buffer_index + i] = (byte) ('A' + i);
		}

		try {
			Thread.sleep(300);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		return buffer_size;
	}

	public int readInternal(byte[] buffer, int buffer_index) throws IOException {
		InputStream inStream = _inStream;
		if (inStream == null) {
			return 0;
		}

		int availableBytes;

		availableBytes = inStream.available();

		// The read is limited to both the bytes reported ready and the free space, e.g. 1000 ready
		// at index 102000 reads at most 400.
		int leftBytes = buffer.length - buffer_index;
		availableBytes = availableBytes < leftBytes ? availableBytes : leftBytes;

		if (availableBytes > 0 && _isReset == false) {
			try {
				int ret = inStream.read(buffer, buffer_index, availableBytes);
				if (SurveyDebug.shouldWriteInternalDebug()) {
					SurveyDebug.writeInternalDebug(buffer, buffer_index, availableBytes, "<<<");
				}
				return ret;
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}

			return 0;
		}

		return 0;
	}

	public long getLastReadTime() {
		synchronized (_last_read_time_mutex) {
			return _last_read_time;
		}
	}
}
