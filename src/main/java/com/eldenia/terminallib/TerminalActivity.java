package com.eldenia.terminallib;

import android.os.Bundle;

import com.eldenia.utils.JavadActivity;

/**
 * Receiver terminal screen started from the home menu (extra "DontDisconnect": the receiver
 * connection is kept). The terminal library itself is not part of this tree; the callers use only
 * the class.
 */
public class TerminalActivity extends JavadActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
}
