/*
 * Holds one contour line as an elevation m_Z plus a two-dimensional array of vertex rows, and
 * offers it to map code as a complex item. Vertices come from the constructor, from setPositions
 * or from readObject. They are read back as positions, raw rows, flat x,y,z triples, or as
 * bounding-box Coordinates tagged with m_csid. Inner ContourPoint objects keep only an index and
 * read the outer fields when asked, so they follow the current m_xy. Many interface getters return
 * fixed null, zero or false values.
 */
package jps.gis.geometry;

import android.graphics.Color;
import android.graphics.PointF;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.PointMapItem;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

/**
 * m_xy holds one row per vertex with x at index 0 and y at index 1; it stays null after the
 * no-argument constructor, which isInit reports.
 */
public class Contour implements ListItem, ComplexMapItem {

	
///member	
	
	public double[][] m_xy;
	public double m_Z;
	/**
	 * Coordinate-system id copied into every Coordinate built here; only setCSID assigns it, and
	 * the stream methods do not carry it.
	 */
	public String m_csid;
	
//constructor	
	public Contour(){}
	
	/**
	 * Keeps the given array itself, so later changes the caller makes to it show up in this
	 * contour.
	 */
	public Contour(double Z, double[][] XY) {
		m_Z = Z;
		m_xy = XY;
	}

	/**
	 * Reads in the order writeObject writes, elevation then vertex array; m_csid keeps its current
	 * value.
	 */
	public final synchronized void  readObject(ObjectInputStream in)
			throws IOException, ClassNotFoundException {
		m_Z = in.readDouble();
		m_xy = (double[][]) in.readObject();
	}

	public final synchronized void writeObject(ObjectOutputStream out)
			throws IOException {
		out.writeDouble(m_Z);
		out.writeObject(m_xy);
	}
	
	public void draw(Graphics g, RealPoint leftdown, double scale) {
		PointF prev = new PointF(0,0);
		// The second modulo keeps the index non-negative: Z = -3.5 floors to -4, -4 % 12 = -4,
		// plus 12 gives 8, so BLACK.
		int color = ColorTable.colors[(((int) Math.floor(m_Z)%ColorTable.colors.length)+ColorTable.colors.length)%ColorTable.colors.length];
		throw null;
	}
	
	/**
	 * The reference point lands on screen (0,0) and screen y grows as map y falls: leftdown
	 * (100,200), scale 2, P (110,190) gives (20,20).
	 */
	public PointF map2screen(RealPoint P, RealPoint leftdown, double scale) {
		return new PointF( (float) ((P.getX() - leftdown.getX() )*scale),(float) ( (leftdown.getY() -	P.getY() )*scale ));
	}
	
	/**
	 * Inverse of map2screen: screen (20,20) with reference (100,200) and scale 2 gives back
	 * (110,190).
	 */
	public RealPoint screen2map(PointF P, RealPoint lefttom,
			double scale) {
		return new RealPoint(lefttom.getX() + P.x/scale,lefttom.getY() - P.y/scale);
	}
	
	public Enumeration<IPosition> getPositions(){
		// Each call starts its own counter at zero and reads m_xy live; each element is a new
		// IsoPoint holding that row's x and y.
		return new Enumeration<IPosition>(){
			int count=0;
			public boolean hasMoreElements() {
				return (count<m_xy.length);
			}

			public IPosition nextElement() {
				IPosition P = new IsoPoint(m_xy[count][0], m_xy[count][1]);
				count++;
				return P;
			}
		};
	}

	public double getElevation(){
		return m_Z;
	}

	
	/**
	 * The enumeration's length is unknown, so it is buffered first; each row then becomes the
	 * array getCoordinates returns, so the row's length follows that position's type.
	 */
	public void setPositions(Enumeration<IPosition> Ps) {
		Vector<IPosition> A = new Vector<IPosition>();
		while (Ps.hasMoreElements())
			A.addElement(Ps.nextElement());
		m_xy = new double[A.size()][2];
		for (int i=0;i<A.size();i++) m_xy[i]=A.elementAt(i).getCoordinates();
	}

	public void setElevation(double h){
		m_Z = h;
	}

	@Override
	public String getStatus() {
		return null;
	}
	
	public double[] getPoint(int p){
		return m_xy[p];
	}
	
	public double[][] getPoints(){
		return m_xy;
	}
	
	@Override
	public ArrayList<PointMapItem> getVertices(){
		int count=0;
		if (m_xy!=null) count=m_xy.length;
		ArrayList<PointMapItem> vertices = new ArrayList<PointMapItem>();
		for (int i=0;i<count;i++){
			vertices.add(new ContourPoint(i));
		}
		return vertices;
	}
	
	@Override
	public ArrayList<PointMapItem> getGripPoints(){
		return getVertices();
	}

	@Override
	public String getName() {
		// For example, an elevation of 12.5 gives the name "12.5".
		return ""+m_Z;
	}

	public MapItem.MapItemType getMapItemType() {
		return MapItem.MapItemType.AREA;
	}

