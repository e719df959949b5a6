/*
 * Models a surveyed point or trajectory so it can be shown in lists, on a map and in a calendar,
 * and exposes its data as export attributes named by AttrExport annotations. Many quality getters
 * come in three forms: no argument, a trajectory index, and a GPSEpoch; the first two end up
 * calling the epoch form with a null epoch, which in this class gives its empty or zero default.
 * Height text depends on the ConvertAndFormat singleton's measure unit and on the static
 * _shouldShowAntennaOffsets flag. RTPK attributes are pulled out of the raw RTPK text by scanning
 * for a key, the colon after it and the next comma or quote.
 */
package com.eldenia.storage;

import android.util.Pair;

import com.eldenia.communication.GPSEpoch;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.MeasureUnit;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.attributes.AttrExport;
import com.eldenia.utils.calendar.CalendarItem;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.MapItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Implements Cloneable, but the field copy below is clone(SurveyObject), which fills a target
 * object that the caller passes in rather than creating one.
 */
public class SurveyObject implements ListItem, MapItem, CalendarItem, Cloneable {
    private static final long serialVersionUID = 11L;
    // Universal names for columns names and attributes names
    public static final String string_name = __("Name");
    /**
     * Each text equals the name in the matching AttrExport annotation further down, for example
     * "HDOP" or "Inclination Martix Receiver". Passing it through __ returns it unchanged.
     */
    public static final String string_base_id = __("BaseID");
    public static final String string_code = __("Code");
    public static final String string_comment = __("Comment");
    public static final String string_antenna_info = __("Antenna Info");
    public static final String string_antenna_height_type = __("Antenna Height Type");
    public static final String string_antenna_vertical_offset = __("Antenna Vertical Offset");
    public static final String string_antenna_id = __("Antenna ID");
    public static final String string_antenna_height = __("Antenna Height");
    public static final String string_start_time = __("Start Time");
    public static final String string_end_time = __("End Time");
    public static final String string_solution_type = __("Solution Type");
    public static final String string_engine_count = __("Engine Count");
    public static final String string_occupation_time = __("Occupation Time");
    public static final String string_satellites = __("Satellites");
    public static final String string_satellite_count = __("Satellite Count");
    public static final String string_hdop = __("HDOP");
    public static final String string_vdop = __("VDOP");
    public static final String string_tdop = __("TDOP");
    public static final String string_gdop = __("GDOP");
    public static final String string_pdop = __("PDOP");
    public static final String string_inclination_x_receiver = __("Inclination X Receiver");
    public static final String string_inclination_y_receiver = __("Inclination Y Receiver");
    public static final String string_inclination_matrix_receiver = __("Inclination Martix Receiver");
    public static final String string_compass_receiver = __("Compass Receiver");
    public static final String string_inclination_x_controller = __("Inclination X Controller");
    public static final String string_inclination_y_controller = __("Inclination Y Controller");
    public static final String string_inclination_matrix_controller = __("Inclination Martix Controller");
    public static final String string_compass_controller = __("Compass Controller");
    public static final String string_hrms = __("HRMS");
    public static final String string_vrms = __("VRMS");
    public static final String string_3drms = __("3DRMS");
    public static final String string_cov_matrix = __("Cov.Matrix");
    public static final String string_geoidUnd = __("RTCM3 Geoid Undulation");
    public static final String string_stakeout = __("Stakeout");
    public static final String string_rtk_base = __("RTK Base");
    public static final String string_correction_source_id = __("Correction Source Id");
    public static final String string_correction_source_mount_point = __("Correction Source Mount Point");
    public static final String string_correction_source_name = __("Correction Source Name");
    public static final String string_correction_source_protocol = __("Correction Source Protocol");
    public static final String string_correction_source_corrections = __("Correction Source Corrections");
    /**
     * Created on the first call to getOccupationTimeSec and then shared by every instance, because
     * the field is static.
     */
    public static SimpleDateFormat g_dateFormater = null;
    public static final String string_rtpk_pos = __("RTPK Pos");
    public static final String string_rtpk_rms = __("RTPK RMS");
    public static final String string_rtpk_st = __("RTPK Solution Type");
    /**
     * Decides the result of getName(int), getDbType, getMapItemType and getDrawableImage. The
     * default, OBJECT_UNKNOWN, is handled the same way as a point everywhere except getDbType,
     * which gives 0 for it.
     */
    public EObjectType objectType = EObjectType.OBJECT_UNKNOWN;
    public long dbid = 0;
    public String name;
    public String description;
    public String code;
    /**
     * May be null. getAttributes and getCodeWithAttributes join its entries as feature=value pairs
     * separated by commas.
     */
    public FeatureCodeFeatureValue[] featurecodevalues;
    public String antenna_id;
    /**
     * Raw height that heightToStringWithUnits divides by the current unit's toMeterCoefficient
     * before printing.
     */
    public double antenna_height = 0;
    /**
     * When true, antenna text gets the suffix " s" and the vertical offset is neither appended nor
     * exported.
     */
    public boolean isAntennaHeightSlant = false;
    public double antenna_vertical_offset = 0;
    /**
     * Text in the form "yyyy-MM-dd HH:mm:ss"; getOccupationTimeSec parses it, and getTime returns
     * it unparsed.
     */
    public String starttime;
    public String endtime;
    public boolean selected = false;
    /**
     * Written by setStakeoutInfo as stakeout != null; getDrawableImage uses it to pick the
     * stakeout icon for a point.
     */
    public boolean isStakedOut;
    public String hybridRTKFilename;
    /**
     * Also serves as the fallback result of getOccupationTimeSec when the two times cannot be
     * parsed.
     */
    public int total_epoch_count = 0;
    public int accepted_epoch_count = 0;
    public int rejected_epoch_count = 0;
    /**
     * May be null. Its dbid feeds getBaseID, its latitude, longitude and altitude feed
     * getRTKBaseCoordinate, and clone copies it with RTKBase.clone.
     */
    public RTKBase base;
    public long filePosition = -1;//position in file
    public long survey_info_id = 0;
    public long survey_settings_id = 0;
    /**
     * All five correction source getters return this id, widened to double.
     */
    public long survey_correction_source_id = 0;
    public long survey_gnss_receiver_id = 0;
    public int hybridRTKStatus = 0;
    /**
     * Set it through setStakeoutInfo so that isStakedOut stays in step with it.
     */
    public StakeoutInfo stakeout;

