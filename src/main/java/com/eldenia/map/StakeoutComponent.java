/*
 * Methods a stakeout display implements: setting a target point or line, a surface triangle index
 * and a target type, and zooming to the target.
 */
package com.eldenia.map;

import com.eldenia.cs.Coordinate;

public interface StakeoutComponent
{
	public void setStakePosition(Coordinate pos);
	public void setCurrentSurfaceTriangle(int t);
	public void setStakeLine(Coordinate from, Coordinate to, boolean r);
	public void setStakeTargetType(int targetType);
	public void zoomTarget();
}
