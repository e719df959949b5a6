/*
 * Declares one callback, V6MultiRTKOnOff, for implementing classes to receive.
 */
package com.eldenia.survey;

public interface V6OnOffListener {
	public void V6MultiRTKOnOff();
}
