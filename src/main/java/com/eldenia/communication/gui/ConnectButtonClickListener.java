/*
 * Callback for reacting to a press of the Ethernet connect button.
 */
package com.eldenia.communication.gui;

public interface ConnectButtonClickListener {
	public void onEthernetConnectButtonClicked();
}
