/*
 * Declares one callback that receives the Toast involved when a bad token is caught.
 */
package com.eldenia.utils.toastcompat;

import android.widget.Toast;

public interface BadTokenListener {
	public void onBadTokenCaught(Toast toast);
}
