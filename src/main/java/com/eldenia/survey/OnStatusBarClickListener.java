/*
 * Callback receiving the view of a tapped status bar.
 */
package com.eldenia.survey;

import android.view.View;

public interface OnStatusBarClickListener {
    void onStatusBarClick(View view);
}
