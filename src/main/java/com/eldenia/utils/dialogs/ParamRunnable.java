package com.eldenia.utils.dialogs;

/**
 * Callback interface whose single run method receives one integer argument.
 */
public interface ParamRunnable
{
	public void run(int value);
}
