package com.eldenia.survey;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.map.MapSettings;
import java.util.ArrayList;
import java.util.List;

/**
 * This is singleton class (Design Pattern) keeping system survey settings
 * 
 */
public class SurveySettings {
	public ArrayList<String> _additionalViewIndexes;
	public String _jobName;
	public String[] _lastAntennas;
	public SelectedPoint _target;
	public SelectedPoint _target_point;
	public boolean _isCompassLevelsAvailableInReceiver = false;
	public boolean _isCompassLevelsAvailableInController = false;
	public boolean _isCompassCalibratedOK = false;
	public boolean _isLevelsCalibratedOK=false;
	
	public enum NE_AlongAcross {
		dNdE, ALONG_ACROSS
	}

	public enum StakeoutInfoDetails {
		ALL, ALONG_ACROSS_ONLY
	}

	public enum StakeoutLineMethod {
		TWO_POINTS, POINT_AND_AZIMUTH
	}

	public enum StakeoutLineHeightComputationMethod {
		INTERPOLATION, P1, P2, AVERAGE
	}
	
	public enum SurveyButton {
		OFF, POINT, TRAJECTORY, OFFSET_OFF_LINE, OFFSET_ALONG_LINE, OFFSET_INTERSECTION, OFFSET_TRAVERSE, OFFSET_PERPENDICULAR, FAST_TRAJECTORY, STAKEOUT_POINT, STAKEOUT_LINE, STAKEOUT_SURFACE
	}
	
	public boolean isCompassAndLevelsAvailableInController()
	{
		return _isCompassLevelsAvailableInController; 
	}

	public boolean isCompassAndLevelsAvailableAndCalibratedOK()
	{
		// Needs compass and levels in either the receiver or the controller, and both calibrations
		// reported OK.
		if((_isCompassLevelsAvailableInReceiver || _isCompassLevelsAvailableInController) && _isCompassCalibratedOK && _isLevelsCalibratedOK)
			return true;
		return false;
	}
	
	public boolean isCompassCalibratedOK()
	{
		return _isCompassCalibratedOK;
	}

	public boolean isLevelsCalibratedOK()
	{
		return _isLevelsCalibratedOK;
	}
	
	/******************************
	 *  Survey tab and button
	 ******************************/

	public SurveyButton _surveyButton;

	public void setIsKeepDescriptionAfterSurvey(boolean value) {
		_isKeepDescriptionsAfterSurvey = value;

	}

	public boolean isKeepDescriptionAfterSurvey() {
		return _isKeepDescriptionsAfterSurvey;
	}

	public String _pointName;
	public StakeoutLineMethod _stakeoutLineMethod = StakeoutLineMethod.TWO_POINTS;
	public StakeoutLineHeightComputationMethod _stakeoutLineHeightComputationMethod = StakeoutLineHeightComputationMethod.INTERPOLATION;
	public double _target_line_distance = 0.0;
	public double _target_line_azimuth = 0.0;
	public double _target_line_slope = 0.0;
	public SelectedPoint _target_line1 = null;
	public SelectedPoint _target_line2 = null;
	public double _target_line_step = 1.0;

	public double _target_line_along = 0.0;
	public double _target_line_accross = 0.0;
	/**
	 * Set back to true on each new job.
	 */
	public boolean _hasOffsets = true; // if false not well defined stakeout line
	public String _target_line_name_prefix = "";
	public boolean _target_line_station_naming = true; // false means offset naming
	public boolean _isKeepDescriptionsAfterSurvey;

	public StakeoutInfoDetails _stakeoutInfoDetails;
	public NE_AlongAcross _dnde_alongacross;
	public int _stakeoutInfoTextSize;
	public int _stakeoutInfoTextLabels;
	public boolean _translucentControls;
	public boolean _surveyStakeoutOnMap;

	public double _rejectHRMS;
	public double _rejectVRMS;
	public double _rejectPDOP;
	
	public boolean _isUseBluetoothRemoteControl;

	public double[] rejectByHRMSValues() {
		return new double[] { 0.0, 0.005, 0.010, 0.015, 0.020, 0.030, 0.040, 0.050,
				0.070, 0.100, 0.150, 0.300, 0.500, 1.0, 2.0, 3.0, 5.0, 10.0 };
	}

