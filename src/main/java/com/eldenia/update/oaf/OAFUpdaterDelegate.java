/*
 * Callbacks that loadAndUpdateOAF makes, in order, on its calling thread.
 */
package com.eldenia.update.oaf;

public interface OAFUpdaterDelegate {
	void checkOAFResult(boolean isReady, String data);
	void loadOAFResult(boolean result, String data);
	void beforeCleanNVRAM();
}
