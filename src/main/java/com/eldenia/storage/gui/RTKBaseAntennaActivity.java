/*
 * Subclasses SurveyPointAntennaActivity without adding or overriding any members.
 */
package com.eldenia.storage.gui;

public class RTKBaseAntennaActivity extends com.eldenia.storage.gui.SurveyPointAntennaActivity
{

}