	public double[] rejectByVRMSValues() {
		// VRMS uses the same table as HRMS, so changing the HRMS values also changes the VRMS
		// choices and positions.
		return rejectByHRMSValues();
	}

	public double[] rejectByPDOPValues() {
		return new double[] { 0.0, 1.3, 1.5, 1.7, 2.0,
				2.3, 2.5, 2.7, 3.0, 3.3, 3.5,
				3.7, 4.0, 5, 7, 10, 15, 20, 25, 30 };
	}

	/**
	 * An out-of-range position is ignored and the current threshold is kept.
	 */
	public void setRejectHRMSByPosition(int position) {
		double[] values = rejectByHRMSValues();
		if (position >= 0 && position < values.length)
		{
			_rejectHRMS = values[position];
		}

	}

	/**
	 * Returns the index i with values[i] <= v < values[i+1], so 0.012 maps to 2 (0.010). A value
	 * at or above the last entry (10.0) or below zero falls through to 0, not to the last index.
	 */
	public int getRejectHRMSPosition() {
		double v = _rejectHRMS;
		double[] values = rejectByHRMSValues();
		for(int i=0;i<values.length-1;i++)
			if(v>=values[i] && v<values[i+1])
				return i;
		return 0; // default
	}

	public double getRejectHRMS() {
		return _rejectHRMS;
	}
	
	public void setRejectVRMSByPosition(int position) {
		double[] values = rejectByVRMSValues();
		if (position >= 0 && position < values.length)
		{
			_rejectVRMS = values[position];
		}
	}
	
	/**
	 * Same lookup as the HRMS position, so a VRMS at or above 10.0 also maps to 0.
	 */
	public int getRejectVRMSPosition() {
		double v = _rejectVRMS;
		double[] values = rejectByVRMSValues();
		for(int i=0;i<values.length-1;i++)
			if(v>=values[i] && v<values[i+1])
				return i;
		return 0; // default
	}

	public double getRejectVRMS() {
		return _rejectVRMS;
	}
	
	public void setRejectPDOPByPosition(int position) {
		double[] values = rejectByPDOPValues();
		if (position >= 0 && position < values.length)
		{
			_rejectPDOP = values[position];
		}

	}

	/**
	 * Same lookup, so a PDOP at or above 30 maps to 0.
	 */
	public int getRejectPDOPPosition() {
		double v = _rejectPDOP;
		double[] values = rejectByPDOPValues();
		for(int i=0;i<values.length-1;i++)
			if(v>=values[i] && v<values[i+1])
				return i;
		return 0; // default
	}

	public double getRejectPDOP() {
		return _rejectPDOP;
	}

	public String[] getLastAntennas() {
		return _lastAntennas;
	}

	public StakeoutInfoDetails getStakeoutInfoDetails() {
		return _stakeoutInfoDetails;
	}

	public void setStakeoutInfoDetails(StakeoutInfoDetails details) {
		_stakeoutInfoDetails = details;
	}

	public int getStakeoutInfoTextSize() {
		return _stakeoutInfoTextSize;
	}

	public void setStakeoutInfoTextSize(int s) {
		_stakeoutInfoTextSize = s;
	}

	public int getStakeoutInfoTextLabels() {
		return _stakeoutInfoTextLabels;
	}

	public void setStakeoutInfoTextLabels(int s) {
		_stakeoutInfoTextLabels = s;
	}

	public NE_AlongAcross getDNDEAlongAccross() {
		return _dnde_alongacross;
	}

	public void setDNDEAlongAccross(NE_AlongAcross value) {
		_dnde_alongacross = value;
	}

	public ArrayList<String> getAdditionalViewIndexes() {
		return _additionalViewIndexes;
	}

