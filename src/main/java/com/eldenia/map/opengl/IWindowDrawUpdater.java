/*
 * Declares one no-argument callback, invalidateAll, for implementers to supply.
 */
package com.eldenia.map.opengl;

public interface IWindowDrawUpdater {
	public void invalidateAll();
}
