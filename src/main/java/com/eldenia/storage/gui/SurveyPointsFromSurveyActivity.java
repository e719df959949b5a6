package com.eldenia.storage.gui;

/**
 * The points screen opened from a running survey or stake-out (extra "FromSurvey"); closing it
 * returns to the survey screen.
 */
public class SurveyPointsFromSurveyActivity extends SurveyPointsActivity {
}
