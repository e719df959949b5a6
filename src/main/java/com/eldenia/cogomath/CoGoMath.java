package com.eldenia.cogomath;

import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;

import java.util.ArrayList;

import static java.lang.Math.*;

/*
 * CoordinationGeometryOperations
 */

/**
 * DirectTask				- do direct task
 * InverseTaskDistance		- do inverse task to find distance between two points
 * InverseTaskBearing		- do inverse task to find bearing between two points
 * InverseTaskSlope			- do inverse task to find slope between two points
 * InverseTaskDH			- do inverse task to find DH between two points
 * InverseTaskVerticalAngle	- do inverse task to find vertical angle between two points
 * InverseTaskAverageHeight	- do inverse task to find average height between two points
 * TraverseTask				- do traverse task
 * IsConvexPolygon			- calculate if polygon is convex
 * PolygonAreaTask_SIGN		- calculate signed area of polygon
 * PolygonAreaTask			- calculate area of polygon
 * PolygonParallelTask		- do polygon parallel task
 * PolygonHingeTask			- do polygon hinge task
 *
 * DivideLineTask			- do divide line task
 * StakeoutLineTask			- do stakeout line task
 * StakeoutCurveTask		- do stakeout curve task
 *
 * IntersectionDDTask		- do intersection D-D task
 * CrossDiagonalsTask		- do cross diagonals task
 * IntersectionOfTwoLinesTask	- do intersection task for two lines
 * LineCircleIntersectionTask	- do intersection task for line and circle
 *
 * ResectionTask2			- do resection task by distances to three points (2d)
 * ResectionTask3			- project a point onto the line through two points
 *
 * ArcBy3PointsTask			- calculate arc by 3 points
 * AnglesSum				- calculate sum of two angles
 *
 * HorizontalCurveTask		- calculate circular curve parameters from two given parameters
 *
 */

public class CoGoMath {

    private static final double PI_PI = 2 * PI;
    private static final double PIby2 = PI / 2;
    /**
     * Absolute tolerance shared by DirectTask, StakeoutCurveTask, CrossDiagonalsTask and IsVectorsIntersected.
     */
    private static final double ISNULLPRECISION = 1.E-8;

    public static double distanceBetween(double x1, double y1, double x2, double y2){

        double a = x1 - x2;
        double b = y1 - y2;
        double dist = Math.sqrt(a * a + b * b);

        return dist;
    }

    /**
     * Circular mean in degrees, between -180 and 180. Averaging unit vectors makes 350 and 10 give
     * 0 rather than 180. An empty list gives NaN, and angles that cancel out, such as 0 and 180,
     * leave a direction set by rounding.
     */
    public static double getMeanAngle(ArrayList<Float> sample){
        double x = 0, y = 0;
        for(Float i:sample){
            x+=Math.cos(Math.toRadians(i));
            y+=Math.sin(Math.toRadians(i));
        }
        return Math.toDegrees(Math.atan2(y/sample.size(),x/sample.size()));
    }

    /**
     * Sums 3D segment lengths in list order. The closing segment is added only when isClosed is
     * set and there are more than two points, since with two points it would repeat the only side.
     * Fewer than two points give 0.
     */
    public static double getPerimeter(ArrayList<Coordinate> coordList, boolean isClosed) {

        double distance = 0;
        if(coordList.size() > 1) {
            for (int i = 0; i < coordList.size() - 1; i++) {
                Coordinate p0 = coordList.get(i).clone();
                Coordinate p1 = coordList.get(i + 1).clone();
                distance += InverseTaskDistance3D(p0, p1);
            }

            if (isClosed) {

                if (coordList.size() > 2) {
                    Coordinate p0 = coordList.get(0);
                    Coordinate p1 = coordList.get(coordList.size() - 1);
                    distance += InverseTaskDistance3D(p0, p1);
                }
            }
        }

        return distance;
    }

    /**
     * Shoelace sum of e(i) * (n(i+1) - n(i-1)) with wrap-around; the absolute value makes the
     * point order irrelevant. A unit square with (n,e) points (0,0), (0,1), (1,1), (1,0) sums to
     * 2, giving 1. Fewer than three points give 0.
     */
    public static double getArea(ArrayList<Coordinate> coordList) {

        double result = 0;
        if(coordList.size() > 1) {
            for (int i = 0; i < coordList.size(); i++) {

                Coordinate p0 = coordList.get(i).clone();

                int i1 = i == 0 ? coordList.size() - 1 : i - 1;
                int i2 = i == coordList.size() - 1 ? 0 : i + 1;

                Coordinate p1 = coordList.get(i1);
                Coordinate p2 = coordList.get(i2);

                result += (p0.e() * (p2.n() - p1.n()));
            }
        }
        return Math.abs(result)/2;
    }

    /**
     * Same as getArea, but reads the list entries without cloning them.
     */
    public static double getAreaWithoutConvert(ArrayList<Coordinate> coordList) {

        double result = 0;
        if(coordList.size() > 1) {
            for (int i = 0; i < coordList.size(); i++) {

                Coordinate p0 = coordList.get(i);

                int i1 = i == 0 ? coordList.size() - 1 : i - 1;
                int i2 = i == coordList.size() - 1 ? 0 : i + 1;

                Coordinate p1 = coordList.get(i1);
                Coordinate p2 = coordList.get(i2);

                result += (p0.e() * (p2.n() - p1.n()));
            }
        }
        return Math.abs(result)/2;
    }

    /**
     * Signed perpendicular distance from point to the line first->second, in lat/lon units. With
     * first (0,0) and second (1,0), point (0,1) gives -1, and a point on the other side gives +1.
     * Coincident first and second give NaN.
     */
    public static double getDistanceToVector(Coordinate first, Coordinate second, Coordinate point) {
        double lA = second.lat() - first.lat();
        double lB = second.lon() - first.lon();

        double dist = (point.lat() - first.lat()) * lB +(point.lon() - first.lon()) * -lA;
        return dist / Math.sqrt(lB * lB + lA * lA);
    }

    /**
     * Moves side 1-2 of a four-point chain parallel to itself, so that the strip between the old
     * and new side has area dArea and the new ends stay on lines 1-0 and 2-3. All four entries
     * must be non-null, and points 1 and 2 must differ.
     */
    public static Coordinate[] getParalelForArea(Coordinate[] sourceCoordinates, double dArea) {
        double n12 = sourceCoordinates[2].lat() - sourceCoordinates[1].lat();
        double e12 = sourceCoordinates[2].lon() - sourceCoordinates[1].lon();

        double dist12 = Math.sqrt(n12 * n12 + e12 * e12);

        // unit normal of the 1-2 side
        double nD12 = e12 / dist12;
        double eD12 = -n12 / dist12;

        double n01 = sourceCoordinates[0].lat() - sourceCoordinates[1].lat();
        double e01 = sourceCoordinates[0].lon() - sourceCoordinates[1].lon();

        double dist01 = Math.sqrt(n01 * n01 + e01 * e01);

        double n23 = sourceCoordinates[3].lat() - sourceCoordinates[2].lat();
        double e23 = sourceCoordinates[3].lon() - sourceCoordinates[2].lon();

        double dist23 = Math.sqrt(n23 * n23 + e23 * e23);

        double n01D12 = n01 * nD12;
        double e01D12 = e01 * eD12;
        double n23D12 = n23 * nD12;
        double e23D12 = e23 * eD12;

        // D01 and D23 are 1/cos of the angle between each side line and the unit normal of 1-2. So
        // x and y below are the absolute tangents of those angles, and k is their sum.
        double D01 = 1 / ((n01D12 / dist01) + (e01D12 / dist01));
        double D23 = 1 / ((n23D12 / dist23) + (e23D12 / dist23));

        double x = Math.sqrt(D01 * D01 - 1);
        double y = Math.sqrt(D23 * D23 - 1);

        double k = (x+y)/1;

        // The strip width d for area dArea solves k*d*d - 2*dist12*d + 2*dArea = 0, that is area =
        // dist12*d - k*d*d/2. Example: dist12 = 10, k = 1, dArea = 18 gives D = 16 and roots 18
        // and 2, and the smaller root, 2, is kept. When 2*k*dArea exceeds dist12*dist12, D is NaN.
        // When k is 0 the roots are infinite or NaN.
        double D = Math.sqrt(4 * dist12 * dist12 - 8 *k * dArea);

        double d1 = (2*dist12 + D)/(2*k);
        double d2 = (2*dist12 - D)/(2*k);

        // The width is negated so that getParalelAtDistance shifts against its (e12, -n12) normal.
        d1 = -1 * Math.min(d1,d2);

        Coordinate[] paralelCords = getParalelAtDistance(sourceCoordinates, d1);

        ArrayList<Coordinate> newCoordinates = new ArrayList<>();
        newCoordinates.add(sourceCoordinates[0]);
        newCoordinates.add(paralelCords[0]);
        newCoordinates.add(paralelCords[1]);
        newCoordinates.add(sourceCoordinates[3]);

        getAreaWithoutConvert(newCoordinates);
        getArea(newCoordinates);

        return paralelCords;
    }


    /**
     * Shifts side 1-2 by distance along the unit normal (e12, -n12)/dist12, in lat/lon components;
     * a negative distance shifts the other way. Entries 0 and 3 may be null. A non-null neighbour
     * makes that end slide along its line toward 0 or 3. A null neighbour makes the new side keep
     * the 1-2 vector. Example: 1 = (0,0), 2 = (0,10), both neighbours null and distance 2 give
     * (2,0) and (2,10).
     */
    public static Coordinate[] getParalelAtDistance(Coordinate[] sourceCoordinates, double distance) {
        double n12 = sourceCoordinates[2].lat() - sourceCoordinates[1].lat();
        double e12 = sourceCoordinates[2].lon() - sourceCoordinates[1].lon();

        double dist12 = Math.sqrt(n12 * n12 + e12 * e12);

        // unit normal of the 1-2 side
        double nD12 = e12 / dist12;
        double eD12 = -n12 / dist12;

        double n1,e1,n2,e2,n01,e01,n23,e23;

        n1 = 0;
        e1 = 0;
        n2 = 0;
        e2 = 0;
        n01 = 0;
        e01 = 0;
        n23 = 0;
        e23 = 0;

        if(sourceCoordinates[0] != null){
            n01 = sourceCoordinates[0].lat() - sourceCoordinates[1].lat();
            e01 = sourceCoordinates[0].lon() - sourceCoordinates[1].lon();

            double n01D12 = n01 * nD12;
            double e01D12 = e01 * eD12;

            // n01D12 + e01D12 is the normal component of the 1->0 vector, so d0 is the fraction of
            // that vector that gives a normal offset of distance. d0 may be negative or above 1.
            double d0 = distance / (n01D12 + e01D12);

            n1 = d0 * n01 + sourceCoordinates[1].lat();
            e1 = d0 * e01 + sourceCoordinates[1].lon();
        }

        if(sourceCoordinates[3] != null){
            n23 = sourceCoordinates[3].lat() - sourceCoordinates[2].lat();
            e23 = sourceCoordinates[3].lon() - sourceCoordinates[2].lon();

            double n23D12 = n23 * nD12;
            double e23D12 = e23 * eD12;

            double sum = n23D12 + e23D12;

            // A side 2-3 parallel to 1-2 has no normal component to divide by, so that end takes a
            // plain normal shift instead.
            if(sum == 0){
                n2 = sourceCoordinates[2].lat() + nD12 * distance;
                e2 = sourceCoordinates[2].lon() + eD12 * distance;
            }else{
                double d3 = distance / sum;

                n2 = d3 * n23 + sourceCoordinates[2].lat();
                e2 = d3 * e23 + sourceCoordinates[2].lon();
            }
        }

        // Branch order matters here. When one neighbour is missing, that end is derived from the
        // other end's result, which must already have been set above.
        if(sourceCoordinates[0] == null && sourceCoordinates[3] == null){
            n1 = sourceCoordinates[1].lat() + nD12 * distance;
            e1 = sourceCoordinates[1].lon() + eD12 * distance;

            n2 = sourceCoordinates[2].lat() + nD12 * distance;
            e2 = sourceCoordinates[2].lon() + eD12 * distance;
        }else if(sourceCoordinates[0] == null){

            n1 = n2 - n12;
            e1 = e2 - e12;

        }else if(sourceCoordinates[3] == null){

            n2 = n1 + n12;
            e2 = e1 + e12;
        }

        // The clones keep the other fields of points 1 and 2, including c[2]. Only the first two
        // components are replaced.
        Coordinate paralelCoord1 = sourceCoordinates[1].clone();
        Coordinate paralelCoord2 = sourceCoordinates[2].clone();

        paralelCoord1.c[0] = n1;
        paralelCoord1.c[1] = e1;

        paralelCoord2.c[0] = n2;
        paralelCoord2.c[1] = e2;

        Coordinate[] res = {paralelCoord1,paralelCoord2};
        return res;
    }

