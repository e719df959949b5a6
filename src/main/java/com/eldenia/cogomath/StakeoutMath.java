/*
 * Plane surveying computations on Coordinate objects, using c[0] and c[1] as the plane axes and
 * c[2] as height. Bearings are angles from the c[0] axis, so a displacement is cos(bearing) along
 * c[0] and sin(bearing) along c[1]. Each method writes its result into a caller-supplied output
 * Coordinate and returns false when a required argument is null. DirectTask is the basic step: it
 * moves a point by a distance along a bearing. OffsetTask, IntersectionDDTask and
 * IntersectionOffsetTask build on DirectTask and on bearings from CoGoMath, and StakeoutTask and
 * StakeoutreRefrenceTask measure a current position against a reference line.
 */
package com.eldenia.cogomath;

import com.eldenia.cs.Coordinate;

public class StakeoutMath {

	/**
	 * Turns the bearing pt1→pt2 by dAngle and moves dDistance from pt2 when isDistanceFromP2 is
	 * set, otherwise from pt1; height and csid come from whichever point is the base.
	 */
	public static boolean TraverseTask(Coordinate pt1, Coordinate pt2, double dAngle, double dDistance, double dHeight, boolean isDistanceFromP2, Coordinate pt3) {
		if (pt1 == null || pt2 == null || pt3 == null) return false;
		// A zero distance copies the base point exactly, without asking CoGoMath for a bearing.
		if (dDistance == 0) {
            if (isDistanceFromP2) {
    		    pt3.c[0] = pt2.c[0];
    		    pt3.c[1] = pt2.c[1];
    		    pt3.c[2] = pt2.c[2];
    		    pt3.csid = pt2.csid;
            } else {
            	pt3.c[0] = pt1.c[0];
            	pt3.c[1] = pt1.c[1];
            	pt3.c[2] = pt1.c[2];
            	pt3.csid = pt1.csid;
            }
			return true;
		}
		double p12angle = CoGoMath.InverseTaskBearing(pt1, pt2);
		double p23angle = p12angle + dAngle;
		// For example, a turned bearing of 0 with distance 5 gives de = 5 and dn = 0.
		double de = Math.cos(p23angle) * dDistance;
		double dn = Math.sin(p23angle) * dDistance;
        if (isDistanceFromP2) {
		    pt3.c[0] = pt2.c[0] + de;
		    pt3.c[1] = pt2.c[1] + dn;
		    pt3.c[2] = pt2.c[2];
		    pt3.csid = pt2.csid;
        } else {
            pt3.c[0] = pt1.c[0] + de;
            pt3.c[1] = pt1.c[1] + dn;
            pt3.c[2] = pt1.c[2];
            pt3.csid = pt1.csid;
        }
		return true;
	}

	/**
	 * Finds the point dDistance1 along pt1→pt2 and then dDistance2 off the line at a right angle
	 * to it, with height interpolated between the two points.
	 */
	public static boolean OffsetTask(Coordinate pt1, Coordinate pt2, double dDistance1, double dDistance2, Coordinate pt3) {
		if (pt1 == null || pt2 == null || pt3 == null) return false;
		pt3.csid = pt1.csid;
		double length12 = Math.sqrt((pt2.c[0] - pt1.c[0])*(pt2.c[0] - pt1.c[0]) + (pt2.c[1] - pt1.c[1])*(pt2.c[1] - pt1.c[1]));
		Coordinate pt1_UI = new Coordinate();
		// Reversing the bearing by π and walking back length12 - dDistance1 from pt2 lands
		// dDistance1 from pt1; e.g. pt1 (0,0), pt2 (10,0), dDistance1 3 walks 7 back from pt2 to
		// (3,0).
		boolean bok1 = TraverseTask(pt1, pt2, Math.PI, length12 - dDistance1, 0, true, pt1_UI);
		// Adding π/2 turns toward the positive c[1] side for a bearing of 0, so the example above
		// with dDistance2 2 gives (3,2).
		bok1 = DirectTask(pt1_UI, CoGoMath.InverseTaskBearing(pt1, pt2), Math.PI / 2.0, dDistance2, 0, pt3);
		// This replaces the height DirectTask copied: heights 100 and 110 over length 10 with
		// dDistance1 3 give 103.
		double dH = (pt2.c[2] - pt1.c[2]) * dDistance1 / length12;
		pt3.c[2] = pt1.c[2] + dH;
		return bok1;
	}

	/**
	 * Splits the vector from curpos to target_line1 into a component along the direction
	 * target_line2→target_line1 and one across it; any null input yields a NaN pair.
	 */
	public static StakeoutTaskResult StakeoutTask(Coordinate target_line1, Coordinate target_line2, Coordinate curpos) {
		if(target_line1 == null || target_line2 == null || curpos == null) 
			return(new StakeoutTaskResult(Double.NaN, Double.NaN));
		double current_e = curpos.c[0];
		double current_n = curpos.c[1];
		double azim_ref = Math.atan2(target_line1.c[1] - target_line2.c[1], target_line1.c[0] - target_line2.c[0]);
        double d =Math.sqrt((target_line1.c[0] - current_e) * (target_line1.c[0] - current_e) + (target_line1.c[1] - current_n) * (target_line1.c[1] - current_n));
		// kopf is the angle between that vector and the reference direction; e.g. line2 (0,0),
		// line1 (10,0), curpos (4,3) gives d = √45, along 6 and across -3.
		double kopf = Math.atan2(target_line1.c[1] - current_n, target_line1.c[0] - current_e) - azim_ref;
		double az = Math.cos(kopf) * d;
		double qu = Math.sin(kopf) * d;
		return (new StakeoutTaskResult(az, qu));
	}

