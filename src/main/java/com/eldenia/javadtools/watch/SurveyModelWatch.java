/*
 * Holds the watch's survey state in one shared object: a started or stopped status parsed from
 * text, plus a point name and a status string stored exactly as given. Callers get it through
 * getInstance, then write with the setters and read with the getters. After freeInstance, the next
 * getInstance starts again from the defaults: stopped, with null strings.
 */
package com.eldenia.javadtools.watch;

public class SurveyModelWatch
{
	public enum ESurveyMode {ESM_STOPPED, ESM_STARTED};

	enum SurveyInfoMode
	{
		SURVEY_STARTING,
		SURVEY_STOPPING,
		SURVEY,
		SURVEY_CONFIRMATION,
		STAKEOUT_CONFIRMATION,
	};

	SurveyInfoMode _survey_info_mode = SurveyInfoMode.SURVEY;

	ESurveyMode _survey_status = ESurveyMode.ESM_STOPPED;
	String _pointName, _surveyStatusStr;
	
	private static volatile SurveyModelWatch _instance;
	public static synchronized SurveyModelWatch getInstance()
	{
	    if(_instance == null)
	    	_instance = new SurveyModelWatch();
	    return _instance;
	}
	
	public static synchronized void freeInstance()
	{
		_instance = null;
	}
	private SurveyModelWatch()
	{
		
	}
	
	//------------------------------------------------
	public ESurveyMode getSurveyStatus()
	{
		return _survey_status;
	}
		
	public String getPointName()
	{
		return _pointName;
	}
	
	public String getSurveyStatusStr()
	{
		return _surveyStatusStr;
	}
	
	//------------------------------------------------
	public void setSurveyStatus(String status)
	{
		// The match is exact and case-sensitive, so "started", null or any other text leaves the
		// previous status in place.
		if (status!=null && status.equals("STARTED"))
			_survey_status = ESurveyMode.ESM_STARTED;
		else if (status!=null && status.equals("STOPPED"))
			_survey_status = ESurveyMode.ESM_STOPPED;
	}
	
	public void setPointName(String name)
	{
		_pointName = name;
	}
	
	public void setSurveyStatusStr(String status)
	{
		_surveyStatusStr = status;
	}
}
