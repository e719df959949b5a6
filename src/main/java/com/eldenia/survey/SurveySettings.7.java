package com.eldenia.survey;
import com.eldenia.catalog.CatalogPoint;
import com.eldenia.catalog.Catalogs;
import com.eldenia.cogomath.StakeoutMath;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.DescriptionInfo;
import com.eldenia.storage.FeatureCode;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.list.ListItem;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SurveySettings {

	public enum EpochFilter {
		FIXED_ONLY, FLOAT_DGPS, ALL,
	}//epoch filter
	public enum SurveyButton {
		OFF, POINT, TRAJECTORY, 
		OFFSET_OFF_LINE, OFFSET_ALONG_LINE, OFFSET_INTERSECTION, OFFSET_TRAVERSE, OFFSET_PERPENDICULAR,
		FAST_TRAJECTORY,
		STAKEOUT_POINT, STAKEOUT_LINE, STAKEOUT_SURFACE,
	}
	public boolean _isCompassLevelsAvailableInReceiver = false;
	public enum StakeoutLineMethod {
		TWO_POINTS,
		POINT_AND_AZIMUTH, 
	}
	public enum StakeoutLineHeightComputationMethod {
		INTERPOLATION,
		P1,
		P2,
		AVERAGE,
	}
	
	public SelectedPoint _target;
	public String _target_surface_name_prefix;
	
	public StakeoutLineMethod _stakeoutLineMethod = StakeoutLineMethod.TWO_POINTS;
	public StakeoutLineHeightComputationMethod _stakeoutLineHeightComputationMethod = StakeoutLineHeightComputationMethod.INTERPOLATION;
	
	public double _target_line_distance = 0.0;
	public double _target_line_azimuth = 0.0;
	public double _target_line_slope = 0.0;
	
	public SelectedPoint _target_line1 = null;
	public SelectedPoint _target_line2 = null;
	
	public boolean _hasOffsets = true;
	public double _target_line_along = 0.0;
	public double _target_line_accross = 0.0;
	public double _target_line_step = 1.0;

	public double _longDistanceDTT;
	public boolean _isFastSurvey;
	public boolean _isMultiRTKMode;
	public int _minimalNumberOfRTKEngines;
	public boolean _isDetectBaseMovement;
	public boolean _isDetectRoverMovement;
	public SurveyButton _surveyButton;
	public float _trajectoryLengthFilter;
	public Coordinate _previousTrajectoryVertex;

	public List<ListItem> getPointsForStakeout()
	{
		JobDB jobdb = JobDB.getInstance();
		
		SelectPointDataSource.DataSourceType type = SelectPointDataSource.DataSourceType.DESIGN;
		
		//prefer type from current target.
		if( _target != null && _target.dataSource != null )
			type = _target.dataSource.type;
		
		List<ListItem> points = null;
		
		ConvertAndFormat cf = ConvertAndFormat.getInstance();
		
		if( type == SelectPointDataSource.DataSourceType.SURVEY )
			points = ListConverter.convertToListItemArrayList(jobdb.getSurveyPoints());
		else if( type == SelectPointDataSource.DataSourceType.DESIGN )
			points = ListConverter.convertToListItemArrayList(jobdb.getDesignPoints());
		else if( type == SelectPointDataSource.DataSourceType.TS )
			points = ListConverter.convertToListItemArrayList(jobdb.getTSPoints());
		else if( type == SelectPointDataSource.DataSourceType.RTKBASE )
			points = ListConverter.convertToListItemArrayList(jobdb.getRTKBases());
		else if( type == SelectPointDataSource.DataSourceType.CATALOG )
			points = ListConverter.convertToListItemArrayList(Catalogs.getInstance().getCatalogPoints());
		
		return points;
	}
	public void fillSelectedPointData(SelectedPoint point, ListItem nextp, Coordinate crd)
	{
		ConvertAndFormat cf = ConvertAndFormat.getInstance();
		
		point.name = nextp.getName();
		if( crd != null )
		{
			Coordinate tmp = crd.clone();
			cf.toCWSGrid(tmp);
			point.cooordinate = tmp;
		}
		else
			point.cooordinate = new Coordinate();
		
		point.description = nextp.getComment();
		point.code = nextp.getCode();
		
	}
	public void setNextTarget(ListItem nextp, Coordinate crd)
	{
		if( nextp == null )
			return;

		SelectedPoint point = new SelectedPoint();
		
		SelectPointDataSource.DataSourceType type = SelectPointDataSource.DataSourceType.DESIGN;

		// assign new data source type
		switch( nextp.getDbType())
		{
			case 1: // DBType.Survey
				type = SelectPointDataSource.DataSourceType.SURVEY;
				break;
				
			case 3: // DBType.Catalog
				type = SelectPointDataSource.DataSourceType.CATALOG;
				break;
				
			case 4: // DBType.TS:
				type = SelectPointDataSource.DataSourceType.TS;
				break;
				
			case 5: // DBType.RTKBase:
				type = SelectPointDataSource.DataSourceType.RTKBASE;
				break;
				
			case 6: // DBType.MappingPoint
				type = SelectPointDataSource.DataSourceType.SURVEY;
				break;
		}

		String val = SelectPointDataSource.typeToString(type);
		//current catalog name as data source.
		if( nextp instanceof CatalogPoint )
			val = Catalogs.getInstance().getCurrentCatalogName();
		
		point.dataSource = new SelectPointDataSource( val, type);
		point.selected = nextp.isSelected();
		
		ConvertAndFormat cf = ConvertAndFormat.getInstance();

		point.name = nextp.getName();

		if( crd != null )
		{
			// The grid conversion runs on the clone, not on crd itself. A null crd gives an empty
			// coordinate.
			Coordinate tmp = crd.clone();
			cf.toCWSGrid( tmp );
			point.cooordinate = tmp;
		}
		else
			point.cooordinate = new Coordinate();

		point.description = nextp.getComment();
		point.code = nextp.getCode();
		
		setTarget(point);
	}
	
	public String targetLineNameBySettings() {
		if( !_hasOffsets )
		{
			if( _target_line1 == null || _target_line1.name == null || _target_line2 == null || _target_line2.name == null )
				return "";
			
			return _target_line1.name+"-"+_target_line2.name;
		}
		
		return targetLinePrefixName();
	}
	
	public String targetLinePrefixName() {
		String offAstr = "";
		if( Math.abs(_target_line_accross) > 0.00001 )
		{
			int offAPrefix = (int) (_target_line_accross < 0.0?'L':'R');
			offAstr = String.format(Locale.US, "%c%.3f", 
					(char)offAPrefix,
					Math.abs(_target_line_accross));
		}
		
		double otffA = _target_line_along;
		int s = (int) '+';
		if( otffA < 0 )
		{
			otffA = -otffA;
			s = (int) '-';
		}
		
		int offAStat = (int) (otffA / 100.0);
		double offStrSub = offAStat * 100;

		// Station-style name: whole hundreds, sign, remainder, then the side offset. Along 1234.5
		// and across -2.0 give "12+34.500L2.000"; along -150 gives "1-50.000". A side offset
		// within 0.00001 of zero is left out.
		return String.format(Locale.US, "%d%c%02.3f%s", offAStat, (char)s, otffA-offStrSub, offAstr);
	}
	public void setLineTargetBySettings()
	{
		if( _target == null )
			_target = new SelectedPoint();
		
		// The name is set before the endpoint checks, so the target is renamed even when no
		// coordinate can be computed.
		String name = targetLineNameBySettings();
		_target.name = name;
		
		// In point-and-azimuth mode the second point is rebuilt first, so the checks below see it.
		if( _stakeoutLineMethod == StakeoutLineMethod.POINT_AND_AZIMUTH )
			setPointAndAzimuthT2();

		if( _target_line1 == null )
			return;
		
		if( _target_line2 == null )
			return;
		
		if( _target_line1.cooordinate == null )
			return;
		
		if( _target_line2.cooordinate == null )
			return;
		
		_target.cooordinate = _target_line1.cooordinate.clone();
		
		StakeoutMath.OffsetTask(_target_line1.cooordinate, _target_line2.cooordinate,
				_target_line_along, _target_line_accross, _target.cooordinate);
		
		// INTERPOLATION leaves the height that OffsetTask produced; the other methods overwrite
		// it.
		if( _stakeoutLineHeightComputationMethod == StakeoutLineHeightComputationMethod.P1 )
			_target.cooordinate.setH(_target_line1.cooordinate.h());
		else if( _stakeoutLineHeightComputationMethod == StakeoutLineHeightComputationMethod.P2 )
			_target.cooordinate.setH(_target_line2.cooordinate.h());
		else if( _stakeoutLineHeightComputationMethod == StakeoutLineHeightComputationMethod.AVERAGE )
			_target.cooordinate.setH((_target_line1.cooordinate.h()+_target_line2.cooordinate.h())/2.0);
	}

	public void setPointAndAzimuthT2() {
		if( _stakeoutLineMethod != StakeoutLineMethod.POINT_AND_AZIMUTH )
			return;
		
		if( _target_line1 == null || _target_line1.cooordinate == null )
			return;
		
		//set distance.
		double dist = _target_line_distance;
		// A distance of 1 or less, or NaN, falls back to 100.
		if( !(dist > 1.0) )
			dist = 100.0;//default distance.
		
		double azF = DEG2RAD.Deg2Rad(_target_line_azimuth);
		
		SelectedPoint p2 = new SelectedPoint();
		// The generated second point replaces _target_line2 each time this runs.
		p2.name = _target_line1.name+"_T";
		
		Coordinate c1 = _target_line1.cooordinate.clone();
		ConvertAndFormat cf = ConvertAndFormat.getInstance();
		cf.toCWSGrid(c1);
		
		// Azimuth is in degrees, with north on cos and east on sin. At 90 degrees and distance
		// 100, east grows by 100 and north stays put. Slope is a percentage, so 2 over 100 raises
		// the height by 2.
		double n2 = c1.n() + dist * Math.cos(azF);
		double e2 = c1.e() + dist * Math.sin(azF);
		double h2 = c1.h() + dist * (_target_line_slope/100.0);
		Coordinate c2 = new Coordinate(c1.csid, n2, e2, h2);
		
		p2.cooordinate = c2;
		
		_target_line2 = p2;
	}

	
	public boolean hasNextTarget()
	{
		if( isSurfaceStakeout() )
			return false;
		
		// A line without offsets has a single target named after its two endpoints, so there is
		// nothing to step to.
		if( isLineStakeout() && !_hasOffsets )
			return false;
		
		return true;
	}
	
	public String getNextTargetName()
	{
		String curName = "";
		
		if( isPointStakeout() )
		{
			SelectedPoint point = findNextPointTarget();
			if( point != null )
				return point.name;
		}
		else if( isLineStakeout() )
		{
			// The along offset is advanced only to build the preview name and is then restored, so
			// the current line target is left as it was.
			double save = _target_line_along;
			_target_line_along += _target_line_step;
			curName = targetLineNameBySettings();
			_target_line_along = save;
		}
		
		return curName;
	}
	public String getNearestTargetName(Coordinate src)
	{
		if( isPointStakeout() )
		{
			SelectedPoint point = findNearestPointTarget(src);
			if( point != null )
				return point.name;
		}
		else if( isLineStakeout() )
		{
			double save = _target_line_along;
			_target_line_along += _target_line_step;
			String name = targetLineNameBySettings();
			_target_line_along = save;
			return name;
		}
		else if( isSurfaceStakeout() )
		{
			String prefix = "";
			if( _target_surface_name_prefix != null )
				prefix = _target_surface_name_prefix;
			return prefix+"N:"+src.n()+"E:"+src.e();
		}
		
		return "";
	}

	public boolean nextTarget()
	{
		if( isPointStakeout() )
		{
			SelectedPoint point = findNextPointTarget();
			if( point != null )
			{
				setTarget(point);
				return true;
			}
		}
		else if( isLineStakeout() )
		{
			// Unlike the name previews, this advances the along offset for good before recomputing
			// the target.
			_target_line_along += _target_line_step ;
			
			setLineTargetBySettings();
			
			return true;
		}
		else if( isSurfaceStakeout() )
		{
			setTarget(null);
		}
		
		return false;
	}

	public boolean nearestTarget(Coordinate src)
	{
		if( isPointStakeout() )
		{
			SelectedPoint point = findNearestPointTarget(src);
			if( point != null )
			{
				// Returns false when the nearest point is already the current target, so callers
				// can tell that nothing changed.
				if( _target != null && _target.name != null && _target.name.equals(point.name) )
					return false;

				setTarget(point);
				return true;
			}
		}
		else if( isLineStakeout() )
		{
			_target_line_along += _target_line_step ;
			
			setLineTargetBySettings();
			
			return true;
		}
		else if( isSurfaceStakeout() )
		{
			_target = null;
		}
		
		return false;
	}
	public boolean nearestTargetAuto(Coordinate src)
	{
		if( isPointStakeout() )
		{
			SelectedPoint point = findNearestPointTargetAuto(src);
			if( point != null )
			{
				if( _target != null && _target.name != null && _target.name.equals(point.name) )
					return false;

				setTarget(point);
				
				return true;
			}
		}
		return false;
	}

	public boolean _isWriteEventsInNewForm;
	
	public boolean isWriteEventsInNewFormat() {

		return _isWriteEventsInNewForm;
	}
	public void setWriteEventsInNewFormat(boolean checked) {
		
		_isWriteEventsInNewForm = checked;
	}

	public EpochFilter _useEpochs;
	
	public void setFastSurvey(boolean b) {
		
		_isFastSurvey = b;
	}
	
	public ArrayList<String> _codes = null;
	public ArrayList<String> getCodes() {
		
		// The list is read from the job on first use and cached after that.
		if( _codes == null )
			_codes = readCodes();
		
		return _codes;
	}
	public ArrayList<String> _descriptions = null;
	public ArrayList<String> getDescriptions() {

		if( _descriptions == null )
			_descriptions = readPreviousDescriptions();
		
		return _descriptions;
	}
	
	public ArrayList<String> readPreviousDescriptions() {
		
		ArrayList<String> descriptions;

		descriptions = new ArrayList<String>();
		
		JobDB jdb = JobDB.getInstance();
		
		DescriptionInfo[] dlist = jdb.getLastDescriptions();
		if( dlist != null )
		{
			for(DescriptionInfo s : dlist)
			{
				// Descriptions are trimmed, and blank ones are skipped.
				if( s.text.trim().length() > 0 )
					descriptions.add(s.text.trim());
			}
		}
		
		return descriptions;
	}

	public ArrayList<String> readCodes() {
		
		ArrayList<String> codes;
		codes = new ArrayList<String>();
		
		JobDB jdb = JobDB.getInstance();
		for(FeatureCode s : jdb.getCodes())
			codes.add(s.name);
		
		return codes;
	}

	public boolean checkAndAddDescription(String comment) {
		
		if( _descriptions == null )
			_descriptions = readPreviousDescriptions();

		if( _descriptions == null )
			return false;

		int indx = -1;
		for(int i = 0; i < _descriptions.size(); i++)
		{
			String cur = _descriptions.get(i);
			if( comment.equals(cur))
			{
				indx = i;
				break;
			}
		}
		
		// The description list is saved only on a new entry. _pointDescription is always updated,
		// and the result is true only for a new description.
		if( indx == -1 )
		{
			_descriptions.add(comment);
			savePreviousDescriptions();
		}
		
		SurveySettings ss = SurveySettings.getInstance();
		ss._pointDescription = comment;

		return indx == -1;
	}

	public boolean checkAndAddCode(String comment) {

		if( comment == null || comment.length() == 0 )
			return false;

		if( _codes == null )
			_codes = readCodes();

		if( _codes == null )
			return false;
		
		// Only the text before the first comma is kept as the code, so "A,B" is stored and matched
		// as "A".
		if( comment.indexOf(",") != -1 )
		{
			comment.substring(comment.indexOf(",")+1);
			comment = comment.substring(0, comment.indexOf(","));
		}
		
		int indx = -1;
		for(int i = 0; i < _codes.size(); i++)
		{
			String cur = _codes.get(i);
			if( comment.equals(cur))
			{
				indx = i;
				break;
			}
		}
		
		// The code list is saved only when a new code is added. _pointCode is set either way, and
		// the result is true only for a new code.
		if( indx == -1 )
		{
			_codes.add(comment);
			savePreviousCode();
		}

		SurveySettings ss = SurveySettings.getInstance();
		ss._pointCode = comment;
		
		return indx == -1;
		
	}

	public boolean isDetectRoverMovement()
	{
		return _isDetectRoverMovement;
	}
	public boolean isDetectBaseMovement()
	{
		return _isDetectBaseMovement;
	}
	public void setIsDetectRoverMovement(boolean value)
	{
		_isDetectRoverMovement = value;
	}
	public void setIsDetectBaseMovement(boolean value)
	{
		_isDetectBaseMovement = value;
	}
	
	/**
	 * Returns null when the epoch is accepted, otherwise the ringtone key of the first filter that
	 * rejected it. The checks run in a fixed order and the first failure wins.
	 */
	public String checkEpoch(GPSEpoch epoch, double SEPOffset)
	{
		String ringtoneFileFullName = "General.rejectEpochBySolutionTypeRingtone";

		if( epoch == null )
			return "General.rejectEpochBySolutionTypeRingtone";
		
		boolean longDistance = _surveyButton == SurveyButton.STAKEOUT_POINT || 
				_surveyButton == SurveyButton.STAKEOUT_LINE || 
				_surveyButton == SurveyButton.STAKEOUT_SURFACE;

		longDistance = !(SEPOffset < _longDistanceDTT);

		boolean isOkSolution = true, isOkMultiRTK = true;
		if( longDistance )
		{
			isOkSolution = isEpochOkBySolutionTypeLongDistanceStakeout(epoch.solution_type);
		}
		else//close distance.
		{
			isOkSolution = isEpochOkBySolutionType(epoch.solution_type);
			
			// The engine-count check applies only to solution type 4 at close range, with
			// multi-RTK on and the FIXED_ONLY filter.
			if( epoch.solution_type == 4 && _isMultiRTKMode && _useEpochs == EpochFilter.FIXED_ONLY )
				isOkMultiRTK = epoch.numberOfRTKEngines >= _minimalNumberOfRTKEngines;
		}

		if( !isOkSolution || !isOkMultiRTK )
		{
			if( !isOkSolution )
			{
				if( SurveyDebug.shouldWriteSurveyDebug() )
					SurveyDebug.writeSurveyDebug("epoch rejected by solution type.");
				
				// When a wider filter than FIXED_ONLY is in use, a solution-type rejection plays a
				// different ringtone.
				if( _useEpochs != EpochFilter.FIXED_ONLY)
					ringtoneFileFullName = "General.rejectEpochBySolutionType2Ringtone";
			}
			else
			{
				if( SurveyDebug.shouldWriteSurveyDebug() )
					SurveyDebug.writeSurveyDebug("epoch rejected by min rtk engines");
				ringtoneFileFullName = "General.rejectEpochByMultiRTKRingtone";
			}
			
			return ringtoneFileFullName;
		}

		// RMS and PDOP limits apply only when SEPOffset is below _longDistanceDTT. Farther out,
		// only the solution type, height, tilt and trajectory filters apply.
		if( SEPOffset < _longDistanceDTT )
		{
			if( !isEpochOkByHRMS(epoch.rms_h) )
			{
				ringtoneFileFullName = "General.rejectEpochByHRMSRingtone";
				return ringtoneFileFullName;
			}
	
			if( !isEpochOkByVRMS(epoch.rms_v)  )
			{
				ringtoneFileFullName = "General.rejectEpochByVRMSRingtone";
				return ringtoneFileFullName;
			}
	
			if( !isEpochOkByPDOP(epoch.hdop, epoch.vdop) )
			{
				ringtoneFileFullName = "General.rejectEpochByPDOPRingtone";
				return ringtoneFileFullName;
			}
		}

		Coordinate c = epoch.getCoordinate();
		
		// an epoch without a coordinate is rejected by the height filter too
		if( c == null || !isEpochOkByHeightFilter(c.alt()) )
		{
			ringtoneFileFullName = "General.rejectEpochByHeightFilterRingtone";
			return ringtoneFileFullName;
		}
	
		if( isRejectEpochsByLevel() )
		{
			if( isCompassAndLevelsAvailableAndCalibratedOK() )
			{
				if( !isEpochOkByTilt(epoch) )
				{
					if( SurveyDebug.shouldWriteSurveyDebug() )
						SurveyDebug.writeSurveyDebug("epoch rejected by tilt");
					ringtoneFileFullName = "General.rejectEpochByTiltRingtone";
					return ringtoneFileFullName;
				}
			}
		}
		
		if( _surveyButton == SurveyButton.TRAJECTORY )
		{
			boolean isCloseByDistance = false;
			// A filter at or below 1e-6 turns distance thinning off. Otherwise the first epoch
			// becomes the vertex and is accepted. Later epochs within the filter's horizontal
			// distance of it are rejected, and the vertex moves only when an epoch is accepted.
			// With a 0.5 filter, an epoch 0.3 away is rejected and one 0.6 away becomes the new
			// vertex.
			if( _trajectoryLengthFilter > 1e-6 )
			{
				ConvertAndFormat cf = ConvertAndFormat.getInstance();
				Coordinate tmp = epoch.getCoordinate();
				cf.toCWSGrid(tmp);
				
				if( _previousTrajectoryVertex == null )
					_previousTrajectoryVertex = tmp;
				else
				{
					double dN = _previousTrajectoryVertex.n() - tmp.n(); 
					double dE = _previousTrajectoryVertex.e() - tmp.e(); 
					
					if( Math.sqrt(dN*dN+dE*dE) > _trajectoryLengthFilter )
						_previousTrajectoryVertex = tmp; 
					else
						isCloseByDistance = true;
				}
			}
			if( isCloseByDistance )
			{
				ringtoneFileFullName = "General.rejectEpochByDistanceRingtone";
				return ringtoneFileFullName;
			}
			
		}
		
		return null;
	}
	

	public boolean isCompassAndLevelsAvailableInReceiver()
	{
		return _isCompassLevelsAvailableInReceiver;
	}
}
