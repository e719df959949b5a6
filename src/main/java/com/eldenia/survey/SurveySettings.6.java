package com.eldenia.survey;

import com.eldenia.antenna.AntennaDB;
import com.eldenia.antenna.AntennaData;
import com.eldenia.antenna.AntennaParameters;
import com.eldenia.catalog.CatalogPoint;
import com.eldenia.catalog.Catalogs;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.ReceiverWorkThread;
import com.eldenia.communication.TSModel;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.storage.StakeoutInfo;
import com.eldenia.storage.SurveyObject;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.storage.TSPoint;
import com.eldenia.utils.list.ListItem;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds antenna, stakeout target and coordinate-conversion settings. It pushes them into the
 * ReceiverModel instance and finds the next or nearest stakeout point.
 */
public class SurveySettings {
    public boolean _isSurveyingInStakeout;
    public Coordinate _ts_station_position_cws = null;
    public ArrayList<SelectedPoint> _nearestPoints;
    public Coordinate _stakeoutAutoMagnetCoordinate;
    public SelectedPoint _target = null;
    public StakeoutInfo _stakedOut = null;
    public SelectedPoint _target_line1 = null;
    public SelectedPoint _target_line2 = null;

    public ReceiverWorkThread.CSFromVRS _isUseCSFromVRS;

    public void updateAntennaHeight(boolean isBase) {
        double fullAntennaHeightFromAPC = getFullAntennaHeightFromAPC(isBase);

        if (Double.isNaN(fullAntennaHeightFromAPC)) {
            fullAntennaHeightFromAPC = 0.0;
        }

        ReceiverModel receiverModel = ReceiverModel.getInstance();
        receiverModel.setAntennaHeight(fullAntennaHeightFromAPC);

        // Position correction by levels is always off for the base and follows the setting only
        // for the rover.
        receiverModel.setDoPositionCorrectionByLevels(isBase ? false : _isDoPositionCorrectionByLevels);
        receiverModel.setUseCompassLevelsFromController(_isUseCompassLevelsController);
    }

    public static enum AntennaHeightType {
        VERTICAL, SLANT
    }

    public String _antennaID_base;
    public double _antennaHeight_base;
    public AntennaHeightType _antennaHeightType_base;
    public double _antennaVerticalHeightOffset_base;
    public boolean _antennaUseVerticalHeightOffset_base;

    public String _antennaID_rover;
    public double _antennaHeight_rover;
    public AntennaHeightType _antennaHeightType_rover;
    public double _antennaVerticalHeightOffset_rover;
    public boolean _antennaUseVerticalHeightOffset_rover;
    /**
     * True once the base antenna has been set.
     */
    public boolean _isAntennaSet_base;
    public boolean _isAntennaSet_rover;

    public boolean _isUseCompassLevelsController;

    public boolean _isDoPositionCorrectionByLevels;

    public double getAntenaVerticalHeightOffset(boolean isBase) {
        boolean offsetUsed = getAntenaUseVerticalHeightOffset(isBase);
        if (offsetUsed) {
            double offset = isBase ? _antennaVerticalHeightOffset_base : _antennaVerticalHeightOffset_rover;
            // A NaN offset counts as 0. When the offset is not in use, 0 is returned whatever
            // value is stored.
            return Double.isNaN(offset) ? 0 : offset;
        } else
            return 0;
    }

    /**
     * Forces the vertical height offset to be used for the base antenna.
     */
    public void setUseVerticalOffsetBase() {
        _antennaUseVerticalHeightOffset_base = true;
    }

    public void setAntenna(boolean base, String antennaID, double height, AntennaHeightType heightType, double verticalHeightOffset, boolean isUseVerticalOffset) {
        if (base) {
            _antennaID_base = antennaID;
            _antennaHeight_base = height;
            _antennaHeightType_base = heightType;
            _antennaVerticalHeightOffset_base = verticalHeightOffset;
            _antennaUseVerticalHeightOffset_base = isUseVerticalOffset;
            // The fields must be assigned before this call, because updateAntennaHeight reads them
            // back through getFullAntennaHeightFromAPC.
            updateAntennaHeight(base);
            _isAntennaSet_base = true;
        } else {
            _antennaID_rover = antennaID;
            _antennaHeight_rover = height;
            _antennaHeightType_rover = heightType;
            _antennaVerticalHeightOffset_rover = verticalHeightOffset;
            _antennaUseVerticalHeightOffset_rover = isUseVerticalOffset;
            updateAntennaHeight(base);
            _isAntennaSet_rover = true;
        }
        // The history stores the height and offset as entered, including the offset when it is
        // switched off.
        AntennaData data = new AntennaData(antennaID, height, heightType == SurveySettings.AntennaHeightType.SLANT, verticalHeightOffset);
        saveLastAntenna(data);
    }

