/*
 * Splits a name into the text before its last digit run, the run itself and the text after it. It
 * builds the next name in a sequence by incrementing that number and keeping its zero padding, so
 * "scan012b" becomes "scan013b". generateNextName combines the three extract methods with
 * stringToInt and numberToStringWithLeadingZeros.
 */
package com.eldenia.utils;

public class NameGenerator
{
	/**
	 * Returns the text before the last digit run: "scan012b" gives "scan". A name with no digits
	 * is returned whole, and a name whose last digit run starts at index 0, such as "12a", gives
	 * null.
	 */
	public static String extractNamePrefix(String f)
	{
		if(f==null || f.length()==0)
			return null;
		
		int start=-1;
		
		for(int i=f.length()-1;i>=0;i--)
		{
			char ch=f.charAt(i);
			
			if(ch>='0' && ch<='9')
			{
				start=i;
			}
			else if (start!=-1)
			{
				return f.substring(0, start);
			}
		}
		
		if(start==-1)
			return f;
		
		return null;
	}
	
	/**
	 * Returns the last digit run: "scan012b" and "012b" both give "012". A name with no digits
	 * gives null.
	 */
	public static String extractNameNumber(String f)
	{
		if(f==null || f.length()==0)
			return null;
		
		int end=-1;
		
		for(int i=f.length()-1;i>=0;i--)
		{
			char ch=f.charAt(i);
			
			if(ch>='0' && ch<='9')
			{
				if(end==-1)
					end=i;
			}
			else if (end>=0)
			{
				return f.substring(i+1, end+1);
			}
		}

		if(end!=-1)
		{
			return f.substring(0, end+1);
		}
		
		return null;
	}
	
	/**
	 * Returns the text after the last digit, for example "b" from "scan012b". It returns null when
	 * the name ends in a digit or has no digits.
	 */
	public static String extractNameSuffix(String f)
	{
		if(f==null || f.length()==0)
			return null;
		
		int end=-1;
		
		for(int i=f.length()-1;i>=0;i--)
		{
			char ch=f.charAt(i);
			
			if(ch>='0' && ch<='9')
			{
				if(end>=(i+1))
				{
					return f.substring(i+1, end+1);
				}
				
				return null;
			}
			else if (end==-1)
			{
				end=i;
			}
		}
		
		return null;
	}
	
	/**
	 * Builds a format such as "%03d" for min_dig 3, so 7 gives "007"; longer numbers are not cut.
	 */
	public static String numberToStringWithLeadingZeros(int v,int min_dig)
	{
		if(min_dig>0)
			return String.format(String.format("%%0%dd", min_dig), v);
		else
			return ""+v;
	}
	
	public static String generateNextName(String prevFileName)
	{
		if(prevFileName==null || prevFileName.length()==0)
			return "1";
		
		String namePrefix=extractNamePrefix(prevFileName);
		String nameNumber=extractNameNumber(prevFileName);
		String nameSuffix=extractNameSuffix(prevFileName);
		
		boolean hasPrefix=(namePrefix!=null && namePrefix.length()>0);
		boolean hasNumber=(nameNumber!=null && nameNumber.length()>0);
		
		
		if(nameSuffix==null)
			nameSuffix="";
		
		
		// Padding is kept only when the number has a leading zero: "099" gives "100" at width 3,
		// while "12" gives "13" with no padding.
		int min_digit=0;
		if(nameNumber!=null && nameNumber.length()>1 && nameNumber.charAt(0)=='0')
		{
			min_digit=nameNumber.length();
		}
		
		
		// The prefix is null only when the last digit run starts the name, and the number is null
		// only when there are no digits, in which case the prefix is the whole name. So the final
		// else branch always has both a prefix and a number.
		if(hasNumber && !hasPrefix)
		{
			// For example, "009.txt" has number "009" and suffix ".txt" and gives "010.txt".
			return numberToStringWithLeadingZeros(stringToInt(nameNumber)+1,min_digit)+nameSuffix;
		}
		else if(hasPrefix && !hasNumber)
		{
			
			// A single letter a-y or A-Y advances ("b" gives "c"); any other prefix without a
			// number gets "2" ("scan" gives "scan2").
			if(namePrefix.length()==1)
			{
				char ch=namePrefix.charAt(0);
				
				if( (ch>='a' && ch<='y') || ( ch>='A' && ch<='Y') )
				{
					ch++;
					return ""+ch;
				}
			}
			
			return namePrefix+"2";
		}
		else
		{
			return namePrefix+numberToStringWithLeadingZeros(stringToInt(nameNumber)+1,min_digit)+nameSuffix;
		}
	}
	
	/**
	 * Returns 0 when parsing fails, for example for a digit run too large for int, so the
	 * generated number becomes 1.
	 */
	public static int stringToInt(String str)
	{
		int value=0;
		
		try
		{
			value=Integer.parseInt(str);
		}catch(NumberFormatException e)
		{}
		
		return value;
	}
}
