/*
 * Implemented by classes that can set up a survey via setupSurvey.
 */
package com.eldenia.survey;

public interface ReadCSFromReceiverInterface {
	public void setupSurvey();
}