	/**
	 * 
	 * @param target_line1 startreference point
	 * @param target_line2 endreference point
	 * @param curpos user point
	 * @param heightComputationMethod //0 linear interpolation, 1 from startpoint,2  from endpoint, 3 average
	 * @param pt3 resulting point
	 * @return true if the point was computed
	 */
	public static boolean StakeoutreRefrenceTask(Coordinate target_line1, Coordinate target_line2, Coordinate curpos, int heightComputationMethod, Coordinate pt3) {
		// Projects curpos onto the line through the two reference points and fills pt3 with the
		// foot of that perpendicular, choosing its height by heightComputationMethod.
		if(target_line1 == null || target_line2 == null || curpos == null || pt3 == null) return false;
		double current_e = curpos.c[0];
		double current_n = curpos.c[1];
		double pe = target_line1.c[0];
		double pn = target_line1.c[1];
		double ph = target_line1.c[2];
		double pe2 = target_line2.c[0];
		double pn2 = target_line2.c[1];
		double ph2 = target_line2.c[2];
		double dEndToStart = ph - ph2;
		double de = pe - pe2;
		double dn = pn - pn2;

		double dlenOfAll = Math.sqrt(de * de + dn * dn);
		// reference points coincide: result is the end point
        if (dlenOfAll < 0.00000001) {
            pt3.c[0] = pe2;
            pt3.c[1] = pn2;
            pt3.c[2] = ph2;
            return true;
        }

		double azim_ref = Math.atan2(dn, de);
		double delta_e = pe - current_e;
        double delta_n = pn - current_n;
		double d = Math.sqrt(delta_e * delta_e + delta_n * delta_n);
		double kopf = Math.atan2(delta_n, delta_e) - azim_ref;
		// dLenOfuser is how far the foot lies from target_line1 toward target_line2, so scale is
		// that distance as a fraction of the line's length.
		double dLenOfuser = Math.cos(kopf) * d;
        double scale = dLenOfuser / dlenOfAll;
		// perpendicular, this is the projection
		pt3.c[0] = pe - de * scale;
		pt3.c[1] = pn - dn * scale;
		// Any other method value leaves pt3.c[2] as it was.
		if (heightComputationMethod == 0)
			pt3.c[2] = ph - dEndToStart * scale;
		else if(heightComputationMethod == 1)
			pt3.c[2] = target_line1.h(); 
		else if(heightComputationMethod == 2)
			pt3.c[2] = target_line2.h(); 
		else if(heightComputationMethod == 3)
			pt3.c[2] = ((target_line1.h() + target_line2.h()) / 2.0); 
		return true;
	}

