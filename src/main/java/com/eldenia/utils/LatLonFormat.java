/*
 * Holds a latitude and longitude display format and a decimal count, and converts the format to
 * and from an integer code from 1 to 3.
 */
package com.eldenia.utils;

public class LatLonFormat 
{
	public LLFormat format = LLFormat.DD_MM_SS_SSSS;
	public int decimal_signs = 5;

	public enum LLFormat { DD_MM_SS_SSSS, DD_DDDDD, DDMM_MMMMMM }

	public int getFormatAsInt() 
	{
		switch (format) 
		{
		case DD_MM_SS_SSSS:
			return 1;
		case DD_DDDDD:
			return 2;
		case DDMM_MMMMMM:
			return 3;
		}
		// Reached only if no case matches.
		return 0;
	}
	
	public void setFormatFromInt(int format_as_int) 
	{
		switch (format_as_int) 
		{
		case 1:
			format = LLFormat.DD_MM_SS_SSSS;
			break;
		case 2:
			format = LLFormat.DD_DDDDD;
			break;
		case 3:
			format = LLFormat.DDMM_MMMMMM;
			// Codes other than 1 to 3 leave format unchanged.
			break;
		}
	}
}
