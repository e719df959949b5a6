package com.eldenia.utils.toastcompat;

import android.content.Context;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * A toast that survives a bad window token: it is dropped instead of ending the app.
 */
public class ToastCompat {

	private final Toast _toast;

	private ToastCompat(Toast toast) {
		_toast = toast;
	}

	public static ToastCompat makeText(Context context, CharSequence text, int duration) {
		return new ToastCompat(Toast.makeText(context, text, duration));
	}

	public void show() {
		try {
			_toast.show();
		} catch (WindowManager.BadTokenException e) {
			// the window is gone: the toast is dropped
		}
	}
}
