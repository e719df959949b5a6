package com.eldenia.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LoggerToFile 
{
	// used for thread synch for controlling _log
	public String _log_mutex = new String("");
	public BufferedOutputStream _log = null;
	public File _file;
	public SimpleDateFormat _dateFormater;
	
	public LoggerToFile( File f )
	{
		_file = f;
	}
	
	/**
	 * Open the log file in append mode and start writing log lines .
	 *
	 */
	public  boolean startLog()
	{
		synchronized (_log_mutex) 
		{
			try {
				
				// Restarting closes the previous stream first.
				if (_log != null) {
					_log.close();
					_log = null;
				}

				// Append mode keeps earlier contents.
				FileOutputStream fos = new FileOutputStream(_file, true);
				_log = new BufferedOutputStream(fos);
				byte[] b = "logging started".getBytes();
				// Calls log while holding the lock, which is allowed because synchronized is
				// reentrant.
				log(b, b.length, "||");
				
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return _log == null ? false : true;
		}
	}
	
	
	/**
	 * Stop logging and close the current _log file.
	 */
	public  void stopLog()
	{
		synchronized (_log_mutex) 
		{
			try 
			{
				if (_log != null) 
				{
					byte[] b = "logging stopped".getBytes();
					// The stop marker is written before closing.
					log(b, b.length, "!!");
					_log.close();
					_log = null;
				}

			} catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	}


	/**
	 * Add new log line to current _log file . 
	 *
	 * @param data the bytes to write .
	 * @param count the number of bytes .
	 * @param logPrefix text written before the data .
	 * @return false if writing failed .
	 */
	public  boolean log(byte[] data,int count, String logPrefix)
	{
		boolean res = true;
		synchronized (_log_mutex) 
		{
			// Calls without an open log do nothing and return true.
			if(_log != null)
			{
				
				try 
				{
					String timeStr = getCurTimeStr();
					if( timeStr != null ) _log.write(timeStr.getBytes());
					if( logPrefix != null ) _log.write(logPrefix.toString().getBytes());
					_log.write(data, 0, count);
					// Each line is flushed, so entries reach the file even if stopLog is never
					// called.
					_log.flush();
				} catch (IOException e) 
				{
					e.printStackTrace();
					res = false;
				}
			}
		}
		return res;
	}
	

	/**
	 * Get current time .
	 *
	 * @return current time .
	 */
	public String getCurTimeStr() 
	{
		// Create a date format, then a date object with the current time
		// in it.
		if(_dateFormater == null) 
			_dateFormater = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.SSS",Locale.ENGLISH);
		// SimpleDateFormat is not thread-safe; log calls this only while holding _log_mutex.
		String dateString = _dateFormater.format(new Date());

		// add the current time in milliseconds
		dateString = "\n" + dateString + " " + System.currentTimeMillis() + " : ";
		
		// Each line starts with a newline, the formatted time, a space, epoch milliseconds and " :
		// ".
		return dateString;
	}
}
