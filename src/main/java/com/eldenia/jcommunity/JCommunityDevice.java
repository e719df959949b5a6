/*
 * Plain serializable record of a community device, holding hardware id, name, coordinate, comment
 * and a selection flag, shown in lists as a ListItem and on maps as a point item. Most interface
 * getters return fixed placeholders, 0 or an empty string. Only name, selection and coordinate
 * carry data through the interfaces.
 */
package com.eldenia.jcommunity;

import com.eldenia.cs.Coordinate;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.PointMapItem;

import java.io.Serializable;

public class JCommunityDevice implements ListItem, PointMapItem, Serializable
{
	/**
	 * Changing this value makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 4L;
	
	public boolean		selected;
	
	public String		hardwareId;
	public String		name;
	public Coordinate	coordinate;
	/**
	 * Left null by the constructor and ignored by getComment, so the list adapter reads this field
	 * directly and checks it for null.
	 */
	public String		comment;
	
	public JCommunityDevice()
	{
		selected = false;
		hardwareId = "";
		name = "";
		coordinate = new Coordinate();
	}
	
	@Override
	public long getDbId() 
	{
		return 0;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public long getSize() {
		return 0;
	}

	@Override
	public String getTime() {
		return "";
	}

	@Override
	public String getComment() {
		return "";
	}

	@Override
	public String getCode() {
		return "";
	}

	public MapItem.MapItemType getMapItemType() {
		return MapItem.MapItemType.POINT;
	}

	@Override
	public String getName() {
		return name;
	}

	public Coordinate getCoordinate() {
		return coordinate;
	}

	@Override
	public String getStatus() {
		// The status text is the device name.
		return name;
	}

	@Override
	public Coordinate getCoordinateClone() {
		return this.coordinate != null ? this.coordinate.clone() : null;
	}

	@Override
	public int getDrawableImage() {
		return 0;
	}

	@Override
	public int getDbType() {
		return 0;
	}

}
