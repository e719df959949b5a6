package jps.gis.geometry.triangulation;

import jps.gis.geometry.triangle;

/**
 * An edge between two point indices (in either order) and the triangle slot m_t_index of m_t
 * that faces it; equal edges match in a hash table to link neighbouring triangles.
 */
public class EdgeConnector {
	public int m_n0;
	public int m_n1;
	public triangle m_t;
	public int m_t_index;

	public EdgeConnector(int n0, int n1, triangle t, int t_index) {
		m_n0 = Math.min(n0, n1);
		m_n1 = Math.max(n0, n1);
		m_t = t;
		m_t_index = t_index;
	}

	public int hashCode() {
		return m_n0 * 31 + m_n1;
	}

	public boolean equals(Object o) {
		if (!(o instanceof EdgeConnector)) return false;
		EdgeConnector e = (EdgeConnector) o;
		return e.m_n0 == m_n0 && e.m_n1 == m_n1;
	}
}
