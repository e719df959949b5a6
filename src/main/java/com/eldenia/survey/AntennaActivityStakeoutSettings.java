/*
 * Plain AntennaActivity subclass; all antenna editing logic is inherited unchanged.
 */
package com.eldenia.survey;

public class AntennaActivityStakeoutSettings extends AntennaActivity {

}
