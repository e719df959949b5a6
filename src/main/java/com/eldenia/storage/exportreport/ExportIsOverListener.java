/*
 * Callback interface with one no-argument method, exportIsOver.
 */
package com.eldenia.storage.exportreport;

public interface ExportIsOverListener {
	void exportIsOver();
}
