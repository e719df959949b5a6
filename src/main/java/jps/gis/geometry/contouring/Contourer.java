/*
 * Traces contour lines of a triangulated surface at given heights. For each height,
 * makeMagicNumbers codes every non-excluded triangle by which of its vertices lie below that
 * height, and connection_table maps the code to the two sides the level crosses. isoline walks
 * from each still-coded triangle through its neighbors in both directions, and getOtherSide clears
 * each visited code. saveIsolineList joins both walks into interpolated 2D points and appends a
 * Contour to m_contours, which isolining recreates on each call.
 */
package jps.gis.geometry.contouring;

import java.util.Enumeration;
import java.util.Vector;

import jps.gis.geometry.Contour;
import jps.gis.geometry.IMesh;
import jps.gis.geometry.IPosition;
import jps.gis.geometry.jgl.DList;
import jps.gis.geometry.jgl.DListIterator;
import jps.gis.geometry.triangle;

public class Contourer 
{
	/**
	 * Indexed by magic number, each entry holds the two sides a level crosses; side k is the edge
	 * opposite vertex k. Codes 0, 7 and 8 hold -1, which no side matches. E.g. code 1 (only vertex
	 * 0 below) crosses sides 1 and 2.
	 */
	public static MNI[] connection_table = 
		{
		new MNI(-1,-1), //0 - ""
		new MNI( 1, 2), //1 - "0"
		new MNI( 0, 2), //2 - "1"
		new MNI( 0, 1), //3 - "01"
		new MNI( 0, 1), //4 - "2"
		new MNI( 0, 2), //5 - "02"
		new MNI( 1, 2), //6 - "12"
		new MNI(-1,-1), //7 - "012"
		new MNI(-1,-1) //8 - excluded triangle
		};
	public Vector<Contour> m_contours = null;
	public double[] m_Zs = null;
	public double m_maxAllowAngle = 0;
	public double m_maxAllowSide = 0;
	public IMesh m_mesh; 

	////////////////////////////////////////////////////////////////////////////
	////////                                                        ////////////
	////////                   Constructors                         ////////////
	////////                                                        ////////////
	////////////////////////////////////////////////////////////////////////////
	public Contourer(IMesh mesh)
	{
		m_mesh = mesh;
		m_contours = null;
		m_Zs = null;
	}

	////////////////////////////////////////////////////////////////////////////
	////////                                                        ////////////
	////////                     Isolining                          ////////////
	////////                                                        ////////////
	////////////////////////////////////////////////////////////////////////////
	public boolean isolining(double[] Zs)
	{
		m_Zs = Zs;
		if(m_mesh==null) {
			System.err.println("Make triangulation before isolining !\n" +
			"To make triangulation use \"triangulation\" function");
			return false;
		}

		m_contours = new Vector<Contour>();
		for(int i=0; i<m_Zs.length; i++) {
			if( !isoline(m_Zs[i]) ) {
				return false;
			}
		}

		return true;
	}

	public boolean isoline(double Z)
	{
		// Codes are recomputed for each height because the walks clear the codes of the triangles
		// they visit.
		makeMagicNumbers(Z);

		Enumeration<triangle> triangles = m_mesh.getTriangles();
		while(triangles.hasMoreElements()) {
			triangle tr = triangles.nextElement();
			byte mn = tr.magicN;
			// Triangles reached by an earlier walk for this height read 0 here and are skipped.
			if(mn!=0 && mn!=7 && mn!=8) {
				byte side0 = connection_table[mn].firstside;
				TriangleIntersection inter0 = new TriangleIntersection(tr, side0);
				DList l0 = new DList();
				DList l1 = new DList();
				l0.add( new TriangleIntersection(inter0) );
				walkIsoline(inter0, l0, 1);
				inter0 = new TriangleIntersection(tr, side0);
				// Second direction: cross the start side into its neighbor, restoring tr's code,
				// which the first walk cleared. At the mesh boundary, or on a closed contour whose
				// first walk already ended back in tr, l1 stays empty.
				if( getNextTriangleSide(inter0) ) {
					tr.magicN = mn;
					walkIsoline(inter0, l1, 2);
				}
				saveIsolineList(Z, l0, l1); 
			}
		}
		return true;
	}

	/*
   * Bit i of a triangle's magic number is set when its vertex i lies below Z;
   * triangles marked 8 are left untouched.
   */
	public void makeMagicNumbers(double Z)
	{
		Enumeration<triangle> triangles = m_mesh.getTriangles();
		while(triangles.hasMoreElements()) {
			triangle tr = triangles.nextElement();
			if(tr.magicN==8) continue;
			IPosition[] pos = m_mesh.getTrianglePoints(tr);
			byte magicNumber = 0;
			// A vertex exactly at Z counts as above, so its bit stays clear.
			if(pos[0].getCoordinates()[2]<Z) magicNumber = 1;
			if(pos[1].getCoordinates()[2]<Z) magicNumber |= 2;
			if(pos[2].getCoordinates()[2]<Z) magicNumber |= 4;
			tr.magicN = magicNumber;
		}
	}

	public void walkIsoline(TriangleIntersection inter, DList l, int N)
	{
		// Each pass switches to the other crossed side, records it, then crosses into the
		// neighbor. The walk stops at the boundary or when the entered triangle's code does not
		// list the entry side.
		while(getOtherSide(inter)) {
			l.add( new TriangleIntersection(inter) );
			boolean bSuccess = getNextTriangleSide(inter);
			if( !bSuccess) {
				break;
			}
		}
	}

