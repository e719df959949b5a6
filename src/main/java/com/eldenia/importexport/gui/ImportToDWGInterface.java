/*
 * Callback contract for creating a drawing from an activity, with or without a data file.
 */
package com.eldenia.importexport.gui;

import com.eldenia.utils.JavadActivity;

public interface ImportToDWGInterface {
	public boolean createDwgWithImportData(JavadActivity fragmentActivity, String dataFile);
	
	public boolean createDwg(JavadActivity fragmentActivity);
}
