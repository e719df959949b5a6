/*
 * Single-method contract that maps a string to its translated text; T implements it.
 */
package com.eldenia.utils.internationalization;

public interface Internationalization
{
	public String __(String other);
}
