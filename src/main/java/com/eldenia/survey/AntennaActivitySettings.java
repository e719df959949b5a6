/*
 * Inherits all antenna editing behaviour from AntennaActivity without changes.
 */
package com.eldenia.survey;

public class AntennaActivitySettings extends AntennaActivity {

}
