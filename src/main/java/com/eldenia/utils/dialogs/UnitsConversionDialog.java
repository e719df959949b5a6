/*
 * Dialog fragment titled "Scale Coefficient" that asks for a value, using the dialog_units layout
 * with a text field and an optional spinner. The field starts with defaultValue, and choosing a
 * named unit in the spinner replaces the field text with that entry's mapped number. Ok hides the
 * keyboard and passes the field's raw text to mCompletion. With a null or empty map, the spinner
 * is removed from the layout. The fragment is retained across configuration changes.
 */
package com.eldenia.utils.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.eldenia.utils.R;

import java.util.Map;

public class UnitsConversionDialog extends AppCompatDialogFragment {
    public String[] data={"sele","two","three","four","five"};
    /**
     * Maps a unit name to its value; the keys fill the spinner after a placeholder entry.
     */
    public Map<String, Double> mapList = null;
    public String defaultValue;
    public UnitsConversionDialog.ParamRunnable mCompletion;
    @Keep
    public interface ParamRunnable {
        @Keep
        void run(String value);
    }

    /**
     * Leaves mapList and defaultValue null, so the spinner is removed from the layout.
     */
    public UnitsConversionDialog() {
        super();
    }

    public UnitsConversionDialog(
            Map<String, Double> objectMap,
            String dValue,
            UnitsConversionDialog.ParamRunnable completion) {
        super();
        this.mapList = objectMap;
        this.defaultValue = dValue;
        this.mCompletion = completion;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflated with a null parent, because setView hands the view to the AlertDialog, which
        // places it.
        final View view = inflater.inflate(R.layout.dialog_units, null);
        builder.setTitle("Scale Coefficient")
                .setView(view)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The field is looked up again at click time, and its text is passed as
                        // typed, without parsing.
                        EditText etext = (EditText) view.findViewById(R.id.editText1);
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(etext.getWindowToken(), 0); //hide keyboard
                        if(mCompletion != null)
                            mCompletion.run(etext.getText().toString());
                    }
                });

        // Created before the spinner and the field are set up; those changes act on the same
        // inflated view, so the dialog still shows them.
        final AlertDialog dialog = builder.create();
        if(mapList == null || mapList.size() == 0) {
            Spinner spinner = (Spinner) view.findViewById(R.id.spinner1);

            ((ViewGroup)spinner.getParent()).removeView(spinner);
        }
        else {
            // Slot 0 holds the placeholder, and the map keys follow in the map's iteration order;
            // e.g. keys m and ft give [Select unit..., m, ft] or [Select unit..., ft, m].
            String[] mapEntriesStr = new String[mapList.keySet().size() + 1];

            System.arraycopy(mapList.keySet().toArray(new String[mapList.size()]), 0, mapEntriesStr, 1, mapList.size());
            mapEntriesStr[0]="Select unit...";

            Spinner spinner = (Spinner) view.findViewById(R.id.spinner1);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, mapEntriesStr);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    // Position 0 is the placeholder, so selecting it leaves the field unchanged.
                    if (position > 0) {
                        // The map key is the selected row's text, read from the TextView that
                        // simple_spinner_item supplies.
                        Double value = mapList.get(((TextView) v).getText().toString());
                        EditText etext = (EditText) view.findViewById(R.id.editText1);

                        // Double.toString formats the value; e.g. 0.3048 shows as "0.3048" and
                        // 1000 as "1000.0".
                        etext.setText(String.format(value.toString()));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        }
        EditText etext = (EditText) view.findViewById(R.id.editText1);

            // Runs after the spinner setup, so at creation the field always shows defaultValue.
            etext.setText(defaultValue);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain this fragment across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();

        // Cleared only while retained, so no dismiss message is sent as the view is torn down.
        if ((dialog != null) && getRetainInstance())
            dialog.setDismissMessage(null);

        super.onDestroyView();
    }
}
