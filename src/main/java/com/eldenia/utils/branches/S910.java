/*
 * An empty class whose reflective instantiation makes hasS910 report true.
 */
package com.eldenia.utils.branches;

public class S910 
{
}
