package com.eldenia.jmate.communication;

import android.media.MediaDataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Media source for the player fed with the video bytes that JMateVideoModel receives.
 */
public class JMateVideoDataSource extends MediaDataSource implements JMateVideoHandler
{
	public final ByteArrayOutputStream _data = new ByteArrayOutputStream();
	public boolean _closed;

	@Override
	public synchronized void videoDataArrived(byte[] data, int length)
	{
		_data.write(data, 0, length);
		notifyAll();
	}

	@Override
	public synchronized int readAt(long position, byte[] buffer, int offset, int size)
	{
		// The stream is live: a read past the bytes received so far waits for more, and only a
		// closed source ends it.
		while (position >= _data.size() && !_closed)
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
				return -1;
			}
		}
		byte[] all = _data.toByteArray();
		if (position >= all.length)
			return -1;
		int n = (int) Math.min(size, all.length - position);
		System.arraycopy(all, (int) position, buffer, offset, n);
		return n;
	}

	@Override
	public long getSize()
	{
		return -1;
	}

	@Override
	public synchronized void close() throws IOException
	{
		_closed = true;
		_data.reset();
		notifyAll();
	}
}