	@Override
	public int getDrawableImage() {
		return 0;
	}

	@Override
	public String getComment() {
		return null;
	}

	@Override
	public String getTime() {
		return null;
	}

	@Override
	public long getDbId() {
		return 0;
	}

	@Override
	public int getDbType() {
		return 0;
	}

	@Override
	public String getCode() {
		return null;
	}

	public void setCSID(String newcsid) {
		m_csid=newcsid;
	}

	/**
	 * Flattens vertices into x,y,Z triples: two vertices give a six-element array with m_Z at
	 * index 2 and 5.
	 */
	public double[] getCoordinates() {
		double[] C = new double[3*m_xy.length];
		for (int i=0;i<m_xy.length;i++){
			C[0+i*3]=m_xy[i][0];
			C[1+i*3]=m_xy[i][1];
			C[2+i*3]=m_Z;
		}
		return C;
	}

	@Override
	public Coordinate getCoordinateClone() {
		// Carries only the coordinate-system id; x, y and z are all zero.
		return new Coordinate(new CSGUID(m_csid),0,0,0);
	}

	@Override
	public int getColor() {
		return Color.BLACK;
	}

	@Override
	public float getLineWidth() {
		return 0;
	}

	@Override
	public double getAngle() {
		return 0;
	}

	@Override
	public int getType() {
		return 0;
	}

	/**
	 * Needs a non-null m_xy with at least one row; a single vertex counts as closed.
	 */
	public boolean isClosed(){
		double dx = Math.abs(m_xy[m_xy.length-1][0]-m_xy[0][0]);
		double dy = Math.abs(m_xy[m_xy.length-1][1]-m_xy[0][1]);
		return ((dx < 1E-7)&&(dy < 1E-7));
	}

	public boolean isInit() {
		return m_xy!=null;
	}

	/**
	 * The first row seeds the minimum through i==0; with no rows the NaN start values are
	 * returned.
	 */
	public Coordinate getMinCoordinate() {
		if (m_xy!=null) {
			double minX = Double.NaN;
			double minY = Double.NaN;
			for (int i=0;i<m_xy.length;i++){
			if (m_xy[i]!=null) {
					if (m_xy[i][0] < minX || i==0) minX=m_xy[i][0];
					if (m_xy[i][1] < minY || i==0) minY=m_xy[i][1];
				}
			}
			return new Coordinate(new CSGUID(m_csid),minX,minY,m_Z);
		} else {
			return null;
		}
	}

	public Coordinate getMaxCoordinate() {
		if (m_xy!=null) {
			double maxX = Double.NaN;
			double maxY = Double.NaN;
			for (int i=0;i<m_xy.length;i++){
			if (m_xy[i]!=null){
					if (m_xy[i][0]>maxX || i==0) maxX=m_xy[i][0];
					if (m_xy[i][1]>maxY || i==0) maxY=m_xy[i][1];
				}
			}
			return new Coordinate(new CSGUID(m_csid),maxX,maxY,m_Z);
		} else return null;
	}

	/**
	 * Returns the centre of the bounding box, not the vertex average: x values 0, 4, 10 give 5.
	 */
	@Override
	public Coordinate getMeanCoordinate() {
		if (m_xy!=null) {
			double minX = Double.NaN;
			double maxX = Double.NaN;
			double minY = Double.NaN;
			double maxY = Double.NaN;
			for (int i=0;i<m_xy.length;i++){
				if (m_xy[i]!=null){
					if (m_xy[i][0]<minX || i==0) minX=m_xy[i][0];
					if (m_xy[i][1]<minY || i==0) minY=m_xy[i][1];
					if (m_xy[i][0]>maxX || i==0) maxX=m_xy[i][0];
					if (m_xy[i][1]>maxY || i==0) maxY=m_xy[i][1];
				}
			}

			return new Coordinate(new CSGUID(m_csid),(minX+maxX)/2.0,(minY+maxY)/2.0,m_Z);
		} else {
			return null;
		}
	}

	@Override
	public long getSize() {
		return 0;
	}

	@Override
	public boolean isSelected() {
		return false;
	}

	@Override
	public void setSelected(boolean selected) {
	}

	/**
	 * Reads m_xy, m_Z and m_csid at call time, so replacing m_xy can move the index to another
	 * vertex or past the end.
	 */
	public class ContourPoint implements PointMapItem{
		
		public int index=0;
		
		public ContourPoint(int index){
			super();
			this.index = index;
		}
		
		public Coordinate getCoordinate() {
			return new Coordinate(new CSGUID(m_csid),m_xy[index][0],m_xy[index][1],m_Z);
		}
				
		@Override
		public Coordinate getCoordinateClone() {
			return getCoordinate();
		}
		
		@Override
		public String getName() {
			return null;
		}

		@Override
		public int getDrawableImage() {
			return 0;
		}
		@Override
		public String getComment() {
			return null;
		}

		@Override
		public long getDbId() {
			return 0;
		}

		@Override
		public int getDbType() {
			return 0;
		}

		@Override
		public String getCode() {
			return null;
		}

	}

}
