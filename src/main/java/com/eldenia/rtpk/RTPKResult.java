/*
 * Groups base, rover and solution data with a Result code that starts at -1.
 */
package com.eldenia.rtpk;

public class RTPKResult {
	public int Result = -1;
	public double Elapsed;
	public BaseInfoType BaseInfo;
	public RoverInfoType RoverInfo;
	public SolutionType Solution;
	public String ERR;
}
