/*
 * Declares one callback, runDebug, for classes exposing a debug action.
 */
package com.eldenia.survey;

public interface DebugInterface { 
	public void runDebug();
}
