/*
 * Input filter for numeric fields that rewrites '#' as a decimal point. The insertion can be
 * replaced only when its first character is a digit, point, comma, sign, 'e' or '#'. Every other
 * path returns null, leaving the typed text as it is.
 */
package com.eldenia.utils.filters;

import android.text.InputFilter;
import android.text.Spanned;

public class NumberInputFilter implements InputFilter
{
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	{
		String srcDest = dest.toString();
		String srcSource = source.toString();
		char char_source = 0;
		if(srcSource.length() > start)
			char_source = srcSource.charAt(start);

		if(char_source == '#')
			char_source = '.';
		if(char_source == '.' && source.toString().indexOf('.') != -1)
			return null;
		else if((char_source == '+' || char_source == '-') && (source.toString().indexOf('+') != -1 || source.toString().indexOf('-') != -1))
			return null;
		else if(char_source >= '0' && char_source <= '9' || char_source == '.' || char_source == ',' || char_source == '-' || char_source == '+' || char_source == 'e')
		{
			// Every '#' in the insertion becomes '.', not only the first one, so "3#5" is inserted
			// as "3.5".
			return source.toString().replace("#", ".");
		}
		return null;
	}
}
