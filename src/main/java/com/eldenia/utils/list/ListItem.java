/*
 * Contract for rows in a selectable list: text fields, a coordinate, a size, a database type and
 * id, and a selection flag.
 */
package com.eldenia.utils.list;

import com.eldenia.cs.Coordinate;

public interface ListItem
{
	public Coordinate getCoordinateClone();

	public String getName();

	public String getCode();

	public String getComment();

	public String getTime();

	public String getStatus();

	public long getSize();
	
	public int getDbType();
	
	public long getDbId();

	public boolean isSelected();
	
	public void setSelected(boolean selected); 
}
