/*
 * Appends timestamped debug text to three files in the current job folder: surveydebug.txt,
 * internaldebug.txt and jtipdebug.txt. Each writer holds its own lock while it formats and
 * appends, and survey messages are dropped when their level is above _level. storeBytesToFile does
 * the append for all writers. The receiver log name is kept separately and is derived from the job
 * name.
 */
package com.eldenia.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SurveyDebug
{
	public static boolean _shouldWriteSurveyDebug = false;
	public static boolean _shouldWriteInternalDebug = false;
	/**
	 * Each writer synchronizes on one of these objects, so lines that different threads write to
	 * the same file do not interleave.
	 */
	public static String _mutex = "SDM";
	public static String _mutexInt = "Int";
	public static String _mutexJTip = "JTip";
	/**
	 * Messages with a level above this value are skipped. The default of 4 equals the level used
	 * by writeSurveyDebug(String), so those messages are written.
	 */
	public static int _level = 4;
	
	public static String _receiverLogFileName = null;
	
	
	public static boolean	shouldWriteSurveyDebug()
	{
		return _shouldWriteSurveyDebug;
	}
    
	public static boolean	shouldWriteInternalDebug()
	{
		return _shouldWriteInternalDebug;
	}
	
	public static void		setShouldWriteSurveyDebug(boolean val)
	{
		_shouldWriteSurveyDebug = val;
	}
	
	public static int getSurveyDebugLevel()
	{
		return _level;
	}
	
	public static void setSurveyDebugLevel(int level)
	{
		_level = level;
	}
	
	public static boolean writeSurveyDebug(String strMsg)
	{
		return writeSurveyDebug(strMsg,4);
	}
	
	public static boolean writeSurveyDebug(String strMsg, int level)
	{
		boolean result;

		// A skipped message still returns true, so callers see no failure.
		if (level > _level)
		{
			return true;
		}
		
		synchronized(_mutex)
		{
			SimpleDateFormat formatter = getDateTimeFormater();
			String timeStr = formatter.format(new Date());
			
			// Each line is the timestamp, a comma and the message, ended by "\n".
			String finalStr = timeStr +","+strMsg+"\n";

			File filename = getJobSurveyDebugFileName();
			
			if (filename!=null)
				result = storeStringToFile(finalStr,filename);
			else
			{
				result = false;
				Log.e("JAVAD","SurveyDebug.writeSurveyDebug filename == null");
			}
			
			return result;
		}
	}
	
	public static SimpleDateFormat getDateTimeFormater()
	{
		// SSSS pads the milliseconds to four digits, so 45 ms prints as 0045.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS", Locale.ENGLISH);
	}
	
	/**
	 * Returns null when there is no job folder, which makes the writers log an error and return
	 * false.
	 */
	public static File getJobSurveyDebugFileName()
	{
		File jobFolder=FileFunctions.getJobFolder();

		if(jobFolder==null)
			return null;
		
		return new File(jobFolder, "surveydebug.txt");
	}

	public static File getJobInternalFileName()
	{
		File jobFolder=FileFunctions.getJobFolder();
		
		if(jobFolder==null)
			return null;
		
		return new File(jobFolder, "internaldebug.txt");
	}
	
	public static File getJTipDebugFileName()
	{
		File jobFolder=FileFunctions.getJobFolder();
		
		if(jobFolder==null)
			return null;
		
		return new File(jobFolder, "jtipdebug.txt");
	}
	
	public static boolean storeStringToFile(String strData, File filename)
	{
    	// getBytes encodes with the platform default charset.
    	byte arr[]=strData.getBytes();
    	
    	return storeBytesToFile(arr, 0, arr.length, filename);
	}
	
	public static boolean storeBytesToFile(byte[] arr, int offset, int length, File filename)
	{
		boolean result = false;
		
		if(filename==null)
		{
			Log.e("JAVAD", "JobDB.storeStringToFile: filename == null!");
			return false;
		}

		// Appends to the file; if the file does not exist, it is created.

		FileOutputStream stream = null;
		try
		{
			stream = new FileOutputStream(filename, true);
			stream.write(arr, offset, length);
			result = true;
		} catch (Exception e)
		{
			// Any failure to open or write returns false, and the finally block still closes the
			// stream if it was opened.
			e.printStackTrace();
			return false;
		}
		finally
		{
			if (stream != null)
			{
				try
				{
					stream.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return result; 
	}
	
	/**
	 * Derives the name from the job name on first use, or when it is empty, and caches the result.
	 */
	public static String getReceiverLogFileName()
	{
		if(_receiverLogFileName==null || _receiverLogFileName.length()==0)
			_receiverLogFileName=correctReceiverFileName(FileFunctions.getJobName());
		
		return _receiverLogFileName;
	}
	
	public static void setReceiverLogFileName(String fileName)
	{
		_receiverLogFileName=correctReceiverFileName(fileName);
	}
	
	/**
	 * Cuts the name to its first 31 characters and replaces each space, comma, brace, parenthesis,
	 * @, &, double quote, slash, backslash, colon and angle bracket with '_'. For example, "my job
	 * (1)" gives "my_job__1_".
	 */
	public static String correctReceiverFileName(String fileName)
	{
		String result=fileName;
		
		if(fileName.length()>31)
			result=fileName.substring(0,31);
		
		final String invalidChars=" ,{}()@&\"/\\:<>";
		
		for(int i=0;i<invalidChars.length();i++)
		{
			if(result.indexOf(invalidChars.charAt(i))!=-1)
				result=result.replace(invalidChars.charAt(i), '_');
		}
		
		return result;
	}
	
	public static boolean writeInternalDebug(byte[] arr, int offset, int length , String c)
	{
		synchronized(_mutexInt)
		{
			boolean result;
			
			File filename = getJobInternalFileName();
			
			if (filename!=null)
			{
					
				SimpleDateFormat formatter = getDateTimeFormater();
				String timeStr = formatter.format(new Date());
				
				// A header line with the timestamp, c and the byte count is written before the raw
				// bytes. The returned result reflects only the write of the bytes, not the header.
				String finalStr = timeStr + " " + c + " " + length + " bytes\n";
				byte[] hdrarr=finalStr.getBytes();
				
				storeBytesToFile(hdrarr, 0, hdrarr.length, filename);
				
				result = storeBytesToFile(arr,offset,length,filename);
			}	
			else
			{
				result = false;
				Log.e("JAVAD","SurveyDebug.writeInternalDebug filename == null");
			}
			
			return result;
		}
	}
	
	/**
	 * Unlike writeSurveyDebug, this writer is not filtered by _level. Its lines go to
	 * jtipdebug.txt in the same "timestamp,message" form.
	 */
	public static boolean writeJTipDebug(String strMsg)
	{
		boolean result;
		
		synchronized(_mutexJTip)
		{
			SimpleDateFormat formatter = getDateTimeFormater();
			String timeStr = formatter.format(new Date());
			
			String finalStr = timeStr +","+strMsg+"\n";

			File filename = getJTipDebugFileName();
			
			if (filename!=null)
				result = storeStringToFile(finalStr,filename);
			else
			{
				result = false;
				Log.e("JAVAD","SurveyDebug.writeSurveyDebug filename == null");
			}
			
			return result;
		}
	}
}
