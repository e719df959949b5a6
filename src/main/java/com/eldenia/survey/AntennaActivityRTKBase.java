/*
 * Same antenna editor as AntennaActivity, registered as a separate activity.
 */
package com.eldenia.survey;

public class AntennaActivityRTKBase extends AntennaActivity {

}