    /**
     * Stores the unit in the static _units, so it applies to every instance.
     * heightToStringWithUnits reads the unit from ConvertAndFormat, not from this field.
     */
    public static void setMeasureUnits(MeasureUnit measureUnits) {
        _units = measureUnits;
    }

    /**
     * Copies the listed fields into sp and returns sp. Strings are shared by reference.
     * featurecodevalues, stakeout, isStakedOut and RTPK on sp are left as they were.
     */
    public SurveyObject clone(SurveyObject sp) {
        sp.objectType = this.objectType;
        sp.dbid = this.dbid;
        sp.name = this.name;
        sp.description = this.description;
        sp.code = this.code;
        sp.antenna_id = this.antenna_id;
        sp.antenna_height = this.antenna_height;
        sp.isAntennaHeightSlant = this.isAntennaHeightSlant;
        sp.antenna_vertical_offset = this.antenna_vertical_offset;
        sp.starttime = this.starttime;
        sp.endtime = this.endtime;
        sp.total_epoch_count = this.total_epoch_count;
        sp.accepted_epoch_count = this.accepted_epoch_count;
        sp.rejected_epoch_count = this.rejected_epoch_count;
        try {
            // If RTKBase.clone throws CloneNotSupportedException, the exception is swallowed and
            // sp.base keeps its previous value.
            sp.base = (RTKBase) (this.base != null ? this.base.clone() : null);
        } catch (CloneNotSupportedException e) {
        }
        sp.selected = this.selected;
        sp.filePosition = this.filePosition;
        sp.survey_info_id = this.survey_info_id;
        sp.survey_correction_source_id = this.survey_correction_source_id;
        sp.survey_settings_id = this.survey_settings_id;
        sp.survey_gnss_receiver_id = this.survey_gnss_receiver_id;
        sp.hybridRTKFilename = this.hybridRTKFilename;
        sp.hybridRTKStatus = this.hybridRTKStatus;

        return sp;
    }

    //default name
    @Override
    @AttrExport(name = "Name")
    public String getName() {
        return name;
    }

    //name of a point with position number,
    //if an object is a trajectory then the name of the trajectory point is the name of point plus _2
    @AttrExport(name = "Name")
    public String getName(int number) {
        // Only trajectory points after the first get a one-based suffix. For name "T", index 1
        // gives "T_2" and index 0 gives "T"; points keep the plain name for any index.
        String _name = name;
        if (objectType == EObjectType.OBJECT_TRAJECTORY && number > 0)
            _name = name + "_" + String.valueOf(number + 1);
        return _name;
    }

    @Override
    public long getDbId() {
        return dbid;
    }

    @Override
    public int getDbType() {
        // Maps the type to a stored code: point gives 1, trajectory gives 6, unknown gives 0.
        return (objectType == EObjectType.OBJECT_POINT) ? 1 : ((objectType == EObjectType.OBJECT_TRAJECTORY) ? 6 : 0);
    }

    @AttrExport(name = "BaseID")
    public String getBaseID() {
        // Gives the base's dbid as text, for example 42 becomes "42", and the empty string when
        // there is no base.
        return (base != null) ? ("" + base.dbid) : "";
    }

    @AttrExport(name = "")
    public Coordinate getCoordinate() {
        // Returns null in this class. getStakeout and getRTKBase put whatever this returns into
        // the first slot of their pairs.
        return null;
    }

    @AttrExport(name = "")
    public Coordinate getCoordinate(int number) {
        return null;
    }

    @AttrExport(name = "WGS84")
    public Coordinate getWGS84Coordinate() {
        return null;
    }

