/*
 * Callback that receives progress as free text rather than a number.
 */
package com.eldenia.communication;

public interface ProgressListener {
	public void percent(String text);
}
