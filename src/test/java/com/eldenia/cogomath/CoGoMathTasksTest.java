/*
 * Unit tests of the CoGoMath and StakeoutMath tasks on grid coordinates made by p. Each checks a
 * result that can be worked by hand, such as a 3-4-5 triangle or a rectangle. Several also check
 * that degenerate input returns null: parallel lines, circles that miss each other, and coincident
 * points.
 */
package com.eldenia.cogomath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The CoGoMath tasks the CoGo screens call, one per computation group, on grid points made here
 * (northing, easting, height).
 */
@RunWith(RobolectricTestRunner.class)
public class CoGoMathTasksTest {

    /**
     * Builds a point in the CSGUID named Grid, in northing, easting, height order.
     */
    public static Coordinate p(double n, double e, double h) {
        return new Coordinate(new CSGUID("Grid"), n, e, h);
    }

    @Test
    public void inverseThenDirectReturnsToSecondPoint() {
        Coordinate p1 = p(1000, 2000, 100), p2 = p(1030, 2040, 110);
        // 30 m north and 40 m east make a 3-4-5 triangle, so the distance is 50. The bearing is
        // atan2 of easting over northing, measured from north in radians.
        assertEquals(50.0, CoGoMath.InverseTaskDistance(p1, p2), 1e-9);
        double bearing = CoGoMath.InverseTaskBearing(p1, p2);
        assertEquals(Math.atan2(40, 30), bearing, 1e-12);
        assertEquals(10.0, CoGoMath.InverseTaskDH(p1, p2), 1e-9);
        // Going 50 m on that bearing with a height difference of 10 from P1 must land back on P2.
        Coordinate c = CoGoMath.DirectTask_3DH(p1, bearing, 0., 50., 10.);
        assertEquals(1030.0, c.n(), 1e-6);
        assertEquals(2040.0, c.e(), 1e-6);
        assertEquals(110.0, c.h(), 1e-6);
    }

    @Test
    public void distanceDistanceIntersectionGivesLeftAndRightSolution() {
        // P2 10 m east of P1; distances 6 and 8 meet 4.8 m north (left) and south (right) of the line
        Coordinate[] r = CoGoMath.IntersectionDDTask(p(0, 0, 0), p(0, 10, 0), 6, 8);
        // Worked: both solutions lie (36 - 64 + 100) / 20 = 3.6 m along the line, offset by
        // sqrt(36 - 3.6^2) = 4.8 m across it, north first and south second.
        assertEquals(4.8, r[0].n(), 1e-9);
        assertEquals(3.6, r[0].e(), 1e-9);
        assertEquals(-4.8, r[1].n(), 1e-9);
        assertEquals(3.6, r[1].e(), 1e-9);
        // circles that do not meet: no solution
        assertNull(CoGoMath.IntersectionDDTask(p(0, 0, 0), p(0, 10, 0), 3, 4));
    }

    @Test
    public void parallelLinesHaveNoIntersection() {
        // Both lines run due north, 5 m apart, so they never meet. The second pair are the
        // diagonals of a 2 m square; they meet at its centre, with the height taken halfway along
        // the first line from 0 to 10.
        assertNull(CoGoMath.IntersectionOfTwoLinesTask(p(0, 0, 0), p(10, 0, 0), p(0, 5, 0), p(10, 5, 0)));
        Coordinate x = CoGoMath.IntersectionOfTwoLinesTask(p(0, 0, 0), p(2, 2, 10), p(0, 2, 0), p(2, 0, 0));
        assertEquals(1.0, x.n(), 1e-9);
        assertEquals(1.0, x.e(), 1e-9);
        assertEquals(5.0, x.h(), 1e-9);
    }

    @Test
    public void divideLineGivesInteriorPointsAndRejectsCoincidentPoints() {
        // Four interior points split the 10 m line into five 2 m steps, at eastings 2 to 8.
        // Heights are interpolated too: 8 / 10 of 20 gives 16.
        Coordinate[] r = CoGoMath.DivideLineTask(p(0, 0, 0), p(0, 10, 20), 4, false);
        assertEquals(4, r.length);
        assertEquals(2.0, r[0].e(), 1e-9);
        assertEquals(8.0, r[3].e(), 1e-9);
        assertEquals(16.0, r[3].h(), 1e-9);
        assertNull(CoGoMath.DivideLineTask(p(5, 5, 0), p(5, 5, 0), 4, false));
    }

    @Test
    public void resectionFindsPointFromThreeDistances() {
        Coordinate a = p(0, 0, 0), b = p(0, 100, 0), c = p(100, 0, 0);
        double[] res = new double[3];
        // The three distances are measured from the point N 30, E 40 to a, b and c, so the task
        // must find that point again; res is an output array the task fills.
        Coordinate r = CoGoMath.ResectionTask2(a, b, c, Math.hypot(30, 40), Math.hypot(30, 60), Math.hypot(70, 40), res);
        assertEquals(30.0, r.n(), 1e-3);
        assertEquals(40.0, r.e(), 1e-3);
    }

    @Test
    public void polygonAreaAndPerimeterOfRectangle() {
        Coordinate[] rect = { p(0, 0, 0), p(0, 20, 0), p(10, 20, 0), p(10, 0, 0) };
        // A 10 by 20 rectangle has area 200. The triangle's three sides add up to two sides of the
        // rectangle plus its diagonal.
        assertEquals(200.0, CoGoMath.PolygonAreaTask(rect), 1e-9);
        double[] sides = CoGoMath.TriangleTaskSides(rect[0], rect[1], rect[2]);
        assertEquals(20.0 + 10.0 + Math.hypot(10, 20), sides[0] + sides[1] + sides[2], 1e-9);
    }

    @Test
    public void offsetAtTheStartOfTheLineGoesAcrossIt() {
        Coordinate start = p(0, 0, 100), end = p(0, 10, 110);
        Coordinate along = new Coordinate(), atStart = new Coordinate();
        // Both points lie 5 m across a line running east, one at 4 m along it and one at 0. They
        // share a northing, and the one at 0 keeps the start's easting and height.
        StakeoutMath.OffsetTask(start, end, 4, 5, along);
        StakeoutMath.OffsetTask(start, end, 0, 5, atStart);
        assertEquals(along.n(), atStart.n(), 1e-9);
        assertEquals(0.0, atStart.e(), 1e-9);
        assertEquals(100.0, atStart.h(), 1e-9);
    }

    @Test
    public void halfCircleFromItsMiddleOrdinate() {
        ArcParameters arc = new ArcParameters();
        // For a half circle the middle ordinate equals the radius, so 50 gives a radius of 50 and
        // a chord equal to the diameter, 100.
        CoGoMath.arc_Angle(Math.PI, CoGoMath.EHorCurveParam.HCP_MIDDLE_ORDINATE, 50, arc);
        assertEquals(50.0, arc.m_Radius, 1e-9);
        assertEquals(100.0, arc.m_ChordLength, 1e-9);
    }
}
