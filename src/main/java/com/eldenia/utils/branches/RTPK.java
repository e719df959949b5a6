/*
 * An empty class whose reflective instantiation makes hasRTPK report true.
 */
package com.eldenia.utils.branches;

public class RTPK 
{
}
