/*
 * Preference that, when its layout contains a prefimage view, copies the summary text to the
 * clipboard on a tap of that image and confirms with a short toast. Otherwise it binds like a
 * plain Preference.
 */
package com.eldenia.utils.preferences;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.eldenia.utils.R;

public class ExtendedPreference extends Preference {

    public ExtendedPreference(Context context) {
        super(context);
    }

    public ExtendedPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ExtendedPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public Runnable longClickRunnable = null;
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // The listener is attached only when the row layout has a prefimage view. Rows without one
        // get no copy action.
        ImageView im = holder.findViewById(R.id.prefimage) != null ? (ImageView) holder.findViewById(R.id.prefimage) : null;
        if (im != null) {
            im.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The summary is cast to String, so it must have been set as a String rather
                    // than another CharSequence.
                    String str = (String)getSummary();
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // The copied ClipData uses the fixed label "label".
                    ClipData clip = ClipData.newPlainText("label", str);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getContext(), String.format("The value %s is copied to clipboard", str), Toast.LENGTH_SHORT).show();
                }
            });
        }
        super.onBindViewHolder(holder);
    }
}