    @AttrExport(name = "WGS84")
    public Coordinate getWGS84Coordinate(int number) {
        return null;
    }

    @AttrExport(name = "Var2")
    public Coordinate getCoordinate2() {
        return null;
    }

    @AttrExport(name = "Var2")
    public Coordinate getCoordinate2(int number) {
        return null;
    }

    @AttrExport(name = "Var2 WGS84")
    public Coordinate getWGS84Coordinate2() {
        return null;
    }

    @AttrExport(name = "Var2 WGS84")
    public Coordinate getWGS84Coordinate2(int number) {
        return null;
    }

    @AttrExport(name = "Original")
    public Coordinate getOriginalCoordinate() {
        return null;
    }

    @AttrExport(name = "Original")
    public Coordinate getOriginalCoordinate(int number) {
        return null;
    }

    @Override
    public Coordinate getCoordinateClone() {
        return null;
    }

    @AttrExport(name = "Original RTCM3")
    public Coordinate getOriginalRTCM3Coordinate() {
        return null;
    }

    @AttrExport(name = "Original RTCM3")
    public Coordinate getOriginalRTCM3Coordinate(int number) {
        return null;
    }

    @AttrExport(name = "Original WGS84")
    public Coordinate getOriginalWGS84Coordinate() {
        return null;
    }

    @AttrExport(name = "Original WGS84")
    public Coordinate getOriginalWGS84Coordinate(int number) {
        return null;
    }

    @Override
    public long getSize() {
        return 0;
    }

    public MapItem.MapItemType getMapItemType() {
        // A trajectory is drawn as an AREA; points and unknown objects are drawn as a POINT.
        return (objectType == EObjectType.OBJECT_POINT) ? MapItem.MapItemType.POINT : ((objectType == EObjectType.OBJECT_TRAJECTORY) ? MapItem.MapItemType.AREA : MapItem.MapItemType.POINT);
    }

    @Override
    public String getTime() {
        return starttime;
    }

    public int getNumberOfEntries() {
        return -1;
    }

    @Override
    @AttrExport(name = "Code")
    public String getCode() {
        return code;
    }

    @AttrExport(name = "Attributes")
    public String getAttributes() {
        // Joins the pairs with commas. Entries (A,1) and (B,2) give "A=1,B=2"; a null array gives
        // "".
        String text = "";
        if (featurecodevalues != null) {
            for (FeatureCodeFeatureValue fcfv : featurecodevalues) {
                if (text.length() > 0) {
                    text += ",";
                }
                text += fcfv.feature + "=" + fcfv.value;
            }
        }
        return text;
    }

    @AttrExport(name = "Code with Attributes")
    public String getCodeWithAttributes() {
        // Starts from the code and adds a comma only when the text so far is not empty. Code
        // "TREE" with (A,1) gives "TREE,A=1"; an empty code with the same entry gives "A=1".
        String text = code;
        if (featurecodevalues != null) {
            for (FeatureCodeFeatureValue fcfv : featurecodevalues) {
                if (text.length() > 0) {
                    text += ",";
                }
                text += fcfv.feature + "=" + fcfv.value;
            }
        }
        return text;
    }

    @Override
    @AttrExport(name = "Comment")
    public String getComment() {
        return description;
    }

    @Override
    public String getStatus() {
        return "";
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean select) {
        selected = select;
    }

    @Override
    public int getDrawableImage() {
        // For points, selection wins over stakeout, and stakeout wins over the plain icon. A
        // trajectory always gets its own icon, and an unknown type falls back to the plain point
        // icon.
        if (objectType == EObjectType.OBJECT_POINT) {
            if (isSelected()) {
                return R.drawable.point_survey_selected;
            }
            if (isStakedOut) {
                return R.drawable.point_survey_stakeout;
            }
            return R.drawable.point_survey;
        } else if (objectType == EObjectType.OBJECT_TRAJECTORY) {
            return R.drawable.point_trajectory;
        }
        return R.drawable.point_survey;
    }

    @AttrExport(name = "Antenna Info")
    public String getAntenna() {
        // Removes every "NONE" from the antenna id, trims the rest, and always adds a space before
        // the height text. Id "NONE" therefore produces a result that starts with a space.
        return this.antenna_id.replace("NONE", "").trim() + " " + antennaHeightToString(this.antenna_id, this.antenna_height, this.isAntennaHeightSlant, this.antenna_vertical_offset);
    }

    public String antennaHeightToString(String _antenna_id, double _height, boolean _isSlant, double _antennaVertOffset) {
        String result;
        // The height is printed in the current unit first, and the type suffix or offset suffix is
        // added after it.
        result = heightToStringWithUnits(_height);
        //Antenna height type
        if (_isSlant) {
            // A slant height only gets the " s" marker; the vertical offset is never added in this
            // case.
            result += " s";
        } else {
            if (_shouldShowAntennaOffsets) {
                // Offsets of 0.001 or less in magnitude are left out. An offset of 0.05 in a unit
                // whose coefficient is 1 adds "+0.050" followed by the unit abbreviation.
                if (Math.abs(_antennaVertOffset) > 0.001) {
                    result += "+" + heightToStringWithUnits(_antennaVertOffset);
                }
            }
        }
        return result;
    }

