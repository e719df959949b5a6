package com.eldenia.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class TextFile
{
	public TextFile()
	{
		super();
		_ini = "";
	}
	public TextFile(String str)
	{
		super();
		_ini = str;
	}
	public String getString()
	{
		return _ini;
	}
	public String _ini;
	
	public boolean readTextFile(File filename)
	{
		_ini = "";
		boolean errorFlag = false;
		if(filename == null) return false;
		if(!filename.exists()) return false;
		
		FileInputStream fis = null;
		try 
		{
			try 
			{
				fis = new FileInputStream(filename);
				_ini = convertStreamToString(fis);
				fis.close();
				fis = null;
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				errorFlag = true;
			}
		}
		finally
		{
			if(fis != null)
			{
				try 
				{
					fis.close();
				} 
				catch (IOException e2) 
				{
					e2.printStackTrace();
				}
			}
		}
		if(errorFlag) return false;
		if(_ini.length() <= 0) return false;
		return true;
	}
	public String convertStreamToString(InputStream is) throws Exception 
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) 
		{
			sb.append(line).append("\n");
		}
		reader.close();
		return sb.toString();
	}
	public static boolean saveTextFile(File filename, String initext)
	{
		 boolean saved = false;
		 if(filename == null) return false;
		 String str = initext;
		 str = str.replace("\u0000", ""); // null characters are not saved
		 PrintWriter out = null;
		 try 
		 {
			 out = new PrintWriter(filename);
	    	 out.print(str);
	    	 out.close();
	    	 out = null;
	    	 saved = true;
		 } 
		 catch (IOException e) 
		 {
			 e.printStackTrace();
		 }
		 finally
		 {
			 if(out != null)
			 {
				out.close();
			 }
		 }
		 return saved;
	}
	public static String readFileString(File filepath)
	{
		TextFile f = new TextFile();
		if(f.readTextFile(filepath))
			return f.getString();
		return "";
	}
}