	/*
   * Function get next occuped side in triangle, if wrong side return false
   */
	public boolean getOtherSide(TriangleIntersection inter)
	{
		triangle trg = inter.triangle;
		byte mn = trg.magicN;
		// Clearing the code marks the triangle as visited for later walks and for isoline's outer
		// loop.
		if(mn>0 && mn<7) {
			trg.magicN = 0;
		}
		MNI sp = connection_table[mn];
		byte side0 = sp.firstside; 
		byte side1 = inter.side;
		if( side0==side1 ) {
			inter.side = sp.secondside;
		}
		else if( sp.secondside==side1 ) {
			inter.side = side0;
		}
		else { 
			return false; 
		} // wrong !
		return true; // OK
	}

	public boolean getNextTriangleSide(TriangleIntersection inter)
	{
		triangle trg = inter.triangle;
		byte side = inter.side;
		triangle nextTrg = null; 
		int v0= -1;
		int v1 = -1;

		// Side k joins the two vertices other than k; its neighbor is t2, t1 or t0 for sides 0, 1
		// or 2.
		switch(side) { 
		case 0: v0=trg.p1; v1=trg.p2; nextTrg=trg.t2; break;
		case 1: v0=trg.p0; v1=trg.p2; nextTrg=trg.t1; break;
		case 2: v0=trg.p0; v1=trg.p1; nextTrg=trg.t0; break;
		default: return false;
		}
		if(nextTrg==null) { return false; }
		inter.triangle = nextTrg;

		// Matches the shared vertex indices in either order to find the entry side in the
		// neighbor.
		if( nextTrg.p1==v0 && nextTrg.p2==v1 ) {
			inter.side=0;
		}
		else if( nextTrg.p1==v1 && nextTrg.p2==v0 ) {
			inter.side=0;
		}
		else if( nextTrg.p0==v0 && nextTrg.p2==v1 ) {
			inter.side=1;
		}
		else if( nextTrg.p0==v1 && nextTrg.p2==v0 ) {
			inter.side=1;
		}
		else if( nextTrg.p0==v0 && nextTrg.p1==v1 ) {
			inter.side=2;
		}
		else if( nextTrg.p0==v1 && nextTrg.p1==v0 ) {
			inter.side=2;
		}
		else {
			return false; //wrong
		}
		return true; // OK
	}

	public void saveIsolineList(double Z, DList l0, DList l1)
	{
		Vector<double[]> vres = new Vector<double[]>(l0.size()+l1.size());
		// l1 is read from its end backward, then l0 forward. The points run from the far end of
		// the second walk, through the start crossing, to the far end of the first. xy_prev
		// carries over, so a duplicate at the join is dropped.
		double[] xy_prev = walkList(l1, vres, Z, null, false);
		xy_prev = walkList(l0, vres, Z, xy_prev, true);
		double[][] cont = new double[vres.size()][2];
		vres.copyInto(cont);
		Contour contour = new Contour(Z, cont);
		m_contours.addElement(contour);
	}

	public double[] walkList(DList l, Vector<double[]> vres, double Z, double[] xy_prev, boolean bForward)
	{
		DListIterator it = bForward ? l.begin() : l.end();
		double[] coord;

		while( isNotEndOfIterator(it, bForward) ) {
			TriangleIntersection inter;
			if(bForward) {
				inter = (TriangleIntersection) it.nextElement();
			}
			else {
				it.retreat();
				inter = (TriangleIntersection) it.get();
			}
			coord = calculatePointByIntersection(inter, Z);
			boolean bOK = true;
			if( xy_prev!=null ) {
				double x1 = xy_prev[0];
				double y1 = xy_prev[1];
				double x2 = coord[0];
				double y2 = coord[1];
				// A point within 1e-7 of the previous one in both x and y is skipped but still
				// becomes xy_prev; e.g. (1, 2) then (1.00000005, 2) keeps only the first.
				if(!(Math.abs(x1-x2)>1.e-7) && !(Math.abs(y1-y2)>1.e-7)) { bOK=false; }
			}
			if(bOK) {
				vres.addElement(coord);
			}
			xy_prev = coord;
		}

		return xy_prev;
	}

	public boolean isNotEndOfIterator(DListIterator it, boolean bForward)
	{
		if (bForward) {
			return !it.atEnd();
		}
		else {
			return !it.atBegin();
		}
	}

	public double[] calculatePointByIntersection(TriangleIntersection inter, double Z)
	{
		triangle trg = inter.triangle;
		IPosition[] arPos = m_mesh.getTrianglePoints(trg);
		IPosition p0;
		IPosition p1;
		byte side = inter.side;
		switch(side) { 
		case 0:
			p0=arPos[1];
			p1=arPos[2];
			break;
		case 1:
			p0=arPos[0];
			p1=arPos[2];
			break;
		case 2:
			p0=arPos[0];
			p1=arPos[1];
			break;
		default:
			System.out.println("Can't calculate point by intersection !");
			return null;
		}

		double[] coord = new double[2]; // 2D
		double[] p0_coord = p0.getCoordinates();
		double[] p1_coord = p1.getCoordinates();

		double x0 = p0_coord[0];
		double x1 = p1_coord[0];
		double y0 = p0_coord[1];
		double y1 = p1_coord[1];
		double z0 = p0_coord[2];
		double z1 = p1_coord[2];
		double dX=x0-x1;
		double dY=y0-y1;
		double dZ=z0-z1;

		// A flat edge cannot be interpolated, so its first endpoint is used.
		if(Math.abs(dZ)<1.e-8) {
			coord[0] = x0;
			coord[1] = y0;
		}
		else if(Math.abs(dX)<1.e-8) {
			coord[0] = x0;
			coord[1] = y1 - (z1-Z)*dY/dZ;
		}
		else {
			double alpha = dY/dX;
			coord[0] = x0 + (Z-z0)*dX/dZ;
			coord[1] = alpha*coord[0] + (y0 - alpha*x0);
		}

		return coord;
	}
}