    /**
     * Works like getParalelAtDistance, but the shift is the signed distance of offsetCoordinate
     * from line 1-2, so the new side passes through that point. The results are new Coordinates
     * with offsetCoordinate's csid and height 0.
     */
    public static Coordinate[] getParalelAtOffset(Coordinate[] sourceCoordinates, Coordinate offsetCoordinate) {
        double n12 = sourceCoordinates[2].lat() - sourceCoordinates[1].lat();
        double e12 = sourceCoordinates[2].lon() - sourceCoordinates[1].lon();

        double n0 = offsetCoordinate.lat() - sourceCoordinates[1].lat();
        double e0 = offsetCoordinate.lon() - sourceCoordinates[1].lon();

        double nA = -n12;
        double eA = e12;
        double dist12 = Math.sqrt(nA * nA + eA * eA);
        // Signed distance along the same normal used below. Example: 1 = (0,0), 2 = (0,10), offset
        // (3,5) gives 3.
        double distance = (n0 * eA + nA * e0) / dist12;

        // unit normal of the 1-2 side
        double nD12 = eA / dist12;
        double eD12 = nA / dist12;

        double n1,e1,n2,e2,n01,e01,n23,e23;

        n1 = 0;
        e1 = 0;
        n2 = 0;
        e2 = 0;
        n01 = 0;
        e01 = 0;
        n23 = 0;
        e23 = 0;

        if(sourceCoordinates[0] != null){
            n01 = sourceCoordinates[0].lat() - sourceCoordinates[1].lat();
            e01 = sourceCoordinates[0].lon() - sourceCoordinates[1].lon();

            double n01D12 = n01 * nD12;
            double e01D12 = e01 * eD12;

            double d0 = distance / (n01D12 + e01D12);

            n1 = d0 * n01 + sourceCoordinates[1].lat();
            e1 = d0 * e01 + sourceCoordinates[1].lon();
        }

        if(sourceCoordinates[3] != null){
            n23 = sourceCoordinates[3].lat() - sourceCoordinates[2].lat();
            e23 = sourceCoordinates[3].lon() - sourceCoordinates[2].lon();

            double n23D12 = n23 * nD12;
            double e23D12 = e23 * eD12;

            double sum = n23D12 + e23D12;

            if(sum == 0){
                n2 = sourceCoordinates[2].lat() + nD12 * distance;
                e2 = sourceCoordinates[2].lon() + eD12 * distance;
            }else{
                double d3 = distance / sum;

                n2 = d3 * n23 + sourceCoordinates[2].lat();
                e2 = d3 * e23 + sourceCoordinates[2].lon();
            }
        }

        // With no neighbours the new side is centred on offsetCoordinate and keeps the 1-2 vector,
        // so the example above gives (3,0) and (3,10).
        if(sourceCoordinates[0] == null && sourceCoordinates[3] == null){
            n1 = offsetCoordinate.lat() - n12/2;
            e1 = offsetCoordinate.lon() - e12/2;

            n2 = offsetCoordinate.lat() + n12/2;
            e2 = offsetCoordinate.lon() + e12/2;
        }else if(sourceCoordinates[0] == null){

            n1 = n2 - n12;
            e1 = e2 - e12;

        }else if(sourceCoordinates[3] == null){

            n2 = n1 + n12;
            e2 = e1 + e12;
        }

        Coordinate paralelCoord1 = new Coordinate(offsetCoordinate.csid,n1,e1, 0);
        Coordinate paralelCoord2 = new Coordinate(offsetCoordinate.csid,n2,e2, 0);

        Coordinate[] res = {paralelCoord1,paralelCoord2};
        return res;
    }



/**
 * Do direct task
 * @param pt1 - coordinates of the start point
 * @param dBearing - bearing from start point to solution point
 * @param dAngle - aditional angle from start to solution point (polar angle from bearing)
 * @param dDistance - distance from start to solution point
 * @param dHeight - height aditional from start to solution point
 * @return solution coordinates
 */
    public static Coordinate DirectTask(Coordinate pt1, double dBearing, double dAngle, double dDistance, double dHeight) {

        if( pt1 == null) return null;

        Coordinate pt3 = new Coordinate();

        // Returning here, before the division, keeps dHeight / 0 from being evaluated. The result
        // is a clone of pt1.
        if( dDistance == 0. ) {
            return pt1.clone();
        }

        // first calculate horizontal distance
        double dSA = Math.atan( dHeight / dDistance );
        // The distance is scaled by cos(atan(dHeight / dDistance)); for example, dDistance 5 with
        // dHeight 3 becomes about 4.287.
        dDistance *= Math.cos(dSA);
        //
        dAngle = dBearing + dAngle;

        double dx, dy;
        // Angles are radians measured from the c[0] axis toward the c[1] axis. This is the
        // convention InverseTaskBearing returns, so a bearing taken from it leads back to the
        // target point.
        dx = dDistance * Math.cos (dAngle);
        dy = dDistance * Math.sin (dAngle);

        // Snapping components below ISNULLPRECISION removes rounding noise such as cos(PI/2),
        // about 6E-17, so cardinal bearings give exact coordinates.
        if ( Math.abs(dx) < ISNULLPRECISION ) dx = 0.;
        if ( Math.abs(dy) < ISNULLPRECISION ) dy = 0.;

        pt3.csid = pt1.csid;
        pt3.c[0] = pt1.c[0] + dx;
        pt3.c[1] = pt1.c[1] + dy;
        pt3.c[2] = pt1.c[2];	// THIS TAKES HEIGHT OF PT1 !!!!

        return pt3;
    }

    /**
     * Do direct task (H)
     * @param pt1 - coordinates of the start point
     * @param dBearing - bearing from start point to solution point
     * @param dAngle - aditional angle from start to solution point (polar angle from bearing)
     * @param dDistanceH - horizontal distance from start to solution point
     * @param dDistanceV - aditional height from start to solution point
     * @return solution coordinates
     */
    public static Coordinate DirectTask_3DH(Coordinate pt1, double dBearing, double dAngle, double dDistanceH, double dDistanceV) {

        // dHeight 0 means no slope reduction, so dDistanceH is used as is. dDistanceV is then
        // added to pt1's height, even when dDistanceH is 0.
        Coordinate pt3 = DirectTask(pt1, dBearing, dAngle, dDistanceH, 0.);
        if( pt3 != null)
            pt3.c[2] += dDistanceV;

        return pt3;
    }

    /**
     * Do inverse task
     * @param pt1 - coordinates of the start point
     * @param pt2 - coordinates of the solution point
     * @return distance between coordinates of the start and solution points
     */
    public static double InverseTaskDistance(Coordinate pt1, Coordinate pt2) {

        double dx = pt2.c[0] - pt1.c[0];
        double dy = pt2.c[1] - pt1.c[1];

        return sqrt( dx*dx + dy*dy );	// THIS IS HORIZONTAL DISTANCE
    }

    /**
     * Do inverse task
     * @param pt1 - coordinates of the start point
     * @param pt2 - coordinates of the solution point
     * @return 3D distance between coordinates of the start and solution points
     */
    public static double InverseTaskDistance3D(Coordinate pt1, Coordinate pt2) {

        double dx = pt2.c[0] - pt1.c[0];
        double dy = pt2.c[1] - pt1.c[1];
        double dz = pt2.c[2] - pt1.c[2];

        return sqrt( dx*dx + dy*dy + dz*dz );
    }

    /**
     * Do inverse task (GEO) on the WGS84 ellipsoid
     * @param phi1 - latitude of the start point in radians
     * @param l1 - longitude of the start point in radians
     * @param phi2 - latitude of the solution point in radians
     * @param l2 - longitude of the solution point in radians
     * @return geographical distance between coordinates of the start and solution points
     */
    public static double InverseTaskDistanceGeo(double phi1, double l1, double phi2, double l2 ) {
        double ePrime2 = 0.0066943799901413165 / sqr(0.9966471893352525);
        // reduced latitudes
        double u1 = atan(tan(phi1) * 0.9966471893352525);
        double u2 = atan(tan(phi2) * 0.9966471893352525);

        double lamda = 1.0;
        double cosSqAlpha = 0.0;
        double sigma = 0.0;
        double sigmaM = 0.0;
        double lamdaNext;

        // lamda holds the correction added to l2 - l1, not the full longitude difference. Starting
        // it at 1.0 against a lamdaPrev of 0.0 forces at least one pass. The loop stops only when
        // two successive values differ by at most 1E-12.
        for (double lamdaPrev = 0.0; abs(lamdaPrev - lamda) > 1E-12; lamdaPrev = lamda, lamda = lamdaNext) {
            double dLon = l2 - l1 + lamda;
            sigma = atan2(sqrt(sqr(cos(u2) * sin(dLon))
                    + sqr(cos(u1) * sin(u2) - sin(u1) * cos(u2) * cos(dLon))),
                    sin(u1) * sin(u2) + cos(u1) * cos(u2) * cos(dLon));
            double sinAlpha = cos(u1) * cos(u2) * sin(dLon) / sin(sigma);
            cosSqAlpha = 1.0 - sqr(sinAlpha);
            if (cosSqAlpha == 0.0) {
                sigmaM = acos(cos(sigma) - 2.0);
            } else {
                sigmaM = cos(sigma) - sin(u1) * 2.0 * sin(u2) / cosSqAlpha;
                if (abs(sigmaM + 1.0) < 1E-9) {
                    sigmaM = PI;
                }
                if (abs(sigmaM - 1.0) < 1E-9) {
                    sigmaM = 0.0;
                }
                if (abs(sigmaM) > 1E-9 && abs(sigmaM) - PI > 1E-9) {
                    sigmaM = acos(sigmaM);
                }
            }
            double c = 0.0033528106647474805 * cosSqAlpha / 4.0;
            double c2 = c * (1.0033528106647476 + sqr(0.0033528106647474805) - (3.0234696746532324 - 13.0 * c) * c);
            lamdaNext = (1.0 - c2) * 0.0033528106647474805 * sinAlpha
                    * (sigma + sin(sigma) * c2 * (cos(sigmaM) + c2 * cos(sigma) * cos(2.0 * sigmaM)));
        }

        double uSq = ePrime2 * cosSqAlpha / 4.0;
        double deltaCoeff = uSq * (1.0 - (2.0 - (37.0 - 94.0 * uSq) * uSq / 8.0) * uSq);
        return ((1.0 - (3.0 - (5.0 - 11.0 * uSq) * uSq) * uSq / 4.0) * uSq + 1.0) * 0.9966471893352525 * 6.378137E06 * (sigma
                - sin(sigma) * deltaCoeff * (cos(sigmaM) + deltaCoeff
                * (cos(sigma) * cos(sigmaM * 2.0) + (cos(sigma * 2.0) * 2.0 + 1.0) * deltaCoeff * cos(sigmaM * 3.0) / 6.0)
                / 4.0));
    }

    /**
     * Do inverse task (GEO)
     * @param pt1 - coordinates of the start point
     * @param pt2 - coordinates of the solution point
     * @return geographical distance between coordinates of the start and solution points
     */
    public static double InverseTaskDistanceGeo(Coordinate pt1, Coordinate pt2) {

        // lat() and lon() pass through DEG2RAD.Deg2Rad because the overload called here takes
        // radians.
        double phi1 = DEG2RAD.Deg2Rad(pt1.lat()), l1 = DEG2RAD.Deg2Rad(pt1.lon());
        double phi2 = DEG2RAD.Deg2Rad(pt2.lat()), l2 = DEG2RAD.Deg2Rad(pt2.lon());

        return InverseTaskDistanceGeo(phi1, l1, phi2, l2);
    }
/**
 * Do inverse task
 * @param pt1 - coordinates of the start point
 * @param pt2 - coordinates of the solution point
 * @return bearing from start point to solution point
 */
    public static double InverseTaskBearing(Coordinate pt1, Coordinate pt2) {

        double dx = pt2.c[0] - pt1.c[0];
        double dy = pt2.c[1] - pt1.c[1];

        // The bearing is measured from the c[0] axis toward the c[1] axis and normalised to [0,
        // 2*PI). dx = 0, dy = -1 gives -PI/2, which is returned as 3*PI/2. Coincident points give
        // 0.
        double dAngle = atan2 (dy, dx);

        // atan2 is never below -PI, so this loop adds at most one turn.
        while (dAngle < 0.) {
            dAngle += PI_PI;
        }
        return dAngle;
    }

    /**
     * Do inverse task (GEO) on the WGS84 ellipsoid
     * @param phi1 - latitude of the start point in radians
     * @param l1 - longitude of the start point in radians
     * @param phi2 - latitude of the solution point in radians
     * @param l2 - longitude of the solution point in radians
     * @return geographical bearing from start point to solution point
     */
    public static double InverseTaskBearingGeo(double phi1, double l1, double phi2, double l2 ) {
        // reduced latitudes
        double u1 = atan(tan(phi1) * 0.9966471893352525);
        double u2 = atan(0.9966471893352525 * tan(phi2));

        double dLon = 0.0;
        double lamda = 1.0;
        double lamdaNext;

        for (double lamdaPrev = 0.0; abs(lamdaPrev - lamda) > 1E-12; lamdaPrev = lamda, lamda = lamdaNext) {
            dLon = l2 - l1 + lamda;
            double sigma = atan2(sqrt(sqr(cos(u2) * sin(dLon))
                    + sqr(cos(u1) * sin(u2) - sin(u1) * cos(u2) * cos(dLon))),
                    sin(u1) * sin(u2) + cos(u1) * cos(u2) * cos(dLon));
            double sinAlpha = cos(u1) * cos(u2) * sin(dLon) / sin(sigma);
            double cosSqAlpha = 1.0 - sqr(sinAlpha);
            double sigmaM;
            if (cosSqAlpha == 0.0) {
                sigmaM = acos(cos(sigma) - 2.0);
            } else {
                sigmaM = cos(sigma) - sin(u1) * 2.0 * sin(u2) / cosSqAlpha;
                if (abs(sigmaM + 1.0) < 1E-9) {
                    sigmaM = PI;
                }
                if (abs(sigmaM - 1.0) < 1E-9) {
                    sigmaM = 0.0;
                }
                if (abs(sigmaM) > 1E-9 && abs(sigmaM) - PI > 1E-9) {
                    sigmaM = acos(sigmaM);
                }
            }
            double c = cosSqAlpha * 0.0033528106647474805 / 4.0;
            double c2 = c * (1.0033528106647476 + sqr(0.0033528106647474805) - (3.0234696746532324 - 13.0 * c) * c);
            lamdaNext = (1.0 - c2) * 0.0033528106647474805 * sinAlpha
                    * (sigma + sin(sigma) * c2 * (cos(sigmaM) + c2 * cos(sigma) * cos(sigmaM * 2.0)));
        }
        // Unlike InverseTaskBearing, the result is not normalised and lies in (-PI, PI].
        return atan2(cos(u2) * sin(dLon),
                cos(u1) * sin(u2) - sin(u1) * cos(u2) * cos(dLon));
    }

    /**
     * Do inverse task (GEO)
     * @param pt1 - coordinates of the start point
     * @param pt2 - coordinates of the solution point
     * @return geographical bearing from start point to solution point
     */
    public static double InverseTaskBearingGeo(Coordinate pt1, Coordinate pt2) {

        double phi1 = DEG2RAD.Deg2Rad(pt1.lat()), l1 = DEG2RAD.Deg2Rad(pt1.lon());
        double phi2 = DEG2RAD.Deg2Rad(pt2.lat()), l2 = DEG2RAD.Deg2Rad(pt2.lon());

        return InverseTaskBearingGeo(phi1, l1, phi2, l2);
    }

