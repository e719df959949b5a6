package com.eldenia.cs;

/**
 * Receiver of a new CS/VS record that has to be stored in a catalog under the given key.
 */
public interface AddToCatalog {
	/**
	 * The CS/VS name, new key, previous key and coordinate record are passed together.
	 */
	boolean addToCatalog(String cs_vsName, String newKey, String oldKey, Coordinate coordinate);
	String getCurrentCatalogName();
}
