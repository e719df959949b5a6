package jps.gis.geometry;

/**
 * Mesh triangle holding three point indices and the neighbour triangles opposite each one.
 */
public class triangle {
	///members:
	public int index=-1;
	public int p0;
	public int p1;
	public int p2;
	public triangle t0;//over p0 
	public triangle t1;//over p1 
	public triangle t2;//over p2 
	public byte magicN=0;
	
	public triangle(
			int index,
			int point0, 
			int point1, 
			int point2, 
			triangle neighbor0, 
			triangle neighbor1, 
			triangle neighbor2){
		super();
		this.index = index;
		this.p0 = point0;
		this.p1 = point1;
		this.p2 = point2;
		this.t0 = neighbor0;
		this.t1 = neighbor1;
		this.t2 = neighbor2;
		magicN = 0;
	}
	
	public String toString(){
		return "triangle:"+p0+","+p1+","+p2;
	}
	
    /**
     * The sum ignores vertex order, matching equals, so rotated triangles hash alike.
     */
    public final int hashCode() {
        return p0+p1+p2;
    }

    /**
     * True when every vertex of this triangle appears in the other, in any order, so (1,2,3)
     * equals (3,1,2); comparer is cast directly and must be a non-null triangle.
     */
    public final boolean equals(Object comparer)
    {
        triangle myComparer = (triangle)comparer;
        boolean match0=(myComparer.p0==p0)||(myComparer.p1==p0)||(myComparer.p2==p0);
        boolean match1=(myComparer.p0==p1)||(myComparer.p1==p1)||(myComparer.p2==p1);
        boolean match2=(myComparer.p0==p2)||(myComparer.p1==p2)||(myComparer.p2==p2);
        return match0&&match1&&match2; 
    } 
}
