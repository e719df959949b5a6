/*
 * Supplies the current position epoch and a status-bar message setting to the map.
 */
package com.eldenia.utils.map;

import com.eldenia.utils.communication.UtilsEpoch;

public interface MapCurrentPositionListener
{
	public UtilsEpoch getCurrentEpoch();
	
	public boolean enableMessagesForStatusBarWithPreviousMessages();
}
