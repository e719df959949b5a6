/*
 * Reuses the coordinate systems screen unchanged under a separate activity class.
 */
package com.eldenia.csgui;

public class CoordinateSystemsFromJobActivity extends CoordinateSystemsActivity {
}
