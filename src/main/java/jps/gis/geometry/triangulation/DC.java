/*
 * Builds a Delaunay triangulation by inserting points one at a time. triangulate starts from one
 * huge triangle around all points. For each new point it removes the triangles whose circumcircle
 * holds that point and fills the hole with a fan to it, then drops every triangle that touches the
 * three added corners. link then pairs shared edges to fill each triangle's neighbour fields.
 * getMesh's view and the TriangleMesh methods both read the same two arrays.
 */
package jps.gis.geometry.triangulation;

import com.eldenia.utils.map.TriangleMesh;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;

import jps.gis.geometry.IMesh;
import jps.gis.geometry.IPosition;
import jps.gis.geometry.triangle;

/**
 * Delaunay triangulation (Bowyer-Watson) of points in the x/y plane; z is carried along. Points
 * with the same x/y as an earlier one are left out. Triangle corners are point indices, t0/t1/t2
 * are the neighbours across sides p0-p1, p0-p2 and p1-p2 (as Contourer reads them).
 */
public class DC implements TriangleMesh {
	/**
	 * Triangle corners are positions in this array, not the points' n fields, so the array order
	 * must stay as it was at triangulation.
	 */
	public point[] m_points;
	public triangle[] m_triangles;

	public DC(point[] points) {
		m_points = points;
		m_triangles = triangulate(points);
		link(m_triangles);
	}

	/**
	 * The triangles are taken as given and link is not run, so the neighbour fields stay as the
	 * caller set them.
	 */
	public DC(point[] points, triangle[] triangles) {
		m_points = points;
		m_triangles = triangles;
	}

	public triangle[] getTriangles() {
		return m_triangles;
	}

	public point[] getTrianglePoints(triangle t) {
		return new point[] { m_points[t.p0], m_points[t.p1], m_points[t.p2] };
	}

	public IMesh getMesh() {
		// The view reads m_points and m_triangles directly rather than copying them, so later
		// changes to either show through it.
		return new IMesh() {
			public IPosition[] getPoints() {
				return m_points;
			}

			public triangle[] getTrianglesArray() {
				return m_triangles;
			}

			public Enumeration<triangle> getTriangles() {
				// Each call copies into a fresh list; a null array gives an empty enumeration.
				ArrayList<triangle> l = new ArrayList<triangle>();
				if (m_triangles != null) Collections.addAll(l, m_triangles);
				return Collections.enumeration(l);
			}

			public IPosition[] getTrianglePoints(triangle T) {
				return DC.this.getTrianglePoints(T);
			}
		};
	}

	// TriangleMesh
	public int getNumberOfTriangles() {
		return m_triangles == null ? 0 : m_triangles.length;
	}

	public double[] getCoordinatesForTriangle(int triangleNum) {
		point[] p = getTrianglePoints(m_triangles[triangleNum]);
		// Nine values: x, y, z of corner p0, then p1, then p2.
		return new double[] { p[0].x, p[0].y, p[0].z, p[1].x, p[1].y, p[1].z, p[2].x, p[2].y, p[2].z };
	}

