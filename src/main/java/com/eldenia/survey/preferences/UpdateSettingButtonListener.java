/*
 * Declares one no-argument callback, updateSurveyingInformation, for implementers to provide.
 */
package com.eldenia.survey.preferences;

public interface UpdateSettingButtonListener
{
	public void updateSurveyingInformation
	(
	);
}
