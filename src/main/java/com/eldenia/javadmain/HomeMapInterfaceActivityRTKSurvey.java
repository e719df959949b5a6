/*
 * Adds nothing to HomeMapActivity and inherits all of its behaviour under its own class.
 */
package com.eldenia.javadmain;

public class HomeMapInterfaceActivityRTKSurvey extends HomeMapActivity {
}
