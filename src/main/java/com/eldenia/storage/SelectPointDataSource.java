/*
 * Names a source of selectable points and its kind, with string conversions for the kind.
 * typeToString and stringToType round-trip the five concrete kinds; ALL maps to an empty string,
 * and null, empty or unknown text maps back to ALL.
 */
package com.eldenia.storage;

import java.io.Serializable;

/**
 * Named source of selectable points, together with its type.
 * 
 * @see		SelectedPoint
 * @see		DataSourceType
 */
public class SelectPointDataSource implements Serializable, Cloneable  {	
private static final long serialVersionUID = 1L;

	public enum DataSourceType{CATALOG,SURVEY,DESIGN,TS,RTKBASE,ALL}
	
	public String name;
	public DataSourceType type;
	
	public SelectPointDataSource(String name,DataSourceType type){
		this.name = name;
		this.type = type;
	}
	
	@Override
	public String toString(){
		return name;
	}
	
	public static String typeToString(DataSourceType type){
		switch(type){
		case CATALOG: return "CATALOG";
		case SURVEY:  return "SURVEY";
		case DESIGN:  return "DESIGN";
		case TS: 	  return "TS";
		case RTKBASE: return "RTKBASE";
		// Reached for ALL, which therefore becomes "".
		default: return "";
		}
	}
	
	public static DataSourceType stringToType(String str){
		if(str == null || str.length() == 0)return DataSourceType.ALL;
		if(str.equals("CATALOG"))return DataSourceType.CATALOG;
		if(str.equals("SURVEY"))return DataSourceType.SURVEY;
		if(str.equals("DESIGN"))return DataSourceType.DESIGN;
		if(str.equals("TS"))return DataSourceType.TS;
		if(str.equals("RTKBASE"))return DataSourceType.RTKBASE;
		return DataSourceType.ALL;
	}
	
	@Override
	public SelectPointDataSource clone(){
		// Copies the name reference and type into a new instance.
		return new SelectPointDataSource(this.name,this.type);
	}
	
}
