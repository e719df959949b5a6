/*
 * Keeps localization parameters as a list of named entries, each with a value and a fixed flag,
 * and wraps them in typed getters and setters keyed by fixed name strings. All access goes through
 * four helpers that scan the list in order and act on the first entry whose name matches; a name
 * not yet present reads as 0.0 and not fixed, and setting it appends a new entry. isChanged
 * records value edits only and stays true until clearIsChanged resets it.
 */
package com.eldenia.cws.localization;

import com.eldenia.cs.CSGUID;

import java.util.ArrayList;

public class CSLocalizationParameters {
    /**
     * Lookups stop at the first entry with a matching name, so only that entry is read or written
     * if the list holds duplicates.
     */
    public ArrayList<LocalizationParameter> parameters;
    public CSGUID csid;
    public boolean isChanged;


    public CSLocalizationParameters() {
        isChanged = false;
        parameters = new ArrayList<LocalizationParameter>();
    }

    /**
     * Each group flag is written to every name in its group but read back from one representative
     * entry: LATITUDE_ORIGIN here, then NORTH_ORIGIN, NORTH_OFFSET and NORTH_INCLINATION for the
     * later groups.
     */
    public boolean isFixOriginLatLon() { return isParameterFixed("LATITUDE_ORIGIN"); }

    public void setFixOriginLatLon(boolean fixOriginLatLon) {
        setParameterFixed("POINT_GEO_ORIGIN", fixOriginLatLon);
        setParameterFixed("LONGITUDE_ORIGIN", fixOriginLatLon);
        setParameterFixed("LATITUDE_ORIGIN", fixOriginLatLon);
    }

    public boolean isFixOriginNorthEast() { return isParameterFixed("NORTH_ORIGIN"); }

    public void setFixOriginNorthEast(boolean fixOriginNorthEast) {
        setParameterFixed("NORTH_ORIGIN", fixOriginNorthEast);
        setParameterFixed("EAST_ORIGIN", fixOriginNorthEast);
        setParameterFixed("POINT_GRID_ORIGIN", fixOriginNorthEast);
    }

    public boolean isFixHorizontalOffsets() { return isParameterFixed("NORTH_OFFSET"); }

    public void setFixHorizontalOffsets(boolean fixHorizontalOffsets) {
        setParameterFixed("NORTH_OFFSET", fixHorizontalOffsets);
        setParameterFixed("EAST_OFFSET", fixHorizontalOffsets);
    }

    public boolean isFixRotation() {
        return isParameterFixed("ROTATION");
    }
    public boolean isFixScale() {
        return isParameterFixed("SCALE_DIFFERENCE");
    }
    public void setFixRotation(boolean fx) { setParameterFixed("ROTATION", fx); }
    public void setFixScale(boolean fx) { setParameterFixed("SCALE_DIFFERENCE", fx); }

    public boolean isFixVerticalOffset() {
        return isParameterFixed("VERTICAL_OFFSET");
    }

    public void setFixVerticalOffset(boolean fx) { setParameterFixed("VERTICAL_OFFSET", fx); }

    public boolean isFixVerticalInclinations() {
        return isParameterFixed("NORTH_INCLINATION");
    }

    public void setFixVerticalInclinations(boolean fx) {
        setParameterFixed("NORTH_INCLINATION", fx);
        setParameterFixed("EAST_INCLINATION", fx);
    }
    public boolean isParameterFixed (String name) {
        boolean rv = false;
        for (LocalizationParameter p : parameters) {
            if (p.name.equals(name)) {
                rv = p.isFixed;
                break;
            }
        }
        return rv;
    }

    /**
     * Adds a missing name with value 0.0 and the given flag; unlike setParameterValue it never
     * touches isChanged, so fixing or freeing a parameter alone does not mark the set as changed.
     */
    public void setParameterFixed (String name, boolean isFixed) {
        for (LocalizationParameter p : parameters) {
            if (p.name.equals(name)) {
                p.isFixed = isFixed;
                return;
            }
        }
        parameters.add(new LocalizationParameter(name, 0.0, isFixed));
    }

    //parameters get
    public double getRotation() {return getParameterValue("ROTATION"); }

    public double getScaleDifference() {return getParameterValue("SCALE_DIFFERENCE"); }

    public double getNorthOffset() {return getParameterValue("NORTH_OFFSET"); }

    public double getEastOffset() {return getParameterValue("EAST_OFFSET"); }

    public double getVerticalOffset() {return getParameterValue("VERTICAL_OFFSET"); }

    public double getNorthInclination() {return getParameterValue("NORTH_INCLINATION");}

    public double getEastInclination() {return getParameterValue("EAST_INCLINATION");}

