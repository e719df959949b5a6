/*
 * Holds stake coordinates in the order added; getPosition returns the latest or null, and each add
 * runs the completion callback on the caller's thread.
 */
package com.eldenia.map;

import com.eldenia.cs.Coordinate;

public class StakePosition extends BaseAction {
    public Runnable addCompletion;

    public StakePosition(Runnable run)
    {
        addCompletion = run;
    }

    @Override
    public void addCoordinate(Coordinate coord) {
        coordList.add(coord);
        if(addCompletion!=null)
            addCompletion.run();
    }
    public Coordinate getPosition()
    {
        if(coordList.size()>0)
            return coordList.get(coordList.size()-1);
        return null;
    }
}
