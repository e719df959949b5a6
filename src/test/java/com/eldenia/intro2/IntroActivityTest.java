/*
 * Builds IntroActivity, expects ten slides with the main-screen title first, and expects the
 * activity to finish after ten presses of the next button.
 */
package com.eldenia.intro2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** J5: the intro shows its slides in order and closes on Done. */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Test
    public void walksThroughTheSlidesAndClosesOnDone() {
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals(10, activity._slides.size());
        // The title is the slide view's first child, so this lookup depends on the slide layout.
        TextView title = (TextView) ((android.view.ViewGroup) activity.currentSlide().getView()).getChildAt(0);
        assertEquals("This is main screen", title.getText().toString());

        // Nine presses reach the tenth slide; the tenth press, on the last slide, should close the
        // activity.
        for (int i = 0; i < 10; i++)
            activity._nextButton.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
