/*
 * Declares callbacks that ask whether a survey is running and that stop it.
 */
package com.eldenia.utils.storage;

public interface IsSurveyRunListener {
	public boolean isSurveyRun();
	
	public void stopSurvey();
}
