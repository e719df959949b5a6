/*
 * Sets up and launches a survey. Each time the screen resumes it fills the receiver file name,
 * site description, elevation mask, logging rate and occupation time from the shared settings and
 * from receiver queries, and wires the antenna, descriptions, photo, audio and survey-type
 * buttons. Every path that leaves the screen first runs checkAndSaveSurveySettings, which
 * validates the form and writes it back to SurveySettings. checkAndStartSurvey then picks RTK or
 * file logging and may raise an existing-file or antenna dialog. checkAndStartSurvey2 asks
 * SurveyModel to start, and on success switchToSurveyScreen opens the activity that matches the
 * survey type. Site descriptions are kept as the lines of Descriptions.txt in the settings folder
 * and feed the autocomplete list.
 */
package com.eldenia.survey;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.photoaudio.audio.AudioRecordingActivity;
import com.eldenia.photoaudio.photo.TakePhotoActivity;
import com.eldenia.photoaudio.photo.TakePhotoActivity2;
import com.eldenia.survey.SurveySettings.ReceiverFileCheck;
import com.eldenia.survey.SurveySettings.SurveyType;
import com.eldenia.survey.preferences.RTKBaseSettingsActivity;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.filters.FileNameInputFilter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * Views are looked up on every resume, not cached, so each handler reads the live widget state at
 * the moment it runs.
 */
public class StartSurveyActivity extends JavadActivity {
    /**
     * In-memory copy of Descriptions.txt that backs the autocomplete adapter; new entries are
     * appended here and then the whole list is written back to the file.
     */
    public ArrayList<String> _descriptions;
    public ArrayAdapter<String> _descriptionAdapter;
    /**
     * One dialog shared by the file-list and start-survey progress methods; while it is non-null a
     * second show call does nothing, so only the first message appears until closeProgressDialog
     * clears it.
     */
    public ProgressDialog _progressDialog = null;

    public StatusBarUpdater _status_bar_updater;

    /**
     * Reset to false on every resume and set to true just before this screen hands control to a
     * sub-screen or to RTK mode.
     */
    public boolean _isSwitchingIntoSubView = false;