	public void checkIsNewJob(String s, Context context) {
		// Resets only when the job name is null or differs from s. Calling again with the same
		// name keeps the stakeout line state.
		if ((_jobName == null || !_jobName.equals(s))) {

			_target = null;
			_target_point = null;

			_stakeoutLineMethod = StakeoutLineMethod.TWO_POINTS;
			_stakeoutLineHeightComputationMethod = StakeoutLineHeightComputationMethod.INTERPOLATION;
			_target_line_distance = 0.0;
			_target_line_azimuth = 0.0;
			_target_line_slope = 0.0;

			_target_line1 = null;
			_target_line2 = null;

			// Offset for stake out
			_hasOffsets = true;
			_target_line_along = 0.0;
			_target_line_accross = 0.0;
			_target_line_step = 1.0;
			_target_line_name_prefix = "";
			// true selects station naming.
			_target_line_station_naming = true; // offset naming is false

			saveSettings(context); // persist the reset values
			
		}
	}
	
	// 0-point, 1-line, 2-surface
	public int getStakeoutModeAsInt() {
		// Surface is checked first. The result is -1 when the survey button is not a stakeout
		// mode.
		if(isSurfaceStakeout())
			return 2;
		if(isLineStakeout())
			return 1;
		if(isPointStakeout())
			return 0;
		return -1; 
	}

	public void setPointStakeoutMode(){
		_surveyButton = SurveyButton.STAKEOUT_POINT;
	}
	
	public void setLineStakeoutMode(){
		_surveyButton = SurveyButton.STAKEOUT_LINE;

	}
	
	public void setSurfaceStakeoutMode(){
		_surveyButton = SurveyButton.STAKEOUT_SURFACE;

	}
	
	public String getSurveyButtonAsString() {
		// The returned strings equal the enum constant names and are parsed back by
		// setSurveyButtonAsString. A null _surveyButton makes this switch throw.
		switch (_surveyButton) {
		case OFF:
			return "OFF";
		case POINT:
			return "POINT";
		case TRAJECTORY:
			return "TRAJECTORY";
		case OFFSET_OFF_LINE:
			return "OFFSET_OFF_LINE";
		case OFFSET_ALONG_LINE:
			return "OFFSET_ALONG_LINE";
		case OFFSET_INTERSECTION:
			return "OFFSET_INTERSECTION";
		case OFFSET_TRAVERSE:
			return "OFFSET_TRAVERSE";
		case OFFSET_PERPENDICULAR:
			return "OFFSET_PERPENDICULAR";
		case FAST_TRAJECTORY:
			return "FAST_TRAJECTORY";
		case STAKEOUT_POINT:
			return "STAKEOUT_POINT";
		case STAKEOUT_LINE:
			return "STAKEOUT_LINE";
		case STAKEOUT_SURFACE:
			return "STAKEOUT_SURFACE";
		}

		return "OFF";
	}

	public void setSurveyButtonAsString(String s) {
		if (s == null || s.length() == 0)
			return;
		// Matching is case-insensitive. An unknown name, like null or empty input, leaves
		// _surveyButton unchanged.
		s = s.toUpperCase();
		if (s.equals("OFF"))
			_surveyButton = SurveyButton.OFF;
		else if (s.equals("POINT"))
			_surveyButton = SurveyButton.POINT;
		else if (s.equals("TRAJECTORY"))
			_surveyButton = SurveyButton.TRAJECTORY;
		else if (s.equals("OFFSET_OFF_LINE"))
			_surveyButton = SurveyButton.OFFSET_OFF_LINE;
		else if (s.equals("OFFSET_ALONG_LINE"))
			_surveyButton = SurveyButton.OFFSET_ALONG_LINE;
		else if (s.equals("OFFSET_INTERSECTION"))
			_surveyButton = SurveyButton.OFFSET_INTERSECTION;
		else if (s.equals("OFFSET_TRAVERSE"))
			_surveyButton = SurveyButton.OFFSET_TRAVERSE;
		else if (s.equals("OFFSET_PERPENDICULAR"))
			_surveyButton = SurveyButton.OFFSET_PERPENDICULAR;
		else if (s.equals("FAST_TRAJECTORY"))
			_surveyButton = SurveyButton.FAST_TRAJECTORY;
		else if (s.equals("STAKEOUT_POINT"))
			_surveyButton = SurveyButton.STAKEOUT_POINT;
		else if (s.equals("STAKEOUT_LINE"))
			_surveyButton = SurveyButton.STAKEOUT_LINE;
		else if (s.equals("STAKEOUT_SURFACE"))
			_surveyButton = SurveyButton.STAKEOUT_SURFACE;
	}
	
