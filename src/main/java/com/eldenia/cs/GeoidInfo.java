package com.eldenia.cs;

import java.io.Serializable;

/**
 * Geoid information
 */
public class GeoidInfo implements Serializable
{
	/**
	 * Changing this value makes previously serialized objects unreadable.
	 */
	private static final long serialVersionUID = 1;

	/** Has the same value as in source db (as was)*/
	public String name;
	/**
	 * same uniq id of vertical cs system
	 */
	public CSVSIDs sourcecs;
	/**
	 * same uniq id of vertical cs system
	 */
	public CSVSIDs targetcs;
	/**
	 * The file where the model is stored in
	 */
	public String filename;
	/**
	 * languages, as was in source db
	 */
	public String language;
	/**
	 * The model id in the db
	 */
	public CSGUID modelid;
	/**
	 * same uniq id of vertical cs system
	 */
	public CSGUID csid;
}
