/*
 * Builds a single centred text view for the watch showing the app name and, on a second line, the
 * installed version name.
 */
package com.eldenia.javadtools;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Watch screen opened from the main watch screen's About action: the app's name and version.
 */
public class WearableAboutActivity extends WearableActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String about = getString(R.string.app_name);
        // When the package manager cannot find this package, the exception is swallowed and the
        // screen shows the name alone.
        try {
            about += "\n" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(about);
        setContentView(text);
    }
}
