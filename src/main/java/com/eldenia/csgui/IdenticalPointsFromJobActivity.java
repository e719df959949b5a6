/*
 * Reuses IdenticalPointsActivity unchanged under its own activity class.
 */
package com.eldenia.csgui;

public class IdenticalPointsFromJobActivity extends IdenticalPointsActivity {

}