    /**
     * Do inverse task
     * @param pt1 - coordinates of the start point
     * @param pt2 - coordinates of the solution point
     * @return height difference between coordinates of the start and solution points
     */
    public static double InverseTaskDH(Coordinate pt1, Coordinate pt2) {
        return pt2.h() - pt1.h();
    }

    /**
     * Do inverse task
     * @param pt1 - coordinates of the start point
     * @param pt2 - coordinates of the solution point
     * @return slope between coordinates of the start and solution points
     */
    public static double InverseTaskSlope(Coordinate pt1, Coordinate pt2) {
        double dDistance = InverseTaskDistance(pt1, pt2);
        double dDH = InverseTaskDH(pt1, pt2);
        // Horizontal distances of 1E-6 or less return 0 instead of dividing. A height difference
        // of 2 over 100 gives 0.02.
        return (Math.abs(dDistance) > 1.E-06 ? dDH / dDistance : 0.);
    }

    /**
     * Do inverse task
     * @param pt1 - coordinates of the start point
     * @param pt2 - coordinates of the solution point
     * @return vertical angle between coordinates of the start and solution points
     */
    public static double InverseTaskVerticalAngle(Coordinate pt1, Coordinate pt2) {
        double dDistance = InverseTaskDistance(pt1, pt2);
        double dDH = InverseTaskDH(pt1, pt2);
        // atan2 keeps vertical cases defined: a height difference over zero horizontal distance
        // gives +-PI/2, and coincident points give 0.
        return atan2(dDH, dDistance);
    }

    /**
     * Do inverse task
     * @param pt1 - coordinates of the start point
     * @param pt2 - coordinates of the solution point
     * @return average height between coordinates of the start and solution points
     */
    public static double InverseTaskAverageHeight(Coordinate pt1, Coordinate pt2) {
        return (pt1.h() + pt2.h())*0.5;
    }

    /**
     * Do traverse task
     * @param pt1 - coordinates of the start point
     * @param pt2 - coordinates of the second point (needed to calculate bearing to pt2)
     * @param dAngle - angle from pt2 bearing
     * @param dDistance - distance from second point to solution point
     * @param dHeight - height from second point to solution point
     * @return solution coordinates
     */
    public static Coordinate TraverseTask(Coordinate pt1, Coordinate pt2, double dAngle, double dDistance, double dHeight) {

        Coordinate pt3 = new Coordinate();

        // Zero distance returns a clone of pt2 before dHeight / dDistance is evaluated.
        if( dDistance == 0. ) {
            return pt2.clone();
        }

        // first calculate horizontal distance
        double dSA = Math.atan( dHeight / dDistance );
        dDistance *= Math.cos(dSA);
        //
        InverseTaskDistance(pt1, pt2);
        // Adding PI turns bearing pt1->pt2 into the back bearing pt2->pt1, so dAngle is measured
        // from the direction back to pt1. dAngle = PI continues straight on from pt2.
        dAngle = InverseTaskBearing(pt1, pt2) + dAngle + PI;
        // Only values of 2*PI and above are reduced. A negative dAngle can leave a negative angle,
        // which cos and sin accept.
        dAngle = DecreaseAngleTo2PIRange(dAngle);

        double dx, dy;
        dx = dDistance * Math.cos (dAngle);
        dy = dDistance * Math.sin (dAngle);

        // csid comes from pt1, but the height comes from pt2.
        pt3.csid = pt1.csid.clone();
        pt3.setN(pt2.n() + dx);
        pt3.setE(pt2.e() + dy);

        pt3.setH(pt2.h());

        return pt3;
    }


    /**
     * Calculate if polygon is convex
     * @param pts - array of input coordinates
     * @return true if polygon is convex (and at least triangular), otherwise returns false
     */
    public static boolean IsConvexPolygon(Coordinate[] pts)
    {
        Coordinate[] pTmpGPoly = pts;

        if (pts == null || pts.length <= 2) return false;  // Point, line and null is not a polygon

        int nCount = pts.length;

        int nHandness = 0;
        for (int i = 0; i < nCount; i++) //calc crossproduct of 3 points , add XProduct signum to Sum
        {
            double v1x = pTmpGPoly[i].c[0];
            double v1y = pTmpGPoly[i].c[1];
            double v2x = pTmpGPoly[(i+1)%nCount].c[0];
            double v2y = pTmpGPoly[(i+1)%nCount].c[1];
            double v3x = pTmpGPoly[(i+2)%nCount].c[0];
            double v3y = pTmpGPoly[(i+2)%nCount].c[1];

            // Cross product of edge i->i+1 and edge i+1->i+2, with indices wrapping so every
            // vertex is tested once. Zero products from collinear points set no bit, so an
            // all-collinear input returns true.
            double dfXprod = (v2x - v1x) * (v3y - v2y) - (v2y - v1y) * (v3x - v2x);

            if(dfXprod < 0)
                nHandness |= 1;   // 0001 Convex CW  10
            else if (dfXprod > 0)
                nHandness |= 2;   // 0010 Convex CCW 01
            if (nHandness == 3)
                return false;   // 0011 Concav
        }
        return  true;
    }

    /**
     * Do check if vectors are intersected
     * @param pts1 - array of vector's points
     * @param pts2 - array of vector's points
     * @param bFirstIteration - in case of the intersection method method returns this value
     * @return true if vectors are intersected, otherwise returns false
     */
    public static boolean IsVectorsIntersected(Coordinate[] pts1, Coordinate[] pts2, boolean bFirstIteration)
    {
        // CRITERIA: two arms should have only one same point (begin or end)
        int iCount1 = pts1.length;
        int iCount2 = pts2.length;

        // Each argument must hold exactly two points, the ends of its segment.
        if( iCount1 != 2 ||
                iCount2 != 2    ) return false;

        Coordinate intersPT = IsLinesIntersected(pts1, pts2);
        if( intersPT == null ) return false;
        intersPT.csid = pts1[0].csid;
        if(	(isSamePoint(pts1[0], intersPT) || isSamePoint(pts1[1], intersPT)) &&
                (isSamePoint(pts2[0], intersPT) || isSamePoint(pts2[1], intersPT))    ) {	// intersection point is point of intersection (begin or end)
            return bFirstIteration;
        }
        // bFirstIteration marks sides that share a vertex in CanPolygonAreaCalculated. Such sides
        // always meet at that vertex, so the on-segment test is skipped for them.
        if( bFirstIteration ) return false;
        // if intersection point lying on both vectors
        if( IsPointBelongToVector(pts1, intersPT) &&
                IsPointBelongToVector(pts2, intersPT)     ) {
            return true;
        }
        return false;
    }

    private static boolean isSamePoint(Coordinate a, Coordinate b) {
        return Math.abs(a.c[0] - b.c[0]) <= ISNULLPRECISION &&
                Math.abs(a.c[1] - b.c[1]) <= ISNULLPRECISION;
    }

    /**
     * Do check if two lines are intersected
     * @param pts1 - array of line's points
     * @param pts2 - array of line's points
     * @return intersection point of two lines, return null if there are no intersections
     */
    public static Coordinate IsLinesIntersected(Coordinate[] pts1, Coordinate[] pts2)
    {
        if( pts1 == null ||
                pts2 == null )
            return null;

        if( pts1.length != 2 ||
                pts2.length != 2	) {
            return null;
        }

        LineParams o1 = GetLineParams( pts1[0], pts1[1] );
        LineParams o2 = GetLineParams( pts2[0], pts2[1] );

        return IsLinesIntersected(o1.dA, o1.dB, o1.dC, o2.dA, o2.dB, o2.dC);
    }


    /**
     * Do check if two lines given by their coefficients intersect
     * @return intersection point, return null if the lines are parallel
     */
    public static Coordinate IsLinesIntersected(double dA1, double dB1, double dC1, double dA2, double dB2, double dC2)
    {
        // The coefficients from GetLineParams describe dA*c[1] + dB*c[0] + dC = 0, so the cross
        // product yields the c[1] value first and the c[0] value second. Lines (0,0)-(1,1) and
        // (0,1)-(1,0) give _a1 = 1, _b1 = 1, _c1 = 2, which is the point (0.5, 0.5).
        double _a1 = dB1*dC2 - dC1*dB2;
        double _b1 = dC1*dA2 - dC2*dA1;
        double _c1 = dA1*dB2 - dB1*dA2;

        // Only exactly parallel lines are rejected. Nearly parallel lines give very large
        // coordinates.
        if( _c1 == 0.0 ) {
            return null;
        }
        // counting recalcs
        _a1 /= _c1;
        _b1 /= _c1;
        Coordinate pt3 = new Coordinate();
        pt3.c[1] = _a1;
        pt3.c[0] = _b1;

        return pt3;
    }

    /**
     * Calculate coefficients of the line passing through two points
     * @return line params
     */
    public static LineParams GetLineParams(Coordinate pt1, Coordinate pt2) {
        LineParams o = new LineParams();

        // Both pt1 and pt2 satisfy dA*c[1] + dB*c[0] + dC = 0. Identical points give all-zero
        // coefficients, and IsLinesIntersected then returns null as if the lines were parallel.
        o.dA = pt2.c[0] - pt1.c[0];
        o.dB = pt1.c[1] - pt2.c[1];
        o.dC = pt1.c[0]*pt2.c[1] - pt1.c[1]*pt2.c[0];

        return o;
    }

    /**
     * Do check if point belongs to vector
     * @param pts - array of vector's points
     * @param pt - point
     * @return true if pt is point of pts, otherwise returns false
     */
    public static boolean IsPointBelongToVector(Coordinate[] pts, Coordinate pt)
    {
        if( pts == null ||
                pts.length != 2 ) {
            return false;
        }
        double z3_2base = 0.;

        // z3_2base places pt on the segment by its c[1] value, 0 at pts[1] and 1 at pts[0]. Values
        // outside [0, 1] lie beyond the ends.
        z3_2base = ( pt.c[1] - pts[1].c[1] ) / ( pts[0].c[1] - pts[1].c[1]);
        if( z3_2base < 0.0 || z3_2base > 1.0 ) {
            return false;
        }
        double dCX = z3_2base * pts[0].c[0] + (1. - z3_2base) * pts[1].c[0];

        if( dCX != pt.c[0]	) {
            return false;
        }

        return true;
    }

    /**
     * Do check if area of the given polygon could be calculated
     * @param pts - array of the polygon points
     * @return true if area of the polygon could be calculated, otherwise returns false
     */
    public static boolean CanPolygonAreaCalculated( Coordinate[] pts )
    {
        int iSize = pts.length;

        if( iSize <= 2 ) return false;
        // Above 50 points, the O(n*n) crossing check is skipped and the area is accepted.
        if( iSize > 50 ) return true;

        Coordinate[] v1 = new Coordinate[ iSize ];
        Coordinate[] v2 = new Coordinate[ iSize ];

        v1[0] = new Coordinate();
        v1[1] = new Coordinate();
        v2[0] = new Coordinate();
        v2[1] = new Coordinate();

        boolean bFirstIteration = false;

        int i = 0, j = 0;
        for( i = 0; i < iSize-1; i++ ) {
            v1[0] = pts[i];
            v1[1] = pts[i+1];
            // For each i, the first j is the side that shares pts[i+1] with side i, and its result
            // is ignored by the test below.
            for( j = i+1, bFirstIteration = true; j < iSize; j++ ) {
                v2[0] = pts[j];
                // j+1 wraps to 0, so the closing side pts[iSize-1]-pts[0] is included.
                v2[1] = pts[j+1==iSize ? 0 : j+1];
                if( IsVectorsIntersected(v1, v2, bFirstIteration) && !bFirstIteration ) return false;
                bFirstIteration = false;
            }
        }
        return true;
    }

    /**
     * Do polygon area task
     * @param pts - array of the polygon points
     * @return signed area of the polygon, returns Double.NaN if polygon is not convex and can't be calculated
     */
    public static double PolygonAreaTask_SIGN(Coordinate[] pts) {

        // Convex input skips the crossing check. Non-convex input needs CanPolygonAreaCalculated.
        // Fewer than three points fail both checks and give NaN.
        if( !IsConvexPolygon(pts) ) {
            if( !CanPolygonAreaCalculated(pts) ) return Double.NaN;
        }

        double dArea = 0.;

        int i = 0, j;

        int iSize = pts.length;

        for (i = 0, j = 1; i < iSize; i++, j++){
            if( j == iSize ) j = 0;
            // Trapezoid sum over c[0] and c[1], whose sign follows the point order. (0,0), (1,0),
            // (1,1), (0,1) gives +1, and the reverse order gives -1.
            dArea += ( pts[i].c[0] - pts[j].c[0] ) * ( pts[i].c[1] + pts[j].c[1] ) / 2.;
        }

        return dArea;
    }
    /**
     * Do polygon area task
     * @param pts - array of the polygon points
     * @return area of the polygon, returns Double.NaN if polygon is not convex and can't be calculated
     */
    public static double PolygonAreaTask(Coordinate[] pts) {
        return Math.abs( PolygonAreaTask_SIGN(pts) );
    }

    /**
     * Bring angle to the [0, 2*PI) range
     * @param dAngle - angle
     * @return angle in the [0, 2*PI) range
     */
    public static double AngleTo2PIRange(double dAngle) {
        // Each helper steps by one full turn, so -PI/2 becomes 3*PI/2 and 5*PI becomes PI. NaN
        // falls through unchanged.
        if( dAngle < 0. ) {
            return IncreaseAngleTo2PIRange(dAngle);
        }
        return DecreaseAngleTo2PIRange(dAngle);
    }

    /**
     * Calculate triangle area by its three points (Heron's formula)
     * @return area of the triangle, returns Double.NaN if any point is null
     */
    public static double GetTriangleArea(Coordinate pt1, Coordinate pt2, Coordinate pt3) {
        if( pt1 != null && pt2 != null && pt3 != null ) {
            double dA = InverseTaskDistance(pt1, pt2);
            double dB = InverseTaskDistance(pt2, pt3);
            double dC = InverseTaskDistance(pt3, pt1);
            double dP = (dA + dB + dC) / 2.;
            // Collinear points give 0, or NaN if rounding drives the product below zero.
            return Math.sqrt((dP - dA) * dP * (dP - dB) * (dP - dC));
        }
        return Double.NaN;
    }