	public boolean isStakeout() {
		return (_surveyButton == SurveyButton.STAKEOUT_POINT 
				|| _surveyButton == SurveyButton.STAKEOUT_LINE 
				|| _surveyButton == SurveyButton.STAKEOUT_SURFACE);
	}
	
	public boolean isPointStakeout() {
		return (_surveyButton == SurveyButton.STAKEOUT_POINT);
	}
	public boolean isLineStakeout() {
		return (_surveyButton == SurveyButton.STAKEOUT_LINE);
	}
	public boolean isSurfaceStakeout() {
		return (_surveyButton == SurveyButton.STAKEOUT_SURFACE);
	}

	public void fixDebugSurveyIntBoolean(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		// an older version may have stored this key as an int
		try {
			sharedPreferences.getBoolean("SurveySettings.DebugSurvey",
					false);
		} catch (ClassCastException cce) {
			SharedPreferences.Editor e = sharedPreferences.edit();
			e.putBoolean("SurveySettings.DebugSurvey",
					SurveyDebug.shouldWriteSurveyDebug());
			e.commit();
		}

		// This removal runs on every call, not only after a type mismatch.
		SharedPreferences.Editor e = sharedPreferences.edit();
		e.remove("SurveySettings.DebugSurveyLevel");
		e.commit();
	}

	// horizontal grid distance from the epoch position to the current target
	public double getDtt(GPSEpoch pe) {
		if (pe == null) {
			return 0;
		}
		SurveySettings ss = SurveySettings.getInstance();
		if (!pe.isHasBLHCoordinate() && !pe.isHasNEHCoordinate()) {
			return 0;
		}
		Coordinate into = pe.getCoordinate();
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		if(caf.toCWSGrid(into)){
			if (ss._target != null && ss._target.cooordinate != null) {			
				// Grid conversion works on the coordinate it is given, so the target is cloned
				// first and its stored coordinate stays unchanged.
				Coordinate dtt = ss._target.cooordinate.clone();
				caf.toCWSGrid(dtt);
				double dn = dtt.n() - into.n();
				double de = dtt.e() - into.e();
				return Math.sqrt(dn * dn + de * de);
			}
		}
		return 0;
	}

	/**
	 * Targets the first design point, in list order, that has no stakeout record yet. If every
	 * point is staked out or the list is empty, the target is left unchanged.
	 */
	public void setFirstDesignPointToTarget(){
		JobDB db = JobDB.getInstance();
		List<DesignPoint> points = db.getDesignPoints();
		if (points != null) {
			if (points.size() > 0) {
				for (DesignPoint pt : points) {
					if(db.findStakeoutForDesignPoint(SelectPointDataSource.DataSourceType.DESIGN, pt.getName()) == null){
						setNextTarget(pt, pt.getCoordinate());
						return;
					}
				}
			}
		}
	}
	public void generateNextPointOrTrajectoryName() {
		JobDB db = JobDB.getInstance();
		boolean isTSMode = (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS);
		// Trajectory modes continue from the last trajectory name and all other modes from the
		// last point name. A total-station device uses the TS name generator for either.
		if (_surveyButton == SurveyButton.TRAJECTORY || _surveyButton == SurveyButton.FAST_TRAJECTORY) {
			_pointName = isTSMode? db.generateNextTSPointNameForAdd(db.getLastTrajectoryName()):
					db.generateNextPointName(db.getLastTrajectoryName());
		} else {
			_pointName = isTSMode? db.generateNextTSPointNameForAdd(db.getLastPointName()):
				db.generateNextPointName(db.getLastPointName());
		}

	}
	/******************************
	 * Drawing Colors
	 ******************************/
	