    public String heightToStringWithUnits(double _height) {
        // With no unit set, the raw double is printed as Java prints it. Otherwise the value is
        // divided by toMeterCoefficient and shown with three decimals. For example, height 1.0
        // with coefficient 0.3048 gives "3.281" followed by the abbreviation. Locale.US keeps '.'
        // as the decimal separator.
        MeasureUnit _mu = ConvertAndFormat.getInstance().getMeasureUnit();
        if (_mu == null) {
            return "" + _height;
        }
        double _dhm = _height / _mu.toMeterCoefficient;
        return String.format(Locale.US, "%1$.3f%2$s", _dhm, _mu.abbreviation);
    }

    @AttrExport(name = "Antenna Height Type")
    public String getAntennaHeighType() {
        // Only two values are ever exported: "slant" or "vert".
        if (isAntennaHeightSlant) return "slant";
        return "vert";
    }

    @AttrExport(name = "Antenna Vertical Offset")
    public String getAntennaVerticalOffset() {
        // Empty for slant heights, which matches antennaHeightToString dropping the offset in that
        // case.
        if (isAntennaHeightSlant) return "";
        return heightToStringWithUnits(antenna_vertical_offset);
    }

    @AttrExport(name = "Antenna ID")
    public String getAntID() {
        return antenna_id;
    }

    @AttrExport(name = "Antenna Height")
    public String getAntHeight() {
        return heightToStringWithUnits(antenna_height);
    }

    @AttrExport(name = "Start Time")
    public String getStartTime() {
        return starttime;
    }

    @AttrExport(name = "End Time")
    public String getEndTime() {
        return endtime;
    }

    @AttrExport(name = "Solution Type")
    public String getSolutionType() {
        // A null argument can only match the GPSEpoch overload, since an int cannot be null, so
        // this ends up calling the epoch form with no epoch.
        return getSolutionType(null);
    }

    @AttrExport(name = "Solution Type")
    public String getSolutionType(int number) {
        // The index is ignored, so every trajectory point reports the same value as the object as
        // a whole; the other index overloads below work the same way.
        return getSolutionType();
    }

    @AttrExport(name = "Engine Count")
    public String getEngineCount() {
        return getEngineCount(null);
    }

    //number is the number of the point in trajectory in range 0..N-1
    @AttrExport(name = "Engine Count")
    public String getEngineCount(int number) {
        return getEngineCount();
    }

    @AttrExport(name = "Occupation Time")
    public String getOccupationTime() {
        // Both occupation time forms ignore any index and give the object-wide duration in
        // seconds.
        return getOccupationTimeSec();
    }

    @AttrExport(name = "Occupation Time")
    public String getOccupationTime(int number) {
        return getOccupationTimeSec();
    }

    @AttrExport(name = "Satellites")
    public String getSatNum() {
        return getSatNum(null);
    }

    @AttrExport(name = "Satellites")
    public String getSatNum(int number) {
        return getSatNum();
    }

    @AttrExport(name = "Satellite Count")
    public String getSatCount() {
        return getSatCount(null);
    }

    @AttrExport(name = "Satellite Count")
    public String getSatCount(int number) {
        return getSatCount();
    }

    @AttrExport(name = "HDOP", points = 2)
    public double getHDOP() {
        // The DOP and RMS getters return doubles, so with a null epoch they give 0 rather than an
        // empty string.
        return getHDOP(null);
    }

    @AttrExport(name = "HDOP", points = 2)
    public double getHDOP(int number) {
        return getHDOP();
    }

    @AttrExport(name = "VDOP", points = 2)
    public double getVDOP() {
        return getVDOP(null);
    }

    @AttrExport(name = "VDOP", points = 2)
    public double getVDOP(int number) {
        return getVDOP();
    }

    @AttrExport(name = "TDOP", points = 2)
    public double getTDOP() {
        return getTDOP(null);
    }

    @AttrExport(name = "TDOP", points = 2)
    public double getTDOP(int number) {
        return getTDOP();
    }

    @AttrExport(name = "GDOP", points = 2)
    public double getGDOP() {
        return getGDOP(null);
    }

    @AttrExport(name = "GDOP", points = 2)
    public double getGDOP(int number) {
        return getGDOP();
    }

    @AttrExport(name = "PDOP", points = 2)
    public double getPDOP() {
        return getPDOP(null);
    }

    @AttrExport(name = "PDOP", points = 2)
    public double getPDOP(int number) {
        return getPDOP();
    }

    @AttrExport(name = "Inclination X Receiver")
    public String getInclXReceiver() {
        return getInclXReceiver(null);
    }

    @AttrExport(name = "Inclination X Receiver")
    public String getInclXReceiver(int number) {
        return getInclXReceiver();
    }

    @AttrExport(name = "Inclination Y Receiver")
    public String getInclYReceiver() {
        return getInclYReceiver(null);
    }

