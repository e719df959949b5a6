/*
 * Collects one localization: GPS points, grid points and the identical-point pairs that link them
 * by name. It also holds projection, ellipsoid and datum parameter arrays that the exporters read
 * by fixed index. Points enter through the add methods, which filter duplicates by name. GPS and
 * grid points keep the first entry with a given name, while identical points keep the last.
 */
package com.eldenia.cslocalization.dcimport;

import java.util.ArrayList;

public class DCLocalization {
    public String name;
    public DCJob job;
    public String intrument;
    public DCAntennaHeight antenna;
    public String date;

    public enum Projection{
        ProjectionTM,
    };

    public String cs_name;
    public Projection projection= Projection.ProjectionTM;
    public String zone_name;
    public String datum_name;

    public ArrayList<DCPoint> gpsPoints =new ArrayList<DCPoint>();
    public ArrayList<DCPoint> gridPoints =new ArrayList<DCPoint>();
    public ArrayList<DCIdenticalPoint> identicalPoints=new ArrayList<DCIdenticalPoint>();

    //Projection and local adjustment parameters
    public double [] projectionParameters=new double[13];
    //semi-major axis, inverse flattening
    public double [] ellipsoidParameters=new double[2];
    //dx, dy, dz, rx, ry, rz, scale
    public double [] datum=new double[7];

    public DCLocalization()
    {

    }

    /**
     * A point whose name matches one already stored is dropped, so the first one wins. A point
     * with a null name never matches and is always appended.
     */
    public void addGpsPoint(DCPoint pt){
    if(pt==null)
        return;

        boolean found=false;
        for (DCPoint p:gpsPoints){
            if(p.name!=null && p.name.equals(pt.name)){
                found=true;
                break;
            }
        }

        if(!found){
            gpsPoints.add(pt);
        }
    }

    public void addGridPoint(DCPoint pt){
        if(pt==null)
            return;

        boolean found=false;
        for (DCPoint p:gridPoints){
            if(p.name!=null && p.name.equals(pt.name)){
                found=true;
                break;
            }
        }

        if(!found){
            gridPoints.add(pt);
        }
    }

    public void addIdenticalPoint(DCIdenticalPoint pt)
    {
        // Pairs without a GPS point name are ignored, since that name is the matching key.
        if(pt==null || pt.gpsPointName==null)
            return;

        int find=-1;
        for (int i = 0; i < identicalPoints.size(); i++) {
            DCIdenticalPoint p = identicalPoints.get(i);
            if (p == null)
                continue;
            if (p.gpsPointName != null && p.gpsPointName.equals(pt.gpsPointName)) {
                find = i;
                break;
            }
        }

        // A pair with the same GPS point name replaces the stored one in place, so the last one
        // wins while the list keeps the order of first arrival.
        if(find>=0)
            identicalPoints.set(find, pt);
        else
            identicalPoints.add(pt);
    }
}
