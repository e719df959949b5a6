/*
 * Snapshot of one measurement report: raw angles, EDM distance data, laser spot position on the
 * camera, motion state, the classic values and an acceptance time. The constructor creates empty
 * nested objects so fields can be assigned directly, and clone copies the nested objects field by
 * field so the copy shares none with the source.
 */
package com.eldenia.jmate.communication;

import com.eldenia.jmate.communication.json.gear.EdmReportData;
import com.eldenia.jmate.communication.json.Point2d;

public class JMateMeasurement {

    public double horAngleSeconds;
    public double vertAngleSeconds;
    public EdmReportData edmData;
    public Point2d laserPosOnCam;
    public int motionState;
    /**
     * isOK is true when distMM > 0; isCalibratedOK is true once the classic values have been
     * copied.
     */
    public boolean isOK;
    public boolean isCalibratedOK;
    public double SD_M;
    public double HA_Deg;
    public double VA_Deg;
    /**
     * Set from System.currentTimeMillis when the control thread accepts a report.
     */
    public long time;
    public JMateMeasurement()
	{
		edmData = new EdmReportData();
		laserPosOnCam = new Point2d();
		isOK = false;
		isCalibratedOK = false;
	}

	@Override
	public JMateMeasurement clone()
	{
		JMateMeasurement a = new JMateMeasurement();
		a.isOK = isOK;
		a.horAngleSeconds = horAngleSeconds;
		a.vertAngleSeconds = vertAngleSeconds;
		a.motionState = motionState;
		if(edmData != null)
		{
			a.edmData = new EdmReportData();
			a.edmData.distDelta = edmData.distDelta;
			a.edmData.distMM = edmData.distMM;
			a.edmData.edmState = edmData.edmState;			
		}
		else
			a.edmData = null;
		if(laserPosOnCam != null)
		{
			a.laserPosOnCam = new Point2d();
			a.laserPosOnCam.x = laserPosOnCam.x;
			a.laserPosOnCam.y = laserPosOnCam.y;
		}

		a.isCalibratedOK = isCalibratedOK;
		a.HA_Deg = HA_Deg;
		a.VA_Deg = VA_Deg;
		a.SD_M = SD_M;
		a.time = time;
		return a;
	}
}