    @AttrExport(name = "Inclination Y Receiver")
    public String getInclYReceiver(int number) {
        return getInclYReceiver();
    }

    @AttrExport(name = "Inclination Martix Receiver")
    public String getInclMatixReceiver() {
        return getInclMatixReceiver(null);
    }

    @AttrExport(name = "Inclination Martix Receiver")
    public String getInclMatixReceiver(int number) {
        return getInclMatixReceiver();
    }

    @AttrExport(name = "Compass Receiver")
    public String getCompassReceiver() {
        return getCompassReceiver(null);
    }

    @AttrExport(name = "Compass Receiver")
    public String getCompassReceiver(int number) {
        return getCompassReceiver();
    }

    @AttrExport(name = "Inclination X Controller")
    public String getInclXController() {
        return getInclXController(null);
    }

    @AttrExport(name = "Inclination X Controller")
    public String getInclXController(int number) {
        return getInclXController();
    }

    @AttrExport(name = "Inclination Y Controller")
    public String getInclYController() {
        return getInclYController(null);
    }

    @AttrExport(name = "Inclination Y Controller")
    public String getInclYController(int number) {
        return getInclYController();
    }

    @AttrExport(name = "Inclination Martix Controller")
    public String getInclMatixController() {
        return getInclMatixController(null);
    }

    @AttrExport(name = "Inclination Martix Controller")
    public String getInclMatixController(int number) {
        return getInclMatixController();
    }

    @AttrExport(name = "Compass Controller")
    public String getCompassController() {
        return getCompassController(null);
    }

    @AttrExport(name = "Compass Controller")
    public String getCompassController(int number) {
        return getCompassController();
    }

    @AttrExport(name = "HRMS", points = 3, scalable = true)
    public double getHRMS() {
        return getHRMS(null);
    }

    @AttrExport(name = "HRMS", points = 3, scalable = true)
    public double getHRMS(int number) {
        return getHRMS();
    }

    @AttrExport(name = "VRMS", points = 3, scalable = true)
    public double getVRMS() {
        return getVRMS(null);
    }

    @AttrExport(name = "VRMS", points = 3, scalable = true)
    public double getVRMS(int number) {
        return getVRMS();
    }

    @AttrExport(name = "3DRMS", points = 3, scalable = true)
    public double get3DRMS() {
        // Calls the epoch form with a null epoch, which gives 0 in this class.
        return get3DRMS(null);
    }

    @AttrExport(name = "3DRMS", points = 3, scalable = true)
    public double get3DRMS(int number) {
        return get3DRMS();
    }

    @AttrExport(name = "Cov.Matrix", scalable = true)
    public String getCovarianceMatrix() {
        // Has no index form. With a null epoch the text result is "".
        return getCovarianceMatrix(null);
    }

    @AttrExport(name = "RTCM3 Geoid Undulation", scalable = true)
    public double getRTCM3GeoidUndulation() {
        return getRTCM3GeoidUndulation(null);
    }

    @AttrExport(name = "RTCM3 Geoid Undulation", scalable = true)
    public double getRTCM3GeoidUndulation(int number) {
        return getRTCM3GeoidUndulation();
    }

    @AttrExport(name = "Stakeout")
    public Pair<Coordinate, Coordinate> getStakeout() {
        // The pair holds this object's coordinate and the design coordinate. The second element is
        // null when there is no stakeout info or no design.
        Coordinate coor = null;
        if (stakeout != null) {
            if (stakeout.design != null) {
                coor = stakeout.design.cooordinate;
            }
        }
        Pair<Coordinate, Coordinate> pair = new Pair<Coordinate, Coordinate>(getCoordinate(), coor);
        return pair;
    }

    public Pair<Coordinate, Coordinate> getStakeout(int number) {
        return getStakeout();
    }

    @AttrExport(name = "RTK Base")
    public Pair<Coordinate, Coordinate> getRTKBase() {
        // The second element comes from base.getCoordinate and is null when there is no base.
        Coordinate coor = (base != null) ? base.getCoordinate() : null;
        Pair<Coordinate, Coordinate> pair = new Pair<Coordinate, Coordinate>(getCoordinate(), coor);
        return pair;
    }

    @AttrExport(name = "RTK Base")
    public Pair<Coordinate, Coordinate> getRTKBase(int number) {
        return getRTKBase();
    }

    @AttrExport(name = "RTK Base")
    public Coordinate getRTKBaseCoordinate() {
        if (base == null)
            return null;
        // Builds a new WGS84 coordinate from the base's latitude, longitude and altitude on every
        // call.
        Coordinate coor = Coordinate.WGS84Coordinate(base.latitude, base.longitude, base.altitude);
        return coor;
    }

    @AttrExport(name = "RTK Base")
    public Coordinate getRTKBaseCoordinate(int number) {
        if (base == null)
            return null;
        // The index is ignored; the result is the same base coordinate as the no-argument form.
        Coordinate coor = Coordinate.WGS84Coordinate(base.latitude, base.longitude, base.altitude);
        return coor;
    }

