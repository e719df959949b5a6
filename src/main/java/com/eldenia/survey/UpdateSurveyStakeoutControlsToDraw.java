/*
 * Status bar and survey/stakeout control visibility callbacks for drawing.
 */
package com.eldenia.survey;

public interface UpdateSurveyStakeoutControlsToDraw {
	public void hideStatusBarOnly();
	public void showStatusBarOnly();
	public void hideSurveyStakeoutControlsToDraw(boolean show);
}
