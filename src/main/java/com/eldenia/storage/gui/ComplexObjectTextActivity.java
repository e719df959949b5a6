/*
 * Edits the display name and colours of one complex object from the job database. onResume loads
 * the object whose id arrives in the launching intent into the inherited _object field and fills
 * the views. saveComplexObject later writes the edited name and colours back through the same
 * JobDB singleton.
 */
package com.eldenia.storage.gui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.storage.VSComplexObject;

public class ComplexObjectTextActivity extends BaseComplexObjectActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_complex_object_text);
    }

    @Override
    public void onResume() {
        super.onResume();

        JobDB db = JobDB.getInstance();
        Intent launchedIntent = getIntent();
        // Without the extra, _object is not reassigned and the views keep their layout contents.
        if (launchedIntent.hasExtra("ComplexObjectDbId")) {
            // The id travels as a long extra but the lookup takes an int, so it is narrowed.
            _object = db.findComplexObjectById((int) launchedIntent.getLongExtra(
                    "ComplexObjectDbId", -1));
            if (_object != null) {
                TextView t = (TextView) findViewById(R.id.textDbId);
                t.setText(ComplexObjectListAdapter.complexObjectType2String(_object
                        .type) + " " + _object.dbid);
                EditText c = (EditText) findViewById(R.id.editText);
                c.setText(_object.getName());

                setColorControls();
            }
        }
        hideSoftKeyboard();
    }

    @Override
    public boolean saveComplexObject() {
        if (_object == null) {
            return false;
        }

        // The colours are read first, and the result is passed on as the last argument of
        // updateComplexObject.
        boolean updateColors = updateColorFromControls();

        EditText c = (EditText) findViewById(R.id.editText);
        // Only VSComplexObject instances take the edited name; other types are saved with their
        // name unchanged.
        if (_object instanceof VSComplexObject) {
            _object.name = c.getText().toString();
        }

        JobDB db = JobDB.getInstance();
        return db.updateComplexObject(_object.dbid, _object, false, updateColors);
    }
}
