/*
 * Names a point that a vertex refers to by type, name and database id. The type enum is converted
 * to and from the integer codes 1 to 8 by the two static methods.
 */
package com.eldenia.storage;

public class VSPointReference implements Cloneable {
	public enum VertexPointType {SURVEY_POINT, DESIGN_POINT, CONTROL_POINT, TS_POINT, RTK_BASE, TRAJECTORY, TS_STATION, CATALOG_POINT};
	public String pointName;
	public VertexPointType pointType;
	public long pointDbid;

	/**
	 * TRAJECTORY and TS_STATION are listed first but still map to 6 and 7; a null argument throws
	 * NullPointerException.
	 */
	public static int vertexPointType2Int(VertexPointType vertexPointType) {
		switch (vertexPointType) {
		case TRAJECTORY:
			return 6;
		case TS_STATION:
			return 7;
		case SURVEY_POINT:
			return 1;
		case DESIGN_POINT:
			return 2;
		case CONTROL_POINT:
			return 3;
		case TS_POINT:
			return 4;
		case RTK_BASE:
			return 5;
		case CATALOG_POINT:
			return 8;
		default:
			return 0;
		}
	}

	/**
	 * Any unknown code, including 0, falls back to SURVEY_POINT.
	 */
	public static VertexPointType int2VertexPointType(int vertexPointType) {
		switch (vertexPointType) {
		case 1:
			return VertexPointType.SURVEY_POINT;
		case 2:
			return VertexPointType.DESIGN_POINT;
		case 3:
			return VertexPointType.CONTROL_POINT;
		case 4:
			return VertexPointType.TS_POINT;
		case 5:
			return VertexPointType.RTK_BASE;
		case 6:
			return VertexPointType.TRAJECTORY;
		case 7:
			return VertexPointType.TS_STATION;
		case 8:
			return VertexPointType.CATALOG_POINT;
		default:
			return VertexPointType.SURVEY_POINT;
		}
	}

	public VSPointReference(){}
	
	/**
	 * Leaves pointName null; only the type and id are set.
	 */
	public VSPointReference(int pointType, long pointDbid) {
		this.pointType = int2VertexPointType(pointType);
		this.pointDbid = pointDbid;
	}

	@Override
	public VSPointReference clone() {
		// Copies all three fields into a fresh instance; the enum constant and string are shared,
		// as both are immutable.
		VSPointReference clone = new VSPointReference();

		clone.pointType = pointType;
		clone.pointName = pointName;
		clone.pointDbid = pointDbid;

		return clone;
	}
}
