/*
 * Keeps a running mean of position epochs, together with a bounding box of how far the fixes
 * wandered. Each call to average() compares the epoch's solution type with the current result. A
 * higher type throws the result away and starts again from a copy of the epoch, an equal type is
 * folded into the running means, and a lower type leaves the result alone. Optional data (origin,
 * NEH, ha/za/d) is divided by its own counter. Separately, solution-type-4 lat/lon values widen a
 * min/max box that getMaxMovement() turns into metres.
 */
package com.eldenia.survey;

import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ts.TSEpoch;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.utils.communication.LevelQ;

import java.util.ArrayList;

public class EpochAverager {
    /**
     * Set whenever average() accepts an epoch into the result or setCoordinate() is called; only
     * reset() clears it.
     */
    public boolean _isResultReady;
    public TSEpoch _result_position;
    /**
     * Copy of the result taken just before the latest equal-type epoch was folded in.
     */
    public TSEpoch _result_position_without_last_epoch;
    /**
     * _sum_count counts every epoch in the current average; the other three count only epochs that
     * carried NEH, ha/za/d or origin data, so those fields are divided by their own counts.
     */
    public int _sum_count, _sum_count_neh, _sum_count_havad, _sum_count_origc;
    public int _epoch_rejected;

    /**
     * Must be called after reset(), and after construction, which calls reset(), because reset()
     * sets the list to null and so turns storage off.
     */
    public void setShouldStoreEpochs(boolean p_shouldStoreEpochs) {
        if (p_shouldStoreEpochs)
            _epochs = new ArrayList<>();
        else
            _epochs = null;
    }

    public ArrayList<GPSEpoch> _epochs;

    /**
     * Extremes in the units getCoordinateLatLon() returns, which getMaxMovement() treats as
     * degrees; they mean something only while _hasMinMax is true.
     */
    public double _min_lat, _max_lat, _min_lon, _max_lon;
    public boolean _hasMinMax;

    public EpochAverager() {
        reset();
    }

    /**
     * Clears only the _hasMinMax flag and leaves the min/max values in place, so the next
     * solution-type-4 epoch reseeds them.
     */
    public void reset() {
        _sum_count = _sum_count_origc = _sum_count_neh = _sum_count_havad = _epoch_rejected = 0;
        _isResultReady = false;
        _result_position = new TSEpoch();
        _result_position_without_last_epoch = new TSEpoch();
        _epochs = null;
        _hasMinMax = false;
    }

    public boolean isResultReady() {
        return _isResultReady;
    }

    public TSEpoch getResultPosition() {
        return _result_position;
    }

    public TSEpoch getResultPositionWithoutLastEpoch() {
        if (_result_position_without_last_epoch != null && (_result_position_without_last_epoch.isHasBLHCoordinate() || _result_position_without_last_epoch.isHasNEHCoordinate()))
            return _result_position_without_last_epoch;
        return _result_position;
    }

    public int size() {
        return _sum_count;
    }

    public ArrayList<GPSEpoch> getEpochs() {
        return _epochs;
    }

