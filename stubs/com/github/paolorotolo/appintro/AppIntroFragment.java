// Stand-in for the AppIntro library's AppIntroFragment: one slide showing the SliderPage's title, image and description on its background colour.
package com.github.paolorotolo.appintro;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.model.SliderPage;

/**
 * Keeps the page in a field rather than in the fragment's arguments as the library does. A slide
 * the system recreates therefore has no page and shows an empty layout.
 */
public class AppIntroFragment extends Fragment {
    public SliderPage _page;

    public static AppIntroFragment newInstance(SliderPage page) {
        AppIntroFragment f = new AppIntroFragment();
        f._page = page;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        if (_page == null)
            return layout;
        layout.setBackgroundColor(_page.getBgColor());
        TextView title = new TextView(getContext());
        title.setText(_page.getTitle());
        title.setTextSize(22);
        layout.addView(title);
        if (_page.getImageDrawable() != 0) {
            ImageView image = new ImageView(getContext());
            image.setImageResource(_page.getImageDrawable());
            layout.addView(image);
        }
        TextView description = new TextView(getContext());
        description.setText(_page.getDescription());
        layout.addView(description);
        return layout;
    }
}
