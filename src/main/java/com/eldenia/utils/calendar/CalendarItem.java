/*
 * Declares one method, getTime, which returns an item's time as a string.
 */
package com.eldenia.utils.calendar;

public interface CalendarItem {
    String getTime();
}
