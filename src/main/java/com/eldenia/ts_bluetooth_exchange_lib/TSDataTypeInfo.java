/*
 * Pairs a display name with one of four data-type categories; SelectTSTypeActivity lists the
 * names.
 */
package com.eldenia.ts_bluetooth_exchange_lib;

public class TSDataTypeInfo {
	// Constructor
	public TSDataTypeInfo( String n, TSDataTypeIndex ind ){
		 this.name = n;
		 this.index = ind;
	}
	
	public String name;
	public enum TSDataTypeIndex{OBSERVATIONS, CONTROLS, CODES, ROADS};
	public TSDataTypeIndex index;
}
