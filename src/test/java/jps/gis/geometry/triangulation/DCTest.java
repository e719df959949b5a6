package jps.gis.geometry.triangulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jps.gis.geometry.triangle;

/** Delaunay triangulation of a known shape: a square with a raised centre point (a pyramid). */
public class DCTest {

    @Test
    public void pyramidGivesFourTrianglesCoveringTheSquare() {
        point[] p = {
                new point(0, 0, 0, 0), new point(10, 0, 0, 1), new point(10, 10, 0, 2), new point(0, 10, 0, 3),
                new point(5, 5, 6, 4), new point(5, 5, 9, 5) }; // a repeated x/y is left out
        DC dc = new DC(p);
        triangle[] t = dc.getTriangles();
        assertEquals(4, t.length);
        double area = 0, volume = 0;
        for (triangle tr : t) {
            assertTrue(tr.p0 == 4 || tr.p1 == 4 || tr.p2 == 4);
            point[] v = dc.getTrianglePoints(tr);
            double a = Math.abs((v[1].x - v[0].x) * (v[2].y - v[0].y) - (v[2].x - v[0].x) * (v[1].y - v[0].y)) / 2;
            area += a;
            volume += a * (v[0].z + v[1].z + v[2].z) / 3;
            // every inner edge has its neighbour
            int linked = (tr.t0 != null ? 1 : 0) + (tr.t1 != null ? 1 : 0) + (tr.t2 != null ? 1 : 0);
            assertEquals(2, linked);
        }
        assertEquals(100.0, area, 1e-9);
        assertEquals(200.0, volume, 1e-9); // square base 100 x height 6 / 3
        assertNotNull(dc.getMesh().getTriangles().nextElement());
    }
}
