/*
 * Shows the stored settings of one named survey style and lets the user apply, reset or delete it.
 * The style name comes from the "StyleName" intent extra, read on every resume, and the activity
 * finishes if the extra is absent. setStyleList loads that style's settings and turns them into
 * header/value rows. Dependent rows are added only when their controlling option is on. Select
 * copies the style into the SurveySettings singleton and returns RESULT_OK. Reset deletes the
 * style file, calls checkAndCopyStandartSurveySettings and reloads the list. Delete removes the
 * file and falls back to "Default Settings" if that style was current.
 */
package com.eldenia.survey;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;

import java.io.File;
import java.util.ArrayList;

public class SurveyStyleInformationActivity extends JavadActivity {

    /**
     * Style name without the .ini extension; set in onResume and used by every button action.
     */
    public String _styleName;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState, R.layout.activity_survey_style);
    }


    @Override
    public void onResume() {
        super.onResume();

        Intent intent=getIntent();
        // Without a name there is nothing to show. The return stops the button setup below from
        // running on a finishing activity.
        if(intent.hasExtra("StyleName")==false)
        {
            finish();
            return;
        }
        _styleName=intent.getStringExtra("StyleName");

        // Listeners are attached again on every resume; setOnClickListener replaces the earlier
        // listener, so they don't stack.
        Button selectButton=(Button)findViewById(R.id.buttonSelect);
        selectButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_rename, 0, 0);

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectStyle(_styleName);
            }
        });

        Button resetButton=(Button)findViewById(R.id.buttonReset);
        resetButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_reset, 0, 0);

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetStyle();
            }
        });

        Button deleteButton=(Button)findViewById(R.id.buttonDelete);
        deleteButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_delete_style, 0, 0);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteStyle();
            }
        });

        // predefined style? enable reset button
        boolean isSystem=false;
        // A style counts as predefined when its name matches any name from predefinedStyleNames,
        // and only those can be reset.
        for(String styleName: SurveySettings.predefinedStyleNames(this))
        {
            if (styleName.equals(_styleName))
                isSystem=true;
        }
        resetButton.setEnabled(isSystem);

        // predefined styles and the current style can't be deleted
        SurveySettings currentSettings=SurveySettings.getInstance();
        // A null current style name also disables deletion.
        if(isSystem || currentSettings.styleName==null || currentSettings.styleName.equals(_styleName))
            deleteButton.setEnabled(false);

        setStyleList();


    }



    /**
     * Rebuilds the list from scratch on each call, so it also serves to show the values after a
     * reset.
     */
    public void setStyleList()
    {
        ListView listView = (ListView) findViewById(R.id.listView1);

        // Reads the settings of the named style, not the active singleton, so the list describes
        // this style even when another style is current.
        SurveySettings settings=SurveySettings.getSurveySettingsForStyle(_styleName);
        ConvertAndFormat convertAndFormat= ConvertAndFormat.getInstance();
        ArrayList<StyleInfoItem> styleItems=new ArrayList<>();

        styleItems.add(new StyleInfoItem(R.string.current_style, settings.styleName));
        styleItems.add(new StyleInfoItem(R.string.use_epochs, epochFilterToString(settings._useEpochs)));
        styleItems.add(new StyleInfoItem(R.string.occupation_time, settings._occupationTimeRTK+" "+__("epochs")));
        styleItems.add(new StyleInfoItem(R.string.verify_mode, booleanToString(settings._verifyMode)));
        // The four verify rows appear only in verify mode. Distances go through ConvertAndFormat
        // so they carry the configured units.
        if(settings._verifyMode)
        {
            styleItems.add(new StyleInfoItem(R.string.verify_number_epochs_in_group, ""+settings._verifyNumberOfEpochsInGroup));
            styleItems.add(new StyleInfoItem(R.string.verify_tolerance_in_group_summary,  convertAndFormat.distanceToStringWithUnits(settings._verifyTolerance)));
            styleItems.add(new StyleInfoItem(R.string.verify_number_of_groups, ""+settings._verifyNumberOfGroups));
            styleItems.add(new StyleInfoItem(R.string.verify_tolerance_between_groups_summary, convertAndFormat.distanceToStringWithUnits(settings._verifyGroupTolerance)));
        }
        styleItems.add(new StyleInfoItem(R.string.trajector_length_filter_summary,   convertAndFormat.distanceToStringWithUnits(settings._trajectoryLengthFilter)));
        styleItems.add(new StyleInfoItem(R.string.correct_by_compass_and_levels,  booleanToString(settings._isDoPositionCorrectionByLevels)));
        styleItems.add(new StyleInfoItem(R.string.reject_epochs_by_tilt,  booleanToString(settings._isRejectEpochsByLevels)));

        // At most one tilt limit is shown, and only when tilt rejection is on. It is the corrected
        // limit if level correction is also on, otherwise the uncorrected one. The int cast drops
        // fractions, so 7.9 shows as 7.
        if(settings._isRejectEpochsByLevels)
        {
            if(settings._isDoPositionCorrectionByLevels)
                styleItems.add(new StyleInfoItem(R.string.maximum_corrected_tilt_angle,""+(int)settings._maximumCorrectedTiltAngle));
            else
                styleItems.add(new StyleInfoItem(R.string.maximum_uncorrected_tilt_angle,""+(int)settings._maximumUncorrectedTiltAngle));
        }
        styleItems.add(new StyleInfoItem(R.string.lift_and_tilt_survey_mode, booleanToString(settings._isLiftAndTiltMode)));
        styleItems.add(new StyleInfoItem(R.string.five_hz_mode, booleanToString(settings._is5HzMode)));

        styleItems.add(new StyleInfoItem(R.string.string_multirtk, booleanToString(settings.isMultiRTKMode())));

        // The engine-count row exists only in multi-RTK mode.
        if(settings.isMultiRTKMode())
            styleItems.add(new StyleInfoItem(R.string.minimal_rtk_engines, ""+settings._minimalNumberOfRTKEngines));
        styleItems.add(new StyleInfoItem(R.string.string_detect_rover_move, booleanToString(settings._isDetectRoverMovement)));
        styleItems.add(new StyleInfoItem(R.string.string_detect_base_move, booleanToString(settings._isDetectBaseMovement)));


        // A hybrid time of zero or below shows as off. Positive values are truncated to whole
        // seconds and formatted by timeToString.
        if(settings._hybridRTKTime>0)
            styleItems.add(new StyleInfoItem(R.string.title_hybrid_rtk, timeToString((int) settings._hybridRTKTime)));
        else
            styleItems.add(new StyleInfoItem(R.string.title_hybrid_rtk, __("off")));


        StyleInfoListAdapter adapter =new StyleInfoListAdapter(this, styleItems.toArray(new StyleInfoItem[0]));

        listView.setAdapter(adapter);

    }


    /**
     * Maps the three epoch filters to display text; any other value leaves the empty string.
     * epochFilter must not be null, since switching on a null enum throws NullPointerException.
     */
    public String epochFilterToString(SurveySettings.EpochFilter epochFilter)
    {
        String s="";
        switch (epochFilter)
        {
            case FIXED_ONLY : {
                s=getString(R.string.string_fixed_only_xml);
                break;
            }
            case FLOAT_DGPS : {
                s=getString(R.string.string_fix__float_or_dgps_xml);
                break;
            }
            case ALL : {
                s=__("All epochs");
                break;
            }
        }
        return s;
    }


    /**
     * Formats seconds as hours, minutes and seconds with translated suffixes and no spaces.
     * Untranslated examples: 45 gives 45sec.; 90 gives 1min.30sec.; 7200 gives 2hour.; 3605 gives
     * 1hour.0min.5sec., because the minute part is written whenever any seconds remain.
     */
    public String timeToString(int seconds)
    {
        if(seconds<60) //less then 1 min
            return ""+seconds+__("sec.");
        else if (seconds<3600) // less then 1h
        {
            int minutes=seconds/60;
            seconds=seconds-minutes*60;
            String s=""+minutes+__("min.");
            if(seconds>0) s=""+s+seconds+__("sec.");
            return s;
        }

        // more then 1hour
        int hours=seconds/3600;
        seconds=seconds-hours*3600;
        int minutes=seconds/60;
        seconds=seconds-minutes*60;
        String s=""+hours+__("hour.");
        if(minutes>0 || seconds>0)
            s=s+minutes+__("min.");
        if(seconds>0) s=s+seconds+__("sec.");
        return s;
    }


    public String booleanToString(boolean value) {return value?__("on"):__("off");}


    /**
     * The style's .ini file must exist in the survey settings folder; otherwise a toast is shown
     * and nothing changes. On success the singleton takes the style's values, and RESULT_OK lets a
     * caller such as SurveyStylesActivity (request 1004) close as well.
     */
    public void selectStyle(String styleName)
    {

        File folderName= FileFunctions.getSurveySettingsFolder();
        File file=new File(folderName, styleName+".ini");
        if(file.exists()==false)
        {
            Toast.makeText(this, String.format(__("Style %s doesn't exist!"), styleName), Toast.LENGTH_LONG).show();
            return;
        }

        SurveySettings settings= SurveySettings.getInstance();
        settings.setSettingsFromSetting(SurveySettings.getSurveySettingsForStyle(styleName), this);

        Intent intent=new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Only reachable through the reset button, which is enabled only for predefined styles.
     * Confirmation is required before anything is deleted.
     */
    public void resetStyle()
    {
        File folderName= FileFunctions.getSurveySettingsFolder();
        final File file=new File(folderName, _styleName+".ini");
        if(file.exists()==false)
        {
            Toast.makeText(this, String.format(__("Style %s doesn't exist!"), _styleName), Toast.LENGTH_LONG).show();
            return;
        }

        AlertDialog.Builder adb=new AlertDialog.Builder(this);
        adb.setTitle(__("Reset Style"));
        adb.setMessage(String.format(__("Do you want to reset style %s? to default values"), _styleName));

        adb.setPositiveButton(__("Reset"), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                // The file was resolved when the dialog was built, so the path is fixed even if
                // _styleName changes later. The list is redrawn from whatever is on disk after the
                // copy call.
                file.delete();
                SurveySettings.checkAndCopyStandartSurveySettings(SurveyStyleInformationActivity.this);
                setStyleList();
            }});

        adb.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }});
        adb.show();
    }


    /**
     * Deletes the style's .ini file after confirmation and then closes this screen.
     */
    public void deleteStyle()
    {
        File folderName= FileFunctions.getSurveySettingsFolder();

        final File file=new File(folderName, _styleName+".ini");
        if(file.exists()==false)
        {
            Toast.makeText(this, String.format(__("Style %s doesn't exist!"), _styleName), Toast.LENGTH_LONG).show();
            return;
        }
        AlertDialog.Builder adb=new AlertDialog.Builder(this);
        adb.setTitle(__("Delete Style"));
        adb.setMessage(String.format(__("Do you want to delete style %s?"), _styleName));

        adb.setPositiveButton(__("Delete"), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                file.delete();
                SurveySettings currentSettings=SurveySettings.getInstance();
                // If the deleted style was current, or no style was current, the current name
                // becomes "Default Settings" and saveLastSurveySettingsFileName is called.
                if(currentSettings.styleName==null || currentSettings.styleName.equals(_styleName))
                {
                    currentSettings.styleName="Default Settings";
                    currentSettings.saveLastSurveySettingsFileName();
                }
                finish();
            }});

        adb.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }});
        adb.show();
    }


    /**
     * Inflates a fresh style_information_row for every position without reusing convertView. The
     * layout passed to super only matters for ArrayAdapter's default view, which getView replaces.
     */
    public class StyleInfoListAdapter extends ArrayAdapter<StyleInfoItem> {
        public JavadActivity _context;

        public StyleInfoItem[] _styleInfoItems;



        public StyleInfoListAdapter(JavadActivity context, StyleInfoItem[] styleInfoItems) {
            super(context, ThemeUtils.isBlackTheme()? R.layout.blacktheme_list_configurations :android.R.layout.simple_list_item_1, styleInfoItems);

            _context = context;
            _styleInfoItems=styleInfoItems;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.style_information_row, parent, false);

            // An out-of-range position returns the empty row.
            if(_styleInfoItems!=null && (position>=0 && position<_styleInfoItems.length))
            {
                StyleInfoItem item=_styleInfoItems[position];
                TextView textView=view.findViewById( R.id.textViewTitle);
                // header is a string resource id, so setText(int) looks up the localized title.
                textView.setText(item.header);
                textView=view.findViewById( R.id.textViewValue);
                textView.setText(item.value);
            }
            return view;
        }
    }


    /**
     * One row: a string resource id for the title and already formatted value text.
     */
    public class StyleInfoItem
    {
        public int header;
        public String value;
        public StyleInfoItem(int header, String value)
        {
            this.header=header;
            this.value=value;
        }
    }

}