	public int getTextColor() {
        int color = Color.BLACK; // default
		if(ThemeUtils.isBlackTheme())
			color = Color.WHITE;
		// The map background only affects the text colour when controls are translucent and
		// stakeout is shown on the map. Otherwise the theme colour above stands.
		if(_translucentControls)
		{
			if (_surveyStakeoutOnMap == true) 
			{
				MapSettings m = MapSettings.getInstance();
				if (m.getMapProvider() == MapSettings.MapProvider.GOOGLE) 
				{
					if (m.getGoogleMapBackgroundType() == MapSettings.GoogleMapBackground.MAP) {
						if (ThemeUtils.isBlackTheme()) {
							color = Color.WHITE;
						} else {
							color = Color.BLACK;
						}
					}
					if (m.getGoogleMapBackgroundType() == MapSettings.GoogleMapBackground.SATELLITE
							|| m.getGoogleMapBackgroundType() == MapSettings.GoogleMapBackground.HYBRID) {
						color = Color.WHITE;
					}
					if (m.getGoogleMapBackgroundType() == MapSettings.GoogleMapBackground.REFIEF) {
						color = Color.BLACK;
					}
				} else if (m.getMapProvider() == MapSettings.MapProvider.OSM) {
					if (m.getOsmMapBackgroundType() != 4) {
						color = Color.BLACK;
					} else {
						color = Color.WHITE;
					}
				} else if (m.getMapProvider() == MapSettings.MapProvider.DXF) {
					int dxfolor = m.getDwgBackgroundColor();
					if (dxfolor == 0xff000000 || dxfolor == 0) {
						color = Color.WHITE; // background is black or not set
												// use white
					} else if (dxfolor == 0xffffffff || dxfolor == Color.WHITE) {
						color = Color.BLACK; // background is white use black
												// color
					} else if (dxfolor == Color.LTGRAY) {
						color = Color.WHITE; // use white color for all texts
					} else if (dxfolor == Color.DKGRAY) {
						color = Color.BLACK; // use black color for all texts
					} else {
						// use complementary color of dxfolor
						color = Color.rgb(255 - Color.red(dxfolor), 255 - Color.green(dxfolor), 255 - Color.blue(dxfolor));
						// if complementary color is also close to gray use
						// black instead
						if (Math.abs(Color.red(color) - Color.green(color)) < 20 && Math.abs(Color.blue(color) - Color.green(color)) < 20
								&& Math.abs(Color.red(color) - Color.blue(color)) < 20) {
							color = Color.BLACK;
						}
					}
				}
			} //_surveyStakeoutOnMap==true
			
		}//_translucentControls
	
		return color;	
	}

	public int getTextColor2() {
		int cc = getTextColor();
		int bc = getBackgroundColor();
		// Alpha is stripped from the background before comparing, so a fully transparent
		// background still counts as its underlying colour. For example, transparent white matches
		// white text.
		if (cc == Color.rgb(Color.red(bc), Color.green(bc), Color.blue(bc))) {
			if (JavadActivity.getActiveContext() != null) {
				cc = ContextCompat.getColor(JavadActivity.getActiveContext(), com.eldenia.utils.R.color.primaryColorLight);
			} else {
				// Fallback used when no activity context is available to resolve the theme colour.
				cc = Color.rgb(40, 90, 40);
			}
		}
		return cc;
	}

	public int getBackgroundColor(){
		int color = ThemeUtils.isBlackTheme() ? Color.BLACK : Color.WHITE; 		
        MapSettings.getInstance();
		if(_translucentControls)
		{
		    color = TRANSPARENT();
		}

		return color;
	}

	/**
	 * Both results have alpha 0 and differ only in RGB: black for the dark theme, white otherwise.
	 * getTextColor2 relies on that RGB.
	 */
	public int TRANSPARENT() {
		int color;
		if(ThemeUtils.isBlackTheme())
		{
			color = Color.TRANSPARENT;
		}
		else
		{
			color = Color.argb(0x00, 0xff, 0xff, 0xff);
		}
		return color;
	}

	/*******************************************************************************
	 * Orientation of the stakeout view
	 *******************************************************************************/

	public NorthType _stakeoutOrientation = NorthType.NORTH_UP;

	public enum NorthType{
		NORTH_UP, COURSE_UP, SUN_UP
	}

	public void setStakeoutOrientation(NorthType northType){
		_stakeoutOrientation = northType;
	}

	public NorthType getStakeoutOrientation(){
		return _stakeoutOrientation;
	}

	// *****************Bluetooth Remote Control**********************
	public boolean isUseBluetoothRemoteControl() {
		return _isUseBluetoothRemoteControl;
	}

	public void setUseBluetoothRemoteControl(boolean value) {
		_isUseBluetoothRemoteControl = value;
	}
	//*****************************************************************
}
