/*
 * Holds a four-corner rectangle and a centre point, stamped with the time of construction. hasRect
 * reports a usable rectangle only while that stamp is fresh and the rectangle is not flat. setRect
 * and setCenter replace the data without renewing the stamp.
 */
package com.eldenia.jmate.communication;

import com.eldenia.jmate.communication.json.Point2d;

import java.util.Date;

public class CodemarkDescriptorOC {
    public Point2d _rect[];
    public Point2d _center;
    public Date _time;

    public CodemarkDescriptorOC(Point2d rect[], Point2d center) {
        _rect = rect;
        _center = center;
        _time = new Date();
    }

    public boolean hasRect() {
        // Starts above the 5 ms limit, so a null time counts as stale.
        long d = 1000;
        if (_time != null) {
            Date curtime = new Date();
            d = curtime.getTime() - _time.getTime();
        }
        // The age is in milliseconds: a descriptor built 3 ms ago passes, and one built 10 ms ago
        // returns false.
        if(d > 5) {
            return false;
        }

        double dx = 0;
        double dy = 0;
        // Compares opposite corners 0 and 2. A zero difference on either axis, or an array whose
        // length is not 4, makes the result false.
        if(_rect != null && _rect.length == 4) {
            dx = _rect[0].x - _rect[2].x;
            dy = _rect[0].y - _rect[2].y;
        }
        return (_rect != null && dx != 0 && dy != 0);
    }

    public void setRect(Point2d rect[]) {
        _rect = rect;
    }

    public Point2d[] getRect() {
        return _rect;
    }

    public void setCenter(Point2d center) {
        _center = center;
    }

    public Point2d getCenter() {
        return _center;
    }
}
