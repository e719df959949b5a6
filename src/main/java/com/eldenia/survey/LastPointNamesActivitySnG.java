/*
 * Subclass that reuses LastPointNamesActivity unchanged.
 */
package com.eldenia.survey;

public class LastPointNamesActivitySnG extends LastPointNamesActivity {
}
