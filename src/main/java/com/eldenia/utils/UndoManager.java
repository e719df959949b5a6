/*
 * Offers a static freeInstance whose empty body makes calling it do nothing.
 */
package com.eldenia.utils;

public class UndoManager 
{
	public static void freeInstance()
	{
	}
}
