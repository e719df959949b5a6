/*
 * Pairs a surveyed point with its design point, plus id, index and file position.
 */
package com.eldenia.storage;

public class StakeoutInfo{
	public SelectedPoint survey;
	public SelectedPoint design;
	public long    dbid = 0;
	public int     index = 0;
	public long    filePosition = -1;     
}
