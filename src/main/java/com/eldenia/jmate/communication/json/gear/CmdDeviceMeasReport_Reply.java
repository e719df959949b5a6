/*
 * Reply type for device_meas_report, bundling a MeasData record, a PointMeasD and three integer
 * codes; both objects are created at construction, so neither nested field starts as null.
 */
package com.eldenia.jmate.communication.json.gear;

import com.eldenia.jmate.communication.json.PointMeasD;
import com.eldenia.jmate.communication.json.ReplyBase;

public class CmdDeviceMeasReport_Reply extends ReplyBase {

	public CmdDeviceMeasReport_Reply() {
		super(Cmd_Str);
	}
	
	public MeasData measData = new MeasData();
	public PointMeasD classic = new PointMeasD();
	public int tsSolutionType = 0;
	public int mode = 0;
	public int target_id = 0;
	
	public static final String Cmd_Str = "device_meas_report";
}
