/*
 * Callback that supplies coordinate system information as a string when asked.
 */
package com.eldenia.cs;

public interface ReadCoordinateSystemInfoListener
{
	String getCoordinateSystemInfo();
}
