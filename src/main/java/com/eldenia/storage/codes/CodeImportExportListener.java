/*
 * Lets a code import or export report progress and poll for cancellation.
 */
package com.eldenia.storage.codes;

public interface CodeImportExportListener {
	
	public void updatePercent(double percent);
	
	public boolean isCanceled();
}
