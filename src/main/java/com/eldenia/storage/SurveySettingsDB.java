package com.eldenia.storage;

/**
 * Holds a settings string together with its dbid value.
 */
public class SurveySettingsDB
{
	public long dbid;
	public String str;
	
	public SurveySettingsDB( String str, long dbid )
	{
		this.dbid = dbid;
		this.str = str;
	}
}
