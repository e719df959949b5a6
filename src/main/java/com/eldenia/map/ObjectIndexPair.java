/*
 * Pairs any object with an integer index in one mutable holder.
 */
package com.eldenia.map;

public class ObjectIndexPair {
    public Object object;
    public int index;
}
