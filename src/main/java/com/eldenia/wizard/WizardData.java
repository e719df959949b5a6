/*
 * Process-wide holder for the wizard's choices: the step screens write it and WizardActivity reads
 * it. Until a step writes them, the values describe an RTK survey with a receiver base;
 * freeInstance drops the object so that the next getInstance starts again from those values.
 */
package com.eldenia.wizard;

public class WizardData 
{
	public static enum SurveyType
	{
		PPK,
		RTK_SURVEY,
		RTK_STAKEOUT
	};

	public static enum RTKBase
	{
		RECEIVER,
		VRS,
		NETHUB
	}
	
	public SurveyType surveyType = SurveyType.RTK_SURVEY;
	public RTKBase rtkBase = RTKBase.RECEIVER;
	
	public static volatile WizardData _instance = null;

	public static synchronized WizardData getInstance() 
	{
		if(_instance==null)
		{
			_instance = new WizardData();
		}
		return _instance;
	}
	
	public static synchronized void freeInstance() 
	{
		_instance = null;
	}

	public boolean isPP() { return surveyType == SurveyType.PPK; }	
	public boolean isRTK() { return surveyType == SurveyType.RTK_SURVEY || surveyType == SurveyType.RTK_STAKEOUT; }	
	public boolean isRTKSurvey() { return surveyType == SurveyType.RTK_SURVEY; }	
	public boolean isRTKStakeout() { return surveyType == SurveyType.RTK_STAKEOUT; }
	/**
	 * True for a RECEIVER or NETHUB base under either RTK work type.
	 */
	public boolean isNeedRTKBase() { return isRTK() && rtkBase != RTKBase.VRS; }
}
