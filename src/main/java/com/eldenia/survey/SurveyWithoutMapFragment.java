/*
 * Forwards a point-map switch to the inherited _surveying object, skipping it when null.
 */
package com.eldenia.survey;

public class SurveyWithoutMapFragment extends SurveyOnMapFragment {

	public void switchToPointMap() {
		if (_surveying != null)
			_surveying.switchToPointMap();
	}
	
}
