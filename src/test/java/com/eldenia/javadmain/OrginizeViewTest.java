/*
 * Picks five spinner items by their text on OrginizeViewActivity and leaves with back. It then
 * expects SurveySettings to hold the matching values and a second activity to select the same
 * items again. The app folder is a temporary folder, and SurveySettings is freed before and after
 * so its singleton isn't carried between tests.
 */
package com.eldenia.javadmain;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.widget.Spinner;

import com.eldenia.survey.SurveySettings;
import com.eldenia.utils.FileFunctions;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The survey view is arranged on OrginizeViewActivity: the picked choices are stored and shown again. */
@RunWith(RobolectricTestRunner.class)
public class OrginizeViewTest {
    @Rule public TemporaryFolder _folder = new TemporaryFolder();

    @Before
    public void setUp() {
        FileFunctions._javadFolder = _folder.getRoot();
        SurveySettings.freeInstance();
    }

    @After
    public void tearDown() {
        SurveySettings.freeInstance();
        FileFunctions._javadFolder = null;
    }

    @Test
    public void pickedViewChoicesAreStoredAndShownAgain() {
        OrginizeViewActivity a = Robolectric.buildActivity(OrginizeViewActivity.class).setup().get();
        pick(a, R.id.spinnerSurveyButtonLocation, "Top");
        pick(a, R.id.spinnerSurveyButtonColor, "Red");
        pick(a, R.id.spinnerStakeoutInfo, "Along/Across dNdE");
        pick(a, R.id.spinnerStakeoutTextSize, "Large");
        pick(a, R.id.spinnerAdditionalViews, "4");
        // Back is the step expected to store the picks, and the asserts below read them right
        // after.
        a.onBackPressed();

        SurveySettings s = SurveySettings.getInstance();
        assertEquals(SurveySettings.SurveyControlOrientation.SURVEY_ON_TOP, s._surveyControlOrientation);
        assertEquals(Color.RED, s._surveyButtonColor);
        // The single choice Along/Across dNdE sets two values, ALONG_ACROSS_ONLY and dNdE, and
        // Large maps to text size 3.
        assertEquals(SurveySettings.StakeoutInfoDetails.ALONG_ACROSS_ONLY, s.getStakeoutInfoDetails());
        assertEquals(SurveySettings.NE_AlongAcross.dNdE, s.getDNDEAlongAccross());
        assertEquals(3, s.getStakeoutInfoTextSize());
        assertEquals(4, s._additionalIndexesOnScreen);

        // A new activity must read the stored picks back.
        OrginizeViewActivity again = Robolectric.buildActivity(OrginizeViewActivity.class).setup().get();
        assertEquals("Red", ((Spinner) again.findViewById(R.id.spinnerSurveyButtonColor)).getSelectedItem());
        assertEquals("Along/Across dNdE", ((Spinner) again.findViewById(R.id.spinnerStakeoutInfo)).getSelectedItem());
        assertEquals("4", ((Spinner) again.findViewById(R.id.spinnerAdditionalViews)).getSelectedItem());
    }

    /**
     * Selects by item text with equals, so the adapter's items must be Strings. A missing text
     * leaves the spinner as it was, and with duplicates the last match wins.
     */
    private static void pick(OrginizeViewActivity a, int id, String item) {
        Spinner spinner = a.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++)
            if (item.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
    }
}
