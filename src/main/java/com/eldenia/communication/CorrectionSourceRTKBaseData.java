/*
 * Empty class with no members; it declares Cloneable but defines no clone.
 */
package com.eldenia.communication;

public class CorrectionSourceRTKBaseData implements Cloneable
{
}
