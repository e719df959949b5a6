/*
 * Receives a status text together with a numeric progress value.
 */
package com.eldenia.storage.gui;

public interface ArchiveJobProgressListener {
	void progress(String status,double progress);
}
