/*
 * Shows Ethernet connection settings as an editable form inside a list. Each incoming string is
 * split at its first newline into a label and a value. Rows 0 to 3 become text, number, text and
 * password inputs, and row 4 and beyond show a Connect button. Edits are copied back into _items
 * when the keyboard's Done or Next action fires or when a field loses focus. getReceiverInfo then
 * reads the first four values as IP address, port, login and password. Each row view is built once
 * and cached in _views, so later getView calls return the same EditText with its typed text.
 */
package com.eldenia.communication.gui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eldenia.communication.R;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.Collections;

public class EthernetListAdapter extends ArrayAdapter<String> {
    public final Context _context;
    public ArrayList<String> _items;
    public ArrayList<String> _names;
    public ArrayList<View> _views;
    public int _lastEditPosition = -1;
    public ConnectButtonClickListener _connectButtonClickListener;

    public EthernetListAdapter(Context context, ArrayList<String> itemnames, ConnectButtonClickListener connectButtonClickListener) {
        super(context, R.layout.list_items, itemnames);
        _context = context;
        _names = new ArrayList<>();
        _items = new ArrayList<>();
        // Entries without a newline, or starting with one (idx 0), are skipped, so _names and
        // _items can be shorter than itemnames. For example, Port\n502 yields the name Port and
        // the value 502.
        for (String entry : itemnames)
        {
            int idx = entry.indexOf('\n');
            if (idx > 0) {
                String key = entry.substring(0, idx);
                String val = entry.substring(idx + 1);
                _names.add(key);
                _items.add(val);
            }
        }
        // _views is sized from itemnames, not from the parsed lists. A null slot means that row's
        // view has not been built yet.
        _views = new ArrayList<>(Collections.nCopies(itemnames.size(), (View) null));
        _connectButtonClickListener = connectButtonClickListener;
    }

    public ReceiverInfo getReceiverInfo()
    {
        ReceiverInfo result = new ReceiverInfo();
        // Needs at least four parsed entries; with fewer, get throws IndexOutOfBoundsException.
        // The values are the last text the edit listeners saved.
        result.IPAddress = _items.get(0);
        result.NetworkPort = _items.get(1);
        result.Login = _items.get(2);
        result.Password = _items.get(3);
        return result;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A cached view is returned as is and the recycled view argument is ignored. Row widgets
        // are therefore never reused across positions, and each EditText keeps its listeners and
        // content.
        if (position >= 0 && position < _views.size() && _views.get(position) != null)
            return _views.get(position);

        LayoutInflater inflater = (LayoutInflater) _context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Every position from 4 upward gets a Connect row, and its click is forwarded to the
        // listener given to the constructor.
        if (position >= 4) {
            // For Connect Button
            view = inflater.inflate(R.layout.list_items_button, parent, false);
            Button button = view.findViewById(R.id.buttonConnect);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _connectButtonClickListener.onEthernetConnectButtonClicked();
                }
            });
            ThemeUtils.setButtonBackgroundForTheme(_context, button);
        }
        else {
            // Row types by index: 0 and 2 are plain text, 1 is a number and 3 is a password. Only
            // a negative position reaches the default branch, because positions 4 and up take the
            // other branch.
            switch (position) {
                case 0:
                    view = inflater.inflate(R.layout.list_items_text, parent, false);
                    break;
                case 1:
                    view = inflater.inflate(R.layout.list_items_number, parent, false);
                    break;
                case 2:
                    view = inflater.inflate(R.layout.list_items_text, parent, false);
                    break;
                case 3:
                    view = inflater.inflate(R.layout.list_items_password, parent, false);
                    break;
                default:
                    view = inflater.inflate(R.layout.list_items_text, parent, false);
                    break;
            }

            // Label and value fall back to empty strings when the position lies past the parsed
            // entries.
            String rowName = "";
            if (position >= 0 && position < _names.size())
                rowName = _names.get(position);
            String rowValue = "";
            if (position >= 0 && position < _items.size())
                rowValue = _items.get(position);

            TextView textView = view.findViewById(R.id.textListItem);
            textView.setText(rowName);

            EditText editText = view.findViewById(R.id.editListItem);
            editText.setText(rowValue);
            // The tag carries the row index into the listeners, which write the text into _items
            // at that index.
            editText.setTag(position);
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                        String value = v.getText().toString();
                        int position = (Integer) v.getTag();
                        if (position >= 0 && position < _items.size())
                            _items.set(position, value);
                    }
                    // Returning false leaves the action to the default handling after the value is
                    // saved.
                    return false;
                }
            });

            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // The value is saved only on focus loss, which catches edits left without
                    // pressing Done or Next.
                    if (hasFocus == true)
                        return;
                    String value = ((TextView) v).getText().toString();
                    int position = (Integer) v.getTag();
                    if (position >= 0 && position < _items.size())
                        _items.set(position, value);
                }
            });
        }
        if (position >= 0 && position < _views.size())
            _views.set(position, view);

        return view;
    }
}
