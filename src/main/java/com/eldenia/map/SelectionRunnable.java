/*
 * Callback that receives one object of any type, such as a selection.
 */
package com.eldenia.map;

public interface SelectionRunnable
{
    public void run(Object o);
}
