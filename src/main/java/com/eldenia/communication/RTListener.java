/*
 * Callback that receives each CommandAndAnswer and answers with a boolean.
 */
package com.eldenia.communication;

public interface RTListener {
	public boolean messageArrived(CommandAndAnswer msg);
}
