/*
 * Holds one global drawing colour, shared static state, initially red.
 */
package com.eldenia.map;

import android.graphics.Color;

public class MapValues
{
	static public int currentColor = Color.RED;
}