    @AttrExport(name = "Correction Source Id")
    public double getCorrectionSourceId() {
        // Each correction source getter returns this numeric id as a double.
        return survey_correction_source_id;
    }

    @AttrExport(name = "Correction Source Mount Point")
    public double getCorrectionSourceMountPoint() {
        return survey_correction_source_id;
    }

    @AttrExport(name = "Correction Source Name")
    public double getCorrectionSourceName() {
        return survey_correction_source_id;
    }

    @AttrExport(name = "Correction Source Protocol")
    public double getCorrectionSourceProtocol() {
        return survey_correction_source_id;
    }

    @AttrExport(name = "Correction Source Corrections")
    public double getCorrectionSourceCorrections() {
        return survey_correction_source_id;
    }

    public String getInclXReceiver(GPSEpoch position) {
        if (position != null) {
            if (position.levelq_receiver != null && position.levelq_receiver.hasQ) {
                // Works only when the receiver level data exists and hasQ is set; otherwise the
                // result is "". Radians are converted to degrees and printed with two decimals, so
                // 0.1 rad gives "5.73".
                double result = position.getInclinationXReceiver(); // result is in radians
                result *= (180.0 / Math.PI);
                return String.format(Locale.US, "%.2f", result);
            }
        }
        return "";
    }

    public String getInclYReceiver(GPSEpoch position) {
        if (position != null) {
            if (position.levelq_receiver != null && position.levelq_receiver.hasQ) {
                double result = position.getInclinationYReceiver(); // result is in radians
                result *= (180.0 / Math.PI);
                return String.format(Locale.US, "%.2f", result);
            }
        }
        return "";
    }

    public String getInclMatixReceiver(GPSEpoch position) {
        if (position != null)
            if (position.levelq_receiver != null)
                if (position.levelq_receiver.hasQ) {
                    // Prints the four components q00, q01, q02 and q12 with four decimals each,
                    // separated by ';', for example "1.0000;0.0000;0.0000;0.0000".
                    return (String.format(Locale.US, "%.4f", position.levelq_receiver.q00) + ";" + String.format(Locale.US, "%.4f", position.levelq_receiver.q01) + ";" + String.format(Locale.US, "%.4f", position.levelq_receiver.q02) + ";" + String.format(Locale.US, "%.4f", position.levelq_receiver.q12));
                }
        return "";
    }

    public String getCompassReceiver(GPSEpoch position) {
        if (position != null)
            if (position.levelq_receiver != null)
                if (position.levelq_receiver.hasQ) {
                    // The compass heading is converted from radians to whole degrees, so 1.5708
                    // rad gives "90".
                    double result = position.levelq_receiver.getCompassTrue(); // result is in radians
                    result *= (180.0 / Math.PI);
                    return String.format(Locale.US, "%.0f", result);
                }
        return "";
    }

    public String getInclXController(GPSEpoch position) {
        if (position != null)
            if (position.levelq_controller != null && position.levelq_controller.hasQ) {
                // Same checks and conversion as the receiver form, but reads levelq_controller and
                // the controller inclination.
                double result = position.getInclinationXController(); // result is in radians
                result *= (180.0 / Math.PI);
                return String.format(Locale.US, "%.2f", result);
            }
        return "";
    }

    public String getInclYController(GPSEpoch position) {
        if (position != null)
            if (position.levelq_controller != null && position.levelq_controller.hasQ) {
                double result = position.getInclinationYController(); // result is in radians
                result *= (180.0 / Math.PI);
                return String.format(Locale.US, "%.2f", result);
            }
        return "";
    }

    public String getInclMatixController(GPSEpoch position) {
        if (position != null)
            if (position.levelq_controller != null)
                if (position.levelq_controller.hasQ) {
                    return (String.format(Locale.US, "%.4f", position.levelq_controller.q00) + ";" + String.format(Locale.US, "%.4f", position.levelq_controller.q01) + ";" + String.format(Locale.US, "%.4f", position.levelq_controller.q02) + ";" + String.format(Locale.US, "%.4f", position.levelq_controller.q12));
                }
        return "";
    }

    public String getCompassController(GPSEpoch position) {
        if (position != null)
            if (position.levelq_controller != null)
                if (position.levelq_controller.hasQ) {
                    double result = position.levelq_controller.getCompassTrue(); // result is in radians
                    result *= (180.0 / Math.PI);
                    return String.format(Locale.US, "%.0f", result);
                }
        return "";
    }

    public double getHRMS(GPSEpoch position) {
        if (position != null)
            return position.rms_h;
        return 0;
    }

    public double getVRMS(GPSEpoch position) {
        if (position != null)
            return position.rms_v;
        return 0;
    }

    public double get3DRMS(GPSEpoch position) {
        if (position != null)
            return Math.sqrt(position.rms_v * position.rms_v + position.rms_h * position.rms_h);
        return 0;
    }

