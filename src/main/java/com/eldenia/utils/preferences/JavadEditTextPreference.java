package com.eldenia.utils.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.preference.EditTextPreference;

/**
 * Edit-text preference that keeps an off-screen EditText as a carrier for the android:inputType
 * given in XML. JavadPreferenceFragment passes this EditText to its dialog fragment, which copies
 * the input type and filters onto the real dialog field. setText also mirrors the text into it.
 */
public class JavadEditTextPreference extends EditTextPreference {
	public EditText mEditText;
	public Context mContext;
	public JavadEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		mContext = context;
		mEditText = new EditText(mContext);

	}

	public JavadEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		mEditText = new EditText(mContext);

		// inputType reads as 0 when the attribute is absent, and then the EditText default is
		// kept. Only the two- and three-argument constructors read the attribute.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.inputType});
		int inpType = a.getInt(0, 0);
		a.recycle();
		if (inpType != 0)
			mEditText.setInputType(inpType);

	}

	public JavadEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mEditText = new EditText(mContext);

		// Take the input type from the XML attribute
		TypedArray a = context.obtainStyledAttributes(attrs ,new int[]{android.R.attr.inputType});
		
		int inpType = a.getInt(0,0);
		a.recycle();
		if (inpType != 0)
			mEditText.setInputType(inpType);
	}		
	public JavadEditTextPreference(Context context) {
		super(context);
		mContext = context;
		mEditText = new EditText(mContext);
	}
	@Override
	public void setText(String text) {
		// The null check guards against setText arriving before mEditText has been created.
		if(mEditText != null)
			mEditText.setText(text);
		super.setText(text);		
	}
	public EditText getEditText() {
		return mEditText;
	}
}
