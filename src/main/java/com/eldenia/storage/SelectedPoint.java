/*
 * Represents a point picked from a named data source and exposes it to list and map views.
 * Identity is the source type, source name and point name; hashCode mixes the same three fields so
 * it agrees with equals. clone copies the coordinate and the data source instead of sharing them.
 */
package com.eldenia.storage;

import com.eldenia.cs.Coordinate;
import com.eldenia.utils.list.ListItem;
import com.eldenia.utils.map.MapItem;
import com.eldenia.utils.map.PointMapItem;

import java.io.Serializable;
import java.util.Random;

public class SelectedPoint implements ListItem, PointMapItem, Serializable{
	private static final long serialVersionUID = 6L;
	public String    	name;
	public Coordinate 	cooordinate;
	public String       code;
	public String       description;
	public SelectPointDataSource dataSource;
	public boolean			selected = false;
	public long         uniqueId = 0;
	public int 		drawableImage = 0;
	
	@Override
	public boolean equals(Object o){
		if(!(o instanceof SelectedPoint))return false;
		SelectedPoint c = (SelectedPoint)o;
		// A point lacking a data source or a name never compares equal.
		if(c.dataSource == null || dataSource == null)return false;
		if(c.dataSource.type != dataSource.type)return false;
		if(!c.dataSource.name.equals(dataSource.name))return false;
		if(c.name == null || name == null)return false;
		if(!c.name.equals(name))return false;
		return true;		
	}
	
	@Override
	public int hashCode(){
		int h = name != null ? name.hashCode() : 0;
		if(dataSource != null){
			// The type goes through String.valueOf, so a null type hashes as "null".
			h = 31 * h + String.valueOf(dataSource.type).hashCode();
			h = 31 * h + (dataSource.name != null ? dataSource.name.hashCode() : 0);
		}
		return h;
	}
	
	@Override public String 		getName() {return name;}
	@Override public long 			getDbId(){				
				// A random id is drawn the first time one is asked for and kept after that; clones
				// copy it, so a copy reports the same id.
				if(uniqueId == 0)uniqueId = new Random().nextLong();
				return uniqueId;
	}	
	@Override public String getCode(){return code;} 
	@Override public String getComment(){return description;}	
	@Override public void setSelected(boolean selected){}
	
	@Override public boolean isSelected() {return selected;}
	@Override public String getStatus() {
		// Status is the data source kind as text, e.g. "SURVEY".
		if(dataSource == null) return "";
		else return SelectPointDataSource.typeToString(dataSource.type);
	}
	public MapItem.MapItemType getMapItemType() { return MapItem.MapItemType.POINT;}
	
	@Override public long getSize() {return 0;}
	@Override public String getTime(){return "";}
	@Override public int getDbType(){
		// Kinds map to 1 to 5; no source and ALL both give 6.
		if(dataSource == null)return 6;
		switch(dataSource.type){
		case SURVEY:  return 1;
		case DESIGN:  return 2;
		case CATALOG: return 3;
		case TS:      return 4;
		case RTKBASE: return 5;
		default:      return 6;
		}		
	}	
	
	@Override public int getDrawableImage(){
		// 0 means no image was set, which falls back to the green circle.
		return drawableImage == 0 ? R.drawable.green_circle: drawableImage;
	}
	/**
	 * Returns the stored object itself; getCoordinateClone gives a separate copy.
	 */
	public Coordinate getCoordinate(){return cooordinate;}	
	@Override public Coordinate getCoordinateClone(){
		return cooordinate != null ? cooordinate.clone(): null;
	}
	
@Override
public SelectedPoint clone(){
SelectedPoint c = new SelectedPoint();
	c.name = name;
	c.cooordinate = cooordinate != null ? cooordinate.clone(): null;
	c.code = code;
	c.dataSource = dataSource != null ? dataSource.clone(): null;
	c.description = description;
	c.uniqueId = uniqueId;
	c.selected = selected;
	c.drawableImage = drawableImage;
	return c;
}	
	
}