    public String[] _lastAntennas;

    public void saveLastAntenna(AntennaData antennaData) {
        String sAnt = ConvertAndFormat.getInstance().antennaToString(antennaData);


        // A missing or too-short history is replaced by five empty slots. A longer array is kept
        // and shifted over its full length.
        if (_lastAntennas == null || _lastAntennas.length < 5) {
            _lastAntennas = new String[]{"", "", "", "", ""};
        }

        boolean isExist = false;
        for (String str : _lastAntennas) {
            if (str != null && str.equals(sAnt)) {
                isExist = true;
                break;
            }
        }

        if (!isExist) {
            // Shift every entry down one slot, dropping the last, so the newest antenna is always
            // at index 0. For example, [A, B, C, D, E] plus F gives [F, A, B, C, D]. An antenna
            // already in the list is neither added again nor moved to the front.
            for (int i = _lastAntennas.length - 2; i >= 0; i--) {
                _lastAntennas[i + 1] = _lastAntennas[i];
            }
            _lastAntennas[0] = sAnt;
        }
    }

    public void updateTSMeasurementType() {
        if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS && !ReceiverModel.isJMATE()) {
            TSModel tsModel = (TSModel) ReceiverModel.getInstance();
            // Index 0 enables both angles and coordinates, 1 angles only, and 2 coordinates only.
            // Any other index disables both.
            tsModel.setSurveyAngles(getTSSurveyMeasurementTypeIndex() == 0 || getTSSurveyMeasurementTypeIndex() == 1);
            tsModel.setSurveyCoordinates(getTSSurveyMeasurementTypeIndex() == 0 || getTSSurveyMeasurementTypeIndex() == 2);
        }
    }

    public double getFullAntennaHeightFromAPC(boolean isBase) {
        double antennaHeight = isBase ? _antennaHeight_base : _antennaHeight_rover;
        String antennaId = isBase ? _antennaID_base : _antennaID_rover;
        AntennaParameters params = AntennaDB.getInstance().getParametersForAntenna(antennaId);
        boolean isSlant = (isBase ? _antennaHeightType_base : _antennaHeightType_rover) == AntennaHeightType.SLANT;
        double vertHeightOffset = getAntenaVerticalHeightOffset(isBase);

        // A slant height is converted only when the antenna parameters accept it. An unknown
        // antenna or a rejected slant leaves the raw entered height unchanged.
        if (isSlant) {
            if (params != null && params.isOKSlant(antennaHeight))
                antennaHeight = params.computeFullHeightFromSlant(antennaHeight, vertHeightOffset);
        } else {
            if (params != null)
                antennaHeight = params.computeFullHeightFromVertical(antennaHeight, vertHeightOffset);
        }

        // NaN from the parameter computation becomes 0, so callers always get a number.
        if (Double.isNaN(antennaHeight)) {
            antennaHeight = 0.0;
        }
        return antennaHeight;
    }

    public void updateReferenceFrameAndNadtoWGS() {
        //set NULL to reset first
        ReceiverModel model = ReceiverModel.getInstance();
        // Clear both converters first, so a converter from an earlier reference frame does not
        // stay in place when the new frame is null.
        model.setCoordinateToWGS84Convertor(null);
        model.setWgs84ToNad83Converter(null);

        ConvertAndFormat format = ConvertAndFormat.getInstance();
        CSGUID cs = format.getReferenceFrame();
        //If we have NULL cs then leave all WGS84
        if (cs != null && !cs.isNull()) {
            if (cs.isRTCM3()) {
                _isUseCSFromVRS = ReceiverWorkThread.CSFromVRS.RTCM3;
                //Set converter only for initial coordinates receiving by rtcm3
                model.setCoordinateToWGS84Convertor(format);
            } else {
                _isUseCSFromVRS = ReceiverWorkThread.CSFromVRS.WGS84;
                //set position by rcv as WGS84 and then convert by transferable to nad83 for user
                if (!cs.equals("CSG_WGS_84"))
                    model.setWgs84ToNad83Converter(format);
            }
        }
        // The CWS converter is set whatever the reference frame is.
        model.setToCWSConverter(format);
    }

    public SelectedPoint getTarget() {
        return _target;
    }

    public void setTarget(SelectedPoint target) {
        this._target = target;
        // For a total station the second target line is the station itself. Its coordinate is null
        // until _ts_station_position_cws is set.
        if (ReceiverModel.getSurveyingDevice() == ReceiverModel.SurveyingDevice.TS) {
            this._target_line1 = _target;
            this._target_line2 = new SelectedPoint();
            this._target_line2.name = "STATION";
            this._target_line2.cooordinate = _ts_station_position_cws;
        }
    }

    public StakeoutInfo getStakedOut() {
        return _stakedOut;
    }

    public void setStakedOut(StakeoutInfo stakedOut) {
        this._stakedOut = stakedOut;
        // Marks stakeout surveying even when stakedOut is null.
        _isSurveyingInStakeout = true;
    }

    public SelectedPoint findNextPointTarget() {
        SelectedPoint newTarget = new SelectedPoint();
        JobDB db = JobDB.getInstance();

        if (_target != null && _target.dataSource != null) {
            SelectPointDataSource dataSource = _target.dataSource;
            String pointName = _target.name;
            SelectPointDataSource.DataSourceType srcType = dataSource.type;
            newTarget.dataSource = dataSource;

            if (srcType == SelectPointDataSource.DataSourceType.SURVEY) {
                List<SurveyObject> points = db.getSurveyPoints();
                if (points.size() > 0) {
                    for (int i = 0; i < points.size(); ++i) {
                        SurveyObject obj = points.get(i);
                        // Only OBJECT_POINT entries can match or be chosen. Other survey objects
                        // are passed over.
                        if (obj.objectType == SurveyObject.EObjectType.OBJECT_POINT) {
                            if (obj.name.equals(pointName)) {
                                // Scan forward from the matched point for the first one not yet
                                // staked out. If none is found, the outer loop goes on and may
                                // match a later entry with the same name.
                                for (int j = i + 1; j < points.size(); ++j) {
                                    SurveyObject objNext = points.get(j);
                                    if (objNext != null && objNext.objectType == SurveyObject.EObjectType.OBJECT_POINT) {
                                        SurveyPoint sp = (SurveyPoint) objNext;

                                        if (db.findStakeoutForSurveyPoint(sp.name) == null) {
                                            fillSelectedPointData(newTarget, sp, sp.getCoordinate());
                                            return newTarget;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (srcType == SelectPointDataSource.DataSourceType.DESIGN) {
                List<DesignPoint> points = db.getDesignPoints();
                if (points != null && points.size() > 0) {
                    for (int i = 0; i < points.size(); ++i) {
                        DesignPoint obj = points.get(i);
                        if (obj.name.equals(pointName)) {
                            for (int j = i + 1; j < points.size(); ++j) {
                                DesignPoint objNext = points.get(j);
                                if (objNext != null) {
                                    StakeoutInfo stInfo = db.findStakeoutForDesignPoint(SelectPointDataSource.DataSourceType.DESIGN, objNext.name);
                                    if (stInfo == null) {
                                        fillSelectedPointData(newTarget, objNext, objNext.getCoordinate());
                                        return newTarget;
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (srcType == SelectPointDataSource.DataSourceType.TS) {
                List<TSPoint> points = db.getTSPoints();
                if (points.size() > 0) {
                    for (int i = 0; i < points.size(); ++i) {
                        TSPoint obj = points.get(i);
                        if (obj.name.equals(pointName)) {
                            for (int j = i + 1; j < points.size(); ++j) {
                                TSPoint objNext = points.get(j);
                                StakeoutInfo stInfo = db.findStakeoutForDesignPoint(SelectPointDataSource.DataSourceType.TS, objNext.name);
                                if (stInfo == null) {
                                    fillSelectedPointData(newTarget, objNext, objNext.getCoordinate());
                                    return newTarget;
                                }
                            }
                        }
                    }
                }
            } else if (srcType == SelectPointDataSource.DataSourceType.CATALOG) {
                List<CatalogPoint> points = Catalogs.getInstance().getCatalogPoints();
                if (points.size() > 0) {
                    // The loop stops one short of the end, so the last catalog point has no next
                    // target. Catalog points are not checked for an existing stakeout.
                    for (int i = 0; i < points.size() - 1; ++i) {
                        CatalogPoint obj = points.get(i);
                        if (obj.name.equals(pointName)) {
                            CatalogPoint objNext = points.get(i + 1);
                            fillSelectedPointData(newTarget, objNext, objNext.getCoordinate());
                            return newTarget;
                        }
                    }
                }
            }
        } else {
            // With no target or no data source, the first design point is chosen and its source is
            // set to DESIGN.
            List<DesignPoint> points = db.getDesignPoints();
            if (points.size() > 0) {
                DesignPoint sp = points.get(0);
                newTarget.dataSource = new SelectPointDataSource("DESIGN", SelectPointDataSource.DataSourceType.DESIGN);
                fillSelectedPointData(newTarget, sp, sp.getCoordinate());
                return newTarget;
            }
        }
        // Null when the current target is not found or every later point is already staked out.
        return null;
    }

    public SelectedPoint findNearestPointTarget(Coordinate magnetCoordinate) {
        SelectedPoint newTarget = new SelectedPoint();
        JobDB db = JobDB.getInstance();
        SelectPointDataSource.DataSourceType srcType = null;

        // Without a target data source, DESIGN points are searched.
        srcType = _target != null && _target.dataSource != null ? _target.dataSource.type : SelectPointDataSource.DataSourceType.DESIGN;
        newTarget.dataSource = new SelectPointDataSource(SelectPointDataSource.typeToString(srcType), srcType);
        double stakeoutDistance = 0.0;

        List<ListItem> list = getPointsForStakeout();
        // No stakeout list means no target, not an empty search.
        if (list == null)
            return null;

        ConvertAndFormat format = ConvertAndFormat.getInstance();
        ListItem nearestPoint = null;
        Coordinate nearestPointCoord = null;
        for (int i = 0; i < list.size(); ++i) {
            ListItem srcObj = list.get(i);
            if (srcObj != null) {
                StakeoutInfo stInfo = null;
                // Already staked-out points are skipped only for SURVEY, DESIGN and TS sources.
                // For any other type stInfo stays null, so every point with a coordinate is a
                // candidate.
                if (srcType == SelectPointDataSource.DataSourceType.SURVEY) {
                    String pointID = srcObj.getName();
                    stInfo = db.findStakeoutForSurveyPoint(pointID);
                } else if (srcType == SelectPointDataSource.DataSourceType.DESIGN) {
                    stInfo = db.findStakeoutForDesignPoint(SelectPointDataSource.DataSourceType.DESIGN, srcObj.getName());
                } else if (srcType == SelectPointDataSource.DataSourceType.TS) {
                    stInfo = db.findStakeoutForDesignPoint(SelectPointDataSource.DataSourceType.TS, srcObj.getName());
                }
                if (stInfo == null && srcObj.getCoordinateClone() != null) {
                    Coordinate cwsPointCoord = srcObj.getCoordinateClone();
                    // Points whose coordinate cannot be converted to the grid are left out. A
                    // clone is converted so the list item keeps its own coordinate.
                    if (format.toCWSGrid(cwsPointCoord)) {
                        // Distance is horizontal only, from grid north and east, and height is
                        // ignored. For example, dn 3 and de 4 give 5. magnetCoordinate is used as
                        // is, so it must already be in the same grid as the converted points.
                        double dx = cwsPointCoord.n() - magnetCoordinate.n();
                        double dy = cwsPointCoord.e() - magnetCoordinate.e();
                        double distance = Math.sqrt(dx * dx + dy * dy);

                        // The null check lets the first candidate win even though the distance
                        // starts at 0. After that only a strictly smaller distance replaces it, so
                        // ties keep the earlier point.
                        if (distance < stakeoutDistance || nearestPoint == null) {
                            nearestPoint = srcObj;
                            nearestPointCoord = cwsPointCoord;
                            stakeoutDistance = distance;
                        }
                    }
                }
            }
        }

        if (nearestPoint != null && nearestPointCoord != null) {
            fillSelectedPointData(newTarget, nearestPoint, nearestPointCoord);
            return newTarget;
        }
        return null;
    }

    public ArrayList<SelectedPoint> findNearestPoints(Coordinate magnetCoordinate) {
        ArrayList<SelectedPoint> points = new ArrayList<SelectedPoint>();
        SelectPointDataSource.DataSourceType srcType = null;

        srcType = _target != null && _target.dataSource != null ? _target.dataSource.type : SelectPointDataSource.DataSourceType.DESIGN;
        SelectPointDataSource selectPointDataSource = new SelectPointDataSource(SelectPointDataSource.typeToString(srcType), srcType);
        List<ListItem> list = getPointsForStakeout();
        if (list == null)
            return points;
        JobDB db = JobDB.getInstance();
        ConvertAndFormat format = ConvertAndFormat.getInstance();

        for (int i = 0; i < list.size(); ++i) {
            ListItem srcObj = list.get(i);
            if (srcObj != null) {
                StakeoutInfo stInfo = null;
                // Only SURVEY and DESIGN points are checked for an existing stakeout here, so TS
                // points are always candidates.
                if (srcType == SelectPointDataSource.DataSourceType.SURVEY) {
                    String pointID = srcObj.getName();
                    stInfo = db.findStakeoutForSurveyPoint(pointID);
                } else if (srcType == SelectPointDataSource.DataSourceType.DESIGN) {
                    stInfo = db.findStakeoutForDesignPoint(SelectPointDataSource.DataSourceType.DESIGN, srcObj.getName());
                }
                if (stInfo == null && srcObj.getCoordinateClone() != null) {
                    Coordinate cwsPointCoord = srcObj.getCoordinateClone();
                    if (format.toCWSGrid(cwsPointCoord)) {
                        double dx = cwsPointCoord.n() - magnetCoordinate.n();
                        double dy = cwsPointCoord.e() - magnetCoordinate.e();
                        double distance = Math.sqrt(dx * dx + dy * dy);

                        // Only points closer than 50 grid units are collected.
                        if (distance < 50) {
                            SelectedPoint selectedPoint = new SelectedPoint();
                            selectedPoint.dataSource = selectPointDataSource;
                            fillSelectedPointData(selectedPoint, srcObj, cwsPointCoord);
                            points.add(selectedPoint);
                        }
                    }
                }
            }
        }

        //filter for sizes 25 meters
        if (points.size() > 100) {
            for (int i = 0; i < points.size(); ++i) {
                SelectedPoint point = points.get(i);
                Coordinate cpointCoord = point.cooordinate;
                double dx = cpointCoord.n() - magnetCoordinate.n();
                double dy = cpointCoord.e() - magnetCoordinate.e();
                double distance = Math.sqrt(dx * dx + dy * dy);
                if (distance > 25) {
                    // Step the index back after removing, so the element that slid into slot i is
                    // still checked.
                    points.remove(i);
                    i--;
                }
            }
        }
        return points;
    }

    public SelectedPoint findNearestPointTargetAuto(Coordinate magnetCoordinate) {
        ArrayList<SelectedPoint> points = _nearestPoints;
        if (points == null)
            return null;

        ConvertAndFormat format = ConvertAndFormat.getInstance();
        SelectedPoint nearestPoint = null;
        double distanceNearest = 0;
        for (int i = 0; i < points.size(); ++i) {
            SelectedPoint selectedPoint = points.get(i);
            if (selectedPoint != null) {
                Coordinate cwsPointCoord = selectedPoint.cooordinate;
                // The stored coordinate of the cached point is passed here, not a clone.
                if (cwsPointCoord != null && format.toCWSGrid(cwsPointCoord)) {
                    double dx = cwsPointCoord.n() - magnetCoordinate.n();
                    double dy = cwsPointCoord.e() - magnetCoordinate.e();
                    double distance = Math.sqrt(dx * dx + dy * dy);

                    if (distance < distanceNearest || nearestPoint == null) {
                        nearestPoint = selectedPoint;
                        distanceNearest = distance;
                    }
                }
            }
        }
        return nearestPoint;
    }

    public void dropMagnetCoordinates() {
        // Acts on the instance from getInstance(), not necessarily on this object. The magnet is
        // reset to the WGS84 origin, and the cached nearest points are cleared, so
        // findNearestPointTargetAuto returns null until they are set again.
        SurveySettings settings = SurveySettings.getInstance();
        settings._stakeoutAutoMagnetCoordinate = Coordinate.WGS84Coordinate(0, 0, 0);
        settings._nearestPoints = null;
    }
}