    /**
     * Do polygon parallel task
     * @param pts - array of the polygon points
     * @param index1 - index of the first point of the moved side
     * @param index2 - index of the second point of the moved side
     * @param index1Adj - adjacent point index of index1
     * @param index2Adj - adjacent point index of index2
     * @param dArea - new area of the polygon
     * @return solution coordinates
     */
    public static Coordinate[] PolygonParallelTask(Coordinate[] pts, int index1, int index2, int index1Adj, int index2Adj, double dArea) {

        if( pts == null ||
                pts.length == 0 ) return null;

        int iSize = pts.length;

        if( index1 < 0 || index2 < 0 ||
                index1 >= iSize ||
                index2 >= iSize    ) {
            return null;
        }

        // Requires a convex polygon and adjacent indices, with index 0 and iSize-1 counted as
        // adjacent.
        if( !IsConvexPolygon(pts) ) return null;

        double dAreaTotal = PolygonAreaTask(pts);

        if( Double.isNaN(dAreaTotal) ) return null;

        if( Math.abs( index1 - index2 ) != 1 &&
                ! ( index1 == 0 && index2 == iSize-1 ) &&
                ! ( index2 == 0 && index1 == iSize-1 ) ) {
            return null;
        }

        Coordinate ptA = pts[ index1 ];
        Coordinate ptB = pts[ index2 ];
        // ptD is A's other neighbour and ptC is B's other neighbour. The new A and B slide along
        // lines D-A and C-B.
        Coordinate ptD = pts[ GetAdjacentPointIndex(index1, index2, iSize-1) ];
        Coordinate ptC = pts[ GetAdjacentPointIndex(index2, index1, iSize-1) ];
        Coordinate _ptA = new Coordinate();
        Coordinate _ptB = new Coordinate();

        double SD_A_B = angleBetweenABC(ptD, ptA, ptB);
        double SA_B_C = angleBetweenABC(ptC, ptB, ptA);
        double dA, dB, dM;

        // Enlarging case. dA and dB are the exterior angles at A and B, and dM is the angle at
        // which lines D-A and C-B meet beyond the side. dM > 0 means they do meet, so the gain in
        // area is bounded by triangle A-X-B.
        if( dArea > dAreaTotal ) {
            dA = PI - SD_A_B;
            dB = PI - SA_B_C;
            dM = PI - (dB + dA);
            if( dM > 0. ) {
                // the side lines meet: the added area is limited by the corner they form
                Coordinate ptX = IntersectionOfTwoLinesTask(ptD, ptA, ptC, ptB);
                Coordinate ptCornerCheck = new Coordinate();
                // DETERMINANT (d)
                // 1   | ptD.N	ptD.E |
                // 2   | ptA.N	ptA.E |
                double n1 = ptD.n();
                double e1 = ptD.e();
                double n2 = ptA.n();
                double e2 = ptA.e();
                double n3 = ptC.n();
                double e3 = ptC.e();
                double n4 = ptB.n();
                double e4 = ptB.e();

                double dN12 = n1-n2;
                double dE34 = e3-e4;
                double dE12 = e1-e2;
                double dN34 = n3-n4;
                double dDet = dN12*dE34 - dE12*dN34;

                if( Math.abs(dDet) > 1.E-7 ) {
                    double dFi12 = n1*e2-e1*n2;
                    double dFi34 = n3*e4-e3*n4;

                    ptCornerCheck.setN( dN34*dFi12 - dN12*dFi34/dDet );
                    ptCornerCheck.setE( dFi12*dE34 - dE12*dFi34/dDet );

                    double ptCornerCheckArea = PolygonAreaTask( new Coordinate[] {ptA, ptX, ptB} );
                    if( Double.isNaN(ptCornerCheckArea) ) return null;
                    // The target cannot be reached when even the whole corner triangle adds too
                    // little area.
                    if( ptCornerCheckArea + dAreaTotal < dArea ) return null;
                }
            }
            double dAss = dArea-dAreaTotal;
            double dAb = InverseTaskDistance(ptA, ptB);
            // Strip width for the extra area dAss, from dAss = dAb*h - h*h*(cot dA + cot dB)/2.
            // The rationalised root form stays finite when the cot sum is 0. Example: dAb = 10,
            // dAss = 18 and a cot sum of 1 give 36 / (10 + 8) = 2.
            double dPopravka = 2.*dAss/(dAb+Math.sqrt(dAb*dAb-2.*dAss*(1/Math.tan(dA)+1/Math.tan(dB))));
            double sinA = Math.sin(dA);
            double sinB = Math.sin(dB);
            // Dividing by the sine turns the perpendicular width into a distance along each side
            // line. Sines below 1E-8 fall back to 1.
            double dPopravkaA = Math.abs(dPopravka/(sinA>=1.E-8?sinA:1));
            double dPopravkaB = Math.abs(dPopravka/(sinB>=1.E-8?sinB:1));
            // Bearings D->A and C->B point outward past A and B, so these moves enlarge the
            // polygon.
            double dBearing1 = InverseTaskBearing(ptD, ptA);
            double dBearing2 = InverseTaskBearing(ptC, ptB);
            _ptA = DirectTask(ptA, dBearing1, 0., dPopravkaA, 0.);
            _ptB = DirectTask(ptB, dBearing2, 0., dPopravkaB, 0.);
            _ptA.csid = ptA.csid;
            _ptB.csid = ptB.csid;
        } else {
            double dABC_old = PolygonAreaTask( new Coordinate[] {ptD, ptA, ptB, ptC} );
            if( Double.isNaN(dABC_old) ) return null;
            //
            Coordinate ptC_new = ptC.clone();
            // ptC_new is C shifted by the vector B->A, so line C-ptC_new runs through C parallel
            // to A-B. The area up to that line is the most that can be cut before the moved side
            // reaches C.
            ptC_new.setN( ptC_new.n() +( ptA.n()-ptB.n() ) );
            ptC_new.setE( ptC_new.e() +( ptA.e()-ptB.e() ) );
            //
            double dA_new = PolygonAreaTask( new Coordinate[] {
                    IntersectionOfTwoLinesTask(ptD, ptA, ptC, ptC_new),
                    ptA, ptB, ptC} );
            //
            Coordinate ptD_new = ptD.clone();
            ptD_new.setN( ptD_new.n() +( ptA.n()-ptB.n() ) );
            ptD_new.setE( ptD_new.e() +( ptA.e()-ptB.e() ) );
            //
            double dB_new = PolygonAreaTask( new Coordinate[] {
                    IntersectionOfTwoLinesTask(ptC, ptB, ptD, ptD_new),
                    ptB, ptA, ptD} );

            // minimal area that can be cut off
            double dMinFreeArea = (dA_new < dABC_old ? dA_new : dABC_old);
            dMinFreeArea = (dB_new < dMinFreeArea ? dB_new : dMinFreeArea);

            // The cut dAreaTotal - dArea must not exceed the smallest of these pieces.
            if( dAreaTotal - dMinFreeArea > dArea ) return null;

            double dAb = InverseTaskDistance(ptA, ptB);
            // Same root form as above, but with the interior angles, since shrinking narrows
            // toward D and C. Here dAss already holds twice the cut area.
            double dAss = 2.*(dAreaTotal-dArea);
            double dPopravka = dAss/(dAb+Math.sqrt(dAb*dAb-dAss*(1/Math.tan(SD_A_B)+1/Math.tan(SA_B_C))));
            double sinA = Math.sin(SD_A_B);
            double sinB = Math.sin(SA_B_C);
            double dPopravkaA = Math.abs(dPopravka/(sinA>=1.E-8?sinA:1));
            double dPopravkaB = Math.abs(dPopravka/(sinB>=1.E-8?sinB:1));
            // Bearings A->D and B->C move the ends inward along the sides.
            double dBearing1 = InverseTaskBearing(ptA, ptD);
            double dBearing2 = InverseTaskBearing(ptB, ptC);
            _ptA = DirectTask(ptA, dBearing1, 0., dPopravkaA, 0.);
            _ptB = DirectTask(ptB, dBearing2, 0., dPopravkaB, 0.);
            _ptA.csid = ptA.csid;
            _ptB.csid = ptB.csid;
        }

        // Only index1 and index2 are replaced. The other entries refer to the input Coordinates.
        Coordinate[] ret = new Coordinate[pts.length];
        for( int kk=0; kk<pts.length; kk++	) {
            if( kk == index1 ) ret[kk] = _ptA;
            else if( kk == index2 ) ret[kk] = _ptB;
            else ret[kk] = pts[kk];
        }

        return ret;
    }

    /**
     * Do polygon hinge task
     * @param pts - array of the polygon points
     * @param indexHinge - index of the hinge point
     * @param indexAdjacent - index of the adjacent point of indexHinge
     * @param dArea - area to cut off, should not be bigger than the area of the whole polygon
     * @return solution coordinates
     */
    public static Coordinate[] PolygonHingeTask(Coordinate[] pts, int indexHinge, int indexAdjacent, double dArea) {

        if( pts == null ) return null;
        ArrayList<Coordinate> oVector = new ArrayList<Coordinate>();
        //
        int iSize = pts.length;
        if( indexHinge < 0 || indexAdjacent < 0 ||
                indexHinge >= iSize ||
                indexAdjacent >= iSize    ) {
            return null;
        }
        if( !IsConvexPolygon(pts) ) return null;
        double dAreaTotal = PolygonAreaTask(pts);
        if( Double.isNaN(dAreaTotal) ) return null;
        if( dArea > dAreaTotal ) {
            return null;
        }
        if( Math.abs( indexHinge - indexAdjacent ) != 1 &&
                ! ( indexHinge == 0 && indexAdjacent == iSize-1 ) &&
                ! ( indexAdjacent == 0 && indexHinge == iSize-1 ) ) {	// if A & B is placed not as a side
            return null;
        }

        double dNewArea = 0.;
        double dTriangleArea;

        // The fan runs from indexAdjacent away from the hinge. Each step adds triangle hinge-A-C
        // and then moves A on to C.
        int ind = GetAdjacentPointIndex(indexAdjacent, indexHinge, iSize-1);
        Coordinate ptB = pts[ indexHinge ];

        // The result starts with the hinge, then lists every vertex passed, then the end of the
        // cut line.
        oVector.add(ptB);

        // cycle while Area of corner will be >= dArea
        while( ind != indexHinge ) {

            Coordinate ptA = pts[indexAdjacent];
            Coordinate ptC = pts[ind];

            dTriangleArea = GetTriangleArea(ptB, ptA, ptC);
            double dSumArea = dNewArea + dTriangleArea;

            // Within 1E-5 of the target, the current vertex C ends the cut line unchanged.
            if( Math.abs(dArea-dSumArea) <= 1.e-05	) {
                oVector.add(ptA);
                oVector.add(ptC);
                return oVector.toArray( new Coordinate[0] );
            }
            if( dArea > dSumArea ) {
                oVector.add(ptA);
                int indNext = GetAdjacentPointIndex(ind, indexAdjacent, iSize-1);
                dNewArea = dSumArea;
                indexAdjacent = ind;
                ind = indNext;
                continue;
            }

            // move point C in order to make the cut area equal to dArea
            if( dArea < dSumArea ) {
                double dAC = InverseTaskDistance(ptA, ptC);
                double dABearing = InverseTaskBearing(ptA, ptC);
                Coordinate ptC_NEW = new Coordinate();
                ptC_NEW.csid = ptC.csid;
                // Triangle hinge-A-C grows linearly with the distance along A-C, so moving C to
                // the needed fraction gives the exact area. Example: triangle 10, 4 already
                // collected, target 7, so C moves 30% of the way from A.
                ptC_NEW = DirectTask(ptA, dABearing, 0., dAC*( (dTriangleArea - (dSumArea-dArea)) / dTriangleArea ), 0.);

                oVector.add(ptA);
                oVector.add(ptC_NEW);

                return oVector.toArray( new Coordinate[0] );
            }
        }

        // Reached only when the fan returns to the hinge without meeting dArea.
        return null;
    }

    /**
     * Calculate angle ABC (angle at point B)
     * @return angle in radians, returns Double.NaN if A or C coincides with B
     */
    public static double angleBetweenABC(Coordinate A, Coordinate B, Coordinate C) {
        double dN1 = A.n() - B.n();
        double dE1 = A.e() - B.e();
        double dN2 = C.n() - B.n();
        double dE2 = C.e() - B.e();
        double dLen1Sq = dN1 * dN1 + dE1 * dE1;
        double dLen1 = Math.sqrt(dLen1Sq);
        double dLen2Sq = dN2 * dN2 + dE2 * dE2;
        if( dLen1 * Math.sqrt(dLen2Sq) < 1.E-8 ) {
            return Double.NaN;
        }
        // The angle is unsigned and lies in [0, PI], so the turn direction is lost.
        return Math.acos((dN1 * dN2 + dE1 * dE2) / (Math.sqrt(dLen1Sq) * Math.sqrt(dLen2Sq)));
    }

    /**
     * Calculate triangle sides
     * @return lengths of sides pt1-pt2, pt2-pt3, pt3-pt1
     */
    public static double[] TriangleTaskSides(Coordinate pt1, Coordinate pt2, Coordinate pt3) {
        return new double[] { InverseTaskDistance(pt1, pt2), InverseTaskDistance(pt2, pt3), InverseTaskDistance(pt3, pt1) };
    }

    /**
     * Calculate triangle angles
     * @return angles at pt3, pt1 and pt2
     */
    public static double[] TriangleTaskAngles(Coordinate pt1, Coordinate pt2, Coordinate pt3) {
        double dBearing12 = InverseTaskBearing(pt1, pt2);
        double dBearing23 = InverseTaskBearing(pt2, pt3);
        double dBearing31 = InverseTaskBearing(pt3, pt1);
        // PI minus the change of bearing gives the interior angle only for one turning direction;
        // for the other direction each value comes out as 2*PI minus it. As (c[0], c[1]), points
        // (0,0), (0,1), (-1,1) give PI/2 at pt2, while (0,0), (0,1), (1,1) give 3*PI/2.
        double dAngle2 = AngleTo2PIRange(PI - (dBearing23 - dBearing12));
        return new double[] { AngleTo2PIRange(PI - (dBearing31 - dBearing23)),
                AngleTo2PIRange(PI - (dBearing12 - dBearing31)), dAngle2 };
    }

