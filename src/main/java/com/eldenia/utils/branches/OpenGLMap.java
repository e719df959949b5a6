/*
 * An empty class that hasOpenGLMap loads and instantiates by reflection once.
 */
package com.eldenia.utils.branches;

public class OpenGLMap 
{
}
