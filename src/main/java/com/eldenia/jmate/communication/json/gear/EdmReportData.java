/*
 * Record nested in MeasData, holding distance, delta, state, time and an error code; edmErrorCode
 * starts at 1001 rather than zero.
 */
package com.eldenia.jmate.communication.json.gear;

public class EdmReportData {
	
	public EdmReportData() {
	}

	public double distMM = 0.0;
	public double distDelta = 0.0;
	public int edmState = 0;
	public int timeMS = 0;
	public int edmErrorCode = 1001;
}
