// Stand-in for the AppIntro library's AppIntro activity: shows the added slides one at a time with Skip and Next/Done buttons and calls the hooks the subclass overrides.
package com.github.paolorotolo.appintro;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Slides change only through the Next button, forward one at a time. There is no swiping between
 * slides and no page indicator, unlike the library's AppIntro, which shows its slides in a
 * swipeable pager.
 */
public abstract class AppIntro extends AppCompatActivity {
    public final List<Fragment> _slides = new ArrayList<Fragment>();
    public int _current = -1;
    public boolean _colorTransitionsEnabled = true;
    public FrameLayout _container;
    public Button _skipButton;
    public Button _nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        _container = new FrameLayout(this);
        _container.setId(View.generateViewId());
        root.addView(_container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(this);
        _skipButton = new Button(this);
        _skipButton.setText("SKIP");
        _skipButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onSkipPressed(currentSlide());
            }
        });
        _nextButton = new Button(this);
        _nextButton.setText("NEXT");
        _nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (_current >= _slides.size() - 1)
                    onDonePressed(currentSlide());
                else
                    showSlide(_current + 1);
            }
        });
        buttons.addView(_skipButton);
        buttons.addView(_nextButton);
        root.addView(buttons);
        setContentView(root);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (_current < 0 && !_slides.isEmpty())
            showSlide(0);
    }

    public void addSlide(Fragment fragment) {
        _slides.add(fragment);
    }

    public Fragment currentSlide() {
        return (_current >= 0 && _current < _slides.size()) ? _slides.get(_current) : null;
    }

    public void showSlide(int index) {
        Fragment old = currentSlide();
        _current = index;
        getSupportFragmentManager().beginTransaction().replace(_container.getId(), _slides.get(index)).commitNow();
        _nextButton.setText(index >= _slides.size() - 1 ? "DONE" : "NEXT");
        onSlideChanged(old, _slides.get(index));
    }

    /**
     * Only stores the flag here; the library's AppIntro then blends the background colour from
     * slide to slide as the user swipes.
     */
    public void setColorTransitionsEnabled(boolean enabled) {
        _colorTransitionsEnabled = enabled;
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    public void onDonePressed(Fragment currentFragment) {
    }

    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
    }
}
