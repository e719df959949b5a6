/*
 * Declares three callbacks, each given a JavadActivity, for adding catalog, design and survey
 * points.
 */
package com.eldenia.utils.selectpoint;

import com.eldenia.utils.JavadActivity;

public interface ISurveyPoint
{
    public void addCatalogPoint(JavadActivity activity);
    public void addDesignPoint(JavadActivity activity);
    public void addSurveyPoint(JavadActivity activity);
}