    /**
     * Do divide line task
     * @param pt1 - first point of the line
     * @param pt2 - second point of the line
     * @param dDivideParam - step between points or number of points
     * @param bIncrementParam - true if dDivideParam is a step, false if it is a number of points
     * @return intermediate points of the line, return null if the line can't be divided
     */
    public static Coordinate[] DivideLineTask(Coordinate pt1, Coordinate pt2, double dDivideParam, boolean bIncrementParam) {
        // Points closer than 1E-3 apart (squared distance 1E-6) cannot be divided.
        if( Math.abs((pt1.n() - pt2.n()) * (pt1.n() - pt2.n()) + (pt1.e() - pt2.e()) * (pt1.e() - pt2.e())) < 1.E-6 ) {
            return null;
        }
        // The sign of dDivideParam is ignored.
        double dStep = Math.abs(dDivideParam);
        if( dStep <= 0. ) return null;

        new Coordinate().csid = pt1.csid.clone();
        double dBearing = InverseTaskBearing(pt1, pt2);
        double dLength = InverseTaskDistance(pt1, pt2);
        int iCount;
        if( !bIncrementParam ) {
            // In count mode iCount is the number of interior points, truncated; 4 on a line of 10
            // gives step 2 and points at 2, 4, 6 and 8. Values below 1 give step = dLength, which
            // is rejected below.
            iCount = (int) dStep;
            dStep = dLength / (iCount + 1);
            if( dStep < 1.E-5 ) return null;
        } else {
            if( dStep < 1.E-5 ) return null;
            iCount = (int) (dLength / dStep);
        }
        // More than 100000 points, or a step not shorter than the line, returns null.
        if( iCount > 100000 ) return null;
        if( dLength <= dStep ) return null;

        ArrayList<Coordinate> aVector = new ArrayList<Coordinate>();
        // The 1E-5 margin keeps out a point that only rounding pushed short of pt2, so neither pt1
        // nor pt2 is ever returned. Step 3 on a line of 10 gives 3, 6 and 9.
        for( double dDist = dStep; dLength - dDist > 1.E-5; dDist += dStep ) {
            Coordinate pt = DirectTask(pt1, dBearing, 0., dDist, 0.);
            if( dLength > 1.E-6 ) {
                // The height is interpolated linearly, replacing the pt1 height that DirectTask
                // copied.
                pt.setH(pt1.h() + (pt2.h() - pt1.h()) * dDist / dLength);
            }
            aVector.add(pt);
        }
        return aVector.toArray( new Coordinate[ aVector.size() ] );
    }

/**
 * Do stakeout line task: divide the line and create stakeout tracks parallel to it
 * @param pt1 - first point of the line
 * @param pt2 - second point of the line
 * @param dDivideParam - divide parameter
 * @param bIncrementParam - true if Distance between points should be computed according to "step"-value, else distance should be computed according to segments number
 * @param dTrackIncrement - shift from frame line
 * @param iTracksNumber - number of the tracks
 * @return solution coordinates, return null if there is no way to solve the task with the given parameters
 */
    public static Coordinate[] StakeoutLineTask(Coordinate pt1, Coordinate pt2, double dDivideParam, boolean bIncrementParam, double dTrackIncrement, int iTracksNumber)
    {
        if( iTracksNumber <= 0 ) return null;

        // This is a reference comparison only. Distinct objects at the same spot are rejected
        // later by DivideLineTask.
        if( pt1 == pt2 ) return null;

        ArrayList<Coordinate> aVector = new ArrayList<Coordinate>();
        // calculate 0-line
        Coordinate[] oCt0 = DivideLineTask(pt1, pt2, dDivideParam, bIncrementParam);
        if( oCt0 == null ) return null;
        for( int t=0; t<oCt0.length; t++			) {
            aVector.add( oCt0[t] );
        }

        // calculate every track
        if( dTrackIncrement == 0. ) return aVector.toArray( new Coordinate[ aVector.size() ] );

        double dBearing_0_1 = InverseTaskBearing( pt1, pt2 );
        double dBearing_start_0;
        // positive increment shifts tracks to the right of the line, negative to the left
        if( dTrackIncrement > 0. ) {
            dBearing_start_0 = AngleTo2PIRange( dBearing_0_1 + PIby2 );
        } else {
            dBearing_start_0 = AngleTo2PIRange( dBearing_0_1 - PIby2 );
        }

        double distance_1_start = abs(dTrackIncrement);

        Coordinate tl, tr;

        tl = new Coordinate();
        tr = new Coordinate();

        tl.csid = pt1.csid.clone();
        tr.csid = pt1.csid.clone();

        Coordinate[] pRet = null;	// returned array with divided points

        // calculate every level
        double distance_start = distance_1_start;
        // Track q lies (q+1)*|dTrackIncrement| from the line, so increment 2 with 3 tracks gives
        // offsets 2, 4 and 6. A single failing track makes the whole call return null.
        for( int q = 0; q < iTracksNumber; q++ ) {
            Coordinate g1 = DirectTask(pt1, dBearing_start_0, 0., distance_start, 0.);
            Coordinate g2 = DirectTask(pt2, dBearing_start_0, 0., distance_start, 0.);
            // every new track has start point and finish point
            pRet = DivideLineTask(g1, g2, dDivideParam, bIncrementParam);
            if( pRet == null ) return null;
            for( int t=0; t<pRet.length; t++			) {
                aVector.add( pRet[t] );
            }
            distance_start += distance_1_start;
        }
        return aVector.toArray( new Coordinate[ aVector.size() ] );
    }

/**
 * Do stakeout curve task
 * @param pt1 - first point of the line
 * @param pt2 - second point of the line
 * @param dAngle - full arcs angle
 * @param bAngleDirectRight - true to turn right, false to turn left
 * @param dRadius - arcs radius
 * @param dOffset - shift from the arc
 * @param iPointsNumber - number of the points
 * @return solution coordinates, return null if there is no way to solve the task with the given parameters
 */
    public static Coordinate[] StakeoutCurveTask(Coordinate pt1, Coordinate pt2, double dAngle, boolean bAngleDirectRight, double dRadius, double dOffset, int iPointsNumber)
    {
        if( iPointsNumber <= 0 ) return null;

        if( pt1 == pt2 ) return null;

        // Rejects angles within 1E-8 of 0 or of a full turn, and a radius and offset that are both
        // at most 1E-8.
        if( dAngle <= ISNULLPRECISION ||
            abs(PI_PI-dAngle) <= ISNULLPRECISION ||
                ( dRadius <= ISNULLPRECISION && dOffset <= ISNULLPRECISION )	) {
            return null;
        }

        // Values above 2*PI are reduced by whole turns.
        double L	= AngleTo2PIRange( dAngle );

        Coordinate g, tl, tr;

        tl = new Coordinate();
        tr = new Coordinate();

        tl.csid = pt1.csid.clone();
        tr.csid = pt1.csid.clone();

        // arc center
        g = TraverseTask(pt1, pt2, bAngleDirectRight ? 3*PIby2 : PIby2, dRadius, 0.);

        if( g == null ) return null;

        InverseTaskDistance(g, pt2);
        // The arc starts on the radius through pt2, because TraverseTask placed the centre dRadius
        // from pt2, square to line pt1-pt2. With dRadius 0 the centre is pt2 itself and this
        // bearing is 0.
        double dBearing_g_pt2 = InverseTaskBearing(g, pt2);

        if( iPointsNumber > 1 ) {
            // n points split the angle into n-1 steps. PI/2 with 3 points gives 0, PI/4 and PI/2,
            // with the first point on the radius through pt2.
            L /= (iPointsNumber - 1);
        }

        Coordinate[] pRet = new Coordinate[ iPointsNumber ];
        for( int i = 0; i < iPointsNumber; i++ ) {
            // a single point is placed at the end of the arc
            double FIRST_ANGLE = (iPointsNumber == 1 ? 1 : i) * L;
            // Points lie dRadius + dOffset from the centre. Right turns add the angle to the
            // bearing, and left turns subtract it.
            pRet[i] = DirectTask(g, bAngleDirectRight ? FIRST_ANGLE + dBearing_g_pt2 : dBearing_g_pt2 - FIRST_ANGLE, 0., dRadius + dOffset, 0.);
        }

        return pRet;
    }

    /**
     * Do intersection D-D task
     * @param pt1 - first point
     * @param pt2 - second point
     * @param dDistance1 - distance form the start to solution point 1
     * @param dDistance2 - distance form the second point to solution point 1
     * @return solution coordinates (may be two points)
     */
    public static Coordinate[] IntersectionDDTask(Coordinate pt1, Coordinate pt2, double dDistance1, double dDistance2) {

        //
        double dAB = InverseTaskDistance(pt1, pt2);

        double dA = InverseTaskBearing(pt1, pt2); // bearing A->B
        double dB = InverseTaskBearing(pt2, pt1); // bearing B->A

        // Coincident base points return pt2 twice, whatever the distances. The result always has
        // two entries, repeated when there is only one solution.
        if( dAB == 0. ||
                (dDistance1 == dAB && dDistance2 == 0.) ) return new Coordinate[] { pt2.clone(), pt2.clone() };

        if( dDistance1 == 0. && dDistance2 == dAB ) return new Coordinate[] { pt1.clone(), pt1.clone() };

        // Distances that break the triangle inequality have no solution.
        if( dDistance1 + dDistance2 - dAB < 0.		||
                dDistance1 + dAB - dDistance2 < 0.		||
                dDistance2 + dAB - dDistance1 < 0.	) {
            return null;
        }

        // Exact internal tangency: the point lies on the line beyond pt1, on the side away from
        // pt2.
        if( dDistance1+dAB == dDistance2 ) {
            Coordinate ptExternal = DirectTask(pt2, dB, 0., dDistance1+dAB, 0.);
            return new Coordinate[] { ptExternal.clone(), ptExternal.clone() };
        }

        // Exact internal tangency on the other side: the point lies beyond pt2, on the side away
        // from pt1.
        if( dDistance2+dAB == dDistance1 ) {
            Coordinate ptExternal = DirectTask(pt1, dA, 0., dDistance2+dAB, 0.);
            return new Coordinate[] { ptExternal.clone(), ptExternal.clone() };
        }

        double R1 = dDistance1;
        // A is the distance from pt1 to the foot of the common chord along pt1-pt2, and H is half
        // the chord. dAB 10 with distances 6 and 8 gives A 3.6, H 4.8 and Beta about 0.927 (53.13
        // degrees); P1P2 then equals the first distance.
        double A = ( sqr(R1) - sqr(dDistance2) + sqr(dAB) )/( 2.*dAB );
        double H = abs( sqrt( sqr(R1) - sqr(A) ) );
        double P1P2 = sqrt( sqr(A) + sqr(H) );
        double Beta = atan2 ( H, A );

        // ptX and ptY lie on opposite sides of line pt1-pt2.
        Coordinate ptX = DirectTask(pt1, dA - Beta, 0., P1P2, 0.);
        Coordinate ptY = DirectTask(pt1, dA + Beta, 0., P1P2, 0.);

        return new Coordinate[] { ptX, ptY };
    }

    /**
     * Do cross diagonals task
     * @param pt1 - first point
     * @param pt2 - second point
     * @param pt3 - third point
     * @param pt4 - fourth point
     * @return solution coordinates if diagonals are crossed, otherwise returns null
     */
    public static Coordinate CrossDiagonalsTask(Coordinate pt1, Coordinate pt2, Coordinate pt3, Coordinate pt4) {
        //
        //	(1) northD = pt3.n() + dX * ( pt4.n() - pt3.n() )
        //	(2) eastD  = pt3.e()	+ dX * ( pt4.e()  - pt3.e()  )
        //
        //  (1) northD = pt1.n() + dZ * ( pt2.n() - pt1.n() )
        //	(2) eastD  = pt1.e()	+ dZ * ( pt2.e()  - pt1.e()  )
        //	dDeterminant = (eastDelta21*northDelta43 - eastDelta43*northDelta21)

        double eastDelta_21 = pt2.e() - pt1.e();
        double eastDelta_31 = pt3.e() - pt1.e();
        double eastDelta_43 = pt4.e() - pt3.e();

        double northDelta_21 = pt2.n() - pt1.n();
        double northDelta_31 = pt3.n() - pt1.n();
        double northDelta_43 = pt4.n() - pt3.n();

        double dDeterminant = (eastDelta_21*northDelta_43 - eastDelta_43*northDelta_21);

        // the diagonals are parallel
        if( abs( dDeterminant ) <= ISNULLPRECISION ) {
            return null;
        }
        // scaleR is the parameter along pt1->pt2 and is not limited to [0, 1], so lines that meet
        // outside the segments still give a point. The result is a clone of pt1 with only N and E
        // replaced.
        double scaleR = (eastDelta_31*northDelta_43 - eastDelta_43*northDelta_31) / dDeterminant;
        double _N, _E;

        _N = pt1.n() + scaleR * ( pt2.n() - pt1.n() );
        _E = pt1.e() + scaleR * ( pt2.e() - pt1.e() );

        Coordinate retPT = pt1.clone();
        retPT.setN( _N );
        retPT.setE( _E );

        return retPT;
    }

    /**
     * Find the intersection point of two lines, the height is interpolated along the first line
     * @param p1_1 - first point of the first line
     * @param p1_2 - second point of the first line
     * @param p2_1 - first point of the second line
     * @param p2_2 - second point of the second line
     * @return solution coordinates, return null if the lines are parallel or coincide
     */
    public static Coordinate IntersectionOfTwoLinesTask(
                                          Coordinate p1_1,
                                          Coordinate p1_2,
                                          Coordinate p2_1,
                                          Coordinate p2_2)
    {
        if( p1_1 == null || p1_1.c == null ||
                p1_2 == null || p1_2.c == null || p2_1 == null || p2_1.c == null ||
                p2_2 == null || p2_2.c == null ) return null;
        Coordinate pt3 = p1_1.clone();

        int	nflags = 0;

        double dNumerator = (p2_2.c[0] - p2_1.c[0]) * (p1_1.c[1] - p2_1.c[1])
                - (p2_2.c[1] - p2_1.c[1]) * (p1_1.c[0] - p2_1.c[0]);
        double dDenominator = (p2_2.c[1] - p2_1.c[1]) * (p1_2.c[0] - p1_1.c[0])
                - (p2_2.c[0] - p2_1.c[0]) * (p1_2.c[1] - p1_1.c[1]);

        // A zero denominator with a nonzero numerator means the lines are parallel. When both are
        // zero the lines coincide, and null is returned as well.
        if( dDenominator == 0.0 && dNumerator != 0.0 ) {
            nflags = -1;    // parallel lines
        } else if( dNumerator != 0.0 || dDenominator != 0.0 ) {
            // dU is the parameter along the first line and is not clamped. Example: first line
            // (0,0,0)-(2,2,10) and second (0,2)-(2,0) give dU 0.5 and the point (1,1,5).
            double dU = dNumerator / dDenominator;
            pt3.c[0] = p1_1.c[0] + (p1_2.c[0] - p1_1.c[0]) * dU;
            pt3.c[1] = p1_1.c[1] + (p1_2.c[1] - p1_1.c[1]) * dU;
            pt3.c[2] = p1_1.c[2] + dU * (p1_2.c[2] - p1_1.c[2]);
            nflags = 1;
        }

        if( nflags > 0 ) // Intersection of two lines in a single point
        {
            return pt3;
        }

        return null;
    }


