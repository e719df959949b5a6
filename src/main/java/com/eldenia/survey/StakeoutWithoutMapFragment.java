/*
 * Stakeout fragment inheriting StakeoutOnMapFragment's behaviour unchanged, adding nothing.
 */
package com.eldenia.survey;

public class StakeoutWithoutMapFragment extends StakeoutOnMapFragment {
}
