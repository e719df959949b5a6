/*
 * An empty class; hasMAPBOX returns true without loading or instantiating it.
 */
package com.eldenia.utils.branches;

public class MAPBOX 
{
}
