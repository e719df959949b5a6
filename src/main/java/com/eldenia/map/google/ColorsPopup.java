/*
 * Plain PopupWindow subclass that adds nothing to the platform constructor.
 */
package com.eldenia.map.google;

import android.content.Context;
import android.widget.PopupWindow;

public class ColorsPopup extends PopupWindow {
	public ColorsPopup(Context context) {
		super(context);
	}
}
