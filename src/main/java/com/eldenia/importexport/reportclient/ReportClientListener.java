/*
 * Callbacks through which ReportClient reports upload progress and asks whether to stop.
 */
package com.eldenia.importexport.reportclient;

public interface ReportClientListener {
	public void progressPercent(long percent);

	public void progressText(String text);

	public void progressMax(long maxValue);

	public boolean isCanceled();

}