    /**
     * Static, so it outlives this activity instance; when false, the next onResume restores
     * settings._fileName instead of asking the receiver for a name, and then sets the flag back to
     * true so the restore happens only once.
     */
    public static boolean _isUpdateFileList = true;
    /**
     * Holds the arguments of askToFileExist so the dialog's Resume listener can read them after
     * the method has returned.
     */
    public String _filename;
    public SurveyType _surveyType;
    /**
     * Survey type waiting on the antenna dialog; its Confirm button replays checkAndStartSurvey
     * with it.
     */
    public SurveyType _surveyTypeAsked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is handed to the superclass overload; widgets are filled in onResume rather
        // than here, so returning from a sub-screen refreshes them.
        super.onCreate(savedInstanceState, R.layout.activity_start_survey);
    }

    @Override
    public void onResume() {
        // Cleared before super.onResume so that any check made during resume sees the screen as
        // active again.
        _isSwitchingIntoSubView = false;
        super.onResume();

        SurveyModel surveyModel = SurveyModel.getInstance();
        surveyModel.getSessionInfo();

        _status_bar_updater = StatusBarUpdater.getInstance();
        // Reattached on each resume because closeActivity detaches and nulls the updater whenever
        // the screen hands off.
        _status_bar_updater.connectToActivity(this, null);

        SurveySettings settings = SurveySettings.getInstance();

        if(_isUpdateFileList){
            showFileListProgress();
            // The progress dialog stays up until the receiver answers; the callback fills in the
            // proposed name, installs the file-name filter plus a 31-character cap, and only then
            // closes the dialog.
            surveyModel.updateRecieverFileName(new ResultListener() {
                @Override
                public void resultOK(String val) {
                    EditText editFileName = (EditText) findViewById(R.id.editFileName);

                    editFileName.setText(val);
                    InputFilter[] patch = new InputFilter[]{
                            new FileNameInputFilter(),
                            new InputFilter.LengthFilter(31)
                    };
                    editFileName.setFilters(patch);

                    closeProgressDialog();
                }
            });
        }else{
            //recover previous editings
            EditText editFileName = (EditText) findViewById(R.id.editFileName);
            editFileName.setText(settings._fileName);
            _isUpdateFileList = true;
        }

        // Reloaded from disk on every resume, so descriptions added on another screen show up in
        // the autocomplete.
        _descriptions = readPreviousDescriptions();
        _descriptionAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, _descriptions);

        AutoCompleteTextView editSiteDescription = (AutoCompleteTextView) findViewById(R.id.editSiteDescription);
        editSiteDescription.setAdapter(_descriptionAdapter);
        // Shows the description last stored by checkAndSaveSurveySettings.
        editSiteDescription.setText(settings._pointDescription);

        // Filled asynchronously from the receiver; the value is checked again on save, where it
        // must parse as an integer between -90 and 90.
        surveyModel.updateElevationMask(new ResultListener() {
            @Override
            public void resultOK(String value) {
                EditText editElevationMask = (EditText) findViewById(R.id.editElevationMask);
                editElevationMask.setText(value);
            }
        });

        surveyModel.updateAntennaButton(false, (Button)findViewById(R.id.buttonAntenna), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: the screen is marked as switching, the status bar and dialog are
                // detached, and the flag is cleared so the typed file name survives the trip; only
                // then is the form saved, with STATIC so an empty file name is rejected.
                _isSwitchingIntoSubView = true;
                closeActivity();

                _isUpdateFileList = false;
                //save settings before switching to the next view
                if(!checkAndSaveSurveySettings(SurveyType.STATIC))
                    return;

                Intent intent = new Intent(StartSurveyActivity.this, AntennaActivity.class);
                StartSurveyActivity.this.startActivity(intent);
            }
        });


        //--------Logging Rates spinner---------------------------------------------------------

        int max_rate = ReceiverModel.getInstance().getMaximumLogFileRate();
        // A non-positive maximum from the receiver falls back to 1 before the rate list is built.
        if(max_rate > 0)
            SurveySettings.setMaxLogRate(max_rate);
        else
            SurveySettings.setMaxLogRate(1);

        Spinner spin = (Spinner)findViewById(R.id.spinnerLoggingRate);

        double rates[] = SurveySettings.loggingRates();

        ArrayList<String> loggingRatesStr = new ArrayList<>();
        // Rates in (0, 1] are shown as a frequency 1/rate and all others as seconds, for example
        // 0.2 gives "5 Hz", 1 gives "1 Hz", 5 gives "5 Sec", and 0 gives "0 Sec"; %.0f rounds, so
        // 0.3 gives "3 Hz".
        for(int ii = 0; ii < rates.length; ii++){
            String str;
            if(rates[ii] <= 1 && rates[ii] != 0)
                str = String.format(__("%.0f Hz"), 1.0/rates[ii]);
            else
                str = String.format(__("%.0f Sec"), rates[ii]);

            loggingRatesStr.add(str);
        }
        setSpinnerAdapter(spin, loggingRatesStr);

        // Passing false selects without animation; the index comes from settings and is turned
        // back into a rate on save by setLoggingRateByPosition.
        spin.setSelection(settings.getLogginRatePosition(), false);

        boolean is_blacktheme = isBlackTheme();

        //occupationTime
        spin = (Spinner)findViewById(R.id.spinnerOccupationTime);
        // RTK surveys use their own occupation-time list, so the two lists may differ in length;
        // the dropdown layout follows the theme.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                settings._surveyType == SurveyType.RTK ? R.array.occupation_time_rtk_array : R.array.occupation_time_array,
                android.R.layout.simple_spinner_item);
        if(is_blacktheme) {
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        } else
            adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);

        spin.setAdapter(adapter);
        int pos = settings.getOccupationTimePositionPP();
        // The saved index may come from the other list, so it is applied only when it falls inside
        // the current one; otherwise the spinner keeps its default.
        if(pos >= 0 && pos < spin.getCount())
            spin.setSelection(pos, false);

        CheckBox chechNewFormat = (CheckBox) findViewById(R.id.chechEventFormat);
        chechNewFormat.setChecked(settings.isWriteEventsInNewFormat());

        ImageButton buttonDescriptions = (ImageButton) findViewById(R.id.buttonDescriptions);
        buttonDescriptions.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                _isSwitchingIntoSubView = true;
                closeActivity();

                _isUpdateFileList = false;
                if(!checkAndSaveSurveySettings(SurveyType.STATIC))
                    return;

                Intent intent = new Intent(StartSurveyActivity.this, DescriptionsActivity.class);
                StartSurveyActivity.this.startActivity(intent);
            }
        });

        // Evaluated once per resume: the descriptions editor is enabled only while the survey
        // status is stopped.
        buttonDescriptions.setEnabled(surveyModel._survey_status == SurveyModel.ESurveyMode.ESM_STOPPED);

        setColorDependsOnTheme(buttonDescriptions);

        //--------Photo button---------------------------------------------------------
        ImageButton  buttonTakePhoto = (ImageButton) findViewById(R.id.buttonTakePhoto);
        // findViewById returns null when the current layout has no such button, so the photo
        // feature is wired only where the layout provides it.
        if(buttonTakePhoto != null) {
            buttonTakePhoto.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    _isSwitchingIntoSubView = true;
                    closeActivity();

                    _isUpdateFileList = false;
                    if (!checkAndSaveSurveySettings(SurveyType.STATIC))
                        return;

                    Intent intent;
                    // Lollipop and later get TakePhotoActivity2; older versions get
                    // TakePhotoActivity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        intent = new Intent(StartSurveyActivity.this, TakePhotoActivity2.class);
                    else
                        intent = new Intent(StartSurveyActivity.this, TakePhotoActivity.class);

                    // The camera is launched only if a unique image file could be created.
                    // On a creation or launch error the screen is reattached and a toast is shown.
                    File imgFile = null;
                    // An IOException leaves imgFile null, which drops through to the failure path
                    // below.
                    try {
                        imgFile = FileFunctions.createUniqueImageFile(SurveySettings.getInstance()._pointName);
                    } catch (IOException ex) {
                    }
                    if (imgFile != null) {
                        try {
                            // The file is registered as media and passed as the "FileName" extra
                            // before the camera starts, under request code 1.
                            SurveyModel.getInstance().addMedia(imgFile);
                            intent.putExtra("FileName", Uri.fromFile(imgFile));
                            startActivityForResult(intent, 1);          //activate camera
                            return;
                        } catch (Exception ex) {
                        }
                    }
                    // Failure path: undoes the flags set at the start of the click and reconnects
                    // the status bar that closeActivity detached, so the screen works again after
                    // the toast.
                    _isSwitchingIntoSubView = false;
                    _isUpdateFileList = true;
                    _status_bar_updater = StatusBarUpdater.getInstance();
                    _status_bar_updater.connectToActivity(StartSurveyActivity.this, null);
                    Toast.makeText(StartSurveyActivity.this, __("Can't take photo!"), Toast.LENGTH_LONG).show();
                }
            });
            setColorDependsOnTheme(buttonTakePhoto);
        }
        //--------Audio button---------------------------------------------------------
        View buttonAudio = findViewById(R.id.buttonRecordAudio);
        if(buttonAudio != null) {
            buttonAudio.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    File file;
                    // The audio file is created before any state changes, so a failed creation
                    // returns with the screen untouched.
                    try {
                        file = FileFunctions.createUniqueAudioFile(SurveySettings.getInstance()._pointName);
                    } catch (IOException ex) {
                        return;
                    }

                    if(file == null)
                        return;

                    _isSwitchingIntoSubView = true;
                    closeActivity();

                    _isUpdateFileList = false;
                    if (!checkAndSaveSurveySettings(SurveyType.STATIC))
                        return;

                    Intent intent = new Intent(StartSurveyActivity.this, AudioRecordingActivity.class);
                    // The recorder gets the absolute path as "FilePathName", and the file is
                    // registered as media before launch under request code 2.
                    intent.putExtra("FilePathName",file.getAbsolutePath());

                    SurveyModel.getInstance().addMedia(file);
                    startActivityForResult(intent, 2);
                }
            });
            if(buttonAudio instanceof ImageButton)
                setColorDependsOnTheme((ImageButton)buttonAudio);
        }

        //---------Buttons--------------------------------------------------
        Button  buttonStatic = (Button) findViewById(R.id.buttonStatic);
        // The three survey-type buttons differ only in the type they pass to checkAndStartSurvey.
        buttonStatic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                checkAndStartSurvey(SurveyType.STATIC);
            }
        });

        //Trajectory button
        Button  buttonR = (Button) findViewById(R.id.buttonTrajectory);
        buttonR.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                checkAndStartSurvey(SurveyType.TRAJECTORY);
            }
        });
        //StopAndGo button
        Button  buttonStopAndGo = (Button) findViewById(R.id.buttonStopAndGo);
        buttonStopAndGo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                checkAndStartSurvey(SurveyType.STOP_AND_GO);
            }
        });

        //--------------Check Session Info----------------------------------------
        surveyModel.analyzeSessionInfo(new ResultListener() {
            @Override
            public void resultOK(String sessionInfo) {
                TextView siteName = (TextView) findViewById(R.id.textSurveyingInfo);
                siteName.setText(sessionInfo);
                if (SurveySettings.getInstance()._isInSession) {

                    switchToSurveyScreen();
                }
            }
        });

        hideSoftKeyboard();
    }

    public void setColorDependsOnTheme(ImageButton button){
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {

        // Request code 5 marks a survey activity launched by switchToSurveyScreen; if it returns
        // cancelled, this screen finishes too.
        switch(requestCode){
            case(1):                        //from camera/gallery
                break;
            case(5):
                if(resultCode == RESULT_CANCELED)
                    finish();
                break;
        }
        super.onActivityResult(requestCode, resultCode, returnIntent);
    }


    @Override
    public void closeActivity(){
        // The updater is nulled after disconnecting, so a repeated call does not disconnect twice.
        if(_status_bar_updater != null){
            _status_bar_updater.disconnectFromActivity();
            _status_bar_updater = null;
        }

        closeProgressDialog();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        return super.onCreateOptionsMenu(menu, R.menu.start_survey);
    };

    /**
     * Reads every form field into SurveySettings and returns false at the first invalid one with a
     * toast; description, spinner positions and the antenna flag are stored before validation, but
     * saveSettings runs only after all checks pass.
     */
    public boolean checkAndSaveSurveySettings(SurveyType surveyType){
        SurveySettings settings = SurveySettings.getInstance();

        settings._pointDescription = checkAndAddDescription();

        Spinner spin = (Spinner)findViewById(R.id.spinnerLoggingRate);
        settings.setLoggingRateByPosition(spin.getSelectedItemPosition());

        Spinner spino = (Spinner)findViewById(R.id.spinnerOccupationTime);
        settings.setOccupationPPTimeByPosition(spino.getSelectedItemPosition());

        settings._isAntennaSet_rover = true;

        EditText editElevation = (EditText) findViewById(R.id.editElevationMask);
        final int elevation;
        try {
            // Non-integer text such as "" or "10.5" fails parsing and aborts the save.
            elevation = Integer.parseInt(editElevation.getText().toString());
        }catch(NumberFormatException ex){
            Toast.makeText(this, getString(R.string.wrong_elevation_mask), Toast.LENGTH_LONG).show();
            return false;
        }
        if(elevation < -90 || elevation > 90){
            Toast.makeText(this, getString(R.string.wrong_elevation_mask), Toast.LENGTH_LONG).show();
            return false;
        }
        ReceiverModel model = ReceiverModel.getInstance();
        // The receiver must be working or the save fails; a working receiver that refuses the mask
        // only produces a toast, and the save carries on.
        if(model.isWorking()) {
            if(!model.setElevationMask(elevation))
                Toast.makeText(this, getString(R.string.cant_setup_elevation_mask), Toast.LENGTH_LONG).show();
        }
        else {
            Toast.makeText(this, getString(R.string.receiver_is_not_connected), Toast.LENGTH_LONG).show();
            return false;
        }
        CheckBox checkNewFormat = (CheckBox) findViewById(R.id.chechEventFormat);
        settings.setWriteEventsInNewFormat(checkNewFormat.isChecked());

        EditText editFileName = (EditText) findViewById(R.id.editFileName);
        String file_name = editFileName.getText().toString();


        {
            ReceiverFileCheck file_check = settings.isReceiverFileNameCorrect(file_name);

            // An empty file name is accepted only for RTK and BASE_RTK, which do not log to a
            // receiver file; a name that is too long or has a wrong character is rejected for
            // every type.
            if(surveyType != SurveyType.RTK && surveyType != SurveyType.BASE_RTK && file_check == ReceiverFileCheck.EMPTY){
                Toast.makeText(this, __("Receiver file name empty!"), Toast.LENGTH_LONG).show();
                return false;
            }
            if(file_check == ReceiverFileCheck.TOO_LONG){
                Toast.makeText(this, __("Receiver file name is too long!"), Toast.LENGTH_LONG).show();
                return false;
            }
            if(file_check == ReceiverFileCheck.WRONG_CHAR){
                Toast.makeText(this, __("Receiver file name has wrong chars!"), Toast.LENGTH_LONG).show();
                return false;
            }
            settings._fileName = file_name;
        }

        settings.saveSettings(null);

        return true;
    }

    /**
     * Shared entry point for the survey buttons and for the antenna dialog's Confirm; it validates
     * and saves first and does nothing further if that fails.
     */
    public void checkAndStartSurvey(SurveyType surveyType){
        if(!checkAndSaveSurveySettings(surveyType))
            return;

        SurveySettings settings = SurveySettings.getInstance();

        // RTK turns RTK mode on and the three file-logging types turn it off; any other type, such
        // as BASE_RTK, leaves the current mode as it is.
        if(surveyType == SurveyType.RTK)
            settings._isRTKMode = true;
        if(surveyType == SurveyType.STOP_AND_GO || surveyType == SurveyType.STATIC || surveyType == SurveyType.TRAJECTORY)
            settings._isRTKMode = false;

        if(!settings._isRTKMode){           //not RTK
            // A static survey needs the rover antenna confirmed; the flag is then cleared so the
            // next start checks it again.
            if(!settings._isAntennaSet_rover && surveyType == SurveyType.STATIC) {
                recheckAntennaAlert(surveyType);
                return;
            }
            settings._isAntennaSet_rover = false;

            EditText editFileName = (EditText) findViewById(R.id.editFileName);
            String file_name = editFileName.getText().toString();

            // An existing receiver file diverts to a dialog that can resume it; otherwise the
            // survey starts on a new file.
            if(settings.isReceiverFileExist(file_name)){
                askToFileExist(file_name, surveyType);
                return;
            }
            checkAndStartSurvey2(file_name, surveyType, true);
        }
        else{
            // In RTK mode file logging is switched off and the screen only detaches; no survey
            // start is requested here.
            settings._isFileLogging = false;
            _isSwitchingIntoSubView = true;
            closeActivity();
            return;
        }
    }

    /**
     * is_new_file goes into the static flag: resuming an existing file sets it to false, so the
     * same name is restored when the user comes back, while a new file makes the next resume fetch
     * a fresh name.
     */
    public void checkAndStartSurvey2(String file_name, SurveyType surveyType, boolean is_new_file){
        SurveySettings settings = SurveySettings.getInstance();
        if(surveyType != SurveyType.RTK)
            settings._isFileLogging = true;

        _isUpdateFileList = is_new_file;

        settings._surveyType = surveyType;
        // Saved again because the survey type and file-logging flag were only just set.
        settings.saveSettings(null);

        showStartSurveyProgress();
        // On success the survey screen opens and closeActivity dismisses the progress dialog; on
        // error the dialog is closed here and the message comes from the string resource id.
        SurveyModel.getInstance().doStartSurvey(this, new ResultListener() {
            @Override
            public void resultOK(String message) {
                switchToSurveyScreen();
            }

            @Override
            public void resultError(int error_id) {
                closeProgressDialog();

                String error_message = getString(error_id);
                Toast.makeText(StartSurveyActivity.this, error_message, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * A missing file yields an empty list; each line becomes one entry, and an IOException returns
     * whatever was read up to that point.
     */
    public ArrayList<String> readPreviousDescriptions(){
        ArrayList<String> strings = new ArrayList();

        File filein = new File(FileFunctions.getSettingsFolder(), "Descriptions.txt");
        if (!filein.exists())
            return strings;

        try {
            BufferedReader reader = new BufferedReader(new FileReader(filein));
            String str = null;
            while ((str = reader.readLine()) != null) {
                strings.add(str);
            }
            reader.close();
        }catch (IOException ex){
            ex.printStackTrace();
        }
        return strings;
    }

    /**
     * Rewrites the whole file from _descriptions, one entry per line; returns false if writing
     * fails, while the in-memory list keeps the entry.
     */
    public boolean savePreviousDescriptions(){
        try{
            File file = new File(FileFunctions.getSettingsFolder(), "Descriptions.txt");
            if(!file.exists())
                file.createNewFile();

            FileOutputStream fout = new FileOutputStream(file);
            OutputStreamWriter outw = new OutputStreamWriter(fout);
            for(int ii = 0; ii < _descriptions.size(); ii++)
                outw.append(_descriptions.get(ii) + "\n");
            outw.close();
            fout.close();

        }catch(IOException ex){
            ex.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Case-sensitive exact match against the known list; new text, including an empty string, is
     * appended, the adapter rebuilt and the file rewritten, so typing "North pier" twice stores it
     * once.
     */
    public String checkAndAddDescription(){
        AutoCompleteTextView editSiteDescription = (AutoCompleteTextView) findViewById(R.id.editSiteDescription);
        String str = editSiteDescription.getText().toString();
        //check and add to the list

        int found = -1;

        for(int ii = 0; ii < _descriptions.size(); ii++ ){
            if(str.equals(_descriptions.get(ii))){
                found = ii;
                break;
            }
        }

        if(found == -1){
            _descriptions.add(str);
            _descriptionAdapter = new ArrayAdapter<String>(this,android.R.layout.select_dialog_item, _descriptions);
            editSiteDescription.setAdapter(_descriptionAdapter);
            savePreviousDescriptions();
        }
        return str;
    }

    /**
     * closeActivity runs before the next screen opens, which also dismisses the start-survey
     * progress dialog.
     */
    public void switchToSurveyScreen(){
        SurveyModel.getInstance().ManageAndAttachPhotos(0);
        closeActivity();

        SurveySettings settings = SurveySettings.getInstance();
        // The saved type picks the screen and fixes the RTK flag to match; stop-and-go and the
        // default branch use request code 5 so that a cancel closes this screen too, while the two
        // RTK screens are started without a result.
        if(settings._surveyType == SurveyType.STOP_AND_GO) {
            settings._isRTKMode = false;
            settings._surveyType = SurveyType.STOP_AND_GO;

            Intent intent = new Intent(this, SurveyingSnGActivity.class);
            startActivityForResult(intent, 5);
        }
        else if(settings._surveyType == SurveyType.RTK){
            settings._isRTKMode = true;
            settings._surveyType = SurveyType.RTK;
            startActivity(new Intent(this, RTKSetupActivity.class));
        }
        else if(settings._surveyType == SurveyType.BASE_RTK){
            settings._isRTKMode = true;
            settings._surveyType = SurveyType.BASE_RTK;
            startActivity(new Intent(this, RTKBaseSettingsActivity.class));
        }
        else{
            settings._isRTKMode = false;
            startActivityForResult(new Intent(this, SurveyingActivity.class), 5);
        }

    }

    /**
     * Only Resume continues, calling checkAndStartSurvey2 with is_new_file false; the other button
     * shows a toast and leaves the survey unstarted so the user can edit the name.
     */
    public void askToFileExist(String file_name, SurveyType surveyType) {
        _filename = file_name;
        _surveyType = surveyType;
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(__("Receiver File Already Exists"));
            builder.setMessage(String.format(__("File %s already exist. Do you want to Resume it or use different filename?"), file_name));
            {
                builder.setPositiveButton(__("Resume"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        checkAndStartSurvey2(_filename, _surveyType, false);
                    }
                });
            }
            {
                builder.setNegativeButton(__("Use different name"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Toast.makeText(StartSurveyActivity.this, String.format(__("Receiver File already exist!"), _filename), Toast.LENGTH_LONG).show();
                    }
                });
            }
            builder.show();
        }
    }

    /**
     * The dialog message is the antenna button's current text. Confirm sets the rover flag and
     * replays the full checkAndStartSurvey, Cancel only shows a toast, and Check antenna clicks
     * the antenna button, which runs that button's save-and-open path.
     */
    public void recheckAntennaAlert(SurveyType surveyType) {
        _surveyTypeAsked = surveyType;
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(__("Antenna height is not setup! Please recheck antenna"));
            builder.setMessage(((Button)findViewById(R.id.buttonAntenna)).getText().toString());
            {
                builder.setPositiveButton(__("Confirm and start"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        SurveySettings.getInstance()._isAntennaSet_rover = true;
                        checkAndStartSurvey(_surveyTypeAsked);
                    }
                });
            }
            {
                builder.setNeutralButton(__("Cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Toast.makeText(StartSurveyActivity.this, __("Survey is not started!"), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            {
                builder.setNegativeButton(__("Check antenna"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ((Button)findViewById(R.id.buttonAntenna)).performClick();
                    }
                });
            }
            builder.show();
        }
    }

    @SuppressLint("NewApi")
    public final void showFileListProgress(){
        // No dialog is created for an activity that is already destroyed.
        if (isDestroyed())
            return;

        if(_progressDialog == null) {
            _progressDialog = new ProgressDialog(this);
            // Not cancelable by back or touch, so only closeProgressDialog removes it.
            _progressDialog.setCancelable(false);
            _progressDialog.setCanceledOnTouchOutside(false);
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progressDialog.setMessage(__("Reading file list..."));
            _progressDialog.show();
        }
    }

    @SuppressLint("NewApi")
    public final void showStartSurveyProgress(){
        // Same guard and single-dialog rule as the file-list progress; if that dialog is still up,
        // its message stays.
        if (isDestroyed())
            return;

        if(_progressDialog == null) {
            _progressDialog = new ProgressDialog(this);
            _progressDialog.setCancelable(false);
            _progressDialog.setCanceledOnTouchOutside(false);
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            _progressDialog.setMessage(__("Starting survey..."));
            _progressDialog.show();
        }
    }
    @SuppressLint("NewApi")
    public void closeProgressDialog(){
        if (isDestroyed())
            return;

        // The field is cleared after dismissing so that the next show call builds a fresh dialog.
        if(_progressDialog != null && _progressDialog.isShowing()){
            _progressDialog.dismiss();
            _progressDialog = null;
        }
    }
}