    public String getCovarianceMatrix(GPSEpoch position) {
        if (position != null) {
            // Writes nine terms separated by commas in the order XX, XY, XZ, XT, YY, YZ, YT, ZZ,
            // ZT, each in Java's default double text.
            String text = "" +
                    position.corrMatrixXX + ","
                            + position.corrMatrixXY + ","
                            + position.corrMatrixXZ + ","
                            + position.corrMatrixXT + ","

                            + position.corrMatrixYY + ","
                            + position.corrMatrixYZ + ","
                            + position.corrMatrixYT + ","
                            + position.corrMatrixZZ + ","
                            + position.corrMatrixZT;
            return text;
        }
        return "";
    }

    /**
     * Returns the difference in seconds: a start and end 90 s apart give "90". Both times must
     * match "yyyy-MM-dd HH:mm:ss". If either is null or does not parse, the total epoch count is
     * returned as text instead.
     */
    public String getOccupationTimeSec() {
        // Locale.ENGLISH makes parsing independent of the device locale. The instance is static
        // and is reused on later calls.
        if (g_dateFormater == null) {
            g_dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        }
        try {
            Date before = g_dateFormater.parse(starttime);
            Date after = g_dateFormater.parse(endtime);
            // Integer division cuts the result to whole seconds, so 90500 ms gives "90". An end
            // time earlier than the start gives a negative number.
            long duration = (after.getTime() - before.getTime()) / 1000;
            return "" + duration;
        }
        catch(Exception e) {
            // Catching Exception covers both ParseException and a null time string.
            return "" + total_epoch_count;
        }
    }

    public String getSatNum(GPSEpoch position) {
        if (position != null) {
            // Counts are listed per constellation in the order GPS, GLONASS, GAL, BDU. For example
            // 8+6+4+5 is printed as "8+6+4+5", while getSatCount prints their sum, "23".
            String result = "" +
                    position.number_of_GPS + "+" +
                            position.number_of_GLONASS + "+" +
                            position.number_of_GAL + "+" +
                            position.number_of_BDU;
            return result;
        }
        return "0";
    }

    public String getSatCount(GPSEpoch position) {
        if (position != null) {
            return "" + (position.number_of_GPS + position.number_of_GLONASS + position.number_of_GAL + position.number_of_BDU);
        }
        return "0";
    }

    public double getHDOP(GPSEpoch position) {
        if (position != null)
            return position.hdop;
        return 0;
    }

    public double getVDOP(GPSEpoch position) {
        if (position != null)
            return position.vdop;
        return 0;
    }

    public double getTDOP(GPSEpoch position) {
        if (position != null)
            return position.tdop;
        return 0;
    }

    public double getGDOP(GPSEpoch position) {
        if (position != null)
            return Math.sqrt(position.hdop * position.hdop + position.vdop * position.vdop + position.tdop * position.tdop);
        return 0;
    }

    public double getPDOP(GPSEpoch position) {
        if (position != null)
            return Math.sqrt(position.hdop * position.hdop + position.vdop * position.vdop);
        return 0;
    }

    public String getSolutionType(GPSEpoch position) {
        if (position != null) {
            // The engine count is appended only when solution_type is 4 and at least one engine
            // was used. With 3 engines the name is followed by "(3)".
            String result = GPSEpoch.solutionTypeToString(position.solution_type);
            if (position.solution_type == 4 && position.numberOfRTKEngines > 0) {
                result += "(" + position.numberOfRTKEngines + ")";
            }
            return result;
        }
        return "";
    }

    public String getEngineCount(GPSEpoch position) {
        if (position != null) {
            // Prints the engine count even when it is 0; only a null epoch gives the fixed "0".
            return String.valueOf(position.numberOfRTKEngines);
        }
        return "0";
    }

    public double getRTCM3GeoidUndulation(GPSEpoch position) {
        if (position != null)
            return position.geoidUnd;
        return 0;
    }

    public void setStakeoutInfo(StakeoutInfo stakeout) {
        // Passing null clears both the info and the staked-out flag.
        this.stakeout = stakeout;
        isStakedOut = (null != stakeout);
    }

    /**
     * Static default unit shared by every instance; setMeasureUnits replaces it.
     */
    public static MeasureUnit _units = MeasureUnit.METERS();
    /**
     * Static switch shared by every instance; when false, antennaHeightToString never adds the
     * vertical offset.
     */
    public static boolean _shouldShowAntennaOffsets = true;
    /**
     * Raw RTPK text that the extract helpers scan by key name. Null or empty means there is no
     * RTPK data, and the getters then give null, NaN or "".
     */
    public String RTPK;
    @AttrExport(name = "RTPK Pos")
    public Coordinate getRTPKCoordinate(){
        if (RTPK != null && RTPK.length() != 0) {
            // Parses the coordinate again on each call; nothing is cached.
            return extractRTPKCoordinate(RTPK);
        }
        return null;
    }

    @AttrExport(name = "RTPK RMS")
    public double getRTPKRMS(){
        if(RTPK != null && RTPK.length() != 0){
            // A missing key gives "", which string2double turns into NaN.
            String result = extractRTPKText(RTPK, "RMS");
            return string2double(result);
        }
        return Double.NaN;
    }

