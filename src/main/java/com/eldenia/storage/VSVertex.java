/*
 * One vertex of a shape: a coordinate, an optional point reference, and the owning object's id and
 * index. As a PointMapItem it reports the referenced point's name, id and type code, or "", 0 and
 * 0 without one.
 */
package com.eldenia.storage;

import com.eldenia.cs.Coordinate;
import com.eldenia.utils.map.PointMapItem;

public class VSVertex implements Cloneable, PointMapItem {
	public long dbid;
	public Coordinate coordinate;
	public VSPointReference point;
	public long complex_object_id;
	public long complex_object_index;

	public VSVertex(Coordinate coordinate) {
		this.coordinate = coordinate;
	}
	@Override
    public VSVertex clone() {
    	VSVertex clone = new VSVertex(null);

    	// Coordinate and point reference are cloned, so later edits to the clone's parts do not
    	// reach this vertex.
    	clone.coordinate = coordinate!=null?coordinate.clone():null;
    	clone.point = point != null? point.clone() : null;
    	clone.dbid = dbid;
    	clone.complex_object_id = complex_object_id;
    	clone.complex_object_index = complex_object_index;

    	return clone;
    }
	@Override
    public String getName() {
    	return point!=null? point.pointName: "";
    }
	@Override
    public long getDbId() {
    	// Reports the referenced point's id, not this vertex's own dbid.
    	return point==null? 0: point.pointDbid; 
    }
	@Override
    public int getDbType() {
    	return point==null? 0: VSPointReference.vertexPointType2Int(point.pointType);
    }
	@Override
    public Coordinate getCoordinateClone() {
    	return coordinate!=null?coordinate.clone():null;
    }
	@Override
    public String getCode() {
    	return "";
    }
	@Override
    public String getComment() {
    	return "";
    }
	@Override
    public int getDrawableImage() {
    	return 0;
    }
}
