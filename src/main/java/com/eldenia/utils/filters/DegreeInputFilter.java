/*
 * Android input filter for a coordinate field. The field holds an optional sign or N/S/E/W letter,
 * a number limited by mDegreeLimit, then two more numbers limited to 60, written after '°' and
 * after '\''. filter builds the text the edit would produce. It rejects characters that are not
 * allowed or that would repeat a sign, point or mark, checks each number against its limit, and
 * may append the next separator itself. Returning "" rejects the insertion; any other returned
 * string replaces it.
 */
package com.eldenia.utils.filters;

import android.text.InputFilter;
import android.text.Spanned;

public class DegreeInputFilter implements InputFilter
{
	/**
	 * Upper bound for the leading number. It is 90 by default; a value such as 180 can be passed
	 * to the second constructor.
	 */
	public int mDegreeLimit = 90;
	public DegreeInputFilter()
	{
	}
	public DegreeInputFilter(int degreeLimit)
	{
		mDegreeLimit = degreeLimit;
	}
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	{
		try
		{
			String srcDest = dest.toString();
			String srcSource = source.toString();
			// A lowercase direction letter is upper-cased only when it is the whole insertion, so
			// that the uppercase checks below match it.
			if(srcSource.equals("n"))
				srcSource = "N";
			else if(srcSource.equals("s"))
				srcSource = "S";
			else if(srcSource.equals("e"))
				srcSource = "E";
			else if(srcSource.equals("w"))
				srcSource = "W";
			char char_source = 0;
			// Only the first inserted character, at start, decides which kind of input this is.
			// char_source stays 0 when the source is shorter than that.
			if(srcSource.length() > start)
				char_source = srcSource.charAt(start);
			// The text around the replaced range dest[dstart, dend) is kept, so str_finally is
			// what the field would hold after the edit.
			String str_dstart = srcDest.substring(0, dstart);
			String str_dend = srcDest.substring(dend);
			String str_finally = str_dstart + srcSource + str_dend;
			if(srcSource.length() == 0)
				return "";


			boolean isSource_digit = char_source >= '0' && char_source <= '9';
			boolean isSource_space = Character.isSpaceChar(char_source);
			boolean isSource_point = char_source == '.' || char_source == ',';
			boolean isSource_direction = char_source == 'N' || char_source == 'S' || char_source == 'E' || char_source == 'W' || char_source == '-' || char_source == '+';
			boolean isSource_seperator = char_source == '\'' || char_source == '\"' || char_source == '°';

			// Anything other than a digit, space, point, comma, sign, direction letter or one of
			// the three marks is dropped.
			if(!isSource_digit && !isSource_space && !isSource_point && !isSource_direction && !isSource_seperator)
				srcSource = "";
			else
			{
				char char_firstCharFinally = 0;
				if((str_dstart + str_dend).length() > 0)
					char_firstCharFinally = (str_dstart + str_dend).charAt(0);
				char char_lastCharFinally = 0;
				String tmp_finally = (str_dstart + str_dend);
				// The last character is read only when the remaining text has at least two
				// characters, so a lone existing letter counts only as the first one.
				if(tmp_finally.length() > 1)
					char_lastCharFinally = tmp_finally.charAt(tmp_finally.length() - 1);
				boolean isNegativeBefore = char_firstCharFinally == '-'
						|| char_firstCharFinally == 's' || char_firstCharFinally == 'S'
						|| char_firstCharFinally == 'w' || char_firstCharFinally == 'W'
						|| char_lastCharFinally == 's' || char_lastCharFinally == 'S'
						|| char_lastCharFinally == 'w' || char_lastCharFinally == 'W';
				boolean isPositiveBefore = char_firstCharFinally == '+'
						|| char_firstCharFinally == 'n' || char_firstCharFinally == 'N'
						|| char_firstCharFinally == 'e' || char_firstCharFinally == 'E'
						|| char_lastCharFinally == 'n' || char_lastCharFinally == 'N'
						|| char_lastCharFinally == 'e' || char_lastCharFinally == 'E';
				boolean isThereAnyPointBeforeAndAfter =
						str_dstart.indexOf('.') != -1 || str_dstart.indexOf(',') != -1
								|| str_dend.indexOf('.') != -1 || str_dend.indexOf(',') != -1;

				boolean isThereAnyDegreeBeforeAndAfter =
						str_dstart.indexOf('°') != -1 || str_dend.indexOf('°') != -1;
				boolean isThereAnySecondBeforeAndAfter =
						str_dstart.indexOf('\'') != -1 || str_dend.indexOf('\'') != -1;
				boolean isThereAnyMilliSecondBeforeAndAfter =
						str_dstart.indexOf('"') != -1 || str_dend.indexOf('"') != -1;
				// A sign or direction letter is refused when one already sits at the start or end
				// of the existing text, so only one can be entered.
				if(isSource_direction && (isNegativeBefore || isPositiveBefore))
					srcSource = "";
				// A second decimal point or comma, degree mark, apostrophe or double quote is
				// refused in the same way, wherever the first one sits.
				if(isSource_point && isThereAnyPointBeforeAndAfter)
					srcSource = "";
				if(char_source == '°' && isThereAnyDegreeBeforeAndAfter)
					srcSource = "";
				if(char_source == '\'' && isThereAnySecondBeforeAndAfter)
					srcSource = "";
				if(char_source == '"' && isThereAnyMilliSecondBeforeAndAfter)
					srcSource = "";
			}
			if(srcSource.length() == 0)
				return "";

			// Rebuild the resulting text with the filtered source.
			str_finally = str_dstart + srcSource + str_dend;
			if(str_finally.length() == 0)
				return str_finally;
			char str_finally_firstChar = 0;
			if(str_finally.length() > 0)
				str_finally_firstChar = str_finally.charAt(0);

			// The leading sign or direction letter is removed so that the number after it can be
			// parsed.
			String str_degree = str_finally;
			if(str_finally_firstChar == '+' || str_finally_firstChar == '-' || str_finally_firstChar == 'N' || str_finally_firstChar == 'S' || str_finally_firstChar == 'W' || str_finally_firstChar == 'E')
				str_degree = str_finally.substring(1);

			//Filter 'Degree'.
			int length_lat = (String.valueOf(mDegreeLimit))
					.length();
			// The whole text is parsed as a single number only while no mark has been typed. Text
			// such as "12.5" fails to parse and is left to the later checks.
			if(str_degree.indexOf('°') == -1 && str_degree.indexOf('\'') == -1 && str_degree.indexOf('"') == -1)
			{
				try
				{

					int num_lat = Integer.parseInt(str_degree);
					if(num_lat > mDegreeLimit)
						return "";
					// Once another digit could only exceed the limit, the degree mark is appended.
					// With limit 90, typing "0" after "1" gives 10; since 100 > 90, "0°" is
					// inserted. "9" alone waits for more digits because 90 is not > 90, and "95"
					// is refused.
					if((num_lat) * 10 > mDegreeLimit)
						return srcSource + "°";
				}
				catch(NumberFormatException e)
				{
				}
			}


			// The part after the first degree mark is checked only when something follows the
			// mark. It must stay within 60, and from 7 upward (70 > 60) the apostrophe is
			// appended.
			if(str_finally.indexOf('°') >= 0 && str_finally.indexOf('°') < str_finally.length() - 1)
			{
				String str_minute = str_finally.substring(str_finally.indexOf('°') + 1);
				if(str_minute.indexOf('\'') == -1)
				{
					try
					{

						int num_lon = Integer.parseInt(str_minute);
						if(num_lon > 60)
							return "";
						if(num_lon * 10 > 60)
							return srcSource + '\'';
					}
					catch(NumberFormatException e)
					{
					}
				}
			}

			// The part after the first apostrophe is likewise limited to 60 and gets a point
			// appended, unless it already has a point.
			if(str_finally.indexOf('\'') >= 0 && str_finally.indexOf('\'') < str_finally.length() - 1)
			{
				String str_second = str_finally.substring(str_finally.indexOf('\'') + 1);
				if(str_second.indexOf('.') == -1)
				{
					try
					{

						int num_second = Integer.parseInt(str_second);
						if(num_second > 60)
							return "";
						if(num_second * 10 > 60)
							return srcSource + '.';
					}
					catch(NumberFormatException e)
					{
					}
				}
			}

			return srcSource;
		}
		catch(Exception ex)
		{
		}
		// Any exception while building or parsing the text ends up here, rejecting the insertion.
		return "";
	}
}
