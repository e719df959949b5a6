package com.eldenia.cogomath;

public class StakeoutTaskResult {

	/**
	 * Both fields are NaN when StakeoutTask gets a null input.
	 */
	public double along; //must be longitudinal! (Long. from reference point in the direction Reference <- end)
	public double across; //must be transversal!
	
	public StakeoutTaskResult(double along, double across) {
		this.along = along;
		this.across = across;
	}
}
