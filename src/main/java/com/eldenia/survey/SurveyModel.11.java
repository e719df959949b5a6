package com.eldenia.survey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.TSModel;
import com.eldenia.communication.ts.TSEpoch;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.jmate.JMateAppSettings;
import com.eldenia.jmate.gui.JMateSurveyActivity;
import com.eldenia.storage.JobDB;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.map.MapCurrentPositionListener;
import java.util.ArrayList;
import java.util.Iterator;

public class SurveyModel  extends
	com.eldenia.utils.internationalization.T 
	implements MapCurrentPositionListener, SensorEventListener {
	public float[] mGravity; 
	public float[] mGeomagnetic; 
	public float[] mOrientation; 
	
	/** Averaged position of the accepted epochs. */
	public EpochAverager _result_position;
	
	/** Used to calculate average position for verified points. */
	public ArrayList<EpochAverager> _verifyGroups;
	
	public int _accepted_epoch_count;
	
	public boolean _isRTCM3CSReset;
	
	public long _lastSavedRemotePointTime;
	
	public SensorManager _SensorManager;
	public Sensor _magneticField;
	public Sensor _accelerometer;
	
	public void updateAudioNavigationDataForPoint(double angleOffsetDegrees, double tardiness) {
		SurveySettings surveySettings = SurveySettings.getInstance();
		
		surveySettings._audioNavigationSound = null;
    	String languageSuffix = getLanguageSuffix();
    	
    	// The "here" check comes first. While the point is within _hereDistance, the bull-eye
    	// flags are not touched, so an enter or leave transition is announced only after moving
    	// out of that distance.
    	if(tardiness < surveySettings._hereDistance) {
    		surveySettings._audioNavigationSound = "General.navigationHere" + languageSuffix;
    	} else if(surveySettings._isBullEyeIn && !surveySettings._wasInBullEyeIn) {
    		// _wasInBullEyeIn remembers the last announced state, so entering and leaving are each
    		// announced once per transition rather than on every update.
    		surveySettings._wasInBullEyeIn = true;
    		surveySettings._audioNavigationSound = "General.navigationBulleyeIn" + languageSuffix;
    	} else if(!surveySettings._isBullEyeIn && surveySettings._wasInBullEyeIn) {
    		surveySettings._wasInBullEyeIn = false;
    		surveySettings._audioNavigationSound = "General.navigationBulleyeOut" + languageSuffix;
    	} else {
    		// Bring the angle into the 0..360 range
    		if(angleOffsetDegrees > 360) {
    			angleOffsetDegrees -= 360;
    		}
    		if(angleOffsetDegrees < 0) {
    			angleOffsetDegrees += 360;
    		}    		   		
    		if((angleOffsetDegrees > 315) || (angleOffsetDegrees < 45)) {
    			surveySettings._audioNavigationSound = "General.navigationForward" + languageSuffix;
    		} else if ((angleOffsetDegrees > 45) && (angleOffsetDegrees < 135)) {
    			surveySettings._audioNavigationSound = "General.navigationLeft" + languageSuffix;
    		} else if ((angleOffsetDegrees > 135) && (angleOffsetDegrees < 225)) {
    			surveySettings._audioNavigationSound = "General.navigationBack" + languageSuffix;
    		} else if ((angleOffsetDegrees > 225) && (angleOffsetDegrees < 315)) {
    			surveySettings._audioNavigationSound = "General.navigationRight" + languageSuffix;
    		}    		
    	}			
	}
	
	public void updateAudioNavigationDataForLine(double alongLine, double acrossLine) {
		SurveySettings surveySettings = SurveySettings.getInstance();
		
		surveySettings._audioNavigationSound = null;
    	String languageSuffix = getLanguageSuffix();
    	
    	if(surveySettings._isBullEyeIn) {
    		surveySettings._audioNavigationSound = "General.navigationHere" + languageSuffix;
    	} else if(Math.abs(acrossLine) > 0.5) {
    		if(acrossLine > 0) {
    			surveySettings._audioNavigationSound = "General.navigationLeft" + languageSuffix;
    		} else {
    			surveySettings._audioNavigationSound = "General.navigationRight" + languageSuffix;
    		}
    	} else if( Math.abs(alongLine) > 2.0 && (Math.abs(acrossLine) < 0.5)) {
			if(alongLine > 0) {
				surveySettings._audioNavigationSound = "General.navigationForward" + languageSuffix;
			} else {
				surveySettings._audioNavigationSound = "General.navigationBack" + languageSuffix;
			}
		}
	}
	
	public void updateAudioNavigationDataForSurface(double deltaH) {
		SurveySettings surveySettings = SurveySettings.getInstance();
		
		surveySettings._audioNavigationSound = null;
    	String languageSuffix = getLanguageSuffix();
    	
    	// The comparison uses the signed deltaH, not its absolute value.
    	if(deltaH < surveySettings._hereDistance) {
    		surveySettings._audioNavigationSound = "General.navigationOK" + languageSuffix;
    	} else if(deltaH > 0 ) {
    		surveySettings._audioNavigationSound = "General.navigationUp" + languageSuffix;
    	} else {
    		surveySettings._audioNavigationSound = "General.navigationDown" + languageSuffix;
    	}
	}
	
	/*
	 * Plays the current navigation sound; the same sound is not
	 * repeated more often than every 3 seconds.
	 */
	public void audioNavigation() {
		SurveySettings surveySettings = SurveySettings.getInstance();
		
		// Do not play the same sound more often than every 3 seconds:
		if(surveySettings._audioNavigationSoundPrevious != null && surveySettings._audioNavigationSoundPrevious.equals(surveySettings._audioNavigationSound)
				&& (System.currentTimeMillis()-surveySettings._lastAudioNavigationTime)<3000) 
			return;
		
		// The time and previous sound are recorded before the null check. A null sound therefore
		// also restarts the 3 second window and becomes the value compared against next time.
		surveySettings._lastAudioNavigationTime=System.currentTimeMillis();
		surveySettings._audioNavigationSoundPrevious = surveySettings._audioNavigationSound;
		
		
		if(surveySettings._audioNavigationSound != null && (surveySettings._audioNavigationSound.length()>0)) {
			// The "here" sound plays once and then stays silent until a different non-empty sound
			// is played, which resets _audioNavigationTherePlayed. A null sound leaves the flag
			// unchanged.
			if(surveySettings._audioNavigationSound.indexOf("General.navigationHere")!=-1) {
				if(!surveySettings._audioNavigationTherePlayed) {
					surveySound(surveySettings._audioNavigationSound);
					surveySettings._audioNavigationTherePlayed = true;
				} 
			} else {
				surveySettings._audioNavigationTherePlayed=false;
				surveySound(surveySettings._audioNavigationSound);
			}
		}
	}
	
	/**
	 * Only the first verify group decides readiness.
	 */
	public boolean isVerifyIntermediateResultReady() {
		if(_verifyGroups.size() > 0) {
			EpochAverager group = _verifyGroups.get(0);
			return group.isResultReady();
		}
		return false;
	}
	
	/**
	 * We accept in average all epochs from all sequence of positions
	 */
	public void averageVerifyPositions() {
		if(_result_position == null)
			_result_position = new EpochAverager();
		
		Iterator<EpochAverager> gi = _verifyGroups.iterator();
		EpochAverager group;
		while(gi.hasNext()) {
			group = gi.next();
			Iterator<GPSEpoch> ei = group.getEpochs().iterator();
			GPSEpoch epoch;
			while(ei.hasNext()) {
				epoch = ei.next();
				_accepted_epoch_count++;
				_result_position.average(epoch);
			}
		}
	}
	
	public double computeSurfaceDH(Coordinate position) {
		JobDB jobDB = JobDB.getInstance();
		
		return jobDB.getSurfaceTriangles().computeSurfaceDH(position);
	}
	
	public int getCurrentSurfaceTriangle() {
		JobDB jobDB = JobDB.getInstance();
		
		if(jobDB.getSurfaceTriangles() != null) {
			return jobDB.getSurfaceTriangles().getCurrentSurfaceTriangle();
		} else {
			// -1 means the job has no surface triangles.
			return -1;
		}
	}
	
	public void compassLevelsFromController() {
		SurveySettings surveySettings = SurveySettings.getInstance();
		if (surveySettings.isUseCompassAndLevelsFromController() && surveySettings.isCompassAndLevelsAvailableInController()) {
			registerCompassLevelsFromController();	
		} else {
			unregisterCompassLevelsFromController();	
		}		
	}
	
	public void registerCompassLevelsFromController() {
		Activity context = JavadActivity.getActiveContext();
	    if (context != null) {
	    	
	    	_SensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	    	if (_SensorManager != null) {
	    	
			    // Each sensor is registered only while its field is null, so repeated calls do not
			    // add duplicate registrations. unregisterCompassLevelsFromController clears the
			    // fields so that registration can happen again.
			    if (_accelerometer == null) {
			        _accelerometer = _SensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			        _SensorManager.registerListener(this, _accelerometer, SensorManager.SENSOR_DELAY_UI);
			    }
			    if (_magneticField == null) {
			        _magneticField = _SensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			        _SensorManager.registerListener(this, _magneticField, SensorManager.SENSOR_DELAY_UI);
			    }
	    	}
	    } 
	}		
	
	public void unregisterCompassLevelsFromController() {
		if (_SensorManager != null) {
			if (_SensorManager != null) {
				// unregisterListener(this) removes this listener from every sensor it was
				// registered for.
				_SensorManager.unregisterListener(this);
				_SensorManager.unregisterListener(this);
				_accelerometer = null;
				_magneticField = null;
			}
			_SensorManager = null;
		}		
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void onSensorChanged(SensorEvent event) {
        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            mGravity = event.values;
        }

        if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            mGeomagnetic = event.values;
        }
        // An orientation is produced only after both an accelerometer and a magnetic reading have
        // arrived at least once. The values from the last reading of each kind are reused.
        if (mGravity != null && mGeomagnetic != null) {
            float R[] = new float[9];
            float I[] = new float[9];
            boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
            if (success) {
            	
            	if (mOrientation == null) {
            		mOrientation = new float[3];
            	}
                // getOrientation fills azimuth, pitch and roll in radians. They are passed on as
                // doubles without conversion.
                SensorManager.getOrientation(R, mOrientation);
                
                if (mOrientation != null && mOrientation.length == 3) {
                	double[] orientation = new double[3];
                	
                	orientation[0] = mOrientation[0];
                	orientation[1] = mOrientation[1];
                	orientation[2] = mOrientation[2];
                	
                	ReceiverModel.getInstance().setOrientation(orientation);                                    
                }                          
            }
        }  
	}
	
	
	public void setTSStation(String parameters) {
	  if(parameters==null)
	      return;
	  
	  SurveySettings surveySettings = SurveySettings.getInstance();
	  // Expected input is three comma-separated coordinates in the current CWS, optionally
	  // followed by the instrument height. With fewer than three fields, the station position is
	  // left as it was.
	  String [] fileds = parameters.split("\\,");
	  // three coordinate values, optionally followed by the instrument height
	  if(fileds!=null && fileds.length>=3) {
	    ConvertAndFormat c = ConvertAndFormat.getInstance();
	    String[] posCWS = new String[3];
	    posCWS[0]=fileds[0];
	    posCWS[1]=fileds[1];
	    posCWS[2]=fileds[2];
	    
	    Coordinate current_position_cws = c.stringsToCoordinate(posCWS, c.getCWS().csid);
	    // The CWS position is stored as a clone, so the in-place WGS84 conversion below cannot
	    // change it.
	    surveySettings._ts_station_position_cws = current_position_cws.clone();
	    Coordinate current_position_wgs84 = current_position_cws.clone();
	    // If the conversion fails, the previous WGS84 station position is kept.
	    if(c.toWGS84(current_position_wgs84))
	      surveySettings._ts_station_position_wgs84 = current_position_wgs84;
	    surveySettings._ts_station=JobDB.getInstance().findTSStationByCoordinate(surveySettings._ts_station_position_cws.n(),surveySettings._ts_station_position_cws.e(),surveySettings._ts_station_position_cws.h());
	    
	  }
	  // Without a fourth field, the earlier _ts_hi stays in effect.
	  if(fileds!=null && fileds.length>=4) {
	    ConvertAndFormat c = ConvertAndFormat.getInstance();
	    surveySettings._ts_hi=c.stringToHeight(fileds[3]);	
	  }
	}
	
	
	public TSEpoch measureTS(boolean isPrecise){
	    if(SurveyDebug.shouldWriteSurveyDebug())
	        SurveyDebug.writeSurveyDebug("SurveyModel.measureTS");
	    
		// On JMATE, the measurement runs in JMateSurveyActivity under request code 227. This
		// method returns null at once, and the result arrives through the activity result.
		if(ReceiverModel.isJMATE()){
			Activity context=JavadActivity.getActiveContext();
			if(context==null)
				return null;
			JMateSurveyActivity._surveyResult = JMateSurveyActivity.ESurveyResult.BACKSIGHT;
			
			
			JMateAppSettings.getInstance().name = SurveySettings.getInstance()._pointName;
      
			context.startActivityForResult(new Intent(context, JMateSurveyActivity.class), 227);
			
			return null;
		} else {
			// This cast requires the active ReceiverModel to be a TSModel.
			TSModel itsm = (TSModel)ReceiverModel.getInstance();
			
	        if(!ReceiverModel.isS910())
	        	itsm.clearEpoch(); 
	        
	        boolean isMeasured;
	        
	        if (isPrecise) {
	        	isMeasured = itsm.measurePrecise();
	        } else {
	        	isMeasured = itsm.measureFast();
	        }        
	          
	        // isMeasured is only logged. Polling proceeds whether or not the measure command
	        // succeeded.
	        if(SurveyDebug.shouldWriteSurveyDebug())
	        	SurveyDebug.writeSurveyDebug("StartStationQuickActivity.measureTS isMeasured="+isMeasured);
	        
	        long start=System.currentTimeMillis();
	        
	        // Coordinates are requested about once per second for up to 30 seconds. The first
	        // TSEpoch is returned and its time is recorded, and null is returned on timeout.
	        while(System.currentTimeMillis()-start < 30000){
	        
	        boolean isCoordReq = itsm.requestCoordinate();
	        	
	        if(SurveyDebug.shouldWriteSurveyDebug())
	        	SurveyDebug.writeSurveyDebug("StartStationQuickActivity.measureTS isCoordReq="+isCoordReq);
	        
			SurveyModel sm = SurveyModel.getInstance();
			GPSEpoch epoch = (GPSEpoch)sm.getEpoch();
			if(epoch!=null && (epoch instanceof TSEpoch)){
				sm._lastSavedRemotePointTime = epoch.time;
				TSEpoch epochts = (TSEpoch)epoch;
				if(SurveyDebug.shouldWriteSurveyDebug())
	        			SurveyDebug.writeSurveyDebug("StartStationQuickActivity.measureTS epochts.hasHAVAD="+epochts.hasHAVAD);	
		        
				return epochts;
			} else {
				
				if(SurveyDebug.shouldWriteSurveyDebug())
		        	SurveyDebug.writeSurveyDebug("StartStationQuickActivity.measureTS epoch="+epoch);
		        
			}
			
			// An interrupt is swallowed, and polling continues until the 30 second limit.
			try {
				Thread.sleep(1000);
			} catch(InterruptedException ie) {
				
			}
	        }
	    } 
		return null;
		
	}
	
	public boolean _isIMUScriptIsSent;
	public double _lastIMUAntennaHeight;
	public Coordinate _lastIMURefPosition;
	
	/**
	 * Clears per-connection state so the IMU script and RTCM3 CS reset are handled again after
	 * reconnecting.
	 */
	public void initAfterConnection() {
		_isIMUScriptIsSent = false;
		_lastIMUAntennaHeight = 0;
		_lastIMURefPosition = null;
		_isRTCM3CSReset=false;
	}
	
	public void clearIMUPosition() {
		_lastIMURefPosition = null;
	}

	public void playSoundBullEyeIn() {
	}

	public void playSoundBullEyeOut() {
	}
	
	/**
	 * For example, Math.PI / 2 gives 90.
	 */
	public double RAD2DEG(double rad) {
		return 180*rad/Math.PI;
	}
	
	/**
	 * The suffix is appended to every sound key. For example, "General.navigationHere" becomes
	 * "General.navigationHereEn".
	 */
	public String getLanguageSuffix() {
	    return "En";
	  }

	public class SessionInfo {
		public boolean isSNG = false;
		public boolean isRTKBase = false;
		public boolean isRTKRover = false;
		public String info = "";
	}

	public enum EStorePointResult {
		OK,
		HYBRID_RTK,
		DUPLICATE,
		ERROR
	}

	public enum SurveyInfoMode {
		SURVEY_STARTING,
		SURVEY_STOPPING,
		SURVEY,
		SURVEY_CONFIRMATION,
		STAKEOUT_CONFIRMATION
	}

	public enum ESurveyMode {
		ESM_STOPPED,
		ESM_STARTED
	}
}
