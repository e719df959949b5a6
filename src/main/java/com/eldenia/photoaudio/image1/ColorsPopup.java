/*
 * PopupWindow subclass that holds the grid of color swatches.
 */
package com.eldenia.photoaudio.image1;

import android.content.Context;
import android.widget.PopupWindow;

public class ColorsPopup extends PopupWindow {

	public ColorsPopup(Context context) {
		super(context);
	}

}
