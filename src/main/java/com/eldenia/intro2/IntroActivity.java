/*
 * Builds a ten-slide onboarding sequence with the AppIntro library. onCreate first makes sure a T
 * instance exists, picks one background colour from the theme, then fills a fresh SliderPage for
 * each slide with text routed through __, a drawable and that colour, and adds it as an
 * AppIntroFragment. Skip and Done both run the library handler and then close the activity.
 */
package com.eldenia.intro2;

import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;
import com.github.paolorotolo.appintro.model.SliderPage;
import com.eldenia.utils.ThemeUtils;
import com.eldenia.utils.internationalization.T;
import com.eldenia.wizard.R;

public class IntroActivity extends AppIntro {

    /**
     * Public and created lazily in onCreate; until then it is null, so __ returns its input
     * unchanged.
     */
    public T _internationalization;
    /**
     * Returns str as given when no T instance exists or T.checkIsNonEnglish() is false; otherwise
     * it returns whatever _internationalization.__ gives for str with an empty second argument.
     */
    public String __(String str){
        if (_internationalization == null){
            return str;
        }
        if (!T.checkIsNonEnglish()) {
            return str;
        }
        return _internationalization.__(str,"");
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The null check keeps an instance already assigned to the public field instead of
        // replacing it.
        if (_internationalization == null){
            _internationalization = new T(getPackageName());
        }

        // A dark theme gives #409040, any other theme #116011; the one parsed colour is shared by
        // every slide.
        final String hex = ThemeUtils.isBlackTheme()?"#409040":"#116011";
        final int bgColor = Color.parseColor(hex);

        // A new SliderPage is made for each slide so that each fragment gets its own page object.
        SliderPage sliderPage = new SliderPage();
        sliderPage.setTitle(__("This is main screen"));
        sliderPage.setDescription(__("It shows your project data on map and let you do survey and stakeout."));
        sliderPage.setImageDrawable(R.drawable.intro_map);
        sliderPage.setBgColor(bgColor);
        addSlide(AppIntroFragment.newInstance(sliderPage));

        sliderPage = new SliderPage();
        sliderPage.setTitle(__("Want table view?"));
        sliderPage.setDescription(__("Click this menu item to see the list of points."));
        sliderPage.setImageDrawable(R.drawable.intro_list_button);
        sliderPage.setBgColor(bgColor);
        addSlide(AppIntroFragment.newInstance(sliderPage));

        sliderPage = new SliderPage();
        sliderPage.setTitle(__("Return back to map"));
        sliderPage.setDescription(__("Click this menu item to return back"));
        sliderPage.setImageDrawable(R.drawable.intro_list);
        sliderPage.setBgColor(bgColor);
        addSlide(AppIntroFragment.newInstance(sliderPage));

        sliderPage = new SliderPage();
        sliderPage.setTitle(__("Connect to GNSS receiver"));
        // The two sentences are looked up as separate keys, then joined with a single space.
        sliderPage.setDescription(__("Use this menu item to connect / disconnect your receiver.") + " " +
                __("Next time the app connects to last receiver automatically."));
        sliderPage.setImageDrawable(R.drawable.intro_connect_1);
        sliderPage.setBgColor(bgColor);
        addSlide(AppIntroFragment.newInstance(sliderPage));

        sliderPage = new SliderPage();
        // This slide sets no title, only a description and image.
        sliderPage.setDescription(__("After connection to GNSS receiver, survey/stakeout controls appear on the screen."));
        sliderPage.setImageDrawable(R.drawable.intro_survey_controls);
        sliderPage.setBgColor(bgColor);
        addSlide(AppIntroFragment.newInstance(sliderPage));

        sliderPage = new SliderPage();
        sliderPage.setTitle(__("Organize View"));
        // The concatenation happens inside the call, so the lookup key is the whole two-line
        // string, newline included.
        sliderPage.setDescription(__("The controls can be placed on bottom or top of the screen.\n" +
                "Use swipes and Organize View menu item to configure the controls."));
        sliderPage.setImageDrawable(R.drawable.intro_orginize_1);
        sliderPage.setBgColor(bgColor);
        addSlide(AppIntroFragment.newInstance(sliderPage));

        sliderPage = new SliderPage();
        sliderPage.setTitle(__("Survey / Stakeout / Offset switch"));
        sliderPage.setDescription(__("Long press to this button changes survey / stakeout modes."));
        sliderPage.setImageDrawable(R.drawable.intro_survey_type);
        sliderPage.setBgColor(bgColor);
        addSlide(AppIntroFragment.newInstance(sliderPage));

        sliderPage = new SliderPage();
        sliderPage.setTitle(__("Draw on map"));
        sliderPage.setDescription(__("Long press this button lets you change draw or measure on map.") + " " +
                __("Also some CoGo tasks available from map"));
        sliderPage.setImageDrawable(R.drawable.intro_draw);
        sliderPage.setBgColor(bgColor);
        addSlide(AppIntroFragment.newInstance(sliderPage));

        sliderPage = new SliderPage();
        sliderPage.setTitle(__("Controls"));
        sliderPage.setDescription(__("All other actions are called from navigation control withe left-top button."));
        sliderPage.setImageDrawable(R.drawable.intro_draw);
        sliderPage.setBgColor(bgColor);
        addSlide(AppIntroFragment.newInstance(sliderPage));

        sliderPage = new SliderPage();
        sliderPage.setTitle(__("Repeat"));
        sliderPage.setDescription(__("You can any time repeat this intro with check mark in Show Menu at startup dialog."));
        sliderPage.setImageDrawable(R.drawable.intro_repeat);
        sliderPage.setBgColor(bgColor);
        addSlide(AppIntroFragment.newInstance(sliderPage));

        // Colour transitions between slides are turned off; every slide already uses the same
        // bgColor.
        setColorTransitionsEnabled(false);
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);

        // After the library's skip handling, finish() closes the intro activity.
        finish();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);

        // Done ends the intro the same way Skip does.
        finish();
    }

    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }
}
