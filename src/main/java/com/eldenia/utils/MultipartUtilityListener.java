/*
 * Callback that receives the running count of file bytes written by addFilePart.
 */
package com.eldenia.utils;

public interface MultipartUtilityListener
{
	void progressPercent(long totalBytesSent);
}
