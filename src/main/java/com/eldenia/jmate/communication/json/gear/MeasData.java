/*
 * Measurement record for the device measurement reply: two angles in seconds, a motion state, and
 * nested EdmReportData and Point2d objects created at construction so neither is null.
 */
package com.eldenia.jmate.communication.json.gear;

import com.eldenia.jmate.communication.json.Point2d;

public class MeasData {
	
	public MeasData() {
	}
	
	public double horAngleSeconds = 0.0;
	public double vertAngleSeconds = 0.0;
	public int motionState = 0;
	public EdmReportData edmData = new EdmReportData();
	public Point2d laserPosOnCam = new Point2d();
}