    /**
     * Do intersection of two line and circle task
     * @param cx - x-coordinate of circle's center
     * @param cy - y-coordinate of circle's center
     * @param radius - circle's radius
     * @param point1 - first line point
     * @param point2 - second line point
     * @return solution coordinates, array of 2 or 4 values, return null if there is no intersection
     */
    public static double[] LineCircleIntersectionTask(
            double	cx,
            double	cy,
            double radius,
            double[] point1,
            double[] point2)
    {
        double dx = point2[0] - point1[0];
        double dy = point2[1] - point1[1];
        double a1 = ((point1[0] - cx)*dx+(point1[1]-cy)*dy)*2;
        // The parameter t along point1->point2 solves a2*t*t + a1*t + c = 0, and D is its
        // discriminant. t may lie outside [0, 1].
        double D = a1*a1 - 4*(dx*dx+dy*dy)*((point1[0]-cx)*(point1[0]-cx)+
                (point1[1]-cy)*(point1[1]-cy)-radius*radius);
        double a2 = dx*dx+dy*dy;

        // A segment shorter than about 3.2E-4 (a2 at most 1E-7) is treated as no line at all.
        if (a2 <= 1.E-7 || D < 0) return null;
        else if (D == 0) {
            double k = -a1 / (2*a2);
            return new double[] {point1[0] + dx*k, point1[1] + k*dy};
        } else {
            double k1 = (-a1 + sqrt(D)) / (2*a2);
            double[] v1 = {point1[0] + k1*dx, point1[1] + k1*dy};
            double k2 = (-a1 - sqrt(D)) / (2*a2);
            double[] v2 = {point1[0] + dx*k2, point1[1] + k2*dy};
            // Example: centre (0,0), radius 5 and line (-10,3)-(10,3) give t 0.7 and 0.3, returned
            // as {4, 3, -4, 3}.
            return new double[] {v1[0], v1[1], v2[0], v2[1]};
        }
    }

    /**
     * Do computation of 2D coordinates of unknown point P4 in the same coordinate system
     *       as pt1, pt2 and pt3 using distances dD1, dD2, dD3
     * @param pt1 - first point
     * @param pt2 - second point
     * @param pt3 - third point
     * @param dD1 - distance from pt1 to p4
     * @param dD2 - distance from pt2 to p4
     * @param dD3 - distance from pt3 to p4
     * @param DRes - array of three double values, which represents distance residuals
     * @return solution coordinates
     */
    public static Coordinate ResectionTask2(Coordinate pt1, Coordinate pt2, Coordinate pt3, double dD1, double dD2, double dD3, double[] DRes) {

        // Each order of points is tried with both starting sides of its first two points. DRes
        // needs at least three entries and is written only on success. In the rotated tries the
        // residuals follow the rotated order, so in the second try DRes[0] belongs to pt2.
        TTask aP1P2P3 = new TTask(pt1, pt2, pt3, dD1, dD2, dD3);
        if( aP1P2P3.Calc1() ) {
            DRes[0] = aP1P2P3.D1res;
            DRes[1] = aP1P2P3.D2res;
            DRes[2] = aP1P2P3.D3res;
            return aP1P2P3.P4;
        } else if( aP1P2P3.Calc2() ) {
            DRes[0] = aP1P2P3.D1res;
            DRes[1] = aP1P2P3.D2res;
            DRes[2] = aP1P2P3.D3res;
            return aP1P2P3.P4;
        }
        aP1P2P3 = new TTask(pt2, pt3, pt1, dD2, dD3, dD1);	// DO IT WITH CHANGED POINTS AND DISTANCES
        if( aP1P2P3.Calc1() ) {
            DRes[0] = aP1P2P3.D1res;
            DRes[1] = aP1P2P3.D2res;
            DRes[2] = aP1P2P3.D3res;
            return aP1P2P3.P4;
        } else if( aP1P2P3.Calc2() ) {
            DRes[0] = aP1P2P3.D1res;
            DRes[1] = aP1P2P3.D2res;
            DRes[2] = aP1P2P3.D3res;
            return aP1P2P3.P4;
        }
        aP1P2P3 = new TTask(pt3, pt1, pt2, dD3, dD1, dD2);	// DO IT WITH CHANGED POINTS AND DISTANCES
        if( aP1P2P3.Calc1() ) {
            DRes[0] = aP1P2P3.D1res;
            DRes[1] = aP1P2P3.D2res;
            DRes[2] = aP1P2P3.D3res;
            return aP1P2P3.P4;
        } else if( aP1P2P3.Calc2() ) {
            DRes[0] = aP1P2P3.D1res;
            DRes[1] = aP1P2P3.D2res;
            DRes[2] = aP1P2P3.D3res;
            return aP1P2P3.P4;
        }

        // Returns null when none of the six tries converges, and DRes is left as given.
        return null;
    }

    /**
     * Project the third point onto the line through the first two points,
     * the height is interpolated between the first two points
     * @param pt1 - first point
     * @param pt2 - second point
     * @param pt3 - third point
     * @return solution coordinates
     */
    public static Coordinate ResectionTask3(Coordinate pt1, Coordinate pt2, Coordinate pt3) {

        Coordinate pt4 = pt1.clone();

        double n1,e1,n2,e2,n3,e3;
        double n12,n13,e12,e13;

        n1 = pt1.n();
        e1 = pt1.e();

        n2 = pt2.n();
        e2 = pt2.e();

        n3 = pt3.n();
        e3 = pt3.e();

        e12 = e2 - e1;

        n12 = n2 - n1;
        double l12 = (e12*e12 + n12*n12);

        // Coincident pt1 and pt2 define no line, so a clone of pt1 is returned.
        if( l12 <= 0. ) return pt1.clone();

        e13 = e3 - e1;
        n13 = n3 - n1;

        double mu_pi;

        // mu_pi is the signed distance of pt3 from the line divided by the line's length, so
        // moving pt3 back along the normal lands on the foot. With (n,e) values pt1 (0,0), pt2
        // (0,10) and pt3 (5,4), mu_pi is 0.5 and the foot is (0,4).
        mu_pi = (n13*e12 - e13*n12) / l12;

        // point coordinates
        double n4,e4,h4;

        n4 = n3 - e12*mu_pi;
        e4 = e3 + mu_pi*n12;

        pt4.setN( n4 );
        pt4.setE( e4 );

        if( l12 > 0. ) {
            double dL12 = Math.sqrt(l12);
            double dL14 = Math.hypot( n1-n4, e1-e4 );

            // The height is weighted by the unsigned distance from pt1; with the example above, h4
            // = (6*h1 + 4*h2)/10.
            h4 = ( (dL12-dL14) * pt1.h() + dL14 * pt2.h() ) / dL12;

            pt4.setH(h4);
        } else {
            pt4.setH( ( pt1.h() + pt2.h() ) * 0.5 );
        }

        return pt4;
    }

    /**
     * Calculate arc parameters
     * @param pt1 - first point of arc
     * @param pt2 - second point of arc
     * @param pt3 - third point of arc
     * @param params - calculation results
     * @return true if the arc could be calculated, otherwise returns false
     */
    public static boolean ArcBy3PointsTask(Coordinate pt1, Coordinate pt2, Coordinate pt3, Arc3Parameters params)
    {
        // X is e and Y is n throughout. Consecutive points closer than 0.01 in both components are
        // rejected; pt1 and pt3 are not compared.
        double dX1 = pt2.e() - pt1.e();
        double dY1 = pt2.n() - pt1.n();
        // check data consistency
        if( abs(dX1) < 0.01 && abs(dY1) < 0.01 )
            return false;
        double dX2 = pt3.e() - pt2.e();
        double dY2 = pt3.n() - pt2.n();
        if( abs(dX2) < 0.01 && abs(dY2) < 0.01 )
            return false;
        // perpendicular bisector of the first chord
        double XS = (pt1.e() + pt2.e()) / 2.;
        double YS = (pt1.n() + pt2.n()) / 2.;
        // The bisector's normal is the chord direction, so A1*X + B1*Y + C1 = 0 is the line
        // through the chord midpoint, square to the chord.
        double Special = atan2(dY1, dX1) + PIby2;
        double A1 = sin(Special);
        double B1 = -cos(Special);
        double C1 = -(XS * A1 + YS * B1);

        // perpendicular bisector of the second chord
        XS = (pt2.e() + pt3.e()) / 2.;
        YS = (pt2.n() + pt3.n()) / 2.;
        Special = atan2(dY2, dX2) + PIby2;
        double A2 = sin(Special);
        double B2 = -cos(Special);
        double C2 = -(XS * A2 + YS * B2);
        // calculate peak coordinates and radius
        double _A = B1 * C2 - C1 * B2;
        double _B = C1 * A2 - C2 * A1;
        double _C = A1 * B2 - B1 * A2;
        //
        if( abs(_C) > 1.E-8 )
        {
            // arc peak coordinates & radius
            double xn = _A / _C;
            double yn = _B / _C;

            double dXX = xn - pt1.e();
            double dYY = yn - pt1.n();
            double dRadiusSq = dXX*dXX + dYY*dYY;
            params.dRadius = dRadiusSq;

            if( dRadiusSq > 0.0 )
            {
                params.dRadius = sqrt( dRadiusSq );
                // calculate arc direction
                double PrevAngleDir = atan2(pt1.e() - xn, pt1.n() - yn);
                double AnglePrev_Cur = atan2(pt2.e() - xn, pt2.n() - yn);
                double SummPrevCur = AnglesSum(AnglePrev_Cur, PrevAngleDir, false);
                params.bTurnRight = ( SummPrevCur > 0.0 ? true : false);

                int iSign = params.bTurnRight ? +1 : -1;
                // dBearing is the tangent direction at pt1, a quarter turn from the radius.
                params.dBearing = AngleTo2PIRange( iSign*PIby2 + PrevAngleDir );

                // calculate arc length
                double PrevAngleDirSecond = atan2(pt3.e() - xn, pt3.n() - yn);
                double AngleSUM = 0.0;
                if( params.bTurnRight )
                    AngleSUM = PrevAngleDirSecond - PrevAngleDir;
                else
                    AngleSUM = PrevAngleDir - PrevAngleDirSecond;

                // Swept angle from pt1 to pt3 in the turn direction, in [0, 2*PI). As (n,e),
                // points (0,0), (1,1), (2,0) give radius 1, a left turn and length PI.
                AngleSUM = AngleTo2PIRange( AngleSUM );
                params.dLength = abs( params.dRadius * AngleSUM );
                return true;
            }
        }
        return false;
    }

    /**
     * Signed bulge of the arc from firstPoint to secondPoint through sidePoint: the tan of a
     * quarter of its central angle, so a semicircle gives +-1. The sign follows the side sidePoint
     * lies on. A sidePoint on either end point gives NaN.
     */
    public static double countArcBulge(double[] firstPoint,double[] secondPoint, double[] sidePoint){

        double[] base = {secondPoint[0]-firstPoint[0],secondPoint[1]-firstPoint[1]};
        double[] vec1 = {firstPoint[0]-sidePoint[0],firstPoint[1]-sidePoint[1]};
        double[] vec2 = {secondPoint[0]-sidePoint[0],secondPoint[1]-sidePoint[1]};

        double baseLength = sqrt (base[0]*base[0] + base[1]*base[1]);
        double length1 = sqrt (vec1[0]*vec1[0] + vec1[1]*vec1[1]);
        double length2 = sqrt (vec2[0]*vec2[0] + vec2[1]*vec2[1]);

        double angle = acos(((vec1[0] * vec2[0]) + (vec1[1] * vec2[1]))/(length1*length2));
        angle = PI - angle;
        // The baseLength factors cancel out; only tan((PI - angle)/2) and the sign remain.
        double bulge = tan(angle/2)*baseLength/2;
        double crossProduct = -base[0]*vec1[1] + base[1]*vec1[0];
        if (crossProduct > 0)
            bulge = (bulge*2);
        else
            bulge = (bulge*-2);


        return bulge/baseLength;
    }

    /**
     * Inverse of the bulge: 4*atan(1) = PI for a semicircle, and the sign gives the direction.
     */
    public static double countArcAngle(double bulge){
        return 4*atan(bulge);
    }

    /**
     * The radius comes from the chord and the central angle, r = baseLength / (2*sin(angle/2)). h
     * is the signed offset of the centre from the chord midpoint along (-base[1], base[0]). A
     * bulge of 1 gives r = baseLength/2 and h = 0, the midpoint; a bulge of 0 gives an infinite
     * radius.
     */
    public static double[] countArcCenter(double[] firstPoint,double[] secondPoint, double bulge){
        double[] base = {(secondPoint[0]-firstPoint[0]),(secondPoint[1]-firstPoint[1])};
        double baseLength = sqrt (base[0]*base[0] + base[1]*base[1]);
        double r = abs(baseLength/(2*sin(2*atan(bulge))));
        double h;
        if(bulge < 0)
            h = baseLength*bulge/2 + r;
        else
            h = baseLength*bulge/2 - r;

        double[] localDir = new double[2];
        localDir[0] =  base[0]*(h/baseLength);
        localDir[1] =  base[1]*(h/baseLength);

        double[] center = new double[2];
        center[0] = (firstPoint[0] + secondPoint[0])/2 - localDir[1];
        center[1] = (firstPoint[1] + secondPoint[1])/2 + localDir[0];

        return center;
    }

