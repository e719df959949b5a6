/*
 * Callback receiving the clicked View.
 */
package com.eldenia.survey;

import android.view.View;

public interface V6ClickListener {
	abstract public void V6Clicked(View v);
}
