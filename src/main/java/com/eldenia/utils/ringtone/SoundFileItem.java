/*
 * Holds three public, mutable strings set by its constructor: a resource id, a file name and a
 * preference key.
 */
package com.eldenia.utils.ringtone;

public class SoundFileItem{

	public String resourceid;
	public String filename;
	public String preferenceKey;
	public SoundFileItem(String resourceid, String filename, String preferenceKey) {
		this.resourceid = resourceid;
		this.filename = filename;
		this.preferenceKey = preferenceKey;
	}

}
