/*
 * Represents a single GPS-observed point as a survey object, with every coordinate and quality
 * value read from the one GPSEpoch held in position. The quality getters pass position to
 * same-named SurveyObject helpers. The indexed overloads ignore the index, because a point has
 * only one position. When data is missing, the current and second coordinates fall back to a new
 * empty Coordinate, while the original and RTCM3 getters return null, so callers of those must
 * check for null.
 */
package com.eldenia.storage;

import com.eldenia.communication.GPSEpoch;
import com.eldenia.cs.Coordinate;
import com.eldenia.utils.attributes.AttrExport;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.PointMapItem;

import java.io.Serializable;

/**
 * Point represent a geographic object on survey base.
 * Point track a point observed from GPS position
 */
public class SurveyPoint extends SurveyObject implements PointMapItem, Serializable
{
	private static final long serialVersionUID = 10L;
	
	public static final String string_occupation_time = SurveyObject.__( "Occupation Time" );

	/**
	 * The epoch all getters read from. It may be null, and each coordinate getter checks for that
	 * before use.
	 */
	public GPSEpoch position;
	
	public SurveyPoint()
	{
		// Sets the type tag that SurveyObject code uses to tell points from other objects.
		objectType = SurveyObject.EObjectType.OBJECT_POINT;
	}

	@Override
	public SurveyObject clone()
	{
		SurveyPoint p = new SurveyPoint();
		// Base fields are copied first, then position gets its own epoch from position.clone()
		// rather than sharing the reference with the source.
		super.clone( p );
		if ( position != null )
			p.position = position.clone();
		else
			p.position = null;
		return p;
	}

	/**
	 * Copies p into this object: the base fields go through p.clone(this), and position is cloned
	 * from p.
	 */
	public void cloneToSurveyObject( SurveyPoint p )
	{
		p.clone( this );
		if ( p.position != null )
			position = p.position.clone();
		else
			position = null;
	}

	@Override
	public Coordinate getCoordinate()
	{
		// A clone is returned only when the epoch has a BLH coordinate; otherwise a new empty
		// Coordinate is returned instead of null.
		if ( position != null && position.isHasBLHCoordinate() )
			return position.getCoordinateClone();
		else
			return new Coordinate();
	}

	@Override
	public Coordinate getCoordinate( int i )
	{
		return getCoordinate();
	}

	@Override
	public Coordinate getCoordinateClone()
	{
		// getCoordinate already returns a copy or a fresh object, so no further copy is made here.
		return getCoordinate();
	}

	@Override
	public Coordinate getWGS84Coordinate()
	{
		if ( position != null && position.isHasBLHCoordinate() )
			return position.getCoordinateLatLon();
		else
			return new Coordinate();
	}

	@Override
	public Coordinate getWGS84Coordinate( int i )
	{
		return getWGS84Coordinate();
	}

	@Override
	public Coordinate getOriginalCoordinate()
	{
		// Returns null, not an empty Coordinate, when no origin coordinate was recorded.
		if ( position != null && position.isHasOriginCoordinate() )
			return position.getOriginCoordinateLatLon();
		else
			return null;
	}

	@Override
	public Coordinate getOriginalCoordinate( int i )
	{
		return getOriginalCoordinate();
	}


	@Override
	public Coordinate getOriginalWGS84Coordinate() {
		// The original coordinate is already the latitude/longitude form, so it serves as the
		// WGS84 variant as well.
		return getOriginalCoordinate();
	}

	@Override
	public Coordinate getOriginalWGS84Coordinate( int i ) {
		return getOriginalCoordinate( i );
	}


	@Override
	public Coordinate getOriginalRTCM3Coordinate()
	{
		// Checks the epoch's hasNEH field directly rather than through an accessor.
		if ( position != null && position.hasNEH )
			return position.getCoordinateNEH();
		else
			return null;
	}

	@Override
	public Coordinate getOriginalRTCM3Coordinate( int i )
	{
		return getOriginalRTCM3Coordinate();
	}


	@Override
	public Coordinate getCoordinate2()
	{
		// The second coordinate falls back to an empty Coordinate, like the first.
		if ( position != null && position.isHasCoordinate2() )
			return position.getCoordinateLatLon2();
		else
			return new Coordinate();
	}

	@Override
	public Coordinate getCoordinate2( int i )
	{
		return getCoordinate2();
	}

	@Override
	public Coordinate getWGS84Coordinate2()
	{
		return getCoordinate2();
	}

	@Override
	public Coordinate getWGS84Coordinate2( int i )
	{
		return getCoordinate2( i );
	}

	@Override
	public MapItem.MapItemType getMapItemType()
	{
		return MapItem.MapItemType.POINT;
	}
	
	@Override
	public String getInclXReceiver() {
		return getInclXReceiver( position );
	}

	@Override
	public String getInclYReceiver() {
		return getInclYReceiver( position );
	}

	@Override
	public String getInclMatixReceiver() {
		return getInclMatixReceiver( position );
	}

	@Override
	public String getCompassReceiver() {
		return getCompassReceiver( position );
	}

	@Override
	public String getInclXController() {
		return getInclXController( position );
	}

	@Override
	public String getInclYController() {
		return getInclYController( position );
	}

	@Override
	public String getInclMatixController() {
		return getInclMatixController( position );
	}

	@Override
	public String getCompassController() {
		return getCompassController( position );
	}

	@Override
	public double getHRMS() {
		return getHRMS( position );
	}

	@Override
	public double getVRMS() {
		return getVRMS( position );
	}
	
	@Override
	public double get3DRMS() {
		return get3DRMS( position );
	}

	@Override
	public double getRTCM3GeoidUndulation() {
		return getRTCM3GeoidUndulation( position );
	}

	@Override
	@AttrExport( name="Occupation Time" )
	public String getOccupationTime() {
		// Taken from SurveyObject's getOccupationTimeSec, not from position.
		return getOccupationTimeSec();
	}

	@Override
	public String getSatNum() {
		return getSatNum( position );
	}

	@Override
	public String getSatCount() {
		return getSatCount( position );
	}

	@Override
	public double getHDOP() {
		return getHDOP( position );
	}

	@Override
	public double getVDOP() {
		return getVDOP( position );
	}

	@Override
	public double getTDOP() {
		return getTDOP( position );
	}

	@Override
	public double getGDOP() {
		return getGDOP( position );
	}

	@Override
	public double getPDOP() {
		return getPDOP( position );
	}

	@Override
	public String getSolutionType() {
		return getSolutionType( position );
	}

	@Override
	public String getEngineCount() {
		return getEngineCount( position );
	}
	
}
