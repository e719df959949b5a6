/*
 * Record linking a media file name and its MediaType to a point id and point type.
 */
package com.eldenia.storage;

public class MediaFileInfo
	{
	public long dbid;
	public int pointid;
	public int pointtype;
	public String filename;
	public MediaType mediaType;

	public static enum MediaType
		{
		UNKNOWN,
		IMAGE,
		AUDIO,
		FILE
		}

	}