    public static double[] countArcCenter(double[] firstPoint, double[] secondPoint, double[] thirdPoint) {
        // The middle point is used as the side point, and the arc's ends are firstPoint and
        // thirdPoint.
        double bulge = countArcBulge(firstPoint, thirdPoint, secondPoint);
        return countArcCenter(firstPoint, thirdPoint, bulge);
    }

    /**
     * Do two angles summation
     * @param dAngle1 - first angle
     * @param dAngle2 - second angle
     * @param bSignPlus - sign of summation, true - '+', false - '-'
     * @return solution angle, if solution more then PI -> returns: s - 2*PI, if solution less then -PI -> returns: s + 2*PI
     */
    public static double AnglesSum(
            double dAngle1,
            double dAngle2,
            boolean bSignPlus)
    {
        int iSign = bSignPlus ? (1) : (-1);
        // Java % keeps the dividend's sign, so sum lies in (-2*PI, 2*PI) before being folded into
        // [-PI, PI]. For example, 3 + 1 = 4 becomes 4 - 2*PI, about -2.283.
        double sum = fmod( dAngle1	+ iSign * dAngle2, PI_PI);

        if( abs(sum) <= PI) return sum;

        return sum - copySign(PI_PI, sum);
    }

    /**
     * Do horizontal curve task
     * @param pairParam1First - specifies type of the first parameter of the arc
     * @param pairParam1Second - value of the first parameter of the arc
     * @param pairParam2First - specifies type of the second parameter of the arc
     * @param pairParam2Second - value of the second parameter of the arc
     * @param params - parameters of the arc
     * @return true if task has a solution, otherwise returns false
     */
    public static boolean HorizontalCurveTask(
              EHorCurveParam pairParam1First,
              double pairParam1Second,
              EHorCurveParam pairParam2First,
              double pairParam2Second,
               ArcParameters params)
    {
        return arc_TwoParams(pairParam1First, pairParam1Second, pairParam2First, pairParam2Second, params);
    }


    /**
     * Calculate circular curve parameters from two given parameters
     * @return true if task has a solution, otherwise returns false
     */
    public static boolean arc_TwoParams(
            EHorCurveParam pairParam1First,
            double pairParam1Second,
            EHorCurveParam pairParam2First,
            double pairParam2Second,
               ArcParameters params)
    {
        // Two values of the same kind cannot fix a curve.
        if( pairParam1First == pairParam2First ) return false;
        ArrayList<EHorCurveParam> aVector = new ArrayList<EHorCurveParam>();
        int i;
        EHorCurveParam[] f = EHorCurveParam.values();
        for( i = 0; i < f.length; i++ ) {
            aVector.add( f[i] );
        }

        // order the given parameters as they are declared in EHorCurveParam
        for( i = 0; i < aVector.size(); i++ ) {
            EHorCurveParam p1 = aVector.get(i);
            if( pairParam1First != p1 &&
                    pairParam2First != p1 ) {		// none of them
                continue;
            }
            int oK;
            for( oK = i; oK < aVector.size(); oK++ ) {
                EHorCurveParam p2 = aVector.get(oK);
                if( p2 == p1 ) continue;
                if( pairParam1First != p2 &&
                        pairParam2First != p2 ) {		// none of them
                    continue;
                }
                // p1 is the kind declared earlier in EHorCurveParam, so arc_TwoDefinedParams
                // always dispatches on the earlier kind.
                return arc_TwoDefinedParams(pairParam1First, pairParam1Second, pairParam2First, pairParam2Second, p1, p2, params);
            }
        }

        return false;
    }

    /**
     * Passes the value that belongs to eHCP1 first, whichever argument slot it came in, and
     * dispatches on eHCP1. HCP_EXTERNAL or HCP_CURVATURE as eHCP1 gives false.
     */
    public static boolean arc_TwoDefinedParams(
            EHorCurveParam pairParam1First,
            double pairParam1Second,
            EHorCurveParam pairParam2First,
            double pairParam2Second,
            EHorCurveParam eHCP1,
            EHorCurveParam eHCP2,
               ArcParameters params)
    {
        boolean bRet = false;
        boolean b1First = (pairParam1First == eHCP1 && pairParam2First == eHCP2 ? true : false);
        double dParam1 = b1First ? pairParam1Second : pairParam2Second;
        double dParam2 = b1First ? pairParam2Second : pairParam1Second;

        if( eHCP1 == EHorCurveParam.HCP_ANGLE ) {

            bRet = arc_Angle(dParam1, eHCP2, dParam2, params);
        } else if( eHCP1 == EHorCurveParam.HCP_RADIUS ) {

            bRet = arc_Radius(dParam1, eHCP2, dParam2, params);
        } else if( eHCP1 == EHorCurveParam.HCP_ARC_LENGTH ) {

            bRet = arc_ArcLength(dParam1, eHCP2, dParam2, params);
        } else if( eHCP1 == EHorCurveParam.HCP_CHORD_LENGTH ) {

            bRet = arc_ChordLength(dParam1, eHCP2, dParam2, params);
        } else if( eHCP1 == EHorCurveParam.HCP_TANGENT_LENGTH ) {

            bRet = arc_TangentLength(dParam1, eHCP2, dParam2, params);
        } else if( eHCP1 == EHorCurveParam.HCP_MIDDLE_ORDINATE ) {

            bRet = arc_MiddleOrdinate(dParam1, eHCP2, dParam2, params);
        }

        return bRet;
    }

    /**
     * dAngle is the central angle in radians. The second value, taken as absolute, is turned into
     * a radius, and every other field is derived from the angle and the radius. Example: PI/2 with
     * radius 100 gives arc 157.08, chord 141.42, tangent 100, middle ordinate 29.29, external
     * 41.42 and curvature 0.01.
     */
    public static boolean arc_Angle(double dAngle, EHorCurveParam eHCP2, double dParam2, ArcParameters params) {
        params.m_Angle = dAngle;
        AngleTo2PIRange(dAngle);
        // value of the second parameter, converted to the radius below
        double dValue = Math.abs(dParam2);
        double dInf = GetInf();
        double dHalfAngle = dAngle / 2.;
        double dSin = Math.abs(Math.sin(dHalfAngle));
        double dCos = Math.abs(Math.cos(dHalfAngle));
        double dTan;
        // Within 1E-8 of PI the tangent is infinite. GetInf() marks this case, and both the
        // tangent and external lengths report that marker.
        if( Math.abs(dAngle - PI) > 1.E-8 ) {
            dTan = Math.abs(Math.tan(dHalfAngle));
        } else {
            dTan = dInf;    // half circle
        }
        // Otherwise dTan is an absolute value, so it equals the -1 marker only when set above.
        boolean bTanFinite = dTan != dInf;

        if( eHCP2 == EHorCurveParam.HCP_RADIUS ) {
            params.m_Radius = dValue;
        } else if( eHCP2 == EHorCurveParam.HCP_ARC_LENGTH ) {
            params.m_ArcLength = dValue;
            // Degenerate divisors set the radius to 0, here and in the branches below, instead of
            // dividing.
            if( dAngle > 1.E-8 ) {
                dValue /= dAngle;
            } else {
                dValue = 0.;
            }
        } else if( eHCP2 == EHorCurveParam.HCP_CHORD_LENGTH ) {
            params.m_ChordLength = dValue;
            if( Math.abs(dSin) > 1.E-8 ) {
                dValue /= dSin * 2.;
            } else {
                dValue = 0.;
            }
        } else if( eHCP2 == EHorCurveParam.HCP_TANGENT_LENGTH ) {
            params.m_TangentLength = dValue;
            if( bTanFinite && Math.abs(dTan) > 1.E-8 ) {
                dValue /= dTan;
            } else {
                dValue = 0.;
            }
        } else if( eHCP2 == EHorCurveParam.HCP_MIDDLE_ORDINATE ) {
            params.m_MiddleOrdinate = dValue;
            if( !(Math.abs(1. - dCos) > 1.E-8) ) {
                dValue = 0.;
            } else {
                dValue /= 1. - dCos;
            }
        } else if( eHCP2 == EHorCurveParam.HCP_EXTERNAL ) {
            params.m_External = dValue;
            // sin*tan - (1 - cos) equals sec - 1 of the half angle, which is the external length
            // per unit radius.
            double dDivider = Math.abs(dSin * dTan - (1. - dCos));
            if( !(dDivider > 1.E-8) ) {
                dValue = 0.;
            } else {
                dValue /= dDivider;
            }
        } else if( eHCP2 == EHorCurveParam.HCP_CURVATURE ) {
            params.m_Curvature = dValue;
            if( dValue > 1.E-8 ) {
                dValue = 1. / dValue;
            } else {
                dValue = 0.;
            }
        } else {
            return false;
        }

        if( eHCP2 != EHorCurveParam.HCP_RADIUS ) {
            params.m_Radius = dValue;
        }
        if( eHCP2 != EHorCurveParam.HCP_ARC_LENGTH ) {
            params.m_ArcLength = dAngle * dValue;
        }
        if( eHCP2 != EHorCurveParam.HCP_CHORD_LENGTH ) {
            params.m_ChordLength = dValue * 2. * dSin;
        }
        if( eHCP2 != EHorCurveParam.HCP_TANGENT_LENGTH ) {
            params.m_TangentLength = bTanFinite ? dValue * dTan : dInf;
        }
        if( eHCP2 != EHorCurveParam.HCP_MIDDLE_ORDINATE ) {
            params.m_MiddleOrdinate = (1. - dCos) * dValue;
        }
        if( eHCP2 != EHorCurveParam.HCP_EXTERNAL ) {
            // Equals radius*(sec - 1) of the half angle, matching the divider used for
            // HCP_EXTERNAL.
            params.m_External = bTanFinite ? params.m_ChordLength * 0.5 * dTan - params.m_MiddleOrdinate : dInf;
        }
        if( eHCP2 != EHorCurveParam.HCP_CURVATURE ) {
            params.m_Curvature = !(dValue <= 1.E-8) ? 1. / dValue : 0.;
        }
        return true;
    }

    /**
     * Turns the second value into a central angle, then hands over to arc_Angle with the absolute
     * radius. A radius of 1E-8 or less leaves the angle at 0. Radius paired with curvature returns
     * false.
     */
    public static boolean arc_Radius(double dRadius, EHorCurveParam eHCP2, double dParam2, ArcParameters params) {
        if( eHCP2 == EHorCurveParam.HCP_ANGLE ) {
            return arc_Angle(dParam2, EHorCurveParam.HCP_RADIUS, dRadius, params);
        }
        double dR = Math.abs(dRadius);
        double dValue = Math.abs(dParam2);
        double dAngle = 0.;
        if( eHCP2 == EHorCurveParam.HCP_ARC_LENGTH ) {
            if( dR > 1.E-8 ) {
                dAngle = dValue / dR;
            }
        } else if( eHCP2 == EHorCurveParam.HCP_CHORD_LENGTH ) {
            if( dR > 1.E-8 ) {
                // A chord longer than twice the radius makes asin NaN. Radius 100 with chord
                // 141.42 gives PI/2.
                dAngle = Math.asin(dValue / (dR * 2.)) * 2.;
            }
        } else if( eHCP2 == EHorCurveParam.HCP_TANGENT_LENGTH ) {
            if( dR > 1.E-8 ) {
                dAngle = Math.atan(dValue / dR) * 2.;
            }
        } else if( eHCP2 == EHorCurveParam.HCP_MIDDLE_ORDINATE ) {
            if( dR > 1.E-8 ) {
                // A middle ordinate greater than twice the radius makes acos NaN.
                dAngle = Math.acos(1. - dValue / dR) * 2.;
            }
        } else if( eHCP2 == EHorCurveParam.HCP_EXTERNAL ) {
            if( dR > 1.E-8 ) {
                // cos of the half angle is R/(R+E), so radius 100 with external 41.42 gives PI/2.
                double dRatio = dValue / dR + 1.;
                if( Math.abs(dRatio) > 1.E-8 ) {
                    dAngle = Math.acos(1. / dRatio) * 2.;
                }
            }
        } else if( eHCP2 == EHorCurveParam.HCP_CURVATURE ) {
            return false;
        }
        return arc_Angle(dAngle, EHorCurveParam.HCP_RADIUS, dR, params);
    }

    /**
     * Arc length can be solved only together with an angle or a radius; any other pairing returns
     * false.
     */
    public static boolean arc_ArcLength(double dArcLength, EHorCurveParam eHCP2, double dParam2, ArcParameters params) {
        if( eHCP2 == EHorCurveParam.HCP_ANGLE ) {
            return arc_Angle(dParam2, EHorCurveParam.HCP_ARC_LENGTH, dArcLength, params);
        }
        if( eHCP2 == EHorCurveParam.HCP_RADIUS ) {
            return arc_Radius(dParam2, EHorCurveParam.HCP_ARC_LENGTH, dArcLength, params);
        }
        return false;
    }

    /**
     * Earlier kinds are passed on to their own handlers. Chord with tangent or middle ordinate is
     * solved here; chord with external or curvature returns false.
     */
    public static boolean arc_ChordLength(double dChordLength, EHorCurveParam eHCP2, double dParam2,
            ArcParameters params) {
        if( eHCP2 == EHorCurveParam.HCP_ANGLE ) {
            return arc_Angle(dParam2, EHorCurveParam.HCP_CHORD_LENGTH, dChordLength, params);
        }
        if( eHCP2 == EHorCurveParam.HCP_RADIUS ) {
            return arc_Radius(dParam2, EHorCurveParam.HCP_CHORD_LENGTH, dChordLength, params);
        }
        if( eHCP2 == EHorCurveParam.HCP_ARC_LENGTH ) {
            return arc_ArcLength(dParam2, EHorCurveParam.HCP_CHORD_LENGTH, dChordLength, params);
        }
        double dChord = Math.abs(dChordLength);
        double dValue = Math.abs(dParam2);
        double dRadius;
        double dAngle;
        if( eHCP2 == EHorCurveParam.HCP_TANGENT_LENGTH ) {
            if( dValue > 1.E-8 ) {
                // cos of the half angle is chord/(2*tangent). A chord longer than twice the
                // tangent makes acos NaN.
                dAngle = Math.acos(dChord / (dValue * 2.)) * 2.;
                dRadius = dChord / (Math.abs(Math.sin(dAngle / 2.)) * 2.);
            } else {
                dAngle = 0.;
                dRadius = 0.;
            }
        } else if( eHCP2 == EHorCurveParam.HCP_MIDDLE_ORDINATE ) {
            if( dValue > 1.E-8 ) {
                // From (C/2)^2 = M*(2R - M): chord 141.42 with middle ordinate 29.29 gives radius
                // 100.
                dRadius = (dChord * dChord / (4. * dValue) + dValue) / 2.;
                dAngle = Math.asin(dChord / (dRadius * 2.)) * 2.;
            } else {
                dAngle = 0.;
                dRadius = 0.;
            }
        } else {
            if( eHCP2 == EHorCurveParam.HCP_EXTERNAL ) {
                return false;
            }
            if( eHCP2 == EHorCurveParam.HCP_CURVATURE ) {
                return false;
            }
            dAngle = 0.;
            dRadius = 0.;
        }
        return arc_Angle(dAngle, EHorCurveParam.HCP_RADIUS, dRadius, params);
    }

