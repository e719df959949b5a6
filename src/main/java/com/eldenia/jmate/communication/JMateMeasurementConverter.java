/*
 * Callback that takes a measurement and reports success as a boolean.
 */
package com.eldenia.jmate.communication;

public interface JMateMeasurementConverter {
	public boolean convertToClassic(JMateMeasurement m);
}
