/*
 * Holds one listener in a volatile static field, so a listener set on one thread is seen by other
 * threads.
 */
package com.eldenia.utils.map;

public class MapCurrentPositionProvider
{
	public volatile static MapCurrentPositionListener _instance;
	
	public static void setCurrentPositionListener(MapCurrentPositionListener instance)
	{
		_instance = instance;
	}
	
	public static MapCurrentPositionListener getCurrentPositionListener()
	{
		return _instance;
	}
}
