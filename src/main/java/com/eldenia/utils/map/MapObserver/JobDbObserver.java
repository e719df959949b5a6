/*
 * Receives notice when a MapItem is updated or removed, or when a ComplexMapItem is removed.
 */
package com.eldenia.utils.map.MapObserver;

import com.eldenia.utils.map.ComplexMapItem;
import com.eldenia.utils.map.MapItem;

public interface JobDbObserver {
	void updateDbItem(MapItem item);
	void removeDbItem(MapItem item);
	void removeDbComplex(ComplexMapItem item);
}
