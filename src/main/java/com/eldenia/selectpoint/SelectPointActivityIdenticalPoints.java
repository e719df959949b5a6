/*
 * Turns the point chosen through SelectPoint2Activity into localization design or survey points,
 * copying only the name and coordinate.
 */
package com.eldenia.selectpoint;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.localization.CSDesignPoint;
import com.eldenia.cws.localization.CSSurveyPoint;
import com.eldenia.storage.SelectedPoint;

public class SelectPointActivityIdenticalPoints extends SelectPoint2Activity {

    public static CSDesignPoint getSelectedDesignPoint() {
        SelectedPoint sp = getSelectedPoint();
        CSDesignPoint dp = new CSDesignPoint();
        dp.name = sp.name;
        // The coordinate is cloned, so the returned point holds its own copy; a missing coordinate
        // stays null.
        dp.c = (sp.cooordinate != null ? sp.cooordinate.clone() : null);

        return dp;
    }
    public static CSSurveyPoint getSelectedSurveyPoint() {
        SelectedPoint sp = getSelectedPoint();
        CSSurveyPoint sur = new CSSurveyPoint();
        sur.name = sp.name;
        sur.c = (sp.cooordinate != null ? sp.cooordinate.clone() : null);

        return sur;
    }
}
