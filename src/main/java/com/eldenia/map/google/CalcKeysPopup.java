/*
 * Popup that listens for rangefinder readings. It passes each length reading as text to a
 * registered callback on the main thread.
 */
package com.eldenia.map.google;

import android.content.Context;
import android.os.Handler;
import android.widget.PopupWindow;

import com.eldenia.utils.communication.RangefinderListener;

public class CalcKeysPopup extends PopupWindow implements RangefinderListener {
	public CalkKeysRunnable m_runnable;
	public CalcKeysPopup(Context context) {
		super(context);
	}
	public interface CalkKeysRunnable {
		void run(String newText);
	}
	public void setRangeFinderReactor(CalkKeysRunnable runnable) {
		m_runnable = runnable;
	}
	/**
	 * Only LENGTH readings are handled, and the method returns false in every case. The content
	 * view's context is used to reach the main looper, so a content view must be set first.
	 */
	@Override
	public boolean arrivedNewData(DATATYPE type, final float value) {
		if (type != DATATYPE.LENGTH) return false;
		if (m_runnable != null) {
			Handler mHandler = new Handler(getContentView().getContext().getMainLooper());
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The reading becomes text through Float.toString; for example, 12.5f arrives
					// as "12.5".
					m_runnable.run(Float.toString(value));
				}
			});
		}
		return false;
	}
}
