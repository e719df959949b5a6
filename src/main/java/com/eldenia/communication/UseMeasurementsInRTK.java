/*
 * Six flags naming measurement types for RTK use; each starts false.
 */
package com.eldenia.communication;

public class UseMeasurementsInRTK {

	public boolean p_l1;
	public boolean p_l2;
	public boolean ca_l1;
	public boolean ca_l2;
	public boolean l5_e5a;
	public boolean l1c;
}
