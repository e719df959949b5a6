/*
 * Callback raised when the course-up setting changes.
 */
package com.eldenia.survey;

public interface OnCourseUpChangeListener {
    void courseUpChanged();
}
