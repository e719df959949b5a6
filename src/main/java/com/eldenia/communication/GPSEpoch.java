/*
 * Holds one position fix as public mutable fields. These cover time and date, solution type, three
 * latitude/longitude/height triples, a grid northing/easting/height, velocity, accuracy and
 * correlation terms, dilution values, per-constellation satellite counts, and optional
 * tilt/compass data from the receiver and the controller. Each coordinate group has a has-flag;
 * setters store a triple and raise its flag. Getters turn flagged data into Coordinate objects
 * stamped with an approximate decimal year, or return null or NaN when the flag or source object
 * is absent. clone copies every field through copyData, giving new strings and cloned
 * LevelQ/QuattroData objects, while the CSGUID and the engine array's elements stay shared.
 */
package com.eldenia.communication;

import com.eldenia.communication.receivermessages.ReceiverMessage_mu;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.utils.communication.LevelQ;

import java.io.Serializable;

public class GPSEpoch implements Cloneable, Serializable {
    /**
     * Explicit serialization version; a serialized epoch deserializes only into a class declaring
     * the same value.
     */
    private static final long serialVersionUID = 8;
    public long dbid;
    public long time;
    public int date_year;
    public int date_month;
    public int date_day;
    public int solution_type;
    public double latitude;
    public double longitude;
    public double altitude;
    /**
     * Raised by setLatLonHgt; getCoordinate and getCoordinateLatLon return null while it is false.
     */
    public boolean hasCoordinate;
    public double origin_latitude;
    public double origin_longitude;
    public double origin_altitude;
    public boolean hasOriginCoordinate;
    public String refFrame;
    public double n; // northing
    public double e; // easting
    public double h; // height
    public CSGUID csidNEH;
    public double geoidUnd;
    /**
     * Raised by setNEH; when true, getCoordinate returns the n/e/h grid values in preference to
     * latitude/longitude.
     */
    public boolean hasNEH;
    public String rtcm3CS;
    public double latitude2;
    public double longitude2;
    public double altitude2;
    public boolean hasCoordinate2;
    public double velocity_lat;
    public double velocity_lon;
    public double velocity_h;
    /**
     * Tilt and compass source objects; while null, the matching getters below return NaN.
     */
    public LevelQ levelq_receiver;
    public LevelQ levelq_controller;
    public QuattroData quadro;
    public double rms_h;
    public double rms_v;
    public double corrMatrixXX;
    public double corrMatrixXY;
    public double corrMatrixXZ;
    public double corrMatrixXT;
    public double corrMatrixYY;
    public double corrMatrixYZ;
    public double corrMatrixYT;
    public double corrMatrixZZ;
    public double corrMatrixZT;
    public double corrMatrixTT;
    /**
     * Flag for the ten corrMatrix terms above; the constructor clears it.
     */
    public boolean hasCorrMatrix;
    public double hdop;
    public double vdop;
    public double tdop;
    public int number_of_GPS;
    public int number_of_GLONASS;
    public int number_of_GAL;
    public int number_of_BDU;
    public int number_of_SBAS;
    public int number_of_QZSS;
    public int number_of_IRNSS;

    public boolean hasV6Info;
    public ReceiverMessage_mu.MultiEngineState[] _V6Engines;	// engines information
    public int numberOfRTKEngines;			// number of RTK engines found

    /**
     * Starts with every has-flag false and no LevelQ or QuattroData objects, so coordinate getters
     * return null and tilt getters return NaN until data arrives.
     */
    public GPSEpoch()
    {
        this.dbid = 0;
        this.levelq_receiver = null;
        this.levelq_controller = null;
        this.quadro = null;
        this.hasCorrMatrix = false;
        this.hasCoordinate = false;
        hasCoordinate2 = false;
        hasOriginCoordinate = false;
        hasNEH = false;
        this.geoidUnd = 0;
        hasV6Info = false;
        // Allocates seven empty slots, so _V6Engines is non-null on every new epoch even while
        // hasV6Info is false.
        _V6Engines = new ReceiverMessage_mu.MultiEngineState[7];
        numberOfRTKEngines = 0;
    }

    @Override
    public GPSEpoch clone()
    {
        // Builds a fresh epoch, then overwrites all its fields from this one, including the
        // preallocated engine array.
        GPSEpoch  result = new GPSEpoch();
        copyData(result, this);
        return result;
    }

