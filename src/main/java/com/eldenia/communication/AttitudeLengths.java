/*
 * Six public double fields, each NaN until a caller assigns it.
 */
package com.eldenia.communication;

public class AttitudeLengths {

		public double ab = Double.NaN;
		public double ac = Double.NaN;
		public double ad = Double.NaN;
		public double bc = Double.NaN;
		public double bd = Double.NaN;
		public double cd = Double.NaN;
}