    /**
     * Returns false only for a null epoch or a non-positive solution type. An epoch whose type is
     * lower than the result's still returns true, although it changes nothing but the min/max box.
     */
    public boolean average(GPSEpoch p_epoch) {
        if (p_epoch == null || p_epoch.solution_type <= 0)
            return false;
        // One epoch with a better solution type replaces any number of weaker ones averaged so
        // far.
        boolean startNewAverage = _result_position == null || p_epoch.solution_type > _result_position.solution_type;
        // epochs with a worse solution type than the current result are not averaged
        boolean addToAverage = false;
        if (!startNewAverage) {
            //set previous location here
            if (p_epoch.solution_type == _result_position.solution_type) {
                // Taken before any field is updated, so getResultPositionWithoutLastEpoch() can
                // return the result as it was before this epoch.
                _result_position_without_last_epoch = _result_position.clone();
                addToAverage = true;
            }
        }
        if (startNewAverage) {
            if (p_epoch instanceof TSEpoch)
                _result_position = ((TSEpoch) p_epoch).clone();
            else
                _result_position = new TSEpoch(p_epoch);
            _isResultReady = true;
            _sum_count = 1;
            _sum_count_origc = p_epoch.isHasOriginCoordinate() ? 1 : 0;
            _sum_count_neh = p_epoch.hasNEH ? 1 : 0;
            _sum_count_havad = (p_epoch instanceof TSEpoch && ((TSEpoch) p_epoch).hasHAVAD) ? 1 : 0;

            if (_epochs != null) {
                _epochs.clear();
                _epochs.add(p_epoch);
            }
            // On a restart the snapshot equals the first epoch, so both accessors give the same
            // values.
            _result_position_without_last_epoch = _result_position.clone();
        } else if (addToAverage) {
            // Incremented before the divisions below, so average(...) receives the new n; with two
            // epochs already averaged, the third gets weight 1/3.
            ++_sum_count;

            // r is the same object as _result_position, just a shorter name for the updates below.
            GPSEpoch r = _result_position;
            if (p_epoch.isHasBLHCoordinate()) {
                final Coordinate epoch_coord = p_epoch.getCoordinateLatLon();

                // The denominator is _sum_count, which also counts epochs in this average that had
                // no lat/lon.
                if (_result_position.isHasBLHCoordinate()) {
                    Coordinate avg_coord_result = _result_position.getCoordinateLatLon();
                    _result_position.setLatLonHgt(
                            average(avg_coord_result.lat(), _sum_count, epoch_coord.lat()),
                            average(avg_coord_result.lon(), _sum_count, epoch_coord.lon()),
                            average(avg_coord_result.alt(), _sum_count, epoch_coord.alt()));
                } else
                    _result_position.setLatLonHgt(epoch_coord.lat(), epoch_coord.lon(), epoch_coord.alt());
            }

            if (p_epoch.isHasOriginCoordinate()) {
                ++_sum_count_origc;
                double lat, lon, alt;

                // If the result has no origin yet, the first origin seen is copied in as it is.
                if (_result_position.isHasOriginCoordinate()) {
                    lat = average(_result_position.origin_latitude, _sum_count_origc, p_epoch.origin_latitude);
                    lon = average(_result_position.origin_longitude, _sum_count_origc, p_epoch.origin_longitude);
                    alt = average(_result_position.origin_altitude, _sum_count_origc, p_epoch.origin_altitude);
                } else {
                    lat = p_epoch.origin_latitude;
                    lon = p_epoch.origin_longitude;
                    alt = p_epoch.origin_altitude;
                }

                _result_position.setOriginLatLonHgt(lat, lon, alt);
            }

            if (p_epoch.hasNEH) {
                ++_sum_count_neh;
                final Coordinate epoch_coord = p_epoch.getCoordinateNEH();

                if (_result_position.hasNEH) {
                    Coordinate avg_coord_result = _result_position.getCoordinateNEH();
                    // NEH coordinates are divided by _sum_count while geoidUnd uses
                    // _sum_count_neh; the result keeps its existing csid.
                    _result_position.setNEH(average(avg_coord_result.lat(), _sum_count, epoch_coord.lat()),
                            average(avg_coord_result.lon(), _sum_count, epoch_coord.lon()),
                            average(avg_coord_result.alt(), _sum_count, epoch_coord.alt()),
                            avg_coord_result.csid);

                    _result_position.geoidUnd = average(_result_position.geoidUnd, _sum_count_neh, p_epoch.geoidUnd);
                } else {
                    // The first NEH seen is copied together with the epoch's own csid.
                    _result_position.hasNEH = p_epoch.hasNEH;
                    _result_position.setNEH(epoch_coord.lat(), epoch_coord.lon(), epoch_coord.alt(), epoch_coord.csid);

                    _result_position.geoidUnd = p_epoch.geoidUnd;
                }
            }

            r.rms_h = average(r.rms_h, _sum_count, p_epoch.rms_h);
            r.rms_v = average(r.rms_v, _sum_count, p_epoch.rms_v);
            r.velocity_lat = average(r.velocity_lat, _sum_count, p_epoch.velocity_lat);
            r.velocity_lon = average(r.velocity_lon, _sum_count, p_epoch.velocity_lon);
            r.velocity_h = average(r.velocity_h, _sum_count, p_epoch.velocity_h);

            // LevelQ values are merged by their own average method; when the result has none it
            // takes a clone, so later merges do not change the epoch's object.
            if (p_epoch.levelq_receiver != null) {
                if (r.levelq_receiver != null)
                    r.levelq_receiver.average(p_epoch.levelq_receiver);
                else
                    r.levelq_receiver = p_epoch.levelq_receiver.clone();
            }

            if (p_epoch.levelq_controller != null) {
                if (r.levelq_controller != null)
                    r.levelq_controller.average(p_epoch.levelq_controller);
                else
                    r.levelq_controller = p_epoch.levelq_controller.clone();
            }

            // Not averaged: the latest epoch's correlation values overwrite the result's.
            if (p_epoch.hasCorrMatrix) { // TODO must find a way to average and remove noise
                r.corrMatrixXX = p_epoch.corrMatrixXX;
                r.corrMatrixXY = p_epoch.corrMatrixXY;
                r.corrMatrixXZ = p_epoch.corrMatrixXZ;
                r.corrMatrixXT = p_epoch.corrMatrixXT;
                r.corrMatrixYY = p_epoch.corrMatrixYY;
                r.corrMatrixYZ = p_epoch.corrMatrixYZ;
                r.corrMatrixYT = p_epoch.corrMatrixYT;
                r.corrMatrixZZ = p_epoch.corrMatrixZZ;
                r.corrMatrixZT = p_epoch.corrMatrixZT;
                r.corrMatrixTT = p_epoch.corrMatrixTT;
            }

            r.hdop = average(r.hdop, _sum_count, p_epoch.hdop);
            r.vdop = average(r.vdop, _sum_count, p_epoch.vdop);
            r.tdop = average(r.tdop, _sum_count, p_epoch.tdop);

            // The cast truncates the mean: averaging 8 and 9 gives 8.5, stored as 8, and that 8
            // becomes the base for the next epoch.
            r.number_of_GPS = (int) average(r.number_of_GPS, _sum_count, p_epoch.number_of_GPS);
            r.number_of_GLONASS = (int) average(r.number_of_GLONASS, _sum_count, p_epoch.number_of_GLONASS);
            r.number_of_GAL = (int) average(r.number_of_GAL, _sum_count, p_epoch.number_of_GAL);
            r.number_of_BDU = (int) average(r.number_of_BDU, _sum_count, p_epoch.number_of_BDU);
            r.number_of_SBAS = (int) average(r.number_of_SBAS, _sum_count, p_epoch.number_of_SBAS);

            _isResultReady = true;

            if (_epochs != null)
                _epochs.add(p_epoch);

            // ha, za and d are averaged over _sum_count_havad, which counts only the epochs that
            // carried them.
            if (p_epoch instanceof TSEpoch) {
                TSEpoch p_ts_epoch = (TSEpoch) p_epoch;
                if (p_ts_epoch.hasHAVAD) {
                    ++_sum_count_havad;
                    if (_result_position.hasHAVAD) {
                        _result_position.ha = average(_result_position.ha, _sum_count_havad, p_ts_epoch.ha);
                        _result_position.za = average(_result_position.za, _sum_count_havad, p_ts_epoch.za);
                        _result_position.d = average(_result_position.d, _sum_count_havad, p_ts_epoch.d);
                    } else {
                        _result_position.ha = p_ts_epoch.ha;
                        _result_position.za = p_ts_epoch.za;
                        _result_position.d = p_ts_epoch.d;
                        _result_position.hasHAVAD = true;
                    }
                }
            }
        }

        // Runs for every accepted epoch, whether it restarted the average, joined it, or was
        // skipped for a lower solution type.
        Coordinate epoch_coord = p_epoch.getCoordinateLatLon();

        // Only solution-type-4 epochs widen the box; the first one seeds both min and max with its
        // own point.
        if (p_epoch.solution_type == 4 && epoch_coord != null) {
            if (_hasMinMax) {
                if (epoch_coord.lat() > _max_lat)
                    _max_lat = epoch_coord.lat();
                if (epoch_coord.lat() < _min_lat)
                    _min_lat = epoch_coord.lat();
                if (epoch_coord.lon() > _max_lon)
                    _max_lon = epoch_coord.lon();
                if (epoch_coord.lon() < _min_lon)
                    _min_lon = epoch_coord.lon();
            } else {
                _min_lat = _max_lat = epoch_coord.lat();
                _min_lon = _max_lon = epoch_coord.lon();
                _hasMinMax = true;
            }
        }

        return true;
    }

