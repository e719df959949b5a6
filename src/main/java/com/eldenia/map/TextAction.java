/*
 * Collects coordinates for a text entity and signals each addition by starting the completion
 * callback on a new thread.
 */
package com.eldenia.map;

import com.eldenia.cs.Coordinate;

public class TextAction extends BaseAction{

    public Runnable addCompletion;
    public TextAction(Runnable run)
    {
        addCompletion = run;
    }

    public Coordinate getLastCoordinate()
    {
        // Returns the last element, or null when the list is missing or empty.
        if((coordList != null) && coordList.size() != 0)
        {
            Object o = coordList.get(coordList.size()-1);
            if(o instanceof Coordinate)
                return  (Coordinate)o;

            return coordList.get(coordList.size()-1);
        }
        return null;
    }

    @Override
    public void addCoordinate(Coordinate coord) {
        super.addCoordinate(coord);
        coordList.add(coord);
        if(addCompletion!=null)
        {
            if(addCompletion!=null)
            {
                // The callback runs on its own thread, concurrently with the caller, so it cannot
                // assume addCoordinate has already returned.
                Thread thr = new Thread(addCompletion);
                thr.start();
            }
        }
    }
}
