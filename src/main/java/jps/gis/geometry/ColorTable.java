/*
 * Fixed palette of twelve Android colors; Contour wraps its elevation into an index here.
 */
package jps.gis.geometry;

import android.graphics.Color;

public class ColorTable {

	static public int[] colors ={
		Color.BLUE,
		Color.CYAN,
		Color.GREEN,
		Color.YELLOW,
		Color.DKGRAY,
		Color.RED,
		Color.MAGENTA,
		Color.YELLOW,
		Color.BLACK,
		Color.DKGRAY,
		Color.GRAY,
		Color.LTGRAY
	};

	
}
