/*
 * Callbacks for the start and stop progress of a survey, with error codes on failure, and for
 * survey renames.
 */
package com.eldenia.survey;

public interface SurveyStatusChangeListener {
    void SurveyStarting();
    void SurveyStartingError(int errorCode);
    void SurveyStartedOK();

    void SurveyStopping();
    void SurveyStoppingError(int errorCode);
    void SurveyStoppedOK();

    void SurveyNameUpdated();
}
