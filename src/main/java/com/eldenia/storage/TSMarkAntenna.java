/*
 * Holds a mark name with its height and height offset. The default constructor gives an empty
 * mark, height 2.0 and offset 0.0.
 */
package com.eldenia.storage;

import java.io.Serializable;

public class TSMarkAntenna implements Serializable{
	private static final long serialVersionUID = 1L;
	public String _mark;
	public double _hr;
	public double _hr_offset;

	public TSMarkAntenna() {
		_mark = "";
		_hr = 2.0;
		_hr_offset = 0.0;
	}

	public TSMarkAntenna(String mark,double height,double offset) {
		_mark=mark;
		_hr=height;
		_hr_offset=offset;
	}
}
