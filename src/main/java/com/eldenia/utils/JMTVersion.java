/*
 * Holds one compile-time integer constant, JMT_VERSION, set to 430.
 */
package com.eldenia.utils;

public class JMTVersion {

	public final static int JMT_VERSION = 430;
}
