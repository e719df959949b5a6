package com.eldenia.cs;

/**
 * Receiver of a new CS/VS record that has to be stored in a job under the given key.
 */
public interface AddToJob {
	/**
	 * The CS/VS name, new key, previous key and coordinate record are passed together.
	 */
	boolean addToJob(String cs_vsName, String newKey, String oldKey, Coordinate coordinate);
	String getCurrentJobName();
}
