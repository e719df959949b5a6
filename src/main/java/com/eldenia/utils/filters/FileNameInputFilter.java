/*
 * Rejects a whole insertion when any inserted character is one of { } ( ) @ " & / or \. Otherwise
 * it returns null, which keeps the typed text unchanged.
 */
package com.eldenia.utils.filters;

import android.text.InputFilter;
import android.text.Spanned;

public class FileNameInputFilter implements InputFilter
{
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	{
		// Only the inserted range source[start, end) is scanned; text already in the field is not
		// checked.
		for(int i = start; i < end; i++)
		{
			char ch = source.charAt(i);
			if(ch == '{')
			{
				return "";
			}
			else if(ch == '}')
			{
				return "";
			}
			else if(ch == '(')
			{
				return "";
			}
			else if(ch == ')')
			{
				return "";
			}
			else if(ch == '@')
			{
				return "";
			}
			else if(ch == '\"')
			{
				return "";
			}
			else if(ch == '&')
			{
				return "";
			}
			else if(ch == '/')
			{
				return "";
			}
			else if(ch == '\\')
			{
				return "";
			}
		}
		return null;
	}
}
