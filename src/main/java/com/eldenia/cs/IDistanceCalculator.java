package com.eldenia.cs;

/**
 * Helper interface. Tells how to calculate distance on ellipsoid or on plane
 */

public interface IDistanceCalculator {

	/**
	 * Returns distance between coordinates
	 */
	double computeDistance(Coordinate one, Coordinate two);
}
