/*
 * Describes a drawn shape (polyline, polygon, text, circle or arc) as an ordered list of vertices,
 * and exposes it to the map and list views through the ComplexMapItem and ListItem interfaces. The
 * shape type is held as an enum, and the interfaces see it as the integer codes 1 to 5 through
 * complexObjectType2Int. The min, max and mean coordinate methods convert each vertex's coordinate
 * clone with the ConvertAndFormat singleton and skip any vertex whose toCWS call returns false.
 * They then build the result in that singleton's current system at height 0. isClosed instead
 * compares the stored coordinates directly.
 */
package com.eldenia.storage;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.PointMapItem;

import java.util.ArrayList;
import java.util.Date;

public class VSComplexObject implements ComplexMapItem, ListItem {
	public long dbid;
	public String name;
	public boolean isDeleted;
	public ArrayList<VSVertex> vertices = new ArrayList<VSVertex>();
	public String code;
	public String comment;

	public static enum ComplexObjectType {
		CO_POLYLINE, CO_POLYGON, CO_TEXT, CO_CIRCLE, CO_ARC
	};

	/**
	 * New objects start as polylines; getType turns this enum into its integer code.
	 */
	public ComplexObjectType type = ComplexObjectType.CO_POLYLINE;

	public boolean isModified = false;
	public MapRepresentation representation = new MapRepresentation();

	public static final int CO_POLYLINE_INT = 1;
	public static final int CO_POLYGON_INT = 2;
	public static final int CO_TEXT_INT = 3;
	public static final int CO_CIRCLE_INT = 4;
	public static final int CO_ARC_INT = 5;

	public String creationdatetime;
	public String modifydatetime;

	/**
	 * Returned by getAngle; no other shown code reads it.
	 */
	public double parameter;

	/**
	 * Maps each constant to 1 to 5; the default branch is not reached by any constant, and a null
	 * argument throws NullPointerException from the enum switch.
	 */
	public static int complexObjectType2Int(ComplexObjectType comobjtype) {
		switch (comobjtype) {
		case CO_POLYLINE:
			return CO_POLYLINE_INT;
		case CO_POLYGON:
			return CO_POLYGON_INT;
		case CO_TEXT:
			return CO_TEXT_INT;
		case CO_CIRCLE:
			return CO_CIRCLE_INT;
		case CO_ARC:
			return CO_ARC_INT;
		default:
			return 0;
		}
	}

	/**
	 * Unknown codes such as 0 or 9 fall back to CO_POLYLINE, so the 0 that complexObjectType2Int
	 * never produces for a real constant would come back as a polyline.
	 */
	public static ComplexObjectType int2ComplexObjectType(int comobjtype) {
		switch (comobjtype) {
		case CO_POLYLINE_INT:
			return ComplexObjectType.CO_POLYLINE;
		case CO_POLYGON_INT:
			return ComplexObjectType.CO_POLYGON;
		case CO_TEXT_INT:
			return ComplexObjectType.CO_TEXT;
		case CO_CIRCLE_INT:
			return ComplexObjectType.CO_CIRCLE;
		case CO_ARC_INT:
			return ComplexObjectType.CO_ARC;
		default:
			return ComplexObjectType.CO_POLYLINE;
		}
	}

	public void addVertex(VSVertex newVertex) {
		vertices.add(newVertex);
	}

	/**
	 * Both timestamps get the same current time through the shared formatter; the vertex list
	 * starts empty but non-null, so isInit is true from the start.
	 */
	public VSComplexObject() {
		dbid = 0;
		name = "";
		creationdatetime = JobDBDataBase.getTrajectoryDateTimeFormater().format(new Date());
		modifydatetime = JobDBDataBase.getTrajectoryDateTimeFormater().format(new Date());
	}

	@Override
	public ArrayList<PointMapItem> getVertices() {
		return ListConverter.convertToPointMapItemArrayList(vertices);
	}

	@Override
	public ArrayList<PointMapItem> getGripPoints() {
		// a circle is gripped by its center only
		if (getType() == VSComplexObject.CO_CIRCLE_INT) {
			// A circle must hold at least one vertex here, since get(0) on an empty list throws
			// IndexOutOfBoundsException.
			ArrayList<PointMapItem> list = new ArrayList<PointMapItem>();
			list.add(vertices.get(0));
			return list;
		} else {
			return getVertices();
		}
	}

	public int getVertexCount() {
		return vertices != null ? vertices.size() : 0;
	}

	@Override
	public String getName() {
		// An unnamed object shows its database id instead, e.g. dbid 42 with name "" gives "42".
		if (name == null || name.length() == 0)
			return "" + dbid;

		return name;
	}

	public MapItem.MapItemType getMapItemType() {
		return MapItem.MapItemType.AREA;
	}

	@Override
	public long getDbId() {
		return dbid;
	}

	@Override
	public String getTime() {
		return creationdatetime;
	}