    @AttrExport(name = "RTPK Solution Type")
    public String getRTPKSolutionType(){
        if(RTPK != null && RTPK.length() != 0){
            // Counts that are missing or cannot be parsed stay 0. NumFixed above 0 gives "Fixed",
            // otherwise NumAmbig above 0 gives "Float", otherwise "Std". For example, NumFixed 0
            // and NumAmbig 5 give "Float".
            int fixed = 0;
            int ambig = 0;
            String strFixed = extractRTPKText(RTPK, "NumFixed");
            String strAmbig = extractRTPKText(RTPK, "NumAmbig");
            try{
                fixed = Integer.parseInt(strFixed);
            }
            catch (NumberFormatException e) {
            }
            try{
                ambig = Integer.parseInt(strAmbig);
            }
            catch (NumberFormatException e) {
            }
            return __((fixed > 0)?"Fixed":(ambig > 0)?"Float":"Std");
        }
        return "";
    }

    public static String __(String english) {
        // Returns its argument unchanged.
        return english;
    }

    public double string2double(String _number)
    {
        double result;
        // Accepts a comma as the decimal separator: " 0,012 " becomes 0.012. Text that is not a
        // number gives NaN instead of throwing.
        _number = _number.trim();
        _number = _number.replace(",",".");
        try{
            result = Double.parseDouble(_number);
        }
        catch(NumberFormatException e) {
            result = Double.NaN;
        }
        return result;
    }

    public enum EObjectType {
        OBJECT_UNKNOWN,
        OBJECT_POINT,
        OBJECT_TRAJECTORY
    }

    public static String extractRTPKText(String rtpk, String code)
    {
        if(rtpk == null || rtpk.length() == 0) return "";
        int offset,offset1,offset2;
        // The key is found by plain substring search at its first occurrence. Then the colon after
        // it and the next comma after that colon are located. For the text "RMS": 0.012,
        // "NumFixed": 7 and code RMS the result is "0.012". A value with no comma after it gives
        // "".
        offset = rtpk.indexOf(code);
        if(offset == -1) return "";
        offset = rtpk.indexOf(":", offset);
        if(offset == -1) return "";
        offset2 = rtpk.indexOf(",", offset);
        if(offset2 == -1 || offset2 == offset) return "";
        offset1 = offset2 - offset - 1;
        // offset1 is the length of the value, so this takes the text from just after the colon up
        // to, but not including, the comma.
        String result = rtpk.substring(offset + 1, offset1 + offset + 1);
        result = result.trim();
        result = result.replace("\"", "");
        return result;
    }

    public static String extractRTPKListText(String rtpk, String code)
    {
        if(rtpk == null || rtpk.length() == 0) return "";
        int offset,offset1,offset2;
        offset = rtpk.indexOf(code);
        if(offset == -1) return "";
        offset = rtpk.indexOf(":", offset);
        if(offset == -1) return "";
        // The value ends at the next double quote rather than a comma, so a whole list such as
        // [50.1, 14.4, 300.0] up to the next key's opening quote is kept. Brackets, quotes, line
        // breaks and braces are then removed, leaving "50.1, 14.4, 300.0,".
        offset2 = rtpk.indexOf("\"", offset);
        if(offset2 == -1 || offset2 == offset) return "";
        offset1 = offset2 - offset - 1;
        String result = rtpk.substring(offset + 1, offset1 + offset + 1);
        result = result.trim();
        result = result.replace("\"", "");
        result = result.replace("[", "");
        result = result.replace("]", "");
        result = result.replace("\r", "");
        result = result.replace("\n", "");
        result = result.replace("}", "");
        return result;
    }

    public static Coordinate extractRTPKCoordinate(String rtpkstring)
    {
        ConvertAndFormat cws = ConvertAndFormat.getInstance();
        Coordinate result;
        String Projection = extractRTPKText(rtpkstring, "Projection");
        // When there is no projection, or it is "NONE", the BLH list is read as WGS84. Otherwise
        // the ENU list is read in the coordinate system currently set in ConvertAndFormat.
        if(Projection == null || Projection.length() == 0 || Projection.equals("NONE"))
        {
            String cs = extractRTPKListText(rtpkstring,"BLH");
            cs = cs.replace("[","");
            cs = cs.replace("]","");
            // String.split drops trailing empty strings, so "50.1, 14.4, 300.0," gives three
            // parts: "50.1", " 14.4" and " 300.0".
            String[] coor = cs.split("\\,");
            result = cws.stringsToCoordinate(coor, new CSGUID(CSGUID.WGS84GUID()));
        }
        else
        {
            String cs = extractRTPKListText(rtpkstring,"ENU");
            cs = cs.replace("[","");
            cs = cs.replace("]","");
            String[] coor = cs.split("\\,");
            // Uses the csid of the current CWS held by the ConvertAndFormat singleton, so the
            // result depends on the global settings at the time of the call.
            CSGUID csid = cws.getCWS().csid;
            result = cws.stringsToCoordinate(coor, csid);
        }
        return result;
    }
}
