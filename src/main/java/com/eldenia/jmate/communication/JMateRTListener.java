/*
 * Callback that receives a command entry when its reply arrives or it times out.
 */
package com.eldenia.jmate.communication;

public interface JMateRTListener {
	public boolean messageArrived(JMateCommandAndAnswer c);
}
