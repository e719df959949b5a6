package com.eldenia.jmate.communication.json;

/**
 * A point or size in whole pixels.
 */
public class Point2ui
{
	public int x = 0;
	public int y = 0;
}
