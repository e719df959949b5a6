/*
 * Declares an empty public class that has no fields or methods.
 */
package com.eldenia.utils.branches;

public class JMATE0 
{
}
