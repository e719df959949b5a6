/*
 * An empty class; hasIMU returns true without loading or probing it.
 */
package com.eldenia.utils.branches;

public class IMU 
{
}
