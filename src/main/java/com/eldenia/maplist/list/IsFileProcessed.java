/*
 * Empty interface with no methods; classes can implement it as a marker type.
 */
package com.eldenia.maplist.list;

public interface IsFileProcessed {
}
