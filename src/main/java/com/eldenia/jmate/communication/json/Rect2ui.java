package com.eldenia.jmate.communication.json;

/**
 * A pixel rectangle given by its corners.
 */
public class Rect2ui
{
	public Point2ui ptMin = new Point2ui();
	public Point2ui ptMax = new Point2ui();
}
