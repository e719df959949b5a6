/*
 * Callback receiving the previous and new survey button.
 */
package com.eldenia.survey;

public interface OnSurveyTypeChangeListener {
    void surveyTypeChanged(SurveySettings.SurveyButton surveyButtonOld, SurveySettings.SurveyButton surveyButton);
}
