/*
 * AntennaActivity behaviour exactly, under a distinct activity class name.
 */
package com.eldenia.survey;

public class AntennaActivitySnG extends AntennaActivity {

}
