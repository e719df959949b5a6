package com.eldenia.utils.list;

import java.util.ArrayList;

/**
 * Contract with two queries: the selected ListItem list for export, and an isOnMapNow flag.
 */
public interface SelectedItemList {
	
	public ArrayList<ListItem> getSelectedItemsForExport();
	
	public boolean isOnMapNow();
}
