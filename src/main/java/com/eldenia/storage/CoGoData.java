/*
 * Records one entry tying a task string and a parameter string to a creation time and one linked
 * point, either a design point or a survey point. Each constructor nulls the other point field.
 * The getters branch on which field is set, checking the design point first, and return neutral
 * values (0 or "") when neither is set.
 */
package com.eldenia.storage;

import java.util.Date;

public class CoGoData {
    public long dbid = 0;

    public String task;

    public DesignPoint design_point;  // set for a design point
    public SurveyPoint survey_point;  // set for a survey point
    public String	cogoParamStr;
    public Date   time;

    public CoGoData(String Atask, DesignPoint Adesign_point, String cogoFunctionStr){
        task			= Atask;
        design_point	= Adesign_point;
        survey_point	= null;
        cogoParamStr	= cogoFunctionStr;
        time			= new Date();
    }

    public CoGoData(String Atask, SurveyPoint Asurvey_point, String cogoFunctionStr){
        task			= Atask;
        design_point	= null;
        survey_point	= Asurvey_point;
        cogoParamStr	= cogoFunctionStr;
        time			= new Date();
    }

    /**
     * Returns 2 for a design point, 1 for a survey point and 0 when neither is set; if both fields
     * were set directly, the design point wins.
     */
    public int getPointType() {
        if(design_point != null) {
            return 2;
        }
        else if(survey_point != null) {
            return 1;
        }
        else {
            return 0;
        }
    }

    public String getPointName() {
        if(design_point != null) {
            String name = design_point.getName();
            // Only the design-point name is guarded against null here; the survey-point name is
            // passed through unchanged.
            if(name != null)
                return name;
            return "";
        }
        else if(survey_point != null) {
            return survey_point.getName();
        }
        else {
            return "";
        }
    }

    /**
     * Uses the same design-then-survey order as the other getters and returns 0 when no point is
     * linked.
     */
    public long getPointDbid() {
        if(design_point != null)
            return design_point.dbid;
        else if(survey_point != null)
            return survey_point.dbid;
        else
            return 0;
    }

}
