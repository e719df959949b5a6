package com.eldenia.survey;

import android.hardware.SensorEventListener;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.SurveyInfoNotes;
import com.eldenia.communication.ts.TSEpoch;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.survey.SurveySettings.SurveyType;
import com.eldenia.utils.ReceiverFileInfo;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.internationalization.T;
import com.eldenia.utils.map.MapCurrentPositionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SurveyModel extends T implements MapCurrentPositionListener, SensorEventListener
{
	/**
	 * Flags taken from the stopAndGo note, of which at most one is true. info stays empty unless a
	 * running session is recognised.
	 */
	public class SessionInfo
	{
		public boolean isSNG=false;
		public boolean isRTKBase=false;
		public boolean isRTKRover=false;
		public String info="";
	}
	
	public boolean _isResultReady;
	
	public EpochAverager _result_position;
	public EpochAverager _result_position_hybridrtk;
	
	public Date _beginTime;
	public Date _endTime;
	
	public String _lastEpochErrorStr;
	public Date _lastEpochErrorSoundTime;
	
	public boolean _isReadingFileList;
	public int _elevation_mask;
	
	public long _lastSavedRemotePointTime;

	public boolean _ts_measure_command_sent;
	public boolean _ts_measure_recceived;

	public int _total_epoch_count;
	public int _accepted_epoch_count;
	public int _rejected_epoch_count;
	
	public boolean _hybridRTKReadySoundPlayed;
	public boolean _isRoverMoveInformed;
	public boolean _isRoverMoved;
	
	public Handler _surveyStatusChangeHandler;
	public SurveyStatusChangeListener _surveyStatusChangeListener;
	
	public String _sessionInfo;
	
	public ResultListener _updateRecieverFileNameListener; 
	public ArrayList<ReceiverFileInfo> _log_files;
	
	public ResultListener _updateElevationMaskNameListener;
	
	public ResultListener _sessionInfoResultListener;
	public Handler _h;
	public Handler _h2;
	public Handler _h3;

	/**
	 * The last element is the group currently being filled.
	 */
	public ArrayList<EpochAverager> _verifyGroups;
	public boolean _isInResetRTK=false;
	
	public boolean _isLiftAndTiltAllEpochsCollectedSoundPlayed;
	public boolean _isLiftAndTiltAnyEpochCollectedSoundPlayed;
	
	public boolean _isLT_Stop;
	
	/**
	 * process epoch
	 * @param epoch epoch to process 
	 * @return false if epoch is rejected or survey goes on and true if averaging is done
	 */	
	public boolean processEpoch(GPSEpoch epoch)
	{
		// A null epoch is not counted and plays no sound.
		if(epoch==null)
			return false;

		handleTSEpoch(epoch);
		
		if(epoch instanceof TSEpoch) 
		{
			TSEpoch tse=(TSEpoch)epoch;
			this._lastSavedRemotePointTime=tse.time;
		}
		
		_ts_measure_command_sent=false;
		_ts_measure_recceived=true;
		SurveySettings ss=SurveySettings.getInstance();
		
		this._total_epoch_count++;
		
		if(ss._isRTKMode==false)
		{
			this._accepted_epoch_count++;
			_isResultReady=true;
			
			// In post-processing mode every epoch counts as accepted. A static survey ends once
			// the count reaches _occupationTimePP; other types never end here.
			boolean isEnoughOccupationTime=(this._accepted_epoch_count>=ss._occupationTimePP);
				
			if(ss._surveyType==SurveyType.STATIC && isEnoughOccupationTime)
			{
				surveySound("General.completeRingtone");
				return true;
			}
			else
				surveySound("General.acceptEpochRingtone");
				
			return false;
		}
		
		if(SurveyDebug.shouldWriteSurveyDebug()) 
		{	 
			SurveyDebug.writeSurveyDebug("epoch.solution_type="+epoch.solution_type);
		}
			
		//Obtain RTPK parameters for results calculation
		if(ss._surveyType==SurveyType.STATIC) 
		{
			boolean hybridRTKOn=isHybridRTKOn();
			if(hybridRTKOn ||ss._RTPKTime>0)
			{
				// The hybrid averager takes every epoch here, before checkEpoch, so epochs
				// rejected below still count toward it.
				_result_position_hybridrtk.average(epoch);

				//if not yet complete sound
				if(hybridRTKOn && !_hybridRTKReadySoundPlayed)
				{
					int occuSeconds=0;
					
					if(_beginTime!=null)
						occuSeconds=(int)(new Date().getTime()-_beginTime.getTime())/1000;
	
					if(occuSeconds>=ss._hybridRTKTime)
					{
						surveySound("General.hybridRTKReady");
						_hybridRTKReadySoundPlayed=true;
					}
				}
			}
		}
		
		String epochErrorStr=ss.checkEpoch(epoch,0);

		if(SurveyDebug.shouldWriteSurveyDebug()) 
		{	 
			SurveyDebug.writeSurveyDebug("SurveyModel.processEpoch"+" epochErrorStr="+epochErrorStr);
		}

		if(epochErrorStr!=null)
		{
			boolean playSoundBecauseOk=false;
			
			if(_lastEpochErrorStr!=null && epochErrorStr.equals(_lastEpochErrorStr)) 
			{
				// do nothing
			}
			else
			{
				playSoundBecauseOk=true;
			}
			
			Date playSoundBecauseOkCurrentTime=new Date();
			long msBetweenLastSounds=10000;
			
			if(_lastEpochErrorSoundTime!=null)
				msBetweenLastSounds=Math.abs(playSoundBecauseOkCurrentTime.getTime()-_lastEpochErrorSoundTime.getTime());
				
			// The same error string replays only when more than 15000 ms have passed since the
			// last error sound. A different string plays at once. The default of 10000 never
			// passes this test, so the first error plays only because no previous string exists.
			if(msBetweenLastSounds>15000)
				playSoundBecauseOk=true;
			
			//play same sound every 15 sec
			if(playSoundBecauseOk)
			{
				_lastEpochErrorStr=epochErrorStr;
				surveySound(epochErrorStr);
				_lastEpochErrorSoundTime=playSoundBecauseOkCurrentTime;
			}
			
			
			this._rejected_epoch_count++;
			if(SurveyDebug.shouldWriteSurveyDebug()) 
			{	 
				SurveyDebug.writeSurveyDebug("rejected"+" by "+epochErrorStr+" _rejected_epoch_count="+_rejected_epoch_count);
			}
			return false;
		}

		this._accepted_epoch_count++;
		
		SurveyType surveyType=ss._surveyType;
		
		// Survey types other than static and remote TS never finish from this method, and only
		// trajectory stores anything.
		if(surveyType!=SurveyType.STATIC && surveyType!=SurveyType.REMOTE_TS) 
		{
			if(surveyType == SurveyType.TRAJECTORY)
			{
				Calendar c = Calendar.getInstance();
				if (c != null) {
					_endTime = c.getTime();
				} else {
					long now = System.currentTimeMillis();
					_endTime = new Date(now);
				}
				// With trajectory as points, each epoch becomes its own stored point and the
				// survey values are reset for the next one.
				if (ss._trajectoryAsPoints) {
					if(_result_position!=null)
						_result_position.average(epoch);
					
					storePointAndNext();
					resetSurveyValues();
					
					if(_surveyStatusChangeListener!=null)
					{
						_surveyStatusChangeHandler.post(new Runnable() {
				            @Override
				            public void run() {
				               if(_surveyStatusChangeListener!=null)
				            	   _surveyStatusChangeListener.SurveyNameUpdated();
				            }
				        });
					}
					
				}
				else
				{
					storeTrajectoryEpoch(epoch);
				}
				surveySound("General.acceptEpochRingtone");
			}
			return false;
		}

		
		if(SurveyDebug.shouldWriteSurveyDebug()) 
		{	 
			SurveyDebug.writeSurveyDebug("processEpoch"+" # "+this._accepted_epoch_count);
		}
		
		ReceiverModel.SurveyingDevice receiverModel=ReceiverModel.getSurveyingDevice();
		
		boolean isTSMode = (receiverModel==ReceiverModel.SurveyingDevice.TS);
		boolean isGNSSMode = (receiverModel==ReceiverModel.SurveyingDevice.GNSS_RECEIVER);

		boolean isJMATE=ReceiverModel.isJMATE();
		
		boolean ret;
		
		if(ss._verifyMode && !isTSMode)
		{
			//skip epochs after RTK reset between verify groups
			if(ss._verifyNumberOfEpochsToSkipBetweenGroups>0)
			{
				ss._verifyNumberOfEpochsToSkipBetweenGroups--;
				// Undo the increment made above, so skipped epochs count as neither accepted nor
				// rejected.
				this._accepted_epoch_count--;
				return false;
			}
			
			_isInResetRTK=false;
			// The result stays unavailable until all groups have passed.
			_isResultReady=false;
			
			if(_verifyGroups.isEmpty())
			{
				EpochAverager firstGroup=new EpochAverager();
				firstGroup.setShouldStoreEpochs(true);
				_verifyGroups.add(firstGroup);
			}
			
			EpochAverager group=_verifyGroups.get(_verifyGroups.size()-1);
			
			if(group.size()<ss._verifyNumberOfEpochsInGroup)
			{
				group.average(epoch);
				ret=false;
			}
			else
			{
				// The group is already full, so this epoch is not averaged into it. It only
				// triggers the check of the stored epochs.
				GPSEpoch groupResult=group.getResultPosition();
				ConvertAndFormat cvt=ConvertAndFormat.getInstance();
				Coordinate groupCoord=groupResult.getCoordinate();
				cvt.toCWSGrid(groupCoord);
				
				//every epoch of the group must be within tolerance of the group average
				boolean isGroupAccepted=true;
				for(GPSEpoch groupEpoch : group.getEpochs())
				{
					Coordinate c=groupEpoch.getCoordinate();
					cvt.toCWSGrid(c);
					
					double dn=Math.abs(c.n()-groupCoord.n());
					double de=Math.abs(c.e()-groupCoord.e());
					double dalt=Math.abs(c.alt()-groupCoord.alt());
					double tolerance=ss._verifyGroupTolerance;
					
					// Height gets three times the horizontal tolerance. With a tolerance of 0.02
					// an epoch fails at more than 0.02 in north or east, or more than 0.06 in
					// height.
					if(dn>tolerance || de>tolerance || dalt>tolerance*3.0)
					{
						int groupSize=group.size();
						_verifyGroups.remove(_verifyGroups.size()-1);
						surveySound("General.rejectEpochByVerifyRingtone");
						// The whole group moves from accepted to rejected, and the next epoch
						// starts a fresh group in its place.
						this._accepted_epoch_count-=groupSize;
						this._rejected_epoch_count+=groupSize;
						isGroupAccepted=false;
						break;
					}
				}
				
				ret=false;
				
				if(isGroupAccepted)
				{
					if(_verifyGroups.size()<ss._verifyNumberOfGroups)
					{
						//start next group after RTK reset
						EpochAverager nextGroup=new EpochAverager();
						nextGroup.setShouldStoreEpochs(true);
						// The epoch that closed the group is taken off the accepted count, because
						// no average used it.
						this._accepted_epoch_count--;
						_verifyGroups.add(nextGroup);
						ReceiverModel.getInstance().resetRTK();
						// After the RTK reset, the next three accepted epochs are discarded before
						// the new group starts filling.
						ss._verifyNumberOfEpochsToSkipBetweenGroups=3;
						_isInResetRTK=true;
					}
					else
					{
						_result_position=new EpochAverager();
						_result_position.setShouldStoreEpochs(true);
						
						int groupsEpochCount=0;
						// Each group enters the final result as a single averaged epoch, so every
						// group weighs the same whatever its size.
						for(EpochAverager verifyGroup : _verifyGroups)
						{
							TSEpoch verifyGroupResult=verifyGroup.getResultPosition();
							_result_position.average(verifyGroupResult);
							groupsEpochCount+=verifyGroup.size();
						}
						
						Coordinate resultCoord=_result_position.getResultPosition().getCoordinate();
						cvt.toCWSGrid(resultCoord);
						
						//every group average must be within tolerance of the total average
						boolean areGroupsAccepted=true;
						for(EpochAverager verifyGroup : _verifyGroups)
						{
							Coordinate c=verifyGroup.getResultPosition().getCoordinate();
							cvt.toCWSGrid(c);
							
							double dn=Math.abs(c.n()-resultCoord.n());
							double de=Math.abs(c.e()-resultCoord.e());
							double dalt=Math.abs(c.alt()-resultCoord.alt());
							double tolerance=ss._verifyTolerance;
							
							if(dn>tolerance || de>tolerance || dalt>tolerance*3.0)
							{
								// One group outside tolerance discards all groups. Verification
								// restarts from the first group with the accepted count at zero.
								_verifyGroups.clear();
								surveySound("General.rejectEpochByVerifyRingtone");
								this._accepted_epoch_count=0;
								this._rejected_epoch_count+=groupsEpochCount;
								areGroupsAccepted=false;
								break;
							}
						}
						
						if(areGroupsAccepted)
						{
							_isResultReady=true;
							ret=true;
						}
					}
				}
			}
		}
		else
		{
			_isResultReady=true;
			
			if(SurveyDebug.shouldWriteSurveyDebug()) 
			{
				SurveyDebug.writeSurveyDebug("epoch sol.type="+epoch.solution_type);
				SurveyDebug.writeSurveyDebug(String.format(Locale.US,"epoch hrms=%1$.4f vrms=%2$.4f",epoch.rms_h,epoch.rms_v));
			}
			
			_result_position.average(epoch);
		
			if(SurveyDebug.shouldWriteSurveyDebug()) 
			{	
				Coordinate c=_result_position._result_position.getCoordinateLatLon();
				if(c!=null)
				{
					SurveyDebug.writeSurveyDebug("result averaged="+
												 c.lat()+","+c.lon()+","+c.alt());
				}
			}
			
			if(isGNSSMode || isJMATE)
			{	
				// An RTK occupation time of 0 means the survey never ends by epoch count.
				if(ss._occupationTimeRTK>0 && this._accepted_epoch_count>=ss._occupationTimeRTK) 
					ret=true;
				else
					ret=false;
				
				if(ss.isDetectRoverMovement() && ss._useEpochs==SurveySettings.EpochFilter.FIXED_ONLY)
				{
					if(_isRoverMoveInformed==false)
					{
						double max_movement=_result_position.getMaxMovement();
						// Movement is flagged only until the rover has been informed, and only
						// above 0.25. A NaN maximum is ignored.
						if(!Double.isNaN(max_movement) && max_movement>0.25)
						{
							_isRoverMoved=true;
						}
					}
				}
				
				//if lift and tilt activated 
				if(isLiftAndTiltActivated() && this._accepted_epoch_count>=0 && !_isLiftAndTiltAnyEpochCollectedSoundPlayed)
				{
					surveySound("General.liftAndTiltAnyEpochColected");
					_isLiftAndTiltAnyEpochCollectedSoundPlayed=true;
				}
				
				if(isLiftAndTiltActivated() && ret && !_isLiftAndTiltAllEpochsCollectedSoundPlayed)
				{
					surveySound("General.liftAndTiltAllEpochsColected");
					_isLiftAndTiltAllEpochsCollectedSoundPlayed=true;
				}
			}
			else
			{	
				// Other devices need only one accepted epoch.
				if(this._accepted_epoch_count>0)
					ret=true;
				else
					ret=false;
			}
		}
	
		//compare results against RTPK fixed results
		if(!isTSMode && (ss._RTPKTime>0 && ss._RTPKFixMode==SurveySettings.RTPKFixMode.COMPARE_FIXED))
		{
			// The RTPK comparison runs only when the survey would otherwise be complete, and it
			// can still turn the outcome to false.
			if(ret)
				ret=setResultsFromRTPKAndRTK();
		}
		
		//for LiftAndTilt the outcome is given by _isLT_Stop
		if(isLiftAndTiltActivated()) 
		{
			// This overrides every outcome computed above, including the verify and RTPK results.
			ret=_isLT_Stop;
		}
				
		if(SurveyDebug.shouldWriteSurveyDebug()) 
		{	 
			SurveyDebug.writeSurveyDebug("isSurveyOver="+ret);
		}
		
		// A finished survey returns without the accept sound.
		if(ret)
		{
			return ret;
		}
		
		surveySound("General.acceptEpochRingtone");

		
		return false;
	}
	
	/**
	 * update receiver file name 
	 */
	public void updateRecieverFileName(ResultListener rl)
	{
		_updateRecieverFileNameListener=rl;	
		
		// While a read is running, only the listener is replaced. The running thread reports to
		// the newest listener.
		if(_isReadingFileList) {
			return ;
		}
		
		// The Handler binds to the calling thread's Looper, so this must be called from a thread
		// that has one. The result is posted back to that thread.
		_h= new Handler();
		(new Thread(new Runnable() { 
			public void run()
			{
				SurveySettings ss=SurveySettings.getInstance();
				ReceiverModel receiver=ReceiverModel.getInstance();
				
				// The file list is read only if the current file name exists on the receiver.
				// Otherwise the listener receives the unchanged name.
				if(receiver.isFileExist(ss._fileName)) 
				{
					_isReadingFileList=true;
					
					String[] files_list=receiver.getListOfFiles();
					_log_files=receiver.getFileListInfo(files_list);
					
					ss.setReceiverFilesAndGenerateNextFileName(_log_files);
				}
				//callback ok
				
				_h.post(new Runnable() {
		            @Override
		            public void run() {
		            	String currentFileName=SurveySettings.getInstance()._fileName;
		            	// The flag is cleared on the calling thread, just before the listener
		            	// runs.
		            	_isReadingFileList=false;
		 			   if(_updateRecieverFileNameListener!=null)
		 				  _updateRecieverFileNameListener.resultOK(currentFileName);
		            }
		        });
			}}
		)).start();
	}

	/**
	 * update elevation mask 
	 */
	public void updateElevationMask(ResultListener rl)
	{
		_updateElevationMaskNameListener=rl;	
		
		// Each call starts a new thread. A later call replaces the handler and listener that
		// earlier threads post to.
		_h2= new Handler();
		(new Thread(new Runnable() { 
			public void run()
			{
				_elevation_mask=ReceiverModel.getInstance().getElevationMask();
				
				//callback ok
				_h2.post(new Runnable() {
		            @Override
		            public void run() {
		 			   if(_updateElevationMaskNameListener!=null)
		 				   _updateElevationMaskNameListener.resultOK(""+_elevation_mask);
		            }
		        });
			}}
		)).start();
	}
	
	/**
	 * update antenna button text 
	 */
	public void updateAntennaButton(boolean antennaCase,Button btn,View.OnClickListener listener)
	{
		SurveySettings ss=SurveySettings.getInstance();
		ss.updateAntennaHeight(antennaCase);
		
		ConvertAndFormat cvt=ConvertAndFormat.getInstance();
		String hs=cvt.heightToStringWithUnits(ss.getAntennaHeight(antennaCase));
		
		AntennaDB adb=AntennaDB.getInstance();
		
		AntennaParameters ap=adb.getParametersForAntenna(ss.getAntennaID(antennaCase));
		
		String name="Unknown";
		if(ap!=null)
			name=ap.name;
		
		boolean antennaVertical=(ss.getAntennaHeightType(antennaCase)==SurveySettings.AntennaHeightType.VERTICAL);
		
		// The text is the antenna name, a newline, then the height with "vert." or "slant". A
		// vertical offset is appended as " +offset" only for vertical heights.
		String text=name+"\n"+hs+" "+__(antennaVertical?"vert.":"slant");
		
		if(antennaVertical && cvt.isShowAntennaVerticalOffsets())
		{
			String vo=cvt.heightToStringWithUnits(ss.getAntenaVerticalHeightOffset(antennaCase));
			text=text+" +"+vo;
		}
		
		btn.setText(text);
		
		if(listener!=null)
			btn.setOnClickListener(listener);
}
	public void analyzeSessionInfo(ResultListener rl)
	{
		_sessionInfoResultListener=rl;	
		
		_h3= new Handler();
		(new Thread(new Runnable() { 
			public void run()
			{
				_sessionInfo=getSessionInfo().info;
				
				//callback ok
				_h3.post(new Runnable() {
		            @Override
		            public void run() {
		 			   if(_sessionInfoResultListener!=null)
		 				   _sessionInfoResultListener.resultOK(_sessionInfo);
		            }
		        });
			}}
		)).start();
	}
	public SessionInfo getSessionInfo()
	{
		SurveySettings ss=SurveySettings.getInstance();
		// Reset first, so it is true only when the receiver notes match the current log file.
		ss._isInSession=false;
				
		ReceiverModel sm=ReceiverModel.getInstance();
		
		SessionInfo sio=new SessionInfo();
		
		SurveyInfoNotes sin=sm.readNotes();
		
		// stopAndGo holds "yes", "rtkbase" or "rtkrover". Any other value leaves all three flags
		// false.
		if(sin!=null && sin.stopAndGo!=null)
		{
			sio.isSNG=sin.stopAndGo.equals("yes");
			sio.isRTKBase=sin.stopAndGo.equals("rtkbase");
			sio.isRTKRover=sin.stopAndGo.equals("rtkrover");
			
			String point_name="";
			if(sio.isSNG || sio.isRTKBase || sio.isRTKRover)
			{
				point_name=sin.pointName;
			}
			
			// A running RTK base is reported without looking at log files or changing settings.
			if(sio.isRTKBase)
			{			
				sio.info=String.format(__("RTK Base %s is working..."),new Object[]{point_name});
				return sio;
			}
			
			//logging file in progress
			String log_file_name=sm.getReceiverLogFileName();
			if(log_file_name!=null && log_file_name.length()>0)
			{				
				String info_file=String.format(__("Logging to file %s is in progress!"),new Object[]{log_file_name});
				
				String file_name_notes=sin.fileName;
				 
				if(file_name_notes!=null && file_name_notes.length()>0)
				{
					if(sin.surveyMode!=null && sin.surveyMode.length()>0)
					{
						// A session is taken over only when the notes name the same file the
						// receiver is logging to.
						if(sin.fileName.equals(log_file_name))
						{
							ss._isInSession=true;
		
							if(sio.isSNG)
							{
								info_file=String.format(__("Stop&Go logging to file %1$s is in progress!"),new Object[]{log_file_name});
								ss._surveyType=SurveyType.STOP_AND_GO;
							}
							else if(sin.surveyMode.equals("Trajectory")) 
							{
								info_file=String.format(__("Trajectory %1$s logging to file %2$s is in progress!"),new Object[]{point_name,log_file_name});
								ss._surveyType=SurveyType.TRAJECTORY;
							}
							else
							{
								int occupationTime=0;
								try {
									occupationTime=Integer.parseInt(sin.occupationTime);
									// _occupationTimePP changes only when the notes hold a valid
									// integer.
									ss._occupationTimePP=occupationTime;
								} catch (NumberFormatException e) {
									occupationTime=0;
								}
								
								String t_end=sin.endTime;
								String t_now=sm.getSessionCurrentTime();
															
								long ti_end=SurveyInfoNotes.parseSessionTime(t_end);
								long ti_now=SurveyInfoNotes.parseSessionTime(t_now);
								
								String info_str;
								long remaining;
								// Once past the end time, the difference is shown as time overrun,
								// marked "overwriting".
								if(ti_now>ti_end)
								{
									remaining=ti_now-ti_end;
									info_str=this.timeFormatted(remaining);
									
									info_file=String.format(__("Static %1$s logging to file %2$s is in progress!\n%3$s overwriting!"),
											new Object[]{point_name,log_file_name,info_str});
								}
								else
								{
									remaining=ti_end-ti_now;
									info_str=this.timeFormatted(remaining);
									
									info_file=String.format(__("Static %1$s logging to file %2$s is in progress!\n%3$s remain"),
											new Object[]{point_name,log_file_name,info_str});
								}
								
								// Session times are in seconds. The end is placed on the device
								// clock by adding the remaining seconds to now.
								Date d=new Date(System.currentTimeMillis()+(ti_end-ti_now)*1000);
								
								ss._endTime=d;
								
								int acceptedEpochCount=ss._isRTKMode?ss._occupationTimeRTK:ss._occupationTimePP;
								
								// The start lies one second per required epoch before the end, so
								// 600 epochs put it 600 s earlier.
								ss._startTime=new Date(ss._endTime.getTime()-acceptedEpochCount*1000L);
								
								ss._surveyType=SurveyType.STATIC;
							}
												
							// A number that fails to parse skips the antenna update, but the file
							// name and info below are still set.
							try {
								ss._FileLoggingRate=Float.parseFloat(sin.loggingRate);
								String antennaID=sin.antennaID;
								
								// A comma is accepted as the decimal separator, so "1,5" reads as
								// 1.5.
								double antennaHeight=Double.parseDouble(sin.antennaHgt.trim().replace(',', '.'));
								// Only "s" means slant; every other value is vertical.
								SurveySettings.AntennaHeightType antennaHeightType=(sin.antennaHgtType.equals("s") ? SurveySettings.AntennaHeightType.SLANT : 
																							 SurveySettings.AntennaHeightType.VERTICAL);
			
								AntennaDB adb=AntennaDB.getInstance();
								AntennaParameters antparms=adb.getParametersForAntenna(antennaID);
								
								double verticalOffset=0;
								if(antparms!=null)
									verticalOffset=antparms.verticalOffset;
								
								ss.setAntenna(sio.isRTKBase,antennaID, antennaHeight, antennaHeightType, verticalOffset, ss.getAntenaUseVerticalHeightOffset(sio.isRTKBase));
							} catch (NumberFormatException exc) {
								exc.printStackTrace();
							}
							
							ss._fileName=log_file_name;
							sio.info=info_file;
						}
					}
				}
			}
		}
		
		return sio;
	}
	
	/**
	 * s is in seconds. 45 gives "45seconds" and 125 gives "2min. 5sec.". 3725 gives "1hour 02mins"
	 * with the seconds dropped, and 7384 gives "02:03:04".
	 */
	public String timeFormatted(long s)
	{
		String formatted;
		
		// Time is in seconds
		int seconds = (int) s % 60;
		int minutes = (int) (s / 60) % 60;
        int hours   = (int) s / 3600;
        
        if(hours==0 && minutes==0)
        	formatted = String.format(__("%02dseconds"), seconds);
        else
        	if(hours==1)
				 formatted = String.format(__("1hour %02dmins"), minutes);
			else
				if(hours==0)
        			formatted = String.format(__("%1$dmin. %2$dsec."),minutes,seconds);
				else
					formatted = String.format(Locale.US, "%02d:%02d:%02d", hours,minutes,seconds);

		return formatted;
	}
}
