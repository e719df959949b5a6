/*
 * Lets a list ask, for each point name, how to show or block that point.
 */
package com.eldenia.selectpoint;

public interface IsInUse
{
	public enum IsInUseAction { NOTHING, DISABLE, MARK, MARK2, MARK_AND_DISABLE };

	public IsInUseAction isInUse(String pointName);
}
