/*
 * Receives status text, download percentage and the saved file path with a success flag.
 */
package com.eldenia.update.firmware;

public interface FirmwareUpdaterDelegate {
	public void loadMessage(String message);
	public void loadProgress(int readPercent);
	public void loadFinish(String firmwareFilePath, boolean isFinishOhk);
}
