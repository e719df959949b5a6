/*
 * Dialog preference holding three coordinate parts as one newline-separated string, such as
 * "0\n0\n0". Its dialog fragment first calls setDialogControls, which splits the stored string
 * into three text fields, sets their hints from nameTitles and picks numeric or degree-style
 * input. Then onDialogClosed joins the edited fields back together, persists the result and
 * notifies any change listener. setPosition and getPosition read and write the same string
 * directly.
 */
package com.eldenia.utils.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.preference.DialogPreference;
import androidx.preference.PreferenceViewHolder;

import com.google.android.material.textfield.TextInputLayout;
import com.eldenia.utils.R;
import com.eldenia.utils.filters.DegreeInputFilter;

import java.util.Locale;

public class CoordinatePickerPreference extends DialogPreference {

	public CoordinatePickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);  
	}

	@Override
	public int getDialogLayoutResource() {
		return R.layout.dialog_coordspicker;
	}

	@Override
	public Object onGetDefaultValue(@NonNull TypedArray a, int index) {
		return a.getString(index);
	}
	@Override
	public void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// A persisted value is read back; otherwise the default, or three zeros without one.
		if (defaultValue == null)
			currentValue = "0\n0\n0";
		else
			currentValue = (String) defaultValue;
		if (restorePersistedValue)
			currentValue = getPersistedString(currentValue);
		super.onSetInitialValue(restorePersistedValue, defaultValue);
	}
	/**
	 * Parts are separated by '\n'. The first part decides whether the dialog uses degree notation
	 * or plain numbers.
	 */
	public String currentValue;
	public View _view;
	public EditText editText1;
	public EditText editText2;
	public EditText editText3;
	public String[] nameTitles;
	
	/**
	 * Relies on setDialogControls having run for the same dialog, since it reads the three fields
	 * assigned there. The listener is called after persisting and its return value is ignored, so
	 * it cannot veto the change.
	 */
	public void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			currentValue = new String(editText1.getText() + "\n" + editText2.getText() + "\n" + editText3.getText());
			persistString(currentValue);
			if (getOnPreferenceChangeListener() != null)
				getOnPreferenceChangeListener().onPreferenceChange(this, currentValue);
		}
	}

	public void setNames(String[] names) {
		nameTitles = names;
	}
	public String[] getNames() {
		return nameTitles;
	}

	/**
	 * For example, "1", "2", "3" is stored as "1\n2\n3" and persisted at once. No change listener
	 * is called.
	 */
	public void setPosition(String x, String y,String z) {
		currentValue = String.format("%s\n%s\n%s", x, y, z);
		persistString(currentValue);
	}
	/**
	 * split drops trailing empty parts, so the array can be shorter than three. For example,
	 * "5\n\n" gives just ["5"], and callers must check the length.
	 */
	public String[] getPosition() {
		if (currentValue == null)
			return new String[] {"", "",""};
		return currentValue.split("\n");
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);
		_view = holder.itemView;
	}

	/**
	 * Must be called with an inflated dialog_coordspicker view before onDialogClosed. Missing
	 * parts leave their field empty.
	 */
	public void setDialogControls(View view) {
		editText1 = (EditText) view.findViewById(R.id.coord_editText1);
		editText2 = (EditText) view.findViewById(R.id.coord_editText2);
		editText3 = (EditText) view.findViewById(R.id.coord_editText3);
		TextInputLayout t1 = (TextInputLayout) view.findViewById(R.id.coord_textView1);
		TextInputLayout t2 = (TextInputLayout) view.findViewById(R.id.coord_textView2);
		TextInputLayout t3 = (TextInputLayout) view.findViewById(R.id.coord_textView3);
		String [] values = new String[3];
		values[0] = values[1] = values[2] = "";
		if (currentValue != null)
			values = currentValue.split("\n");
		editText1.setText(values.length > 0 ? values[0] : "");
		editText2.setText(values.length > 1 ? values[1] : "");
		editText3.setText(values.length > 2 ? values[2] : "");
		// Values in degree/minute notation need text input
		if (values.length > 0 && values[0].contains("'")) {
			editText1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			editText2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			editText1.setFilters(new InputFilter[]{new DegreeInputFilter()});
			editText2.setFilters(new InputFilter[]{new DegreeInputFilter(180)});
		}
		else
		{
			// Plain values get signed decimal number input on the first two fields. The third
			// field keeps whatever input type the layout gives it.
			editText1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			editText2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			editText2.setFilters(new InputFilter[]{});
			editText2.setFilters(new InputFilter[]{});
		}
		// Hints are upper-cased with Locale.US so the result does not depend on the device
		// language. Missing names give an empty hint.
		t1.setHint(nameTitles != null && nameTitles.length > 0 ? nameTitles[0].toUpperCase(Locale.US) : "");
		t2.setHint(nameTitles != null && nameTitles.length > 1 ? nameTitles[1].toUpperCase(Locale.US) : "");
		t3.setHint(nameTitles != null && nameTitles.length > 2 ? nameTitles[2].toUpperCase(Locale.US) : "");

		// Stops the keyboard from switching to a fullscreen extract editor, which keeps the dialog
		// visible in landscape.
		editText1.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		editText2.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		editText3.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
	}
	/**
	 * Pads str with '!' until its width, measured with a default Paint, reaches the width of len
	 * '!' characters. The padding is then turned into spaces. Every '!' in the result is replaced,
	 * including any that were in the input. If 100 characters are reached first, the string is
	 * returned with the '!' still in place.
	 */
	public static String strLen(String str, int len) {
		String other = "";
		while (other.length() < len)
			other += "!";
		Paint paint = new Paint();
		final Rect bounds_other = new Rect();
		paint.getTextBounds(other, 0, other.length(), bounds_other);
		final Rect bounds = new Rect();
		do {
			paint.getTextBounds(str, 0, str.length(), bounds);
			if (bounds.width() >= bounds_other.width())
				return str.replace("!", " ");
			str += "!";
		}while (str.length() < 100);

		return str;
	}


}