    /**
     * Copies oldGPSEpoch into newGPSEpoch field by field and does not use this instance. Any field
     * added to the class must also be added here, or clones will lose it.
     */
    public void copyData(GPSEpoch newGPSEpoch, GPSEpoch oldGPSEpoch)
    {
        newGPSEpoch.dbid = oldGPSEpoch.dbid;
        newGPSEpoch.time = oldGPSEpoch.time;
        newGPSEpoch.date_year = oldGPSEpoch.date_year;
        newGPSEpoch.date_month = oldGPSEpoch.date_month;
        newGPSEpoch.date_day = oldGPSEpoch.date_day;
        newGPSEpoch.solution_type = oldGPSEpoch.solution_type;
        newGPSEpoch.latitude = oldGPSEpoch.latitude;
        newGPSEpoch.longitude = oldGPSEpoch.longitude;
        newGPSEpoch.altitude = oldGPSEpoch.altitude;
        newGPSEpoch.hasCoordinate = oldGPSEpoch.hasCoordinate;
        newGPSEpoch.origin_latitude = oldGPSEpoch.origin_latitude;
        newGPSEpoch.origin_longitude = oldGPSEpoch.origin_longitude;
        newGPSEpoch.origin_altitude = oldGPSEpoch.origin_altitude;
        newGPSEpoch.hasOriginCoordinate = oldGPSEpoch.hasOriginCoordinate;
        // Strings get new instances, and a null stays null.
        newGPSEpoch.refFrame = oldGPSEpoch.refFrame != null ? new String(oldGPSEpoch.refFrame) : null;
        newGPSEpoch.n = oldGPSEpoch.n;
        newGPSEpoch.e = oldGPSEpoch.e;
        newGPSEpoch.h = oldGPSEpoch.h;
        // The CSGUID reference is shared, so both epochs point at the same object.
        newGPSEpoch.csidNEH = oldGPSEpoch.csidNEH;
        newGPSEpoch.geoidUnd = oldGPSEpoch.geoidUnd;
        newGPSEpoch.hasNEH = oldGPSEpoch.hasNEH;
        newGPSEpoch.rtcm3CS = (oldGPSEpoch.rtcm3CS != null) ? new String(oldGPSEpoch.rtcm3CS) : null;
        newGPSEpoch.latitude2 = oldGPSEpoch.latitude2;
        newGPSEpoch.longitude2 = oldGPSEpoch.longitude2;
        newGPSEpoch.altitude2 = oldGPSEpoch.altitude2;
        newGPSEpoch.hasCoordinate2 = oldGPSEpoch.hasCoordinate2;
        newGPSEpoch.velocity_lat = oldGPSEpoch.velocity_lat;
        newGPSEpoch.velocity_lon = oldGPSEpoch.velocity_lon;
        newGPSEpoch.velocity_h = oldGPSEpoch.velocity_h;
        // LevelQ and QuattroData are copied through their own clone methods when present.
        newGPSEpoch.levelq_receiver = oldGPSEpoch.levelq_receiver != null ? oldGPSEpoch.levelq_receiver.clone() : null;
        newGPSEpoch.levelq_controller = oldGPSEpoch.levelq_controller != null ? oldGPSEpoch.levelq_controller.clone() : null;
        newGPSEpoch.quadro = oldGPSEpoch.quadro != null ? oldGPSEpoch.quadro.clone() : null;
        newGPSEpoch.rms_h = oldGPSEpoch.rms_h;
        newGPSEpoch.rms_v = oldGPSEpoch.rms_v;
        newGPSEpoch.corrMatrixXX = oldGPSEpoch.corrMatrixXX;
        newGPSEpoch.corrMatrixXY = oldGPSEpoch.corrMatrixXY;
        newGPSEpoch.corrMatrixXZ = oldGPSEpoch.corrMatrixXZ;
        newGPSEpoch.corrMatrixXT = oldGPSEpoch.corrMatrixXT;
        newGPSEpoch.corrMatrixYY = oldGPSEpoch.corrMatrixYY;
        newGPSEpoch.corrMatrixYZ = oldGPSEpoch.corrMatrixYZ;
        newGPSEpoch.corrMatrixYT = oldGPSEpoch.corrMatrixYT;
        newGPSEpoch.corrMatrixZZ = oldGPSEpoch.corrMatrixZZ;
        newGPSEpoch.corrMatrixZT = oldGPSEpoch.corrMatrixZT;
        newGPSEpoch.corrMatrixTT = oldGPSEpoch.corrMatrixTT;
        newGPSEpoch.hasCorrMatrix = oldGPSEpoch.hasCorrMatrix;
        newGPSEpoch.hdop = oldGPSEpoch.hdop;
        newGPSEpoch.vdop = oldGPSEpoch.vdop;
        newGPSEpoch.tdop = oldGPSEpoch.tdop;
        newGPSEpoch.number_of_GPS = oldGPSEpoch.number_of_GPS;
        newGPSEpoch.number_of_GLONASS = oldGPSEpoch.number_of_GLONASS;
        newGPSEpoch.number_of_GAL = oldGPSEpoch.number_of_GAL;
        newGPSEpoch.number_of_BDU = oldGPSEpoch.number_of_BDU;
        newGPSEpoch.number_of_SBAS = oldGPSEpoch.number_of_SBAS;
        newGPSEpoch.number_of_QZSS = oldGPSEpoch.number_of_QZSS;
        newGPSEpoch.number_of_IRNSS = oldGPSEpoch.number_of_IRNSS;

        newGPSEpoch.hasV6Info = oldGPSEpoch.hasV6Info;
        // Array clone is shallow: the new array holds the same MultiEngineState references as the
        // old one.
        newGPSEpoch._V6Engines = oldGPSEpoch._V6Engines != null ? oldGPSEpoch._V6Engines.clone() : null;
        newGPSEpoch.numberOfRTKEngines = oldGPSEpoch.numberOfRTKEngines;
    }

