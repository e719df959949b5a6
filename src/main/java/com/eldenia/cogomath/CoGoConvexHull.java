/*
 * Computes the convex hull of coordinates from their north and east values. makeHull copies the
 * input into a new list, so the caller's list is not reordered, and sorts it by Coordinate's
 * natural order. makeHullPresorted then builds the upper and lower chains and joins them,
 * returning the hull points once each.
 */
package com.eldenia.cogomath;

import com.eldenia.cs.Coordinate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CoGoConvexHull {
    public static List<Coordinate> makeHull(List<Coordinate> points) {
        List<Coordinate> newPoints = new ArrayList<Coordinate>(points);
        Collections.sort(newPoints);
        return makeHullPresorted(newPoints);
    }
    /* 
     * Returns the convex hull, assuming that each points[i] <= points[i + 1]. Runs in O(n) time.
     */
    public static List<Coordinate> makeHullPresorted(List<Coordinate> points) {
        // Zero or one point is its own hull; a new list is returned either way.
        if (points.size() <= 1)
            return new ArrayList<Coordinate>(points);

        // Andrew's monotone chain algorithm.

        List<Coordinate> upperHull = new ArrayList<Coordinate>();
        for (Coordinate p : points) {
            while (upperHull.size() >= 2) {
                Coordinate q = upperHull.get(upperHull.size() - 1);
                Coordinate r = upperHull.get(upperHull.size() - 2);
                // A non-negative cross product of r->q and r->p in (e, n) means q makes no strict
                // turn, so q is dropped; collinear points are therefore removed too.
                if ((q.e() - r.e()) * (p.n() - r.n()) >= (q.n() - r.n()) * (p.e() - r.e()))
                    upperHull.remove(upperHull.size() - 1);
                else
                    break;
            }
            upperHull.add(p);
        }
        // The last point of each chain is the first point of the other chain, so it is removed
        // here to avoid a duplicate.
        upperHull.remove(upperHull.size() - 1);

        List<Coordinate> lowerHull = new ArrayList<Coordinate>();
        for (int i = points.size() - 1; i >= 0; i--) {
            Coordinate p = points.get(i);
            while (lowerHull.size() >= 2) {
                Coordinate q = lowerHull.get(lowerHull.size() - 1);
                Coordinate r = lowerHull.get(lowerHull.size() - 2);
                if ((q.e() - r.e()) * (p.n() - r.n()) >= (q.n() - r.n()) * (p.e() - r.e()))
                    lowerHull.remove(lowerHull.size() - 1);
                else
                    break;
            }
            lowerHull.add(p);
        }
        lowerHull.remove(lowerHull.size() - 1);

        // For two distinct points A and B, upper is [A], lower is [B] and the result is [A, B];
        // when both chains hold one equal point, only one copy is kept.
        if (!(upperHull.size() == 1 && upperHull.equals(lowerHull)))
            upperHull.addAll(lowerHull);
        return upperHull;
    }
}