	static triangle[] triangulate(point[] pts) {
		int n = pts == null ? 0 : pts.length;
		// Fewer than three points give an empty array, not an exception.
		if (n < 3) return new triangle[0];
		double minx = pts[0].x, maxx = minx, miny = pts[0].y, maxy = miny;
		for (point p : pts) {
			minx = Math.min(minx, p.x); maxx = Math.max(maxx, p.x);
			miny = Math.min(miny, p.y); maxy = Math.max(maxy, p.y);
		}
		// A span of a thousand times the larger extent keeps the outer corners far from the data;
		// the +1 keeps d positive when all points coincide. For x in 0..10 and y in 0..4, d =
		// 10001, the centre is (5, 2) and the corners are (-19997, -9999), (20007, -9999) and (5,
		// 20004).
		double d = Math.max(maxx - minx, maxy - miny) * 1000.0 + 1.0;
		double cx = (minx + maxx) / 2.0, cy = (miny + maxy) / 2.0;
		// corners n, n+1, n+2 form a triangle around all points
		double[] xs = new double[n + 3], ys = new double[n + 3];
		for (int i = 0; i < n; i++) { xs[i] = pts[i].x; ys[i] = pts[i].y; }
		xs[n] = cx - 2 * d; ys[n] = cy - d;
		xs[n + 1] = cx + 2 * d; ys[n + 1] = cy - d;
		xs[n + 2] = cx; ys[n + 2] = cy + 2 * d;
		ArrayList<int[]> tris = new ArrayList<int[]>();
		// ccw stores every triangle counter-clockwise, which inCircle's sign test relies on.
		tris.add(ccw(xs, ys, n, n + 1, n + 2));
		for (int i = 0; i < n; i++) {
			boolean dup = false;
			// Only exact equality of both x and y counts as a duplicate.
			for (int j = 0; j < i && !dup; j++)
				dup = xs[j] == xs[i] && ys[j] == ys[i];
			if (dup) continue;
			ArrayList<int[]> bad = new ArrayList<int[]>();
			for (int[] t : tris)
				if (inCircle(xs, ys, t, xs[i], ys[i])) bad.add(t);
			// Edges are toggled in the map, so an edge shared by two bad triangles cancels and
			// only the outline of the hole remains. The key min*(n+3)+max is unique because both
			// indices are below n+3; with n=5, edge 2-6 gives 22 in either order.
			HashMap<Long, int[]> edges = new HashMap<Long, int[]>();
			for (int[] t : bad) {
				for (int k = 0; k < 3; k++) {
					int a = t[k], b = t[(k + 1) % 3];
					long key = (long) Math.min(a, b) * (n + 3) + Math.max(a, b);
					if (edges.remove(key) == null) edges.put(key, new int[] { a, b });
				}
			}
			tris.removeAll(bad);
			for (int[] e : edges.values()) {
				// A zero cross product means the point lies on the edge's line, so no flat
				// triangle is added there.
				double area = cross(xs, ys, e[0], e[1], i);
				if (area != 0) tris.add(ccw(xs, ys, e[0], e[1], i));
			}
		}
		ArrayList<triangle> res = new ArrayList<triangle>();
		for (int[] t : tris) {
			if (t[0] >= n || t[1] >= n || t[2] >= n) continue;
			res.add(new triangle(res.size(), t[0], t[1], t[2], null, null, null));
		}
		return res.toArray(new triangle[0]);
	}

	static double cross(double[] xs, double[] ys, int a, int b, int c) {
		// Twice the signed area of a, b, c; it is positive when c lies left of the direction a to
		// b.
		return (xs[b] - xs[a]) * (ys[c] - ys[a]) - (ys[b] - ys[a]) * (xs[c] - xs[a]);
	}

	static int[] ccw(double[] xs, double[] ys, int a, int b, int c) {
		return cross(xs, ys, a, b, c) > 0 ? new int[] { a, b, c } : new int[] { a, c, b };
	}

	/**
	 * For a counter-clockwise triangle the determinant is positive only when (px, py) lies
	 * strictly inside the circumcircle, so points on the circle count as outside.
	 */
	static boolean inCircle(double[] xs, double[] ys, int[] t, double px, double py) {
		double ax = xs[t[0]] - px, ay = ys[t[0]] - py;
		double bx = xs[t[1]] - px, by = ys[t[1]] - py;
		double cx = xs[t[2]] - px, cy = ys[t[2]] - py;
		double det = (ax * ax + ay * ay) * (bx * cy - cx * by)
				- (bx * bx + by * by) * (ax * cy - cx * ay)
				+ (cx * cx + cy * cy) * (ax * by - bx * ay);
		return det > 0;
	}

	// sets t0/t1/t2 to the triangle across side p0-p1/p0-p2/p1-p2, i.e. the side opposite p2/p1/p0
	static void link(triangle[] tris) {
		// The first connector for an edge waits in the table; the second with the same two
		// indices, in either order, removes it, and the two triangles are linked both ways.
		HashMap<EdgeConnector, EdgeConnector> table = new HashMap<EdgeConnector, EdgeConnector>();
		for (triangle t : tris) {
			int[] p = { t.p0, t.p1, t.p2 };
			for (int k = 0; k < 3; k++) {
				// k = 0, 1, 2 gives side p1-p2, p2-p0, p0-p1 with slot 2, 1, 0.
				EdgeConnector ec = new EdgeConnector(p[(k + 1) % 3], p[(k + 2) % 3], t, 2 - k);
				EdgeConnector other = table.remove(ec);
				if (other == null) { table.put(ec, ec); continue; }
				setNeighbor(t, 2 - k, other.m_t);
				setNeighbor(other.m_t, other.m_t_index, t);
			}
		}
	}

	static void setNeighbor(triangle t, int k, triangle n) {
		if (k == 0) t.t0 = n;
		else if (k == 1) t.t1 = n;
		else t.t2 = n;
	}
}
