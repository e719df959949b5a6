/*
 * A dialog fragment for entering a three-part coordinate in the current coordinate system,
 * prefilled from an initial coordinate or from the receiver's latest epoch. onCreateDialog builds
 * the view, labels and entry rules, and onStart gives the neutral button its handler. The positive
 * button hands the dialog to the listener, which can then call getCoordinate to parse the three
 * fields back into a Coordinate. ConvertAndFormat decides the entry rules: degree text with
 * DegreeInputFilter for a geographical system, otherwise signed decimal numbers.
 * setInitialCoordinate only affects the fields if it is called before the dialog is created.
 */
package com.eldenia.survey;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.eldenia.communication.GPSEpoch;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.filters.DegreeInputFilter;

public class CoordsPickerDialog extends AppCompatDialogFragment {
    /* The listener passed to the constructor receives the event callbacks.
     * Each method passes the DialogFragment in case the listener needs to query it. */
    public interface CoordsPickerListener {
        public void onDialogPositiveClick(CoordsPickerDialog dialog);
    }
    
    // Use this instance of the interface to deliver action events
    public CoordsPickerListener mListener;
    
    /**
     * Read once in onCreateDialog to prefill the fields; setInitialCoordinate stores a
     * grid-converted copy here, while assigning the field directly skips that conversion.
     */
    public Coordinate initialCoordinate;
    
    public CoordsPickerDialog(CoordsPickerListener listener) {
        mListener = listener;
    }
    
