/*
 * Callback for reporting progress as text or percent and for polling cancellation.
 */
package com.eldenia.jcommunity;

public interface JCommunityProgressListener 
{
	public boolean isCanceled();

	public void progressText(String text);
	public void progressPercent(int prc);
}
