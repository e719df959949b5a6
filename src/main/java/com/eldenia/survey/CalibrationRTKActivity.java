/*
 * Subclass of CalibrationActivity that adds nothing and inherits all behaviour.
 */
package com.eldenia.survey;

public class CalibrationRTKActivity extends CalibrationActivity {
}