    /**
     * Stores the primary triple and raises hasCoordinate; the two setters below do the same for
     * the second and origin triples and their flags.
     */
    public void setLatLonHgt(double lat, double lon, double h)
    {
        latitude = lat;
        longitude = lon;
        altitude = h;
        hasCoordinate = true;
    }

    public void setLatLonHgt2(double lat, double lon, double h)
    {
        latitude2 = lat;
        longitude2 = lon;
        altitude2 = h;
        hasCoordinate2 = true;
    }

    public void setOriginLatLonHgt(double lat, double lon, double h)
    {
        origin_latitude = lat;
        origin_longitude = lon;
        origin_altitude = h;
        hasOriginCoordinate = true;
    }

    /**
     * Stores the grid values with their coordinate-system id and raises hasNEH, which makes
     * getCoordinate return this grid coordinate ahead of lat/lon.
     */
    public void setNEH(double n, double e, double h, CSGUID csgaId)
    {
        this.n = n;
        this.e = e;
        this.h = h;
        csidNEH = csgaId;
        hasNEH = true;
    }

    /**
     * Maps a solution label to the codes used by solutionTypeToString (Fix 4, Float 3, DGPS 2, Std
     * 1). Matching is case-sensitive, any other text gives 0, and a null argument throws
     * NullPointerException.
     */
    public static int stringToSolutionType(String type)
    {
        if(type.equals("Fix")) return 4;
        if(type.equals("Float")) return 3;
        if(type.equals("DGPS")) return 2;
        if(type.equals("Std")) return 1;
        return 0;
    }

    /**
     * Each of the eight tilt and compass getters forwards to the receiver or controller LevelQ and
     * returns NaN when that object is null, so callers must test the result with Double.isNaN.
     */
    public double getInclinationXReceiver()
    {
        if(levelq_receiver != null) {
            return levelq_receiver.getInclinationX();
        }
        return Double.NaN;
    }

    public double getInclinationYReceiver()
    {
        if(levelq_receiver != null) {
            return levelq_receiver.getInclinationY();
        }
        return Double.NaN;
    }

    public double getCompassTrueReceiver() {
        if(levelq_receiver != null) {
            return levelq_receiver.getCompassTrue();
        }
        return Double.NaN;
    }

    public double getCompassMagneticReceiver() {
        if(levelq_receiver != null) {
            return levelq_receiver.getCompassMagnetic();
        }
        return Double.NaN;
    }

    public double getInclinationXController()
    {
        if(levelq_controller != null) {
            return levelq_controller.getInclinationX();
        }
        return Double.NaN;
    }

    public double getInclinationYController()
    {
        if(levelq_controller != null) {
            return levelq_controller.getInclinationY();
        }
        return Double.NaN;
    }

    public double getCompassTrueController() {
        if(levelq_controller != null) {
            return levelq_controller.getCompassTrue();
        }
        return Double.NaN;
    }

    public double getCompassMagneticController() {
        if(levelq_controller != null) {
            return levelq_controller.getCompassMagnetic();
        }
        return Double.NaN;
    }

    /**
     * Converts the receiver's true compass value from radians to degrees, or returns NaN when
     * there is no LevelQ or its hasQ is false. For example, -0.5 rad gives about -28.65 degrees,
     * which the wrap step turns into 331.35.
     */
    public double getCourseDegReceiverCompass() {
        if(levelq_receiver == null || !levelq_receiver.hasQ) {
            return Double.NaN;
        }
        double course = levelq_receiver.getCompassTrue() * 180.0 / Math.PI;
        // A single wrap step, so values between -360 and 720 degrees end up in 0 to 360; exactly
        // 360 is left unchanged.
        if(course < 0)
            course += 360.0;
        if(course > 360.0)
            course -= 360.0;
        return course;
    }

