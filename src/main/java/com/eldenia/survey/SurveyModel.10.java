package com.eldenia.survey;
import android.hardware.SensorEventListener;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.communication.BaseGUID;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.ts.TSEpoch;
import com.eldenia.cs.BLH2XYZ;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.rtpk.RTPKResult;
import com.eldenia.rtpk.SolutionType;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.RTKBase;
import com.eldenia.storage.SurveyObject;
import com.eldenia.storage.SurveyTrajectory;
import com.eldenia.storage.TSPoint;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.map.MapCurrentPositionListener;
import com.eldenia.utils.map.MapItem;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SurveyModel extends com.eldenia.utils.internationalization.T implements MapCurrentPositionListener, SensorEventListener {
	public boolean _isRoverMoved;	
	public boolean _isRoverMoveInformed;
	public boolean _isRTCM3CSReset;
	public boolean _isInResetRTK = false;
		
	
	/**
	 * Returns the last surveyed object only while a point with its name still exists in the job
	 * database. Otherwise the reference is dropped and null is returned.
	 */
	public MapItem getLastSurveyedObject(){
		JobDB db = JobDB.getInstance();
		if(_lastSurveyedObject!=null){
			if(_lastSurveyedObject instanceof SurveyObject){
				if(db.findSurveyPoint(_lastSurveyedObject.getName())!=null){
					return _lastSurveyedObject;
				}
			}
			if(_lastSurveyedObject instanceof TSPoint){
				if(db.findTSPoint(_lastSurveyedObject.getName())!=null){
					return _lastSurveyedObject;
				}
			}
			_lastSurveyedObject = null;
		}
		
		
		return _lastSurveyedObject;
	}	
	
	
	public MapItem _lastSurveyedObject;
	
	public SurveyTrajectory _current_trajectory;
	

	public String _mutexCurrentTrajectory;

	public EpochAverager _result_position;	
	public EpochAverager _result_position_hybridrtk;
	public EpochAverager _result_position_imu;
	
	
	public TSEpoch _result_position_rtpk;
 	public double _RTPK_RTK_Distance; 	
	public SolutionType _rtpk_solution;
	public int _RTPKError;
	public String _RTPKString;
	public String _RTPKErrorString;
	public Date _beginTime;
	public Date _endTime;
	public boolean _isResultReady;
	public int _total_epoch_count;
	public int _accepted_epoch_count;
	public int _rejected_epoch_count;
	public String _hybridRTKFileName;
	public ArrayList<EpochAverager> _verifyGroups;
	
	public String _RTPKStatus;
	
	public String _RTPKStringMutex;
	public int _RTPKSolutionType;
	public boolean _isRTPKStart;
	public int _RTPKJobNumber;
	public long _lastRTPKCheckTime;
	public long _lastRTPKEpochCount;
	public long _RTPKEpochCount;
	public RTPKResult _RTPKResult;
	public RTPKResult _RTPKLastResult;
	public String _RTPKResultMutex;
	
	public Thread _surveyingThread;	
	public RTKBase _base;
	
	public boolean _isLiftAndTiltAllEpochsCollectedSoundPlayed;
	public boolean _isLiftAndTiltAnyEpochCollectedSoundPlayed;
	
	/**
	 * Clears all per-point state before a new occupation. The RTPK string, RTPK results and
	 * trajectory are cleared under the same locks that processRTPK and the trajectory writers
	 * hold.
	 */
	public void resetSurveyValues(){
		
		
		_total_epoch_count = 0;
		_accepted_epoch_count = 0;
		_rejected_epoch_count = 0;
		_verifyGroups.clear();
		_result_position = new EpochAverager();
		_result_position_hybridrtk = new EpochAverager();
		_result_position_imu = new EpochAverager();
		_result_position_rtpk = null;
		
		synchronized (_RTPKStringMutex) {
			_RTPKString = null;	
		}
		_lastRTPKCheckTime = 0;
		_lastRTPKEpochCount = 0;
		_RTPKEpochCount = 0;
		_isRTPKStart = false;
		synchronized (_RTPKResultMutex) {
			_RTPKResult = null;
			_RTPKLastResult = null;
		}
		
		Calendar cal = Calendar.getInstance();
		_beginTime = cal.getTime();
		_endTime= cal.getTime();
		_isResultReady = false;
		_isRoverMoved = false;
		_isRoverMoveInformed = false;
		_isInResetRTK = false;
		synchronized (_mutexCurrentTrajectory) {
			_current_trajectory =  null;
		}	
		
		SurveySettings ss = SurveySettings.getInstance();
		// The occupation window runs from now for the RTK or PP occupation time in seconds. For
		// example, 10 s puts _endTime 10000 ms after _startTime.
		int occTime = ss._isRTKMode?ss._occupationTimeRTK:ss._occupationTimePP;
		ss._startTime = new Date(System.currentTimeMillis());
		ss._endTime = new Date(ss._startTime.getTime()+occTime*1000);
		
		_isLiftAndTiltAnyEpochCollectedSoundPlayed = false;
		_isLiftAndTiltAllEpochsCollectedSoundPlayed = false;
		
	}
	
	public boolean isSurveyingThreadRun(){
		return _surveyingThread!=null;
	}
	
	public boolean isRoverMoved(){
		return _isRoverMoved;
	}
	
	/**
	 * Acknowledging the move also clears the movement state kept by the main averager.
	 */
	public void roverMovementInformed(){
		_isRoverMoveInformed = true;
		_result_position.clearMovement();
	}
	
	public boolean isInformedOnRoverMoved(){
		return _isRoverMoveInformed;
	}
	
	public boolean isRTCM3CSReset(){
		return _isRTCM3CSReset;
	}
	
	public void rtcm3CSResetInformed(){
		_isRTCM3CSReset = false;
	}
	
	public void stopBackgroundServices(){
		stopNtrip();
		stopRCVServer();
		stopNtripServer();
		stopNetHub();
		stopSurvey();	
		stopLiftAndTiltThread();
	}		
	public String fileNameForHybridRTK(){
		JobDB db = JobDB.getInstance();
		SurveySettings ss = SurveySettings.getInstance();

		String jobName = db.getJobName();
		String pointName = ss._pointName;

		String jobNameFileName = correctNameForFileName(jobName);
		String pointNameFileName = correctNameForFileName(pointName);

		// Keeps the result at most 32 characters plus the underscore. If both names fit in 32
		// together, each is still capped at 16. Otherwise the job is cut to 9 and the point to 22,
		// so a 20-character job and a 30-character point give 9 + "_" + 22.
		if (jobNameFileName.length() + pointNameFileName.length() <= 32) {			
			if (pointNameFileName.length() > 16)
				pointNameFileName = pointNameFileName.substring(0, 16);
			if (jobNameFileName.length() > 16)
				jobNameFileName = jobNameFileName.substring(0, 16);
		} else {
			if (pointNameFileName.length() > 22)
				pointNameFileName = pointNameFileName.substring(0, 22);
			if (jobNameFileName.length() > 9)
				jobNameFileName = jobNameFileName.substring(0, 9);
		}
		return jobNameFileName + "_" + pointNameFileName;
	}
	
	/**
	 * Digits, Latin letters, the Cyrillic А–Я and а–я ranges, and - . + $ @ are kept. Every other
	 * character is replaced, all occurrences at once, by '_', so the length never changes.
	 */
	public String correctNameForFileName(String name) {
		for (int i = 0; i < name.length(); i++) {
			char ch = name.charAt(i);
			if ((ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z')
					|| (ch >= 'a' && ch <= 'z') || (ch >= '\u0410' && ch <= '\u042f')
					|| (ch >= '\u0430' && ch <= '\u044f') || ch == '-' || ch == '.'
					|| ch == '+' || ch == '$' || ch == '@') {
				// allowed character, kept as is
			} else {
				name = name.replace(ch, '_');
			}
		}
		return name;
	}
	
	public long getSurveyigTimeMills(){
		if(_beginTime==null){
			return 0;
		}
		Date endTime = new Date();
		return endTime.getTime()-_beginTime.getTime();
	}

	
	/**
	 * Hybrid RTK counts as on only with a non-empty receiver file name and a positive hybrid time.
	 */
	public boolean isHybridRTKOn(){
		SurveySettings ss = SurveySettings.getInstance();
		if(_hybridRTKFileName==null||_hybridRTKFileName.length()<=0||ss._hybridRTKTime<=0.){
			return false;
		}
		return true;
	}
	
	public boolean isHybridRTKReady(){
		SurveySettings ss = SurveySettings.getInstance();
		if(ss._hybridRTKTime<=0.){
			return false;
		}
		// Whole seconds by integer division, so 9.9 s elapsed counts as 9.
		boolean isEnoughTime = (getSurveyigTimeMills()/1000)>=ss._hybridRTKTime;
		boolean isEnoughData = _result_position_hybridrtk.isResultReady();
	
		return isEnoughTime&&isEnoughData;
	}
	
	public boolean deleteHybridRTKFile(){
		boolean res = false;
		if(_hybridRTKFileName!=null&&_hybridRTKFileName.length()>0){
			ReceiverModel rm = ReceiverModel.getInstance();
			res = rm.deleteReceiverFile(_hybridRTKFileName);		
		}
		// The name is cleared even when the delete fails, so no second delete is tried.
		_hybridRTKFileName = "";
		return res;
	}
	
	public void saveHybridRTKFile(){
		storePointAndNext();
		SurveySettings ss = SurveySettings.getInstance();
		if(!ss._isKeepDescriptionsAfterSurvey){
			ss._pointDescription = "";
		}
		_hybridRTKFileName = "";
	}
	
	public boolean isRTPKOn(){
		SurveySettings ss = SurveySettings.getInstance();
		if(ss._RTPKTime<=0){
			return false;
		}
		return true;
	}
	
	/**
	 * Two phases. While no job runs, it polls the receiver and starts a job once enough epochs
	 * have arrived. While a job runs, it waits for the job number to advance, then downloads,
	 * parses and applies the report. Returns true only when a new result was applied.
	 */
	public boolean processRTPK(){
		boolean isChanged = false;
		SurveySettings ss = SurveySettings.getInstance();
		
		if(_isRTPKStart){
			ReceiverModel rm = ReceiverModel.getInstance();
			int jobNumber = rm.getRTPKJobNumber();
			// A job number above the one returned at start means the receiver finished that job.
			if(jobNumber>_RTPKJobNumber){
				_isRTPKStart = false;
				_RTPKError = rm.getRTPKError();	
				if(SurveyDebug.shouldWriteSurveyDebug())SurveyDebug.writeSurveyDebug("RTPK Error="+_RTPKError);
				synchronized (_RTPKStringMutex) {
					_RTPKString = rm.downloadRTPKLastFile(ss._RTPKRemoveFiles);	
					if(SurveyDebug.shouldWriteSurveyDebug()){
						SurveyDebug.writeSurveyDebug("RTPK String Begin");
					}
					if(SurveyDebug.shouldWriteSurveyDebug())SurveyDebug.writeSurveyDebug(_RTPKString);
					if(SurveyDebug.shouldWriteSurveyDebug()){
						SurveyDebug.writeSurveyDebug("End of RTPK String");
					}
					// The receiver's "no last report" reply is treated as empty, so no JSON parse
					// is attempted.
					if(_RTPKString!=null&&_RTPKString.equals("no last report")){
						_RTPKString = "";
					}					
					if(_RTPKString!=null&&_RTPKString.length() >0){
						try{
							Gson gson = new GsonBuilder().create();
							synchronized (_RTPKResultMutex) {
								_RTPKResult = gson.fromJson(_RTPKString, RTPKResult.class);				
								_RTPKErrorString = _RTPKResult==null?"":_RTPKResult.ERR==null?"":_RTPKResult.ERR;
								if(SurveyDebug.shouldWriteSurveyDebug())SurveyDebug.writeSurveyDebug("_RTPKErrorString="+_RTPKErrorString);
								if(_RTPKResult!=null&&_RTPKResult.Solution!=null){
									boolean isFixed = _RTPKResult.Solution.NumFixed>0; 
									boolean isAmb = _RTPKResult.Solution.NumAmbig>0;
									// Type 1 when nothing is resolved, 3 with ambiguities, 4 with
									// any fixed epoch. Fixed wins because it is tested last.
									int solType = 1;
									if(isAmb){
										solType = 3;
									}
									if(isFixed){
										solType = 4;
									}	
									_RTPKSolutionType = solType; 
									boolean ok = ss.isEpochOkBySolutionType(solType);
									if(!ok){
										// 101 marks a solution type rejected by the survey
										// settings. The result is dropped so nothing is applied.
										_RTPKError = 101;
										_RTPKErrorString = GPSEpoch.solutionTypeToString(solType)+" "+__("Bad Sol.");
										_RTPKResult = null;
									}
								}else{
									_RTPKResult = null;
								}
								
							}
						}catch (Exception ex) {
							if(SurveyDebug.shouldWriteSurveyDebug())SurveyDebug.writeSurveyDebug("_RTPK exception="+ex.getLocalizedMessage());
							synchronized (_RTPKResultMutex) {
								_RTPKResult = null;	
							}
						}
					}
				}				
				synchronized (_RTPKResultMutex) {
					if(_RTPKResult!=null){
						_RTPKErrorString = _RTPKResult==null?"":_RTPKResult.ERR;	
						// A result is applied only when Result is 0 and the receiver error is
						// below 250 or exactly 255.
						if(_RTPKResult.Result==0&&(_RTPKError<250||_RTPKError==255)){
							isChanged = setDataFromRTPKResult(_RTPKResult);
						}	
						// The last result is kept for the epoch counts in setResultFromRTPK. The
						// current one is cleared so the same report is never applied twice.
						_RTPKLastResult = _RTPKResult;
						_RTPKResult = null;					
					}
				}
			}else{
				_RTPKStatus = rm.getRTPKState();
				if(SurveyDebug.shouldWriteSurveyDebug()){
					SurveyDebug.writeSurveyDebug("_RTPKStatus="+_RTPKStatus);
				}
			}
		}else{
			// Polls at most five times per RTPK period. For example, a 30 s period polls every
			// 6000 ms.
			if(System.currentTimeMillis()-_lastRTPKCheckTime > (ss._RTPKTime*1000/5)){
				ReceiverModel rm = ReceiverModel.getInstance();
				_lastRTPKCheckTime = System.currentTimeMillis();
				_RTPKEpochCount = rm.getRTPKEpochCount();
				// A new job starts only after more than _RTPKTime new epochs since the last start.
				if(_RTPKEpochCount-_lastRTPKEpochCount>ss._RTPKTime){
					_lastRTPKEpochCount = _RTPKEpochCount;
					_RTPKStatus = rm.getRTPKState();
					if(SurveyDebug.shouldWriteSurveyDebug()){
						SurveyDebug.writeSurveyDebug("_RTPKStatus="+_RTPKStatus);
					}
					if(_RTPKStatus.equals("idle")){
						_RTPKJobNumber = rm.startRTPKProcess();
						// Only values below -1 count as a failed start.
						if(_RTPKJobNumber<-1){
							_isRTPKStart = false;
						}else{	
							_isRTPKStart = true;
						}
					}
				}					
			}
		}
		
		return isChanged;
	}
	
	public boolean setDataFromRTPKResult(RTPKResult result){
		
		if(result.BaseInfo==null){
			return false;
		}		
				
		RTKBase base = new RTKBase();
		base.antennaHeight = result.BaseInfo.AntennaHeight;
		base.antennaHeightType = 0;
		// A base ARP within 1e-6 of zero on every axis is treated as no base position.
		if(Math.abs(result.BaseInfo.ARPX)<1e-6&&Math.abs(result.BaseInfo.ARPY)<1e-6&&Math.abs(result.BaseInfo.ARPZ)<1e-6){
			return false;
		}
		double[] blh = BLH2XYZ.XYZ_To_BLH(result.BaseInfo.ARPX, result.BaseInfo.ARPY, result.BaseInfo.ARPZ);
		base.latitude = DEG2RAD.Rad2Deg(blh[0]);
		base.longitude = DEG2RAD.Rad2Deg(blh[1]);
		base.altitude = blh[2];
		base.guid = new BaseGUID(base.latitude,base.longitude,base.altitude);
		base.antennaID = result.BaseInfo.AntennaDescriptor;
		base.antennaSerial = result.BaseInfo.AntennaSN;
		base.antennaID = ""+result.BaseInfo.RefStID;
		
		JobDB db =JobDB.getInstance();
		
		// The base is identified by a GUID built from its position. It is stored only when
		// unknown, then read back so _base holds the stored record.
		RTKBase res = db.findRTKBaseByGUID(base.guid);
		if(res == null){
			if(db.storeRTKBase(base)){
				res = db.findRTKBaseByGUID(base.guid);
			}
		}
		if(res != null){
			_base = res;
		}else{
			_base = _base;
		}		
		
		if(result.Solution==null){
			return false;
		}
		
		// Rover ARP in ECEF is the base ARP plus the baseline DX, DY, DZ.
		double cx = result.BaseInfo.ARPX + result.Solution.DX;
		double cy = result.BaseInfo.ARPY + result.Solution.DY;
		double cz = result.BaseInfo.ARPZ + result.Solution.DZ;
		
		AntennaDB antennaDB = AntennaDB.getInstance();			
		AntennaParameters baseAntennaParams = antennaDB.getParametersForAntenna(result.BaseInfo.AntennaDescriptor);
		AntennaParameters roverAntennaParams = antennaDB.getParametersForAntenna(result.RoverInfo.AntennaDescriptor);
		
		double roverAntennaHeight = result.RoverInfo.AntennaHeight;
		if(result.RoverInfo==null){
			return false;
		}
		// Slant height becomes vertical only for height type 1 with known antenna parameters.
		// Otherwise the height is used as given.
		double sh = result.RoverInfo.HeightType==1&&roverAntennaParams!=null?roverAntennaParams.computeVerticalFromSlant(roverAntennaHeight):roverAntennaHeight;
		//...And convert them to BLH
		blh = BLH2XYZ.XYZ_To_BLH(cx, cy, cz);
		
		// Subtracting the antenna height moves the height from the ARP down to the mark.
		blh[2] -= sh;
		
		double baseArpH = result.BaseInfo.AntennaHeight;
				
		TSEpoch epoch = _result_position_hybridrtk.getResultPosition().clone();
		
		TSEpoch epochHybrid = _result_position.getResultPosition().clone();
		
		epoch.setLatLonHgt(DEG2RAD.Rad2Deg(blh[0]), DEG2RAD.Rad2Deg(blh[1]),blh[2]);
		
		SolutionType solInfo = result.Solution;
		boolean isFixed = false;
		boolean isAmb = false;				
		if(solInfo!=null){
			isFixed = solInfo.NumFixed>0;
			isAmb = solInfo.NumAmbig>0;
		}

		// Same 1/3/4 type mapping as in processRTPK.
		if (isFixed){
			epoch.solution_type = 4;
		}else if (isAmb){
			epoch.solution_type = 3;
		}else{
			epoch.solution_type = 1;
		}
		// Horizontal RMS comes from the solution and vertical is 1.5 times it. For example, Rms
		// 0.02 gives rms_v 0.03.
		epoch.rms_v=(epoch.rms_h=solInfo.Rms)*1.5;		
				
		// Grid NEH is set only when the receiver gave at least three ENU values and a projection
		// other than empty or "NONE". ENU[1] is north and ENU[0] east, and the height is lowered
		// by the antenna height.
		if(solInfo.CoordinatesARP!=null&&solInfo.CoordinatesARP.Target!=null&&solInfo.CoordinatesARP.Target.ENU!=null&&solInfo.CoordinatesARP.Target.ENU.length>=3&&
				solInfo.CoordinatesARP.Target.Projection!=null&&solInfo.CoordinatesARP.Target.Projection.length()>0&&
				!result.Solution.CoordinatesARP.Target.Projection.equals("NONE")){
			ConvertAndFormat baseConverter= ConvertAndFormat.getInstance();
			CSGUID csID = baseConverter.getCWS().csid;
			
			CSGUID targetCSID = null;
			
			// The RTCM3-delivered system is the target unless it is null or itself an RTCM3
			// system. In those cases the current CWS system is used.
			if(baseConverter.getRTCM3CSID()!=null&&!baseConverter.getRTCM3CSID().isNull()) {
				targetCSID = baseConverter.getRTCM3CSID();
				if(targetCSID.isRTCM3()){
					targetCSID = csID;
				}
			} else {
				targetCSID=csID;
			}
			
			
			epoch.setNEH(result.Solution.CoordinatesARP.Target.ENU[1], result.Solution.CoordinatesARP.Target.ENU[0], result.Solution.CoordinatesARP.Target.ENU[2]-sh, targetCSID);
		}				
		
		epoch.corrMatrixXX = result.Solution.SX;
		epoch.corrMatrixXY = result.Solution.CXY;
		epoch.corrMatrixXZ = result.Solution.CXZ;
		epoch.corrMatrixXT = result.Solution.CXZ;
		
		epoch.corrMatrixYY = result.Solution.SY;
		epoch.corrMatrixYZ = result.Solution.CYZ;
		epoch.corrMatrixYT = result.Solution.CXZ;
		
		epoch.corrMatrixZZ = result.Solution.SZ;
		epoch.corrMatrixZT = result.Solution.SZ;
		
		// SatCountBySys is read by index in the order GPS, GLONASS, Galileo, QZSS, BeiDou. Absent
		// entries count as 0.
		epoch.number_of_GPS = result.Solution.SatCountBySys.length>0?result.Solution.SatCountBySys[0]:0;
		epoch.number_of_GLONASS = result.Solution.SatCountBySys.length>1?result.Solution.SatCountBySys[1]:0;
		epoch.number_of_GAL = result.Solution.SatCountBySys.length>2?result.Solution.SatCountBySys[2]:0;
		epoch.number_of_QZSS = result.Solution.SatCountBySys.length>3?result.Solution.SatCountBySys[3]:0;
		epoch.number_of_BDU = result.Solution.SatCountBySys.length>4?result.Solution.SatCountBySys[4]:0;
				
	
				
	
		_rtpk_solution = solInfo!=null?solInfo.clone():null;
		_result_position_rtpk = epoch;
		if(SurveyDebug.shouldWriteSurveyDebug())SurveyDebug.writeSurveyDebug("_RTPK setDataFromRTPKResult _result_position_rtpk = res"+epoch);
		if(SurveyDebug.shouldWriteSurveyDebug())SurveyDebug.writeSurveyDebug("_RTPK setDataFromRTPKResult _rtpk_solution = result.Solution="+result.Solution);
		if(SurveyDebug.shouldWriteSurveyDebug())SurveyDebug.writeSurveyDebug("_RTPK setDataFromRTPKResult _rtpk_solution = "+_rtpk_solution);
			
						
		return true;
	}
	
	public boolean isRTKResultReady(){
		if(_result_position !=null &&_result_position.getResultPosition()!=null&&_result_position._isResultReady){
			SurveySettings ss = SurveySettings.getInstance();
			// A non-positive occupation time accepts any ready result. Otherwise the accepted
			// epoch count must reach it.
			if(ss._occupationTimeRTK<=0){
				return true;
			}else{
				return _accepted_epoch_count>=ss._occupationTimeRTK;
			}
		}
		return false;
	}
	
	public boolean isRTPKResultReady(){
		if(SurveyDebug.shouldWriteSurveyDebug())SurveyDebug.writeSurveyDebug("isRTPKResultReady: _result_position_rtpk="+_result_position_rtpk);
		if(SurveyDebug.shouldWriteSurveyDebug())SurveyDebug.writeSurveyDebug("isRTPKResultReady: _rtpk_solution="+_rtpk_solution);
		return _result_position_rtpk!=null&&_rtpk_solution!=null;
	}
	
	public boolean setResultFromRTPK(){
		if(SurveyDebug.shouldWriteSurveyDebug())SurveyDebug.writeSurveyDebug("setResultFromRTPK");
		if(!isRTPKResultReady()){
			if(SurveyDebug.shouldWriteSurveyDebug())SurveyDebug.writeSurveyDebug("setResultFromRTPK returns false");
			return false;
		}
		if(SurveyDebug.shouldWriteSurveyDebug())SurveyDebug.writeSurveyDebug("setResultFromRTPK: isRTPKResultReady");
		if(_result_position==null){
			_result_position = new EpochAverager();
		}
		_result_position.average2(_result_position_rtpk);		
		_RTPK_RTK_Distance = 0;	
		synchronized (_RTPKResultMutex) {
			if(_RTPKLastResult!=null&&_RTPKLastResult.Solution!=null){
				// Fixed epochs count as accepted and the rest as rejected. For example, 120 epochs
				// with 100 fixed give 20 rejected.
				_total_epoch_count = _RTPKLastResult.Solution.EpochCount;
				_accepted_epoch_count = _RTPKLastResult.Solution.NumFixed;
				_rejected_epoch_count = _total_epoch_count - _accepted_epoch_count;
			}else{
				// Without a last result, every epoch of the solution counts as accepted.
				_total_epoch_count = _accepted_epoch_count = _rtpk_solution.EpochCount;
				_rejected_epoch_count = 0;
			}
		}
		_isResultReady = true;
		return true;
	}
	
	public boolean setResultsFromRTPKAndRTK(){
		if(!isRTPKResultReady()){
			return false;
		}
		if(!isRTKResultReady()){
			return false;
		}
		Coordinate rtkCoord = _result_position!=null&&_result_position.getResultPosition()!=null?_result_position.getResultPosition().getCoordinateClone():null;
		Coordinate rtpkCoord = _result_position_rtpk!=null?_result_position_rtpk.getCoordinateClone():null;
		
		ConvertAndFormat caf = ConvertAndFormat.getInstance();
		
		if(rtkCoord!=null&&rtpkCoord!=null&&caf.toCWSGrid(rtkCoord)&&caf.toCWSGrid(rtpkCoord)){
			double dN = rtkCoord.n()-rtpkCoord.n();
			double dE = rtkCoord.e()-rtpkCoord.e();
			double dist = Math.sqrt(dN*dN+dE*dE);
			_RTPK_RTK_Distance = dist;
			// RTK and RTPK must agree horizontally within 0.15 in grid units, with a strict
			// comparison. For example, dN 0.09 and dE 0.12 give exactly 0.15 and fail. A failure
			// resets the survey and reports error 102 with the distance.
			if(dist<0.15){
				_result_position.average2(_result_position_rtpk);				
				_RTPKErrorString = null;
				return true;
			}else{
				resetSurveyValues();
				_RTPKError = 102;
				_RTPKErrorString = __("D:")+caf.distanceToStringWithUnits(dist);
			}
		}else{
			return false;
		}	
		return false;
	}
	
	public float getRTPKPercent(){
		float current = (float) (_RTPKEpochCount-_lastRTPKEpochCount);
		SurveySettings ss = SurveySettings.getInstance();
		if(ss._RTPKTime<=0){
			return 0.f;
		}else{
			// Percent of the RTPK period in epochs since the last job start, not capped at 100.
			// For example, 15 of 30 gives 50.
			return current*100.f/(float) ss._RTPKTime;
		}
	}
}
