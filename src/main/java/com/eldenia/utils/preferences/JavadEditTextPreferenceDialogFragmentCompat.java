/*
 * Dialog fragment for JavadEditTextPreference that copies the input type and filters of a given
 * EditText onto the dialog's own edit field. Decimal number types additionally get a digits key
 * listener and a NumberInputFilter.
 */
package com.eldenia.utils.preferences;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.preference.EditTextPreferenceDialogFragmentCompat;

import com.eldenia.utils.filters.NumberInputFilter;

public class JavadEditTextPreferenceDialogFragmentCompat extends EditTextPreferenceDialogFragmentCompat {
	
	public EditText mEditText2;
	public static JavadEditTextPreferenceDialogFragmentCompat newInstance(String key, EditText ed) {
        final JavadEditTextPreferenceDialogFragmentCompat fragment =
                new JavadEditTextPreferenceDialogFragmentCompat();
        // The carrier EditText lives only in this field and is not put in the arguments. A
        // fragment recreated by the system has it null and skips the copy below.
        fragment.mEditText2 = ed;
        final Bundle b = new Bundle(1);
        b.putString(ARG_KEY, key);
        fragment.setArguments(b);
        return fragment;
    }

	@Override
	public void onBindDialogView(View view) {
		super.onBindDialogView(view);
		EditText editText = view.findViewById(android.R.id.edit);

		if (editText != null && mEditText2 != null) {
			int inp = mEditText2.getInputType();
			InputFilter[] filters = mEditText2.getFilters();
			editText.setInputType(inp);
			editText.setFilters(filters);
			// Only decimal number types get this treatment. The key listener allows digits, '.'
			// and '#', plus '+' and '-' when signed. The filters copied just above are replaced by
			// a single NumberInputFilter.
			if ((inp & InputType.TYPE_CLASS_NUMBER) != 0 && (inp & InputType.TYPE_NUMBER_FLAG_DECIMAL) != 0) {
				if ((inp & InputType.TYPE_NUMBER_FLAG_SIGNED) != 0)
					editText.setKeyListener(android.text.method.DigitsKeyListener.getInstance("+-0123456789.#"));
				else
					editText.setKeyListener(android.text.method.DigitsKeyListener.getInstance("0123456789.#"));
				editText.setFilters(new InputFilter[]{new NumberInputFilter()});
			}
		}
	}
}