	/**
	 * Intersects the circle of radius dDistance1 around pt1 with the circle of radius dDistance2
	 * around pt2 and writes the two solutions to pt3 and pt4.
	 */
	public static boolean IntersectionDDTask(Coordinate pt1, Coordinate pt2, double dDistance1, double dDistance2, Coordinate pt3, Coordinate pt4) {
		if (pt1 == null || pt2 == null || pt3 == null || pt4 == null) return false;
		CoGoMath.InverseTaskDistance(pt1, pt2);
		double pt12Angle = CoGoMath.InverseTaskBearing(pt1, pt2);
		double pt2pt1length = CoGoMath.InverseTaskDistance(pt2, pt1);
		double pt21Angle = CoGoMath.InverseTaskBearing(pt2, pt1);
        // When the points coincide, or the distances place the answer exactly on pt2, both outputs
        // become a copy of pt2.
        if (pt2pt1length == 0 || (dDistance1 == pt2pt1length && dDistance2 == 0)) {
            // both points are the same
            pt4.c[0] = pt2.c[0];
            pt4.c[1] = pt2.c[1];
            pt4.c[2] = pt2.c[2];
            pt4.csid = pt2.csid;
            pt3.c[0] = pt2.c[0];
            pt3.c[1] = pt2.c[1];
            pt3.c[2] = pt2.c[2];
            pt3.csid = pt2.csid;
            return true;
        }
        if (dDistance1 == 0 && dDistance2 == pt2pt1length) {
            pt4.c[0] = pt1.c[0];
            pt4.c[1] = pt1.c[1];
            pt4.c[2] = pt1.c[2];
            pt4.csid = pt1.csid;
            pt3.c[0] = pt1.c[0];
            pt3.c[1] = pt1.c[1];
            pt3.c[2] = pt1.c[2];
            pt3.csid = pt1.csid;
            return true;
        }

		// Distances that break the triangle inequality have no intersection, so the method returns
		// false and leaves both outputs untouched.
		if ((dDistance1 + dDistance2 - pt2pt1length) < 0 || ((dDistance1 + pt2pt1length - dDistance2) < 0) || ((dDistance2 + pt2pt1length - dDistance1) < 0)) return false;

		// When dDistance2 equals dDistance1 plus the base length, the single solution lies beyond
		// pt1, so only pt3 is written, going from pt2 away from pt2 toward and past pt1.
		if ((dDistance1 + pt2pt1length) == dDistance2) {
			return DirectTask(pt2, pt21Angle, 0, (dDistance1 + pt2pt1length), 0, pt3);
		}
		if ((dDistance2 + pt2pt1length) == dDistance1) {
			return DirectTask(pt1, pt12Angle, 0, (dDistance2 + pt2pt1length), 0, pt3);
		}
		// dX is the distance from pt1 along the base line to the chord between the two solutions,
		// and dY is half that chord; e.g. radii 6 and 8 with base 10 give dX 3.6 and dY 4.8.
		double dX = (dDistance1 * dDistance1 - dDistance2 * dDistance2 + pt2pt1length * pt2pt1length) / (2 * pt2pt1length);
		double dY = Math.abs(Math.sqrt((dDistance1 * dDistance1 - dX * dX)));
		double dDistance = Math.sqrt(dX * dX + dY * dY);
		double dAngle = Math.atan2(dY, dX);
		// For base (0,0)-(10,0) with those radii, pt3 becomes (3.6,-4.8) and pt4 becomes
		// (3.6,4.8), both at distance dDistance (which equals dDistance1) from pt1.
		DirectTask(pt1, pt12Angle - dAngle, 0, dDistance, 0, pt3);
		DirectTask(pt1, pt12Angle + dAngle, 0, dDistance, 0, pt4);
		return true;
	}
	
	/**
	 * @return true sectioning succeeded,
	 */
	public static boolean IntersectionOffsetTask(Coordinate pt1, Coordinate pt2, double dDistance1, double dDistance2, boolean bRightSidePoint, Coordinate pt3) {
		// Computes both circle intersections and keeps the one on the side of pt1→pt2 selected by
		// bRightSidePoint.
		if (pt1 == null || pt2 == null || pt3 == null) return false;
		Coordinate pt31 = new Coordinate();
		Coordinate pt32 = new Coordinate();
		if (!IntersectionDDTask(pt1, pt2, dDistance1, dDistance2, pt31, pt32)) return false;
		// pt2 - pt1
		double dy = pt2.c[1] - pt1.c[1];
		double dx = pt2.c[0] - pt1.c[0];

		// pt31 - pt1
		double dy1 = pt31.c[1] - pt1.c[1];
		double dx1= pt31.c[0] - pt1.c[0];
		// The sign of the cross product tells on which side of the line pt1→pt2 pt31 lies.
		double dotProduct = dy * dx1 - dx * dy1;

		// pt31 is kept exactly when the cross value is negative with bRightSidePoint true, or
		// non-negative with it false; in the example above, pt31 (3.6,-4.8) gives 48, so true
		// picks pt32 (3.6,4.8).
		boolean usePoint1 = false;
		if (dotProduct < 0) {
			usePoint1 = !usePoint1;
		}
		if (!bRightSidePoint) {
			usePoint1 = !usePoint1;
		}
		if (usePoint1) {
			pt3.c[0] = pt31.c[0];
			pt3.c[1] = pt31.c[1];
			pt3.c[2] = pt31.c[2];
            pt3.csid = pt31.csid;
		} else {
			pt3.c[0] = pt32.c[0];
			pt3.c[1] = pt32.c[1];
			pt3.c[2] = pt32.c[2];
            pt3.csid = pt32.csid;
		}
		return true;
	}

	/**
	 * Moves pt1 by dDistance along dBearing + dAngle, keeping pt1's height and csid.
	 */
	public static boolean DirectTask(Coordinate pt1, double dBearing, double dAngle, double dDistance, double dHeight, Coordinate pt2) {
		if (pt1 == null || pt2 == null) return false;
        if (dDistance == 0) {
            pt2.c[0] = pt1.c[0];
            pt2.c[1] = pt1.c[1];
            pt2.c[2] = pt1.c[2];
            pt2.csid = pt1.csid;
            return true;
        }

		double totalAngle = dBearing + dAngle;
		double de = Math.cos(totalAngle) * dDistance;
		double dn = Math.sin(totalAngle) * dDistance;
        // Components below 1e-8 are snapped to zero, so a bearing of π/2 gives de exactly 0 rather
        // than a tiny cosine rounding residue times the distance.
        if (Math.abs(de) < 0.00000001) de = 0;
        if (Math.abs(dn) < 0.00000001) dn = 0;
		pt2.c[0] = pt1.c[0] + de;
		pt2.c[1] = pt1.c[1] + dn;
		pt2.c[2] = pt1.c[2];
        pt2.csid = pt1.csid;
        return true;
	}

}