    /**
     * Ground north and east are aliases: they read and write the same NORTH_OFFSET and EAST_OFFSET
     * entries as the offset accessors.
     */
    public double getNorthGround() {return getNorthOffset(); }

    public double getEastGround() {return getEastOffset(); }

    public double getPointGeoOrigin() {return getParameterValue("POINT_GEO_ORIGIN"); }

    public double getLatitudeOrigin() {return getParameterValue("LATITUDE_ORIGIN"); }

    public double getLongitudeOrigin() {return getParameterValue("LONGITUDE_ORIGIN"); }

    public double getNorthOrigin() {return getParameterValue("NORTH_ORIGIN"); }

    public double getEastOrigin() {return getParameterValue("EAST_ORIGIN"); }

    public double getPointGridOrigin() {return getParameterValue("POINT_GRID_ORIGIN"); }


    /**
     * HEIGHT_ORIGIN has no named setter in this class; setParameterValue with that name is the way
     * to store it.
     */
    public double getHeightOrigin() {return getParameterValue("HEIGHT_ORIGIN"); }

    public double getHorizRMSE() {return getParameterValue("HORIZ_RMSE"); }

    public double getVertRMSE() {return getParameterValue("VERT_RMSE"); }

    //parameters set
    public void setRotation(double rotation) {  setParameterValue("ROTATION", rotation);}

    public void setScaleDifference(double scaleDiff) {  setParameterValue("SCALE_DIFFERENCE", scaleDiff);}

    public void setVerticalOffset(double verticalOffset) {  setParameterValue("VERTICAL_OFFSET", verticalOffset);}

    public void setNorthInclination(double northInclination) { setParameterValue("NORTH_INCLINATION", northInclination); }

    public void setEastInclination(double eastInclination) { setParameterValue("EAST_INCLINATION", eastInclination); }

    public void setNorthGround(double northGround) {setNorthOffset(northGround); }

    public void setEastGround(double eastGround) { setEastOffset(eastGround); }

    public void setNorthOffset(double northOffset) { setParameterValue("NORTH_OFFSET", northOffset);}

    public void setEastOffset(double eastOffset) { setParameterValue("EAST_OFFSET", eastOffset);}

    public void setHorizRMSE(double horizRMSE) { setParameterValue("HORIZ_RMSE", horizRMSE);}

    public void setVertRMSE(double vertRMSE) { setParameterValue("VERT_RMSE", vertRMSE);}


    //parameters origins
    public void setPointGeoOrigin(double pointGeoOrigin) {  setParameterValue("POINT_GEO_ORIGIN", pointGeoOrigin);}

    public void setLatitudeOrigin(double latitudeOrigin) {  setParameterValue("LATITUDE_ORIGIN", latitudeOrigin);}

    public void setLongitudeOrigin(double longitudeOrigin) {  setParameterValue("LONGITUDE_ORIGIN", longitudeOrigin);}

    public void setPointGridOrigin(double pointGridOrigin) {  setParameterValue("POINT_GRID_ORIGIN", pointGridOrigin);}

    public void setNorthOrigin(double northOrigin) {  setParameterValue("NORTH_ORIGIN", northOrigin);}

    public void setEastOrigin(double eastOrigin) {  setParameterValue("EAST_ORIGIN", eastOrigin);}



    //utility functions
    public double getParameterValue (String name) {
        // Returns 0.0 for an absent name, so a missing parameter cannot be told apart from one
        // stored as zero.
        double rv = 0.0;
        for (LocalizationParameter p : parameters) {
            if (p.name.equals(name)) {
                rv = p.value;
                break;
            }
        }
        return rv;
    }

    public void setParameterValue (String name, double value) {
        // saveIt stays true only when no entry matched, which is the case that appends a new
        // entry.
        boolean saveIt = true;
        for (LocalizationParameter p : parameters) {
            if (p.name.equals(name)) {
                // Values within 1e-6 of the stored one are still written but do not raise
                // isChanged; for example 1.0 replaced by 1.0000005 differs by 5e-7 and leaves the
                // flag as it was.
                if (Math.abs(p.value - value) > 0.000001) {
                    isChanged = true;
                }
                p.value = value;
                saveIt = false;
                break;
            }
        }
        if (saveIt) {
            // A new entry always counts as a change, even when its value is 0.0, and starts
            // unfixed.
            parameters.add(new LocalizationParameter(name, value, false));
            isChanged = true;
        }
    }

    /**
     * No setter resets this to false; only clearIsChanged does.
     */
    public boolean isChanged() {
        return isChanged;
    }

    public void clearIsChanged() {
        isChanged = false;
    }
}
