/*
 * Line drawing style keyed by dbid; the defaults are width 1, black, dbid 0.
 */
package com.eldenia.storage;

import android.graphics.Color;

public class MapRepresentation
	{

	public long dbid;
	public float linewidth;
	public int linecolor;

	public MapRepresentation()
		{
		this.dbid = 0;
		this.linewidth = 1;
		this.linecolor = Color.BLACK;
		}

	}
