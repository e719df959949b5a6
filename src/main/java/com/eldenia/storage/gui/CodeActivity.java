/*
 * Edits one code record held in the JobDB singleton: its name, number, comment and a list of
 * features, each with a name, a default value and a typed domain. onResume loads the code named by
 * the "Code" intent extra, or starts a new one with a generated name and number, then fills the
 * edit fields and wires the listeners. The handlers then work only on the in-memory _code:
 * selecting a feature copies it into the feature editors, the type spinner toggles which domain
 * controls show, and add and remove change _code.features. Only Apply writes _code back to JobDB,
 * through saveCode. The enum editor shares the _enumValues list with the adapter that edits it.
 */
package com.eldenia.storage.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.eldenia.storage.Feature;
import com.eldenia.storage.FeatureCode;
import com.eldenia.storage.FeatureDomain;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.utils.JavadActivity;

import java.util.ArrayList;

public class CodeActivity extends JavadActivity {

    /**
     * Enum values being edited for the current feature. The same list object is handed to
     * CodeEnumValueListAdapter, so its edits land here, and it normally ends with a blank row for
     * typing a new value.
     */
    public ArrayList<String> _enumValues;
    /**
     * Working copy of the code being edited; changes reach JobDB only in saveCode.
     */
    public FeatureCode       _code;
    /**
     * Name the code had when the screen opened, or null for a new code. saveCode uses it to choose
     * between store and update, and to let the record keep its own name and number.
     */
    public String            _codeName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_code);
    }

    @Override
    public void onResume() {
        super.onResume();

        JobDB    jobdb  = JobDB.getInstance();
        Intent   intent = getIntent();
        int      number = 0;
        String   name;

        if (intent.hasExtra("Code")) {
            _codeName = intent.getStringExtra("Code");
            FeatureCode found = jobdb.findCode(_codeName);
            // The clone is taken only while _code is still null, so a resume after a pause keeps
            // unsaved edits instead of reloading the stored record. Editing a copy also leaves the
            // stored code untouched if the user cancels.
            if (found != null && _code == null) {
                _code = found.clone();
            }
        }
        else {
            _codeName = null;
        }

        // No stored code was loaded, so a new one gets a generated name and number from JobDB.
        if (_code == null) {
            _code = new FeatureCode(jobdb.generateNextCodeNameForAdd(""));
            _code.number = jobdb.generateNextCodeNumberForAdd(1);
        }

        EditText editCodeNumber = (EditText)findViewById(R.id.editCodeNumber);
        EditText editCodeName   = (EditText)findViewById(R.id.editCodeName);

        // Falls back to generated values when the code has no name or has number 0.
        if (_code == null || _code.name == null) {
            name = jobdb.generateNextCodeNameForAdd("");
        }
        else {
            name = _code.name;
        }

        if (_code == null || _code.number == 0) {
            number = jobdb.generateNextCodeNumberForAdd(1);
        }
        else {
            number = _code.number;
        }

        editCodeName.setText(name);
        // Concatenating with an empty string turns the int into its decimal text.
        editCodeNumber.setText("" + number);

        EditText editCodeComment = (EditText)findViewById(R.id.editCodeComment);
        String   codeComment = "";
        if (_code != null && _code.comment != null) {
            codeComment = _code.comment;
        }
        editCodeComment.setText(codeComment);

        // Feature names in list order, so a list position is also an index into _code.features.
        ArrayList<String> fieldNames = new ArrayList<String>();
        if (_code.features != null) {
            for (Feature feature : _code.features) {
                fieldNames.add(feature.name);
            }
        }

        ListView listCodeFeatures = (ListView)findViewById(R.id.listViewFeatures);

        setListViewAdapter(listCodeFeatures, fieldNames);

        // A tap passes the row position to updateSelectedFeature, which relies on the list order
        // matching _code.features.
        listCodeFeatures.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                updateSelectedFeature(position);
            }
        });
        listCodeFeatures.setSelection(0);

        // Listeners
        //----------
        Spinner spinnerType = (Spinner)findViewById(R.id.spinnerType);

        // Changing the type shows only the controls that belong to the newly selected domain type.
        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                updateFieldTypeControls();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Button handlers
        //---------------
        Button buttonAddField = (Button)findViewById(R.id.buttonAddField);
        buttonAddField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addField();
            }
        });

        Button buttonRemoveField = (Button)findViewById(R.id.buttonRemoveField);
        buttonRemoveField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeField();
            }
        });

        Button buttonApply = (Button)findViewById(R.id.buttonApply);
        buttonApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen closes only when saveCode's checks pass; otherwise it stays open with
                // the toast shown.
                if (saveCode()) {
                    finish();
                }
            }
        });

        Button buttonCancel = (Button)findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes without writing anything, since edits live only in the _code copy.
                finish();
            }
        });
    }

    /**
     * Copies the feature at index into the editor controls. An index out of range, or a feature
     * with no type, leaves the name and default value fields blank.
     */
    public void updateSelectedFeature(int index) {
        Feature                 field      = null;
        FeatureDomain.DomainType domainType;
        EditText                editFeatureName = (EditText)findViewById(R.id.editFeatureName);
        EditText                editDefValue = (EditText)findViewById(R.id.editDefValue);
        String                  featureName = "";
        String                  defValue    = "";

        if (_code != null && _code.features != null) {
            ListView listViewFeatures = (ListView)findViewById(R.id.listViewFeatures);
            if (index >= 0 && index < _code.features.size()) {
                field = _code.features.get(index);
                if (field != null && field.name != null) {
                    featureName = field.name;
                }

                if (field != null && field.type != null) {
                    Spinner spinnerType = (Spinner)findViewById(R.id.spinnerType);
                    // The spinner is zero-based while domain types map to integers starting at 1,
                    // so type int 3 selects position 2. A result below 0 is clamped to the first
                    // entry.
                    int     typeIndex = FeatureDomain.domainType2Int(field.type.type) - 1;
                    if (typeIndex < 0) {
                        typeIndex = 0;
                    }
                    spinnerType.setSelection(typeIndex);

                    // Called before the values below are filled, so the length, min/max or enum
                    // controls for this type are visible.
                    updateFieldTypeControls();

                    if (field.type != null) {
                        FeatureDomain domain = field.type;

                        defValue = domain.defValue;
                        if (defValue == null) {
                            defValue = "";
                        }

                        domainType = domain.type;

                        if (domainType == FeatureDomain.DomainType.DOMAIN_STRING) {
                            EditText editMaxLength = (EditText)findViewById(R.id.editMaxLength);
                            editMaxLength.setText("" + field.type.length);
                        }
                        else if (domainType == FeatureDomain.DomainType.DOMAIN_INTEGER ||
                                 domainType == FeatureDomain.DomainType.DOMAIN_NUMBER) {
                            EditText editMinValue = (EditText)findViewById(R.id.editMinValue);
                            editMinValue.setText("" + field.type.minValue);

                            EditText editMaxValue = (EditText)findViewById(R.id.editMaxValue);
                            editMaxValue.setText("" + field.type.maxValue);
                        }
                        else if (domainType == FeatureDomain.DomainType.DOMAIN_ENUM) {

                            ListView listEnumValues = (ListView)findViewById(R.id.listViewEnumValues);

                            // A fresh list is built so the enum editor starts from this feature's
                            // values. The shallow clone keeps later edits from changing
                            // field.type.values itself.
                            _enumValues = new ArrayList<String>();
                            if (field.type != null && field.type.values != null) {
                                _enumValues = (ArrayList<String>)field.type.values.clone();
                            }
                            // The trailing blank row lets the user type a new value; addField
                            // skips blank entries when saving.
                            _enumValues.add("");

                            ArrayAdapter<String> adapter = new CodeEnumValueListAdapter(this, _enumValues);
                            listEnumValues.setAdapter(adapter);
                            // Sizes the enum list to its row count; see layoutList.
                            layoutList(listEnumValues);
                        }
                    }
                }
            }
        }

        editFeatureName.setText(featureName);
        editDefValue.setText(defValue);
    }

    /**
     * Spinner position + 1 gives the domain type, so position 0 maps to type 1. STRING shows max
     * length, INTEGER and NUMBER show min and max, ENUM shows the value list, and any other type
     * hides them all.
     */
    public void updateFieldTypeControls() {
        Spinner               spinnerType      = (Spinner)findViewById(R.id.spinnerType);
        FeatureDomain.DomainType domainType    = FeatureDomain.int2DomainType(spinnerType.getSelectedItemPosition() + 1);
        boolean                  maxLengFlag   = false;
        boolean                  minValueFlag  = false;
        boolean                  maxValueFlag  = false;
        boolean                  enumValueFlag = false;

        if (domainType == FeatureDomain.DomainType.DOMAIN_STRING) {
            maxLengFlag = true;
        }
        else if (domainType == FeatureDomain.DomainType.DOMAIN_INTEGER ||
                 domainType == FeatureDomain.DomainType.DOMAIN_NUMBER) {
            minValueFlag = true;
            maxValueFlag = true;
        }
        else if (domainType == FeatureDomain.DomainType.DOMAIN_ENUM) {
            enumValueFlag = true;
        }

        findViewById(R.id.textMaxLength).setVisibility(maxLengFlag ? View.VISIBLE : View.GONE);
        findViewById(R.id.editMaxLength).setVisibility(maxLengFlag ? View.VISIBLE : View.GONE);

        findViewById(R.id.textMinValue).setVisibility(minValueFlag ? View.VISIBLE : View.GONE);
        findViewById(R.id.editMinValue).setVisibility(minValueFlag ? View.VISIBLE : View.GONE);

        findViewById(R.id.textMaxValue).setVisibility(maxValueFlag ? View.VISIBLE : View.GONE);
        findViewById(R.id.editMaxValue).setVisibility(maxValueFlag ? View.VISIBLE : View.GONE);

        ListView listViewEnumValues = (ListView)findViewById(R.id.listViewEnumValues);
        listViewEnumValues.setVisibility(enumValueFlag ? View.VISIBLE : View.GONE);

        // Starts a single blank row if no values are loaded, so a new enum feature can be entered.
        // An existing _enumValues list is reused, keeping values already typed.
        if (enumValueFlag) {
            if (_enumValues == null) {
                _enumValues = new ArrayList<String>();
                _enumValues.add("");
            }
            ArrayAdapter<String> adapter = new CodeEnumValueListAdapter(this, _enumValues);
            listViewEnumValues.setAdapter(adapter);
            layoutList(listViewEnumValues);
        }
    }

    /**
     * Sets the list height to the first row's height times the row count, e.g. 4 rows of 48 px
     * give 192 px, so every row shows without the list scrolling on its own. It does nothing until
     * at least one row has been laid out, because getChildAt(0) is null before then.
     */
    public void layoutList(ListView list)
    {
        if (list == null || list.getCount() <= 0 || list.getChildAt(0) == null) {
            return;
        }

        int height = 50;
        View at0 = list.getChildAt(0);
        if (at0 != null) {
            height = at0.getHeight() * list.getCount();
        }
        ViewGroup.LayoutParams params = list.getLayoutParams();
        params.height = height;
        list.setLayoutParams(params);
    }

    /**
     * Builds a feature from the editor controls and appends it to _code.features. Checks run in
     * this order: duplicate name (exact, case-sensitive match), empty name, name longer than 40
     * characters. A numeric field that does not parse shows a toast and adds nothing.
     */
    public void addField() {
        EditText editFeatureName = (EditText)findViewById(R.id.editFeatureName);
        EditText editDefValue    = (EditText)findViewById(R.id.editDefValue);
        String   featureName     = editFeatureName.getText().toString();
        String   defValue        = editDefValue.getText().toString();

        if (_code == null) {
            return;
        }

        if (_code.features == null) {
            _code.features = new ArrayList<Feature>();
        }

        for (Feature feature : _code.features) {
            if (feature.name.equals(featureName)) {
                showToastLong(__("Field already exist!"));
                return;
            }
        }

        if (featureName.length() == 0) {
            showToastLong(__("Field name is empty!"));
            return;
        }

        if (featureName.length() > 40) {
            showToastLong(__("Field name is too long!"));
            return;
        }

        Feature           feature       = new Feature();
        feature.name = featureName;
        feature.type = new FeatureDomain();
        Spinner           spinnerType   = (Spinner)findViewById(R.id.spinnerType);
        // Uses the same position + 1 mapping as updateFieldTypeControls.
        feature.type.type = FeatureDomain.int2DomainType(spinnerType.getSelectedItemPosition() + 1);
        feature.type.defValue = defValue;

        if (feature.type.type == FeatureDomain.DomainType.DOMAIN_STRING) {
            EditText editMaxLength = (EditText)findViewById(R.id.editMaxLength);
            try {
                feature.type.length = Integer.parseInt(editMaxLength.getText().toString());
            }
            catch (NumberFormatException ex) {
                showToastLong(__("Wrong max.length!"));
                return;
            }
        }
        else if (feature.type.type == FeatureDomain.DomainType.DOMAIN_INTEGER) {
            EditText editMinValue = (EditText)findViewById(R.id.editMinValue);
            try {
                feature.type.minValue = Integer.parseInt(editMinValue.getText().toString());
            }
            catch (NumberFormatException ex) {
                showToastLong(__("Wrong min value length!"));
                return;
            }

            EditText editMaxValue = (EditText)findViewById(R.id.editMaxValue);
            try {
                feature.type.maxValue = Integer.parseInt(editMaxValue.getText().toString());
            }
            catch (NumberFormatException ex) {
                showToastLong(__("Wrong max value length!"));
                return;
            }
        }
        else if (feature.type.type == FeatureDomain.DomainType.DOMAIN_NUMBER) {
            EditText editMinValue = (EditText)findViewById(R.id.editMinValue);
            try {
                feature.type.minValue = Double.parseDouble(editMinValue.getText().toString());
            }
            catch (NumberFormatException ex) {
                showToastLong(__("Wrong min value length!"));
                return;
            }

            EditText editMaxValue = (EditText)findViewById(R.id.editMaxValue);
            try {
                feature.type.maxValue = Double.parseDouble(editMaxValue.getText().toString());
            }
            catch (NumberFormatException ex) {
                showToastLong(__("Wrong max value length!"));
                return;
            }
        }
        else if (feature.type.type == FeatureDomain.DomainType.DOMAIN_ENUM) {
            // Only non-blank values are kept, which drops the trailing blank row. A kept value is
            // stored as typed, spaces included, since trim is used only for the test.
            feature.type.values = new ArrayList<String>();
            for (String s : _enumValues) {
                if (s.trim().length() > 0) {
                    feature.type.values.add(s);
                }
            }
        }

        // The feature list view is rebuilt from the names so its rows stay in step with
        // _code.features.
        _code.features.add(feature);

        ArrayList<String> fieldNames = new ArrayList<String>();
        for (Feature f : _code.features) {
            fieldNames.add(f.name);
        }

        ListView listCodeFeatures = (ListView)findViewById(R.id.listViewFeatures);
        setListViewAdapter(listCodeFeatures, fieldNames);

    }

    /**
     * Removes the first feature whose name exactly matches the feature name field. The text must
     * be non-empty and must name an existing feature; otherwise a toast is shown and nothing
     * changes.
     */
    public void removeField() {
        EditText editFeatureName = (EditText)findViewById(R.id.editFeatureName);
        String   featureName     = editFeatureName.getText().toString();
        int      i;
        boolean  found           = false;

        if (featureName.length() == 0) {
            showToastLong(__("Empty name!"));
            return;
        }

        for (i = 0; i <_code.features.size(); i++) {
            Feature feature = _code.features.get(i);
            if (feature.name.equals(featureName)) {
                _code.features.remove(i);
                found = true;
                break;
            }
        }

        if (! found) {
            showToastLong(__("Can't find field!"));
            return;
        }

        ArrayList<String> fieldNames = new ArrayList<String>();
        for (Feature f : _code.features) {
            fieldNames.add(f.name);
        }

        ListView listCodeFeatures = (ListView)findViewById(R.id.listViewFeatures);
        setListViewAdapter(listCodeFeatures, fieldNames);
    }

    /**
     * Validates the name and number fields and, if both pass, writes them and the comment into
     * _code and saves it. On any failure it returns false, moves focus to the field at fault and
     * shows a toast.
     */
    public boolean saveCode() {
        JobDB    jobdb = JobDB.getInstance();

        // Saves edit fields
        //------------------
        EditText editCodeName   = (EditText)findViewById(R.id.editCodeName);
        String   codeName       = editCodeName.getText().toString();
        if (codeName == null || codeName.length() == 0) {
            editCodeName.requestFocus();
            showToastLong(__("Code name is empty!"));
            return false;
        }
        else if (! (_codeName != null && _codeName.equals(codeName))) {
            if (jobdb.findCode(codeName) != null) {
                editCodeName.requestFocus();
                showToastLong(__("Code name already exist!"));
                return false;
            }
        }

        EditText editCodeNumber = (EditText)findViewById(R.id.editCodeNumber);
        String   codeNumberStr  = editCodeNumber.getText().toString();
        int      codeNumber;
        if (codeNumberStr == null || codeNumberStr.length() == 0) {
            editCodeNumber.requestFocus();
            showToastLong(__("Code number is not typed!"));
            return false;
        }

        try {
            // Surrounding spaces are trimmed, so " 12 " parses as 12.
            codeNumber = Integer.parseInt(codeNumberStr.trim());
        }
        catch (NumberFormatException ex) {
            editCodeNumber.requestFocus();
            showToastLong(__("Wrong code number!"));
            return false;
        }

        // A number already used by another code is rejected. For a new code _codeName is null, so
        // any existing code with that number counts as a clash.
        FeatureCode c = jobdb.findCodeByNumber(codeNumber);
        if (c != null && ! c.name.equals(_codeName)) {
            editCodeNumber.requestFocus();
            showToastLong(__("Code number already exist!"));
            return false;
        }
        _code.name   = codeName;
        _code.number = codeNumber;

        EditText editCodeComment = (EditText)findViewById(R.id.editCodeComment);
        _code.comment = editCodeComment.getText().toString();

        // A new code is stored. An existing one goes to updateCode with the name it was opened
        // under, since _code.name may now hold a new name.
        if (_codeName == null) {
            jobdb.storeCode(_code);
        }
        else {
            jobdb.updateCode(_codeName, _code);
        }

        return true;
    }
}