    /**
     * averages with the sum count temporarily set to 1; the current sum count is restored afterwards
     */
    public boolean average2(GPSEpoch p_epoch) {
        // average() increments _sum_count before dividing, so starting from 1 gives the new epoch
        // weight 1/2 in fields that use _sum_count, an even blend of the old result and the new
        // epoch. Origin, geoidUnd and ha/za/d use their own counters and keep their normal
        // weights.
        int sum_count = _sum_count;
        _sum_count = 1;
        boolean result = average(p_epoch);
        _sum_count = sum_count;
        return result;
    }

    /**
     * @param p_avg    average from previous n-1 counts
     * @param p_count  will be the number on the denominator, n
     * @param p_newval new value that will be added to sum and divided denominator, the divisor
     * @return the new average
     */
    public double average(double p_avg, int p_count, double p_newval) {
        // Rebuilds the sum from the previous mean. A mean of 10 over 2 values plus a new value of
        // 13 with count 3 gives (10*2+13)/3 = 11. A count of 1 returns the new value unchanged.
        return ((p_avg * (p_count - 1)) + p_newval) / p_count;
    }

    public void setCoordinate(Coordinate p_coord) {
        // Creates a result only if there is none; otherwise it overwrites the current result's
        // coordinates and leaves every counter as it is.
        if (_result_position == null)
            _result_position = new TSEpoch();
        // A WGS84 coordinate system id sends c[0..2] to lat/lon/height and clears the NEH flag;
        // any other id stores them as NEH with that id.
        if (p_coord != null && p_coord.csid != null && p_coord.csid.equals(CSGUID.WGS84GUID())) {
            _result_position.setLatLonHgt(p_coord.c[0], p_coord.c[1], p_coord.c[2]);
            _result_position.hasNEH = false;
        } else
            _result_position.setNEH(p_coord.c[0], p_coord.c[1], p_coord.c[2], p_coord.csid);
        _isResultReady = true;
    }

    /**
     * Gives the diagonal of the lat/lon box in metres using a flat approximation on a 6371000 m
     * sphere, with longitude scaled by the cosine of the mid latitude. A latitude span of 0.00001
     * degrees and no longitude span gives about 1.11 m.
     */
    public double getMaxMovement() {
        if (_hasMinMax) {
            double min_lat = DEG2RAD.Deg2Rad(_min_lat);
            double max_lat = DEG2RAD.Deg2Rad(_max_lat);
            double min_lon = DEG2RAD.Deg2Rad(_min_lon);
            double max_lon = DEG2RAD.Deg2Rad(_max_lon);
            double mean_lat = (min_lat + max_lat) / 2;

            double x = (max_lon - min_lon) * Math.cos(mean_lat) * 6371000;
            double y = (max_lat - min_lat) * 6371000;

            double distance = Math.sqrt(x * x + y * y);
            return distance;
        }
        // Returns 0 when no solution-type-4 epoch has been seen since reset() or clearMovement().
        return 0;
    }

    public void clearMovement() {
        // Leaves the averaged result untouched; only the movement box starts over.
        _hasMinMax = false;
    }
}
