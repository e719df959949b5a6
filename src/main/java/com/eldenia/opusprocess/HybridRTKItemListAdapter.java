/*
 * Binds a list of HybridRTKItem objects to editable rows and writes each edit straight back into
 * that item's settings. It offers a use checkbox, an antenna ID spinner, an antenna height field,
 * a height type spinner, a vertical offset field and a process mode spinner. The constructor
 * builds one set of listeners that every row shares. getView tags every widget with its row's
 * item, so a listener finds the item to change through the widget's tag. The rows read only the
 * active list: _filtered_items when it is set, otherwise _items.
 */
package com.eldenia.opusprocess;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.eldenia.antenna.AntennaDB;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.JavadActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class HybridRTKItemListAdapter extends ArrayAdapter<HybridRTKItem> {
	public final JavadActivity _context;

	/**
	 * When _filtered_items is non-null it replaces _items for the count, the positions and the
	 * bound rows; null means the whole list is shown.
	 */
	public ArrayList<HybridRTKItem> _items, _filtered_items;
	/**
	 * Set by getView to the item it bound most recently, so it follows the last row drawn rather
	 * than any user choice.
	 */
	public HybridRTKItem _lastItem = null;
	/**
	 * Loaded once in the constructor; spinner positions index this array both when a row is shown
	 * and when a selection is read back, so the two stay consistent only while the array is
	 * unchanged.
	 */
	public String[] _antennaIds;

    /**
     * Listener fields are created once by createListener and attached to every row; none of them
     * holds a row, they read the item from the view's tag.
     */
    public View.OnClickListener _onClickListenerUse;
    public AdapterView.OnItemSelectedListener _itemSelectListenerAntennaId;
    public AdapterView.OnItemSelectedListener _itemSelectListenerAntennaHeightType;
    public TextView.OnEditorActionListener _editorActionAntennaHeight;
    public View.OnFocusChangeListener _focusChangeListenerHeight;
    public AdapterView.OnItemSelectedListener _itemSelectListenerProcessMode;
    public TextView.OnEditorActionListener _editorActionAntennaVerticalOffset;
    public View.OnFocusChangeListener _focusChangeListenerVerticalOffset;
	
	public HybridRTKItemListAdapter(JavadActivity parent, ArrayList<HybridRTKItem> items) {
		super(parent, R.layout.list_hybrid_rtk_item, items);

		_context = parent;
		_items = items;

        // Calling this before _antennaIds is loaded is harmless because the listeners read
        // _antennaIds only when they fire.
        createListener();
		_antennaIds = AntennaDB.getInstance().getAntennaIds();
	}

	/**
	 * Every position-based method goes through here, so setting or clearing _filtered_items
	 * changes what getCount, getItem and getView see.
	 */
	public ArrayList<HybridRTKItem> getItems() {
		if (_filtered_items != null)
			return _filtered_items;
		return _items;
	}

	@Override
	public int getCount() {	
		return getItems().size();
	}

	@Override
	public HybridRTKItem getItem(int position) {
		return getItems().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so an ID is only meaningful for the list active when it
		// was taken.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.list_hybrid_rtk_item, parent, false);
		
		HybridRTKItem item = getItem(position);
		_lastItem = item;
		
		ConvertAndFormat cnv = ConvertAndFormat.getInstance();
		
		CheckBox checkBoxUse = (CheckBox)itemView.findViewById(R.id.checkBoxUse);
		checkBoxUse.setTag(item);
		checkBoxUse.setChecked(item.isSelected());
        checkBoxUse.setOnClickListener(_onClickListenerUse);

		TextView tvPointName = (TextView)itemView.findViewById(R.id.textPointName);  
		tvPointName.setTag(item);
		tvPointName.setText(item.point_name);

		TextView tvTextFileName = (TextView)itemView.findViewById(R.id.textFileName);  
		tvTextFileName.setTag(item);
		tvTextFileName.setText(item.fullName.getName());

		Spinner spnAntennaID = (Spinner) itemView.findViewById(R.id.spinnerAntennaID);
		spnAntennaID.setTag(item);
        // The spinner is filled from a copy of _antennaIds in the same order, so spinner position
        // i shows _antennaIds[i].
        _context.setSpinnerAdapter(spnAntennaID, new ArrayList<>(Arrays.asList(_antennaIds)));
		// An ID that is not in _antennaIds leaves the spinner at its default first entry; the
		// antenna ID listener relies on this.
		selectAntennaSpinnerValue(spnAntennaID, item.settings.antennaID);
		spnAntennaID.setOnItemSelectedListener(_itemSelectListenerAntennaId);

        EditText editAntennaHeight = (EditText)itemView.findViewById(R.id.editAntennaHeight);
		editAntennaHeight.setTag(item);
        // The text is built from the stored number; a field the user leaves blank or unparsable is
        // not written back, so this value stays in settings.
        editAntennaHeight.setText(cnv.coordinateToString(item.settings.antennaHeight));
        editAntennaHeight.setOnEditorActionListener(_editorActionAntennaHeight);
        editAntennaHeight.setOnFocusChangeListener(_focusChangeListenerHeight);
        // Keyboard and D-pad focus moves from the height field to the height type spinner; the
        // vertical offset field below does the same toward the process mode spinner.
        editAntennaHeight.setNextFocusDownId(R.id.spinnerAntennaHeightType);
        editAntennaHeight.setNextFocusRightId(R.id.spinnerAntennaHeightType);

        Spinner spnAntennaHeightType = (Spinner) itemView.findViewById(R.id.spinnerAntennaHeightType);
		spnAntennaHeightType.setTag(item);
		// Position 1 means slant and 0 means vertical; the height type listener reads back with
		// the same mapping.
		spnAntennaHeightType.setSelection(item.settings.antennaIsSlant ? 1 : 0);
		spnAntennaHeightType.setOnItemSelectedListener(_itemSelectListenerAntennaHeightType);

        EditText editAntennaVerticalOffset = (EditText)itemView.findViewById(R.id.editAntennaVerticalOffset);
		editAntennaVerticalOffset.setTag(item);
        editAntennaVerticalOffset.setText(cnv.coordinateToString(item.settings.antennaVerticalOffset));
        editAntennaVerticalOffset.setOnEditorActionListener(_editorActionAntennaVerticalOffset);
        editAntennaVerticalOffset.setOnFocusChangeListener(_focusChangeListenerVerticalOffset);
        editAntennaVerticalOffset.setNextFocusDownId(R.id.spinnerProcessMode);
        editAntennaVerticalOffset.setNextFocusRightId(R.id.spinnerProcessMode);

		Spinner spnProcessMode = (Spinner) itemView.findViewById(R.id.spinnerProcessMode);
		spnProcessMode.setTag(item);
		DPOSProcessSettings.ProcessMode processMode = item.settings.processMode;
		int currentProcessMode = 0;
		if (processMode != DPOSProcessSettings.ProcessMode.UNCHANGED) {
			// every mode other than UNCHANGED and STATIC maps to the kinematic entry
			currentProcessMode = processMode == DPOSProcessSettings.ProcessMode.STATIC ? 1 : 2;
		}
		spnProcessMode.setSelection(currentProcessMode);
		spnProcessMode.setOnItemSelectedListener(_itemSelectListenerProcessMode);

		return itemView;
	}

	/**
	 * Linear search for the first equal entry; when nothing matches, including a null value, the
	 * spinner's selection is left as it was.
	 */
	public void selectAntennaSpinnerValue(Spinner spinner, String value) {
		for (int i = 0; i < _antennaIds.length; ++i) {
			if (_antennaIds[i].equals(value)) {
				spinner.setSelection(i);
				
				return;
			}
		}
	}

    public void createListener() {
        _onClickListenerUse = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The instanceof guard keeps a stray registration on another view type from
                // failing on the cast.
                if (view instanceof CheckBox) {
                    final CheckBox checkBox = (CheckBox)view;
                    HybridRTKItem item = (HybridRTKItem)view.getTag();
                    if (item != null)
                        item.setSelected(checkBox.isChecked());
                }
            }
        };

        _itemSelectListenerAntennaId = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemSelected, int position, long id) {
                if (parent instanceof Spinner) {
                    final Spinner spinner = (Spinner) parent;
                    HybridRTKItem item = (HybridRTKItem) parent.getTag();
                    if (item == null || item.settings == null)
                        return;

                    // The position is read from the spinner itself rather than from the callback
                    // argument.
                    int index = spinner.getSelectedItemPosition();
                    // An ID not in the database leaves the spinner at 0; that initial report must
                    // not replace the stored ID. A missing ID takes the shown first entry.
                    if (index == 0 && item.settings.antennaID != null && item.settings.antennaID.length() > 0
                            && !Arrays.asList(_antennaIds).contains(item.settings.antennaID))
                        return;
                    // A position outside the array, such as -1 for no selection, yields an empty
                    // string, which the next check refuses to store.
                    String res = (index >= 0 && index < _antennaIds.length) ? _antennaIds[index] : "";
                    if (res != null && res.length() > 0)
                        item.settings.antennaID = res;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };

        _itemSelectListenerAntennaHeightType = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemSelected, int position, long id) {
                if (parent instanceof Spinner) {
                    final Spinner spinner = (Spinner) parent;
                    HybridRTKItem item = (HybridRTKItem) parent.getTag();
                    if (item == null || item.settings == null)
                        return;

                    // Only position 1 sets slant; any other position, including -1, stores
                    // vertical.
                    item.settings.antennaIsSlant = spinner.getSelectedItemPosition() == 1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };

        _itemSelectListenerProcessMode = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemSelected, int position, long id) {
                if (parent instanceof Spinner) {
                    final Spinner spinner = (Spinner) parent;
                    HybridRTKItem item = (HybridRTKItem) parent.getTag();
                    if (item == null || item.settings == null)
                        return;

                    // Positions follow getView's mapping: 0 is UNCHANGED, 1 is STATIC, 2 is
                    // KINEMATIC. Any other position leaves processMode as it was. A mode that
                    // getView showed at position 2 is stored as KINEMATIC if the spinner reports
                    // that position.
                    switch(spinner.getSelectedItemPosition()) {
                        case 0: item.settings.processMode = DPOSProcessSettings.ProcessMode.UNCHANGED; break;
                        case 1: item.settings.processMode = DPOSProcessSettings.ProcessMode.STATIC; break;
                        case 2: item.settings.processMode = DPOSProcessSettings.ProcessMode.KINEMATIC; break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };

        // Commits the height only when the keyboard's Done or Next action is used; other actions
        // fall through unchanged.
        _editorActionAntennaHeight = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent arg2) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    String text = view.getText().toString();
                    // An empty field keeps the stored height instead of clearing it.
                    if (text.length() == 0)
                        return false;

                    Double value;
                    try {
                        // Trimming lets " 1.5 " store 1.5. "1,5" or all-blank text throws
                        // NumberFormatException and is turned into NaN.
                        value = Double.parseDouble(text.trim());
                    }
                    catch (NumberFormatException e) {
                        value = Double.NaN;
                    }
                    // One NaN test covers both a parse failure and the literal text "NaN", so
                    // neither overwrites the stored height; "Infinity" does get through.
                    if (value.isNaN())
                        return false;

                    HybridRTKItem item = (HybridRTKItem) view.getTag();
                    if (item != null && item.settings != null)
                        item.settings.antennaHeight = value;
                }

                // Returning false leaves the keyboard's default handling in place, such as moving
                // focus on Next, and focus loss then runs the focus listener too.
                return false;
            }
        };
        // Saves the height when the field loses focus, so a value typed and then left by tapping
        // elsewhere is kept without pressing Done.
        _focusChangeListenerHeight = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus)
                    return;

                // The cast holds because getView attaches this listener only to EditText fields.
                String text = ((EditText) view).getText().toString();
                if (text.length() == 0)
                    return;

                Double value;
                try {
                    value = Double.parseDouble(text.trim());
                }
                catch (NumberFormatException e) {
                    value = Double.NaN;
                }
                if (value.isNaN())
                    return;

                HybridRTKItem item = (HybridRTKItem) view.getTag();
                if (item != null && item.settings != null)
                    item.settings.antennaHeight = value;
            }
        };
        // Same parsing and rules as the height action listener, but writes antennaVerticalOffset.
        _editorActionAntennaVerticalOffset = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent arg2) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    String text = view.getText().toString();
                    if (text.length() == 0)
                        return false;

                    Double value;
                    try {
                        value = Double.parseDouble(text.trim());
                    }
                    catch (NumberFormatException e) {
                        value = Double.NaN;
                    }
                    if (value.isNaN())
                        return false;

                    HybridRTKItem item = (HybridRTKItem) view.getTag();
                    if (item != null && item.settings != null)
                        item.settings.antennaVerticalOffset = value;
                }

                return false;
            }
        };
        // Same rules as the height focus listener: empty or unparsable text is ignored, and the
        // value is written to antennaVerticalOffset when focus leaves.
        _focusChangeListenerVerticalOffset = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus)
                    return;

                String text = ((EditText) view).getText().toString();
                if (text.length() == 0)
                    return;

                Double value;
                try {
                    value = Double.parseDouble(text.trim());
                }
                catch (NumberFormatException e) {
                    value = Double.NaN;
                }
                if (value.isNaN())
                    return;

                HybridRTKItem item = (HybridRTKItem) view.getTag();
                if (item != null && item.settings != null)
                    item.settings.antennaVerticalOffset = value;
            }
        };
    }
}
