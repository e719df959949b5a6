/*
 * Callback the import screen uses to run an import with the chosen format, file, axis-swap flag
 * and option.
 */
package com.eldenia.importexport.gui;

public interface NativeImportDelegate {
	boolean doNativeImport(int format, String fileName, boolean inverse, int option);
}
