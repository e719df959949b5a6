/*
 * PopupWindow subclass that holds the line width choices.
 */
package com.eldenia.photoaudio.image1;

import android.content.Context;
import android.widget.PopupWindow;

public class WidthPopup extends PopupWindow {

	public WidthPopup(Context context) {
		super(context);
	}

}