	@Override
	public long getSize() {
		return getVertexCount();
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public String getComment() {
		return comment;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setSelected(boolean isSelected) {
		selected = isSelected;
	}

	@Override
	public int getDrawableImage() {
		return 0;
	}

	@Override
	public int getDbType() {
		return 7;
	}

	@Override
	public String getStatus() {
		return comment;
	}

	/**
	 * Backing flag for isSelected and setSelected.
	 */
	public boolean selected = false;

	@Override
	public Coordinate getCoordinateClone() {
		// Returns null for an object without vertices; otherwise the first vertex's coordinate
		// clone.
		if (getVertexCount() > 0)
			return getVertices().get(0).getCoordinateClone();
		else
			return null;
	}

	@Override
	public int getColor() {
		// Without a representation, colour and line width both report 0.
		return representation != null ? representation.linecolor : 0;
	}

	@Override
	public float getLineWidth() {
		return representation != null ? representation.linewidth : 0;
	}

	@Override
	public int getType() {
		return complexObjectType2Int(type);
	}

	@Override
	public double getAngle() {
		return parameter;
	}

	/**
	 * Only checks that the list exists, so an object with no vertices still counts as initialised.
	 */
	public boolean isInit() {
		return vertices != null;
	}

	/**
	 * Returns null only when the list itself is null; if no vertex converts, the result carries
	 * NaN north and east.
	 */
	public Coordinate getMinCoordinate() {
		if (vertices == null) {
			return null;
		}
		ConvertAndFormat CF = ConvertAndFormat.getInstance();
		double minNorth = Double.NaN;
		double minEast = Double.NaN;
		for (int i = 0; i < vertices.size(); i++) {
			Coordinate coordClone = vertices.get(i).getCoordinateClone();
			if (CF.toCWS(coordClone)) {
				if (coordClone != null) {
					// The first converted vertex seeds the value, since every comparison with NaN
					// is false.
					if (coordClone.n() < minNorth || Double.isNaN(minNorth))
						minNorth = coordClone.n();
					if (coordClone.e() < minEast || Double.isNaN(minEast))
						minEast = coordClone.e();
				}
			}
		}
		// Built in the current system's csid with height 0, whatever systems the vertices were
		// stored in.
		Coordinate coordMin = new Coordinate(CF.getCWS().csid, minNorth, minEast, 0);
		return coordMin;
	}

	public Coordinate getMaxCoordinate() {
		if (vertices == null)
			return null;

		ConvertAndFormat CF = ConvertAndFormat.getInstance();

		double maxNorth = Double.NaN;
		double maxEast = Double.NaN;

		for (int i = 0; i < vertices.size(); i++) {
			Coordinate coordClone = vertices.get(i).getCoordinateClone();
			if (CF.toCWS(coordClone)) {
				if (coordClone != null) {
					// Mirrors getMinCoordinate with greater-than; NaN again seeds the first
					// converted vertex.
					if (coordClone.n() > maxNorth || Double.isNaN(maxNorth))
						maxNorth = coordClone.n();

					if (coordClone.e() > maxEast || Double.isNaN(maxEast))
						maxEast = coordClone.e();
				}
			}

		}

		Coordinate coordMax = new Coordinate(CF.getCWS().csid, maxNorth, maxEast, 0);
		return coordMax;
	}

	@Override
	public Coordinate getMeanCoordinate() {
		// Unlike min and max, an empty list also returns null here.
		ArrayList<VSVertex> vertices = this.vertices;
		if (vertices == null || vertices.size() <= 0)
			return null;

		ConvertAndFormat CF = ConvertAndFormat.getInstance();

		double maxNorth = Double.NaN;
		double minNorth = Double.NaN;
		double maxEast = Double.NaN;
		double minEast = Double.NaN;

		for (int i = 0; i < vertices.size(); i++) {
			Coordinate coordClone = vertices.get(i).getCoordinateClone();
			if (CF.toCWS(coordClone)) {
				if (coordClone != null) {
					if (coordClone.n() < minNorth || Double.isNaN(minNorth))
						minNorth = coordClone.n();

					if (coordClone.e() < minEast || Double.isNaN(minEast))
						minEast = coordClone.e();

					if (coordClone.n() > maxNorth || Double.isNaN(maxNorth))
						maxNorth = coordClone.n();

					if (coordClone.e() > maxEast || Double.isNaN(maxEast))
						maxEast = coordClone.e();
				}
			}
		}

		// This is the centre of the bounding box, not the average of the vertices: norths 0, 2 and
		// 10 give (10 + 0) / 2 = 5, not 4.
		double meanNorth = (maxNorth + minNorth) / 2;
		double meanEast = (maxEast + minEast) / 2;

		Coordinate coordMean = new Coordinate(CF.getCWS().csid, meanNorth, meanEast, 0);
		return coordMean;
	}

	public boolean isClosed() {

		// Requires both end vertices to have non-null coordinates, as n(), e() and h() are called
		// on them directly.
		if (vertices != null && vertices.size() >= 2) {
			Coordinate first = vertices.get(0).coordinate;
			Coordinate last = vertices.get(vertices.size() - 1).coordinate;

			double diffNorth = first.n() - last.n();
			double diffEast = first.e() - last.e();
			double diffHeight = first.h() - last.h();

			// Each axis must agree within 0.000001; e.g. ends at north 100 and 100.0000005 with
			// equal east and height count as closed.
			if (Math.abs(diffNorth) < 0.000001 && Math.abs(diffEast) < 0.000001 && Math.abs(diffHeight) < 0.000001) {
				return true;
			}
		}
		return false;
	}
}
