/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.eldenia.utils.branches;

public class VOICECONTROL0 
{
}