    /**
     * Pairs with earlier kinds are passed on, and the arc-length pairing then returns false there.
     * Middle ordinate, external and curvature return false.
     */
    public static boolean arc_TangentLength(double dTangentLength, EHorCurveParam eHCP2, double dParam2,
            ArcParameters params) {
        if( eHCP2 == EHorCurveParam.HCP_ANGLE ) {
            return arc_Angle(dParam2, EHorCurveParam.HCP_TANGENT_LENGTH, dTangentLength, params);
        }
        if( eHCP2 == EHorCurveParam.HCP_RADIUS ) {
            return arc_Radius(dParam2, EHorCurveParam.HCP_TANGENT_LENGTH, dTangentLength, params);
        }
        if( eHCP2 == EHorCurveParam.HCP_ARC_LENGTH ) {
            return arc_ArcLength(dParam2, EHorCurveParam.HCP_TANGENT_LENGTH, dTangentLength, params);
        }
        if( eHCP2 == EHorCurveParam.HCP_CHORD_LENGTH ) {
            return arc_ChordLength(dParam2, EHorCurveParam.HCP_TANGENT_LENGTH, dTangentLength, params);
        }
        Math.abs(dTangentLength);
        Math.abs(dParam2);
        if( eHCP2 == EHorCurveParam.HCP_MIDDLE_ORDINATE ) {
            return false;
        }
        if( eHCP2 == EHorCurveParam.HCP_EXTERNAL ) {
            return false;
        }
        if( eHCP2 == EHorCurveParam.HCP_CURVATURE ) {
            return false;
        }
        return arc_Angle(0., EHorCurveParam.HCP_RADIUS, 0., params);
    }

    /**
     * Pairs with earlier kinds are passed on, and the arc-length and tangent pairings then return
     * false there. External and curvature return false.
     */
    public static boolean arc_MiddleOrdinate(double dMiddleOrdinate, EHorCurveParam eHCP2, double dParam2,
            ArcParameters params) {
        if( eHCP2 == EHorCurveParam.HCP_ANGLE ) {
            return arc_Angle(dParam2, EHorCurveParam.HCP_MIDDLE_ORDINATE, dMiddleOrdinate, params);
        }
        if( eHCP2 == EHorCurveParam.HCP_RADIUS ) {
            return arc_Radius(dParam2, EHorCurveParam.HCP_MIDDLE_ORDINATE, dMiddleOrdinate, params);
        }
        if( eHCP2 == EHorCurveParam.HCP_ARC_LENGTH ) {
            return arc_ArcLength(dParam2, EHorCurveParam.HCP_MIDDLE_ORDINATE, dMiddleOrdinate, params);
        }
        if( eHCP2 == EHorCurveParam.HCP_CHORD_LENGTH ) {
            return arc_ChordLength(dParam2, EHorCurveParam.HCP_MIDDLE_ORDINATE, dMiddleOrdinate, params);
        }
        if( eHCP2 == EHorCurveParam.HCP_TANGENT_LENGTH ) {
            return arc_TangentLength(dParam2, EHorCurveParam.HCP_MIDDLE_ORDINATE, dMiddleOrdinate, params);
        }
        Math.abs(dMiddleOrdinate);
        Math.abs(dParam2);
        if( eHCP2 == EHorCurveParam.HCP_EXTERNAL ) {
            return false;
        }
        if( eHCP2 == EHorCurveParam.HCP_CURVATURE ) {
            return false;
        }
        return arc_Angle(0., EHorCurveParam.HCP_RADIUS, 0., params);
    }

    /**
     * Only reduces values of 2*PI and above; negative angles are returned unchanged.
     */
    public static double DecreaseAngleTo2PIRange(double dAngle) {
        while( dAngle >= PI_PI ) {
            dAngle -= PI_PI;
        }
        return dAngle;
    }

    /**
     * Find index of the polygon point adjacent to index1 on the side opposite to index2
     * @param index1 - index of the point
     * @param index2 - index of the neighbour point
     * @param indexLast - index of the last polygon point
     * @return index of the adjacent point
     */
    public static int GetAdjacentPointIndex(int index1, int index2, int indexLast) {
        // Examples with indexLast 4: (4,0) gives 3, (0,4) gives 1, (2,1) gives 3, (2,3) gives 1,
        // (4,3) gives 0 and (0,1) gives 4. index2 is expected to be a neighbour of index1.
        if( index1 == indexLast && index2 == 0 ) {
            return index1 - 1;
        }
        if( index1 == 0 && index2 == indexLast ) {
            return index1 + 1;
        }
        if( index1 > index2 ) {
            if( index1 == indexLast ) {
                indexLast = 0;
            } else {
                indexLast = index1 + 1;
            }
        } else if( index1 != 0 ) {
            indexLast = index1 - 1;
        }
        return indexLast;
    }

    /**
     * @return value used as a marker of an infinite value
     */
    public static double GetInf() {
        // -1 can serve as the marker because the lengths it stands for are otherwise non-negative.
        return -1.;
    }

    /**
     * Only raises negative values; values of 2*PI and above are returned unchanged.
     */
    public static double IncreaseAngleTo2PIRange(double dAngle) {
        while( dAngle < 0. ) {
            dAngle += PI_PI;
        }
        return dAngle;
    }

    /**
     * Java % takes the sign of v1, as C fmod does, so -7 % 5 is -2.
     */
    public static double fmod(double v1, double v2) {
        return v1 % v2;
    }

    public static double sqr(double v) {
        return v * v;
    }

    /**
     * Declaration order matters. arc_TwoParams treats the earlier of two given kinds as the
     * primary one, and each primary handles only some later kinds, so reordering changes which
     * pairs can be solved.
     */
    public enum EHorCurveParam {
        HCP_ANGLE,
        HCP_RADIUS,
        HCP_ARC_LENGTH,
        HCP_CHORD_LENGTH,
        HCP_TANGENT_LENGTH,
        HCP_MIDDLE_ORDINATE,
        HCP_EXTERNAL,
        HCP_CURVATURE
    }

    /**
     * Resection by distances to three points, solved iteratively by least squares
     */
    public static class TTask {
        public double D1res;
        public double D2res;
        public double D3res;
        public Coordinate P4;
        public Coordinate P1;
        public Coordinate P2;
        public Coordinate P3;
        public double D1;
        public double D2;
        public double D3;
        public int m_iIterationCount;
        public boolean m_bResolved;

        /**
         * Stores the given points and distances by reference. Results are written to P4 and
         * D1res..D3res only when Calc succeeds.
         */
        public TTask(Coordinate pt1, Coordinate pt2, Coordinate pt3, double dD1, double dD2, double dD3) {
            P1 = pt1;
            P2 = pt2;
            P3 = pt3;
            D1 = dD1;
            D2 = dD2;
            D3 = dD3;
            m_iIterationCount = 0;
            m_bResolved = false;
        }

        /**
         * Calc1 starts on the side obtained by adding the cosine-rule angle to bearing 1->2; Calc2
         * starts on the side obtained by subtracting it.
         */
        public boolean Calc1() {
            return Calc(true);
        }

        public boolean Calc2() {
            return Calc(false);
        }

        /**
         * @param bPlusBearing - side of the P1-P2 line for the initial approximation
         * @return true if the solution converged
         */
        public final boolean Calc(boolean bPlusBearing) {
            m_iIterationCount = 0;
            m_bResolved = false;
            double e1 = P1.e();
            double n1 = P1.n();
            double e2 = P2.e();
            double n2 = P2.n();
            double e3 = P3.e();
            double n3 = P3.n();
            double d12 = CoGoMath.InverseTaskDistance(P1, P2);
            double dBearing12 = CoGoMath.InverseTaskBearing(P1, P2);
            // Fails when P1 and P2 coincide, or when the first two distances cannot form a
            // triangle with them (|cos| > 1).
            if( d12 < 1.E-8 ) {
                return false;
            }
            double dist1 = D1;
            double dist2 = D2;
            // Cosine rule for the angle at P1. Example: d12 = 10, D1 = 6, D2 = 8 give cos 0.6,
            // about 53.13 degrees to either side of bearing 1->2.
            double dCosAngle = (dist1 * dist1 + d12 * d12 - dist2 * dist2) / (dist1 * 2. * d12);
            if( Math.abs(dCosAngle) > 1. ) {
                return false;
            }
            double dAngle = Math.acos(dCosAngle);
            double dBearing = CoGoMath.AngleTo2PIRange(dBearing12 + dAngle * (bPlusBearing ? 1 : -1));
            // initial approximation
            double e = D1 * Math.sin(dBearing) + e1;
            // e uses sin and n uses cos, so bearings here run from the n axis toward the e axis.
            double n = D1 * Math.cos(dBearing) + n1;
            double[][] delta;
            do {
                double dE1 = e - e1;
                double dN1 = n - n1;
                double dist1Calc = Math.sqrt(dE1 * dE1 + dN1 * dN1);
                double dE2 = e - e2;
                double dN2 = n - n2;
                double dist2Calc = Math.sqrt(dE2 * dE2 + dN2 * dN2);
                double dE3 = e - e3;
                double dN3 = n - n3;
                double dist3Calc = Math.sqrt(dE3 * dE3 + dN3 * dN3);

                // design matrix
                double[][] A = new double[3][2];
                A[0] = new double[2];
                A[1] = new double[2];
                A[2] = new double[2];
                // Each row holds the derivatives of one computed distance with respect to e and n.
                // A trial point that lands on a known point gives 0/0.
                A[0][0] = dE1 / dist1Calc;
                A[0][1] = dN1 / dist1Calc;
                A[1][0] = dE2 / dist2Calc;
                A[1][1] = dN2 / dist2Calc;
                A[2][0] = dE3 / dist3Calc;
                A[2][1] = dN3 / dist3Calc;

                double[][] At = new double[2][3];
                At[0] = new double[3];
                At[1] = new double[3];
                for( int i = 0; i < 2; i++ ) {
                    for( int j = 0; j < 3; j++ ) {
                        At[i][j] = A[j][i];
                    }
                }

                // normal matrix
                double[][] N = new double[2][2];
                N[0] = new double[2];
                N[1] = new double[2];
                N[0][0] = At[0][0] * A[0][0] + At[0][1] * A[1][0] + At[0][2] * A[2][0];
                N[1][1] = At[1][0] * A[0][1] + At[1][1] * A[1][1] + At[1][2] * A[2][1];
                N[0][1] = At[0][0] * A[0][1] + At[0][1] * A[1][1] + At[0][2] * A[2][1];
                N[1][0] = N[0][1];
                double dDet = N[1][1] * N[0][0] - N[0][1] * N[1][0];
                // A near-singular normal matrix, for example when the trial point and all three
                // points lie in one line, makes this try fail.
                if( Math.abs(dDet) <= 1.E-8 ) {
                    return false;
                }

                double[][] Nadj = new double[2][2];
                Nadj[0] = new double[2];
                Nadj[1] = new double[2];
                Nadj[0][0] = N[1][1];
                Nadj[1][1] = N[0][0];
                Nadj[0][1] = -N[0][1];
                Nadj[1][0] = -N[1][0];

                // residuals
                double[][] L = new double[3][1];
                L[0] = new double[1];
                L[1] = new double[1];
                L[2] = new double[1];
                L[0][0] = D1 - dist1Calc;
                L[1][0] = D2 - dist2Calc;
                L[2][0] = D3 - dist3Calc;

                double[][] AtL = new double[2][1];
                AtL[0] = new double[1];
                AtL[1] = new double[1];
                AtL[0][0] = At[0][0] * L[0][0] + At[0][1] * L[1][0] + At[0][2] * L[2][0];
                AtL[1][0] = At[1][0] * L[0][0] + At[1][1] * L[1][0] + At[1][2] * L[2][0];

                delta = new double[2][1];
                delta[0] = new double[1];
                delta[1] = new double[1];
                // delta = N^-1 * At * L, with the inverse written as the adjugate over the
                // determinant.
                delta[0][0] = (Nadj[0][0] * AtL[0][0] + Nadj[0][1] * AtL[1][0]) / dDet;
                delta[1][0] = (Nadj[1][0] * AtL[0][0] + Nadj[1][1] * AtL[1][0]) / dDet;
                e += delta[0][0];
                n += delta[1][0];
            } while( (!(Math.abs(delta[0][0]) < 0.001) || !(Math.abs(delta[1][0]) < 0.001)) && ++m_iIterationCount < 10 );

            // Converged means both corrections fell below 0.001 before the 10th pass. The counter
            // is not incremented on the pass that converges, so a count below 10 means success. On
            // failure, P4 and the residual fields keep whatever values they had before.
            m_bResolved = m_iIterationCount < 10;
            if( m_bResolved ) {
                // P4 starts as a clone of P1 with only N and E replaced, so it keeps P1's height.
                P4 = P1.clone();
                P4.setN(n);
                P4.setE(e);
                D1res = D1 - CoGoMath.InverseTaskDistance(P1, P4);
                D2res = D2 - CoGoMath.InverseTaskDistance(P2, P4);
                D3res = D3 - CoGoMath.InverseTaskDistance(P3, P4);
            }
            return m_bResolved;
        }
    }

};
