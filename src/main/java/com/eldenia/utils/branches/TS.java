/*
 * An empty class whose reflective instantiation makes hasTS report true.
 */
package com.eldenia.utils.branches;

public class TS 
{
}
