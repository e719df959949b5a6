package com.eldenia.standin;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Text toasts as a device gives them to an app of targetSdkVersion 29: with a view holding an
 * android.R.id.message TextView (the licence callback colours it). Robolectric's own toast has no view.
 * Installed for every test through robolectric.properties.
 */
@Implements(Toast.class)
public class ShadowLegacyToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // a null text gives an empty toast, as on the device (Robolectric's own throws)
        Toast toast = ShadowToast.makeText(context, text == null ? "" : text, duration);
        TextView message = new TextView(context);
        message.setId(android.R.id.message);
        message.setText(text);
        toast.setView(message);
        return toast;
    }
}
