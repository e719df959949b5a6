/*
 * Callback that asks its implementer to show one catalog point on a map.
 */
package com.eldenia.catalog;

public interface ShowOnMapInterface {
	public void showOnMap(CatalogPoint catalogPoint);
}
