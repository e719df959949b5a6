/*
 * Implemented by classes that accept a point picked on a map as target.
 */
package com.eldenia.survey;

import com.eldenia.storage.SelectedPoint;

public interface SetTargetInterface {
	public void setTargetFromMap(SelectedPoint pnt);
}