    /**
     * Same conversion and wrap as getCourseDegReceiverCompass, applied to the controller's LevelQ.
     */
    public double getCourseDegController() {
        if(levelq_controller == null || !levelq_controller.hasQ) {
            return Double.NaN;
        }
        double course = levelq_controller.getCompassTrue() * 180.0 / Math.PI;
        if(course < 0)
            course += 360.0;
        if(course > 360.0)
            course -= 360.0;
        return course;
    }

    /**
     * Heading from horizontal velocity: atan2(lon, lat) measures the angle from the latitude axis
     * toward the longitude axis, and speeds of 0.45 or less give NaN. Example: velocity_lat 0 and
     * velocity_lon -1 give length 1 and atan2 -90, wrapped to 270.
     */
    public double getCourseDegReceiverVelocity() {
        double course;
        double vlen = Math.sqrt(velocity_lat * velocity_lat + velocity_lon * velocity_lon);
        if(vlen > 0.45) {
            course = Math.atan2(velocity_lon, velocity_lat) * 180.0 / Math.PI;
            if(course < 0)
                course += 360.0;
            if(course > 360.0)
                course -= 360.0;
            return course;
        }
        return Double.NaN;
    }

    /**
     * Ignores null. The first sample is stored as a clone instead of the caller's reference, and
     * later samples are merged into it with LevelQ.average.
     */
    public void averageQReceiver(LevelQ qnew)
    {
        if(qnew == null)
            return;
        if(levelq_receiver != null) {
            levelq_receiver.average(qnew);
        }
        else
            levelq_receiver = qnew.clone();
    }

    /**
     * Same accumulation as averageQReceiver, for the controller's LevelQ.
     */
    public void averageQController(LevelQ qnew)
    {
        if(qnew == null)
            return;
        if(levelq_controller != null) {
            levelq_controller.average(qnew);
        }
        else
            levelq_controller = qnew.clone();
    }

    public Coordinate getCoordinate()
    {
        // Approximate decimal year using 30-day months and a 365-day year. For example, 2020,
        // month 6, day 15 gives 2020 + 165/365, which is about 2020.452.
        double year = date_year + ((date_month - 1) * 30 + date_day) / 365.0;
        // Grid coordinates win over lat/lon when both flags are set; the result is null when
        // neither flag is set.
        if(hasNEH)
            return new Coordinate(csidNEH, n, e, h, year);
        if(hasCoordinate)
            return Coordinate.WGS84Coordinate(latitude, longitude, altitude, year);
        return null;
    }

    /**
     * Delegates unchanged to getCoordinate.
     */
    public Coordinate getCoordinateClone()
    {
        return getCoordinate();
    }

    /**
     * Uses the same date-to-year formula as getCoordinate but only the primary lat/lon triple. The
     * NEH, second and origin getters below follow the same pattern with their own flag.
     */
    public Coordinate getCoordinateLatLon()
    {
        double year = date_year + ((date_month - 1) * 30 + date_day) / 365.0;
        if(hasCoordinate)
            return Coordinate.WGS84Coordinate(latitude, longitude, altitude, year);
        return null;
    }

    public Coordinate getCoordinateNEH()
    {
        double year = date_year + ((date_month - 1) * 30 + date_day) / 365.0;
        if(hasNEH)
            return new Coordinate(csidNEH, n, e, h, year);
        return null;
    }

    public Coordinate getCoordinateLatLon2()
    {
        double year = date_year + ((date_month - 1) * 30 + date_day) / 365.0;
        if(hasCoordinate2)
            return Coordinate.WGS84Coordinate(latitude2, longitude2, altitude2, year);
        return null;
    }

    public Coordinate getOriginCoordinateLatLon()
    {
        double year = date_year + ((date_month - 1) * 30 + date_day) / 365.0;
        if(hasOriginCoordinate)
            return Coordinate.WGS84Coordinate(origin_latitude, origin_longitude, origin_altitude, year);
        return null;
    }

    /**
     * isHasBLHCoordinate reports hasCoordinate, the primary latitude/longitude/height flag.
     */
    public boolean isHasBLHCoordinate() {
        return hasCoordinate;
    }

    public boolean isHasNEHCoordinate() {
        return hasNEH;
    }

    public boolean isHasCoordinate2() {
        return hasCoordinate2;
    }

    public boolean isHasOriginCoordinate() {
        return hasOriginCoordinate;
    }

    /**
     * Inverse of stringToSolutionType for codes 1 to 4. Code 0 and any out-of-range code give
     * "Unknown", which stringToSolutionType maps back to 0.
     */
    public static String solutionTypeToString(int st)
    {
        switch(st)
        {
            case 0:
                return "Unknown";
            case 1:
                return "Std";
            case 2:
                return "DGPS";
            case 3:
                return "Float";
            case 4:
                return "Fix";
        }
        return "Unknown";
    }
}