    /**
     * Uses the window token of the dialog's focused view, so nothing happens when no view has
     * focus; the dialog and activity must both exist.
     */
    public final void hideSoftKeyboard() {
        if (getDialog().getCurrentFocus() != null)
            ((InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getDialog().getCurrentFocus().getWindowToken(), 0);
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host activity must be a JavadActivity, because its __ method supplies the title and
        // button captions.
        JavadActivity activity = (JavadActivity)getActivity();
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        
        LayoutInflater inflater = activity.getLayoutInflater();
        // The root is null because the AlertDialog supplies the container through setView.
        View view = inflater.inflate(R.layout.dialog_coordspicker, null);
        
        builder.setTitle(activity.__("Stakeout Point"))
                .setView(view)
                .setNeutralButton(activity.__("Curr.Pos"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // the real click handler is set in onStart
                    }
                })
                .setPositiveButton(activity.__("Stakeout"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Send the positive button event back to the listener
                        mListener.onDialogPositiveClick(CoordsPickerDialog.this);
                        hideSoftKeyboard();
                    }
                })
                .setNegativeButton(activity.__("Cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        hideSoftKeyboard();
                    }
                });
        AlertDialog dialog= builder.create();
        
        ConvertAndFormat caf=ConvertAndFormat.getInstance();
        // There may be fewer than three names; each name present is upper-cased into its label,
        // and a missing name leaves the layout's own text.
        String []labels=caf.getCWSLongCoordinateNames();
        
        if(labels.length>0)
            setLabel(view, R.id.coord_textView1, labels[0].toUpperCase());
        if(labels.length>1)
            setLabel(view, R.id.coord_textView2, labels[1].toUpperCase());
        if(labels.length>2)
            setLabel(view, R.id.coord_textView3, labels[2].toUpperCase());
        
        // Geographical systems take degree text with the degree filter, the second field limited
        // to 180. Other systems clear the filters and use a signed decimal number keyboard. The
        // third field keeps its layout settings in both cases.
        if(caf.isGeographicalCS()) {
            ((EditText)view.findViewById(R.id.coord_editText1)).setFilters(new InputFilter[]{new DegreeInputFilter()});
            ((EditText)view.findViewById(R.id.coord_editText2)).setFilters(new InputFilter[]{new DegreeInputFilter(180)});
            ((EditText)view.findViewById(R.id.coord_editText1)).setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | EditorInfo.TYPE_TEXT_FLAG_CAP_WORDS | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            ((EditText)view.findViewById(R.id.coord_editText2)).setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | EditorInfo.TYPE_TEXT_FLAG_CAP_WORDS | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }else{
            ((EditText)view.findViewById(R.id.coord_editText1)).setFilters(new InputFilter[]{});
            ((EditText)view.findViewById(R.id.coord_editText2)).setFilters(new InputFilter[]{});
            ((EditText)view.findViewById(R.id.coord_editText1)).setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL | EditorInfo.TYPE_NUMBER_FLAG_SIGNED);
            ((EditText)view.findViewById(R.id.coord_editText2)).setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL | EditorInfo.TYPE_NUMBER_FLAG_SIGNED);
        }
        
        if(initialCoordinate!=null)
        {
            String[] coordStrings=caf.coordinateToStrings(initialCoordinate);
            // The fields are filled only when all three strings are returned; otherwise they stay
            // empty.
            if(coordStrings!=null && coordStrings.length>2)
            {
                EditText coordinateEditText1=(EditText)view.findViewById(R.id.coord_editText1);
                EditText coordinateEditText2=(EditText)view.findViewById(R.id.coord_editText2);
                // Input filters also run on setText, so they are removed while the formatted
                // strings are written and then restored. This way DegreeInputFilter cannot reject
                // or alter the prefilled text.
                InputFilter[] filters1=coordinateEditText1.getFilters();
                InputFilter[] filters2=coordinateEditText2.getFilters();
                coordinateEditText1.setFilters(new InputFilter[]{});
                coordinateEditText2.setFilters(new InputFilter[]{});
                coordinateEditText1.setText(coordStrings[0]);
                coordinateEditText2.setText(coordStrings[1]);
                ((EditText)view.findViewById(R.id.coord_editText3)).setText(coordStrings[2]);
                coordinateEditText1.setFilters(filters1);
                coordinateEditText2.setFilters(filters2);
            }
        }
        
        return dialog;
    }
    
    /**
     * A TextView gets the text and a TextInputLayout gets it as a hint; a missing id or any other
     * view type is ignored.
     */
    public void setLabel(View rootView, int labelId, String value){
        View view = rootView.findViewById(labelId);
        if (view != null && view instanceof TextView) {
            ((TextView) view).setText(value);
            return;
        }else if (view != null && view instanceof TextInputLayout) {
            ((TextInputLayout) view).setHint(value);
            return;
        }
    }
    

    @Override
    public void onStart() {
        super.onStart();
        
        // DialogFragment shows the dialog in super.onStart, so getButton returns the real neutral
        // button here. Setting its View listener replaces the AlertDialog handler that would
        // otherwise dismiss the dialog.
        AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            Button currPos=d.getButton(Dialog.BUTTON_NEUTRAL);
            currPos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without an epoch the click does nothing and the fields keep their text.
                    final GPSEpoch epoch = ReceiverModel.getInstance().getEpoch();
                    if (epoch == null) return;
                    final Coordinate coord = epoch.getCoordinate();
                    ConvertAndFormat caf=ConvertAndFormat.getInstance();
                    
                    // The return value is not used; coord is passed to coordinateToStrings right
                    // after this call.
                    caf.toCWS(coord);
                    
                    String[] coordStrings=caf.coordinateToStrings(coord);
                    EditText coordinateEditText1=getDialog().findViewById(R.id.coord_editText1);
                    EditText coordinateEditText2=getDialog().findViewById(R.id.coord_editText2);
                    EditText coordinateEditText3=getDialog().findViewById(R.id.coord_editText3);
                    
                    // As in onCreateDialog, the filters are cleared before setText so the
                    // formatted text passes unchanged. The geographical input types and filters
                    // are restored afterwards.
                    if(caf.isGeographicalCS())
                    {
                        coordinateEditText1.setInputType(EditorInfo.TYPE_CLASS_TEXT);
                        coordinateEditText2.setInputType(EditorInfo.TYPE_CLASS_TEXT);
                        coordinateEditText1.setFilters(new InputFilter[]{});
                        coordinateEditText2.setFilters(new InputFilter[]{});
                    }
                    
                    // Only as many fields are written as strings are returned; the rest keep their
                    // text.
                    if(coordStrings.length>0)
                        coordinateEditText1.setText(coordStrings[0]);
                    if(coordStrings.length>1)
                        coordinateEditText2.setText(coordStrings[1]);
                    if(coordStrings.length>2)
                        coordinateEditText3.setText(coordStrings[2]);
                    
                    if(caf.isGeographicalCS())
                    {
                        coordinateEditText1.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | EditorInfo.TYPE_TEXT_FLAG_CAP_WORDS | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        coordinateEditText2.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | EditorInfo.TYPE_TEXT_FLAG_CAP_WORDS | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        coordinateEditText1.setFilters(new InputFilter[]{new DegreeInputFilter()});
                        coordinateEditText2.setFilters(new InputFilter[]{new DegreeInputFilter(180)});
                    }
                    
                    hideSoftKeyboard();
                }
            });
        }
    }
    
    /**
     * Each component is parsed in its own try block, so one bad field does not stop the others. A
     * field that throws NumberFormatException leaves its component as new Coordinate() set it. The
     * dialog must exist when this is called.
     */
    public Coordinate getCoordinate()
    {
        ConvertAndFormat caf=ConvertAndFormat.getInstance();
        EditText coordinateEditText1=getDialog().findViewById(R.id.coord_editText1);
        EditText coordinateEditText2=getDialog().findViewById(R.id.coord_editText2);
        EditText coordinateEditText3=getDialog().findViewById(R.id.coord_editText3);
       
        Coordinate coord=new Coordinate();
        coord.csid=caf.getCWS().csid;
        
        // when geographical CS is active parse degrees, minutes and seconds
        if(caf.isGeographicalCS())
        {
            //Latitude
            try {
                //  DD MM SS.s
                int deg = 0, min = 0;
                double sec = 0.0;
                // The text is split on runs of degree signs, apostrophes, quotes and spaces. For
                // example, 45°30'15.5" gives 45, 30 and 15.5, which is 45 + 0.5 + 0.0043056 =
                // 45.5043056. An empty field splits to one empty string, so parseInt throws and
                // c[0] is not set.
                String[] ddmmss = coordinateEditText1.getText().toString().split("[\u00b0'\" ]+");
                
                if (ddmmss.length > 0) {
                    deg = Integer.parseInt(ddmmss[0].trim());
                }
                if (ddmmss.length > 1)
                    min = Integer.parseInt(ddmmss[1].trim());
                if (ddmmss.length > 2) {
                    // Only the seconds may use a comma as the decimal mark, as in 15,5.
                    sec = Double.parseDouble(ddmmss[2].trim().replace(',', '.'));
                }
                double coordinate = Math.abs(deg) + min / 60. + sec / 3600.;
                // sign is taken from the text so that "-0" degrees keeps it
                if (ddmmss.length > 0 && ddmmss[0].trim().startsWith("-"))
                    coordinate = -coordinate;
                coord.c[0] = coordinate;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            
            //Longitude
            try {
                //  DD MM SS.s
                int deg = 0, min = 0;
                double sec = 0.0;
                // Longitude follows the same steps as latitude above and writes c[1].
                String[] ddmmss = coordinateEditText2.getText().toString().split("[\u00b0'\" ]+");
                
                if (ddmmss.length > 0) {
                    deg = Integer.parseInt(ddmmss[0].trim());
                }
                if (ddmmss.length > 1)
                    min = Integer.parseInt(ddmmss[1].trim());
                if (ddmmss.length > 2) {
                    sec = Double.parseDouble(ddmmss[2].trim().replace(',', '.'));
                }
                double coordinate = Math.abs(deg) + min / 60. + sec / 3600.;
                // sign is taken from the text so that "-0" degrees keeps it
                if (ddmmss.length > 0 && ddmmss[0].trim().startsWith("-"))
                    coordinate = -coordinate;
                coord.c[1] = coordinate;
                
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            
        }else{
            // otherwise parse double
            try {
                double coordinate=0;
                // Grid easting and northing are read with the same stringToHeight parser as the
                // height field.
                coordinate = caf.stringToHeight(coordinateEditText1.getText().toString().trim());
                coord.c[0]=coordinate;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            try {
                double coordinate=0;
                coordinate = caf.stringToHeight(coordinateEditText2.getText().toString().trim());
                coord.c[1]=coordinate;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            
        }
        
        try {
            double coordinate=0;
            // The height is parsed with stringToHeight whether or not the system is geographical.
            coordinate = caf.stringToHeight(coordinateEditText3.getText().toString().trim());
            // an unparsable height becomes zero
            coord.c[2] = Double.isNaN(coordinate) ? 0.0 : coordinate;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        
        return coord;
    }
    
    // the stored copy is converted to the CWS grid system
    public void setInitialCoordinate(Coordinate coord)
    {
        // Passing null clears any earlier initial coordinate, so the next dialog opens with empty
        // fields.
        if(coord!=null){
            initialCoordinate=coord.clone();
            ConvertAndFormat.getInstance().toCWSGrid(initialCoordinate);
        }else{
            initialCoordinate=null;
        }
    }
}
