/*
 * Holds one base setting passed between activities as a Serializable intent extra; clone builds an
 * independent copy of every field.
 */
package com.eldenia.opusprocess;

import com.eldenia.cs.Coordinate;

import java.io.File;
import java.io.Serializable;

public class DPOSBaseSetting implements Serializable, Cloneable {
	/**
	 * Serialized form checked against this value when the object is read back from an intent.
	 */
	private static final long serialVersionUID = 3;
	public String dposid;
	public File file;
	public Coordinate _coordinate;
	public String antennaID;
	public String antennaHeight;
	
	public DPOSBaseSetting()	{
		_coordinate = null;
	}

	/**
	 * Strings are copied, the File is rebuilt from its path and the coordinate is cloned, so
	 * changes to the copy do not reach the original.
	 */
	@Override 
	public DPOSBaseSetting clone() {
	    DPOSBaseSetting other;

	    other = new DPOSBaseSetting();
	    other.dposid = dposid != null ? new String(dposid) : null;
	    other.file = file != null ? new File(file.getPath()) : null;
	    other.antennaID = antennaID != null ? new String(antennaID) : null;
	    other.antennaHeight = antennaHeight != null ? new String(antennaHeight) : null;
	    other._coordinate = _coordinate != null ? _coordinate.clone() : null;
	    return other;
	}

}
