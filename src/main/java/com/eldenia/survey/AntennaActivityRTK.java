/*
 * Reuses AntennaActivity unchanged under its own activity class name.
 */
package com.eldenia.survey;

public class AntennaActivityRTK extends AntennaActivity {
	
}
