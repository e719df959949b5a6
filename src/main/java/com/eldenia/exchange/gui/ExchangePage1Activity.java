/*
 * Runs a one-screen wizard that moves survey data between devices: the user picks send or receive,
 * then a kind of object, then a transport, and the action button starts the exchange. Radio clicks
 * cascade through checkNext1, checkNext2 and checkNext3, which reveal the next section, fill the
 * item list for a send and set the button label. A send copies the checked items into a data
 * subfolder of the exchange folder, zips that subfolder to data.zip and hands the zip path to a
 * transport activity under request code 13, while a receive hands over only the path where the zip
 * should land. When a transport activity returns a File extra, onActivityResult unzips it and
 * imports its contents into the app folder or point database for the object kind, asking through a
 * dialog about each name that already exists. The import counters are fields shared by the copy
 * chains, the point dialogs and the final summary dialog.
 */
package com.eldenia.exchange.gui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.exchange.ObjectType;
import com.eldenia.exchange.R;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.JobEnumerator;
import com.eldenia.storage.SurveyObject;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.zip.ZipFunctions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Every widget lookup goes through findViewById, so all state except the fields below lives in the
 * radio buttons and the list view of the layout.
 */
public class ExchangePage1Activity extends JavadActivity {

    /**
     * Transport chosen at the last send or receive; it is overwritten from the radios each time
     * doSend or doReceive runs.
     */
    public ExchangeVia _exchangeVia;
    /**
     * Object kind in use. fillListByObjects and doSend read it from the radios, and
     * onActivityResult reads it from the ObjectType extra the transport activity returns.
     */
    public ObjectType _objectType;
    /**
     * Reset to 0 at the start of an import; the copy chains pass the index as a parameter rather
     * than reading this field.
     */
    public int _fileIndex;
    /**
     * Count of items imported successfully in the current receive. onActivityResult resets it when
     * an ObjectType extra is present, and showImportIsOver reports it.
     */
    public int _countCoppiedOK;
    /**
     * Count of items whose copy, move or database insert failed in the current receive.
     */
    public int _countCoppiedError;
    /**
     * Count of items the user chose Skip for in an already-exists dialog.
     */
    public int _countSkipped;

    /**
     * The names last given to the list adapter, kept as the same list object that was passed in,
     * not a copy.
     */
    public ArrayList<String> _objects;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passes the layout resource to the base class, which takes it in place of a separate
        // setContentView call here.
        super.onCreate(savedInstanceState, R.layout.activity_exchange_page1);
    }

    @Override
    public void onResume() {
        // Listeners are attached again on every resume. Each lookup is null-checked, so a layout
        // that leaves out some radios still works.
        super.onResume();

        int[] radios;

        // Direction radios cascade through all three checks, because checkNext1 ends by calling
        // checkNext2.
        radios = getDirectionIds();
        for (int rId : radios) {
            RadioButton r = (RadioButton) findViewById(rId);
            if (r != null) {
                r.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkNext1();
                    }
                });
            }
        }

        // Object-kind radios re-run checkNext2, which reloads the item list whenever send is
        // selected.
        radios = getObjectTypeIds();
        for (int rId : radios) {
            RadioButton r = (RadioButton) findViewById(rId);
            if (r != null) {
                r.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkNext2();
                    }
                });
            }
        }

        // Transport radios are not treated as one group here; the click handler checks only the
        // clicked one and then updates the action button.
        radios = getExchangeViaIds();
        for (int rId : radios) {
            RadioButton r = (RadioButton) findViewById(rId);
            if (r != null) {
                r.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setExchangeViaRadioGroup(view.getId());
                        checkNext3();
                    }
                });
            }
        }

        // The button reads the direction radios when it is pressed. If neither send nor receive is
        // checked, a press does nothing.
        Button buttonNext = (Button) findViewById(R.id.buttonNext);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadioButton radioSend = (RadioButton) findViewById(R.id.radioSend);
                if (radioSend.isChecked()) {
                    doSend();
                } else {
                    RadioButton radioReceive = (RadioButton) findViewById(R.id.radioReceive);
                    if (radioReceive.isChecked()) {
                        doReceive();
                    }
                }

            }
        });

        // Sets the button's first state; with no transport checked the button starts disabled and
        // invisible.
        checkNext3();
    }

    /**
     * The two direction radios. checkNext2, checkNext3 and the button handler read radioSend
     * directly.
     */
    public int[] getDirectionIds() {
        return new int[]{
                R.id.radioSend, R.id.radioReceive
        };
    }

    /**
     * The nine object-kind radios, in the order getObjectType tests them.
     */
    public int[] getObjectTypeIds() {
        return new int[]{
                R.id.radioJobs, R.id.radioCatalogs, R.id.radioPoints,
                R.id.radioRawFiles, R.id.radioCS, R.id.radioCorrectionSources,
                R.id.radioReceiverConnection, R.id.radioSurveySettings, R.id.radioFiles};
    }

    /**
     * The seven transport radios. getExchangeVia tests Disk before Audio and Camera, so the order
     * here does not match that method.
     */
    public int[] getExchangeViaIds() {
        return new int[]{
                R.id.radioBluetooth, R.id.radioWifi, R.id.radioNetwork, R.id.radioServer,
                R.id.radioAudio, R.id.radioCamera, R.id.radioDisk};
    }

    /**
     * True as soon as any radio in the list is found and checked; ids with no view in the layout
     * are passed over. An empty array gives false.
     */
    public boolean isRadioChecked(int[] radios) {
        for (int rId : radios) {
            RadioButton r = (RadioButton) findViewById(rId);
            if (r != null) {
                if (r.isChecked())
                    return true;
            }
        }
        return false;
    }

    /**
     * INVISIBLE, not GONE, so the object-kind section keeps its space while hidden and the layout
     * does not shift when it appears.
     */
    public void checkNext1() {
        boolean r = isRadioChecked(getDirectionIds());

        View lObjectType = findViewById(R.id.layoutObjectType);
        lObjectType.setEnabled(r);
        lObjectType.setVisibility((r) ? View.VISIBLE : View.INVISIBLE);

        View textNext1 = findViewById(R.id.textSendReceive);
        textNext1.setVisibility((!r) ? View.INVISIBLE : View.VISIBLE);

        // Chained so that changing the direction also refreshes the list and its visibility, for
        // example hiding it when the user switches from send to receive.
        checkNext2();
    }

    /**
     * The transport group is hidden with GONE until an object kind is chosen, so it takes no space
     * before then.
     */
    public void checkNext2() {
        boolean r = isRadioChecked(getObjectTypeIds());

        View lObjectType = findViewById(R.id.groupExchangeType);
        lObjectType.setEnabled(r);
        lObjectType.setVisibility((r) ? View.VISIBLE : View.GONE);

        boolean checkSend = ((RadioButton) findViewById(R.id.radioSend)).isChecked();

        ListView listView1 = (ListView) findViewById(R.id.listView1);
        // The item list is shown only when sending. A receive has nothing local to pick, so the
        // list stays GONE and is not filled.
        listView1.setVisibility((r && checkSend) ? View.VISIBLE : View.GONE);

        if (r && checkSend)
            fillListByObjects();
    }

    /**
     * Sets both the enabled state and the visibility of the button from the transport radios, and
     * chooses its label from the send radio alone.
     */
    public void checkNext3() {
        boolean r = isRadioChecked(getExchangeViaIds());

        Button buttonNext = (Button) findViewById(R.id.buttonNext);
        buttonNext.setEnabled(r);
        buttonNext.setVisibility((r) ? View.VISIBLE : View.INVISIBLE);
        boolean checkSend = ((RadioButton) findViewById(R.id.radioSend)).isChecked();
        // The label shows the receive text whenever send is not checked, including when no
        // direction is chosen yet.
        buttonNext.setText((checkSend) ? R.string.do_send : R.string.do_receive);
    }

    /**
     * Makes the transport radios act as a single group: each radio is checked only when its id
     * equals radioID. For example, clicking Wifi while Bluetooth is checked leaves only Wifi
     * checked.
     */
    public void setExchangeViaRadioGroup(int radioID) {
        int[] radios;

        radios = getExchangeViaIds();
        for (int rId : radios) {
            RadioButton r = (RadioButton) findViewById(rId);
            if (r != null) {
                r.setChecked(rId == radioID);
            }
        }
    }

    /**
     * The first checked radio in this order wins. With none checked the method falls back to
     * FILES, and it does the same when the Files radio is the checked one.
     */
    public ObjectType getObjectType() {
        if (((RadioButton) findViewById(R.id.radioJobs)).isChecked())
            return ObjectType.JOBS;

        if (((RadioButton) findViewById(R.id.radioCatalogs)).isChecked())
            return ObjectType.CATALOGS;

        if (((RadioButton) findViewById(R.id.radioPoints)).isChecked())
            return ObjectType.POINTS;

        if (((RadioButton) findViewById(R.id.radioRawFiles)).isChecked())
            return ObjectType.RAWFILES;

        if (((RadioButton) findViewById(R.id.radioCS)).isChecked())
            return ObjectType.CSES;

        if (((RadioButton) findViewById(R.id.radioCorrectionSources)).isChecked())
            return ObjectType.CORRECTION_SOURCES;

        if (((RadioButton) findViewById(R.id.radioReceiverConnection)).isChecked())
            return ObjectType.RECEIVER_CONNECTIONS;

        if (((RadioButton) findViewById(R.id.radioSurveySettings)).isChecked())
            return ObjectType.SURVEY_SETTINGS;

        if (((RadioButton) findViewById(R.id.radioFiles)).isChecked())
            return ObjectType.FILES;

        return ObjectType.FILES;
    }

    /**
     * The checked transport radio wins. With none checked the method falls back to BLUETOOTH, so
     * callers always get a value.
     */
    public ExchangeVia getExchangeVia() {
        if (((RadioButton) findViewById(R.id.radioBluetooth)).isChecked())
            return ExchangeVia.BLUETOOTH;

        if (((RadioButton) findViewById(R.id.radioWifi)).isChecked())
            return ExchangeVia.WIFI;

        if (((RadioButton) findViewById(R.id.radioNetwork)).isChecked())
            return ExchangeVia.NETWORK;

        if (((RadioButton) findViewById(R.id.radioServer)).isChecked())
            return ExchangeVia.SERVER;

        if (((RadioButton) findViewById(R.id.radioDisk)).isChecked())
            return ExchangeVia.DISK;

        if (((RadioButton) findViewById(R.id.radioAudio)).isChecked())
            return ExchangeVia.AUDIO;

        if (((RadioButton) findViewById(R.id.radioCamera)).isChecked())
            return ExchangeVia.CAMERA;

        return ExchangeVia.BLUETOOTH;
    }

    /**
     * Builds the display names for the current object kind and installs them through
     * setListViewAdapter. Most kinds list one folder and keep only entries with the kind's
     * extension, removing that extension for display; doSend adds it back to rebuild the path.
     */
    public void fillListByObjects() {
        ListView listView = (ListView) findViewById(R.id.listView1);

        _objectType = getObjectType();

        switch (_objectType) {
            case JOBS:
                // Job names come straight from the enumerator. doSend treats each one as a folder
                // name inside the jobs folder.
                setListViewAdapter(listView, JobEnumerator.enumerateJobNames());
                break;
            case CATALOGS:
                File[] cats = FileFunctions.getCatalogsFolder().listFiles();
                ArrayList<String> catList = new ArrayList<String>();
                for (File cFile : cats) {
                    // Catalogs are directories, not files. The extension test is case-insensitive,
                    // but replace removes only the lowercase ".catalog" text.
                    if (cFile.isDirectory() && cFile.getName().toLowerCase().endsWith(".catalog"))
                        catList.add(cFile.getName().replace(".catalog", ""));
                }

                setListViewAdapter(listView, catList);
                break;
            case POINTS:
                List<SurveyObject> pointList = JobDB.getInstance().getSurveyPoints();
                ArrayList<String> pointNames = new ArrayList<String>();
                // Points are listed by name from the current job database, not from a folder.
                // doSend looks each one up again by the same name.
                for (SurveyObject point : pointList)
                    pointNames.add(point.name);

                setListViewAdapter(listView, pointNames);
                break;
            case RAWFILES:
                File[] rawFiles = FileFunctions.getLogFilesFolder().listFiles();
                ArrayList<String> rawFilesNames = new ArrayList<String>();
                for (File rawFile : rawFiles) {
                    // Only plain files ending in .jps are listed; subdirectories are left out.
                    if (!rawFile.isDirectory() && rawFile.getName().toLowerCase().endsWith(".jps"))
                        rawFilesNames.add(rawFile.getName().replace(".jps", ""));
                }
                setListViewAdapter(listView, rawFilesNames);
                break;
            case CSES:
                File[] csFiles = FileFunctions.getCSFavoritesFolder().listFiles();
                ArrayList<String> csNames = new ArrayList<String>();
                for (File csFile : csFiles) {
                    if (!csFile.isDirectory() && csFile.getName().toLowerCase().endsWith(".jcs"))
                        csNames.add(csFile.getName().replace(".jcs", ""));
                }

                setListViewAdapter(listView, csNames);
                break;
            case CORRECTION_SOURCES:
                File[] srcFiles = FileFunctions.getCorrectionSourcesFolder().listFiles();
                ArrayList<String> srcNames = new ArrayList<String>();
                for (File srcFile : srcFiles) {
                    // Correction sources and survey settings both use the .ini extension but live
                    // in different folders.
                    if (!srcFile.isDirectory() && srcFile.getName().toLowerCase().endsWith(".ini"))
                        srcNames.add(srcFile.getName().replace(".ini", ""));
                }
                setListViewAdapter(listView, srcNames);
                break;
            case RECEIVER_CONNECTIONS:
                File[] confFiles = FileFunctions.getConfigurationFolder().listFiles();
                ArrayList<String> confNames = new ArrayList<String>();
                for (File confFile : confFiles) {
                    if (!confFile.isDirectory() && confFile.getName().toLowerCase().endsWith(".configuration"))
                        confNames.add(confFile.getName().replace(".configuration", ""));
                }
                setListViewAdapter(listView, confNames);
                break;
            case SURVEY_SETTINGS:
                File[] setFiles = FileFunctions.getSurveySettingsFolder().listFiles();
                ArrayList<String> setNames = new ArrayList<String>();
                for (File setFile : setFiles) {
                    if (!setFile.isDirectory() && setFile.getName().toLowerCase().endsWith(".ini"))
                        setNames.add(setFile.getName().replace(".ini", ""));
                }
                setListViewAdapter(listView, setNames);
                break;
            case FILES:
                File appFolder = FileFunctions.getAppFolder();
                File[] files = appFolder.listFiles();
                ArrayList<String> fileNames = new ArrayList<String>();
                // Lists every entry in the app folder. Directories are wrapped in square brackets,
                // for example "maps" shows as "[maps]", and doSend strips the brackets to copy
                // them as folders.
                for (File file : files) {
                    if (file.isDirectory())
                        fileNames.add("[" + file.getName() + "]");
                    else
                        fileNames.add(file.getName());
                }
                setListViewAdapter(listView, fileNames);
                break;
        }
    }

    @Override
    public void setListViewAdapter(ListView listView, ArrayList<String> fillNames) {
        // Multiple-choice rows let the user send several items in one zip.
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, fillNames));
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // The first row starts checked, so pressing the button right away sends at least that
        // item. On an empty list position 0 has no row.
        listView.setItemChecked(0, true);

        _objects = fillNames;

        // The list height is copied from the layoutObjectsH view's current height, so the list
        // fills the space that view takes up.
        View layoutObjects = findViewById(R.id.layoutObjectsH);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = layoutObjects.getHeight();
        listView.setLayoutParams(params);
    }


    /**
     * Packs the checked items into data.zip inside a freshly cleared exchange folder, then starts
     * the chosen transport activity with the zip path. Errors while copying are caught and
     * dropped, so a failed item is simply missing from the zip.
     */
    public void doSend() {
        File paste = FileFunctions.getExchangeFolder();
        try {
            // Clearing first keeps files from an earlier exchange out of this zip; a failed delete
            // is ignored.
            FileFunctions.deleteFolder(paste);
        } catch (IOException e) {
        }
        // The folder is fetched again after the delete, and every later path is built on this
        // second result.
        paste = FileFunctions.getExchangeFolder();

        File data = FileFunctions.makeSubfolder(paste, "data");

        ListView listView = (ListView) findViewById(R.id.listView1);
        // Holds positions with their checked state. Positions unchecked after being checked can
        // stay in the array with false, which is why valueAt is tested below.
        SparseBooleanArray checked = listView.getCheckedItemPositions();

        _objectType = getObjectType();

        File zipFile = new File(paste, "data.zip");

        FileWriter fwPoints = null;
        // Points are not copied as files. The text of every selected point goes into one
        // points.txt, which the receive side reads back in blocks.
        if (_objectType == ObjectType.POINTS) {
            try {
                fwPoints = new FileWriter(new File(data, "points.txt"));
            } catch (IOException e) {
            }
        }

        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                int position = checked.keyAt(i);
                // Skips stored positions that lie beyond the current adapter's row count.
                if (position < listView.getAdapter().getCount()) {
                    // The row text is the name shown in the list, without the extension that
                    // fillListByObjects removed.
                    String objectName = listView.getAdapter().getItem(position).toString();
                    File fileSrc, fileDst;
                    String pointsContent;
                    switch (_objectType) {
                        case JOBS:
                            File jobsFolder = FileFunctions.getJobsFolder();
                            fileSrc = new File(jobsFolder, objectName);
                            fileDst = new File(data, objectName);
                            try {
                                // A job is a folder whose name equals the shown name, so no
                                // extension is added back.
                                FileFunctions.copyFolder(fileSrc, fileDst);
                            } catch (IOException e) {
                            }
                            break;
                        case CATALOGS:
                            File catFolder = FileFunctions.getCatalogsFolder();
                            fileSrc = new File(catFolder, objectName + ".catalog");
                            fileDst = new File(data, objectName + ".catalog");
                            try {
                                FileFunctions.copyFolder(fileSrc, fileDst);
                            } catch (IOException e) {
                            }
                            break;
                        case POINTS:
                            pointsContent = JobDB.getInstance().getSurveyPointString(objectName);
                            try {
                                fwPoints.write(pointsContent);
                                // A newline follows each point's text. addPointsToJobFromFile ends
                                // a point's block at an empty line.
                                fwPoints.write("\n");
                            } catch (IOException e) {
                            }
                            break;
                        case RAWFILES:
                            File rawFolder = FileFunctions.getLogFilesFolder();
                            fileSrc = new File(rawFolder, objectName + ".jps");
                            fileDst = new File(data, objectName + ".jps");
                            FileFunctions.copyFile(fileSrc, fileDst);
                            break;
                        case CSES:
                            File csFolder = FileFunctions.getCSFavoritesFolder();
                            fileSrc = new File(csFolder, objectName + ".jcs");
                            fileDst = new File(data, objectName + ".jcs");
                            FileFunctions.copyFile(fileSrc, fileDst);
                            break;
                        case CORRECTION_SOURCES:
                            File srcFolder = FileFunctions.getCorrectionSourcesFolder();
                            fileSrc = new File(srcFolder, objectName + ".ini");
                            fileDst = new File(data, objectName + ".ini");
                            FileFunctions.copyFile(fileSrc, fileDst);
                            break;
                        case RECEIVER_CONNECTIONS:
                            File confFolder = FileFunctions.getConfigurationFolder();
                            fileSrc = new File(confFolder, objectName + ".configuration");
                            fileDst = new File(data, objectName + ".configuration");
                            FileFunctions.copyFile(fileSrc, fileDst);
                            break;
                        case SURVEY_SETTINGS:
                            File settFolder = FileFunctions.getSurveySettingsFolder();
                            fileSrc = new File(settFolder, objectName + ".ini");
                            fileDst = new File(data, objectName + ".ini");
                            FileFunctions.copyFile(fileSrc, fileDst);
                            break;
                        case FILES:
                            File mainFolder = FileFunctions.getAppFolder();

                            // Names starting with a dot are left out; continue moves on to the
                            // next checked position.
                            if (objectName.length() > 0 && objectName.charAt(0) == '.')
                                continue;

                            // A bracketed name marks a folder. Length above 2 ensures a non-empty
                            // inner name: "[maps]" becomes "maps]" after the first substring and
                            // "maps" after the second.
                            if (objectName.length() > 2 && objectName.charAt(0) == '[' && objectName.endsWith("]")) {
                                String fName1 = objectName.substring(1);
                                String fName = fName1.substring(0, fName1.length() - 1);

                                fileSrc = new File(mainFolder, fName);
                                fileDst = new File(data, fName);
                                try {
                                    FileFunctions.copyFolder(fileSrc, fileDst);
                                } catch (IOException e) {
                                }
                            } else {
                                fileSrc = new File(mainFolder, objectName);
                                fileDst = new File(data, objectName);
                                FileFunctions.copyFile(fileSrc, fileDst);


                            }
                            break;
                    }
                }
            }
        }

        // The writer must be closed before zipping so that points.txt is fully written when it
        // goes into the zip.
        if (_objectType == ObjectType.POINTS && fwPoints != null) {
            try {
                fwPoints.close();
            } catch (IOException e) {
            }
        }
        // The data folder is removed once zipped, leaving only data.zip in the exchange folder for
        // the transport.
        File createdZip = ZipFunctions.createZipWithProject(zipFile, data);
        try {
            FileFunctions.deleteFolder(data);
        } catch (IOException e) {
        }

        long zipFileSize = 0;
        // The size stays 0 when no zip file exists, which lets the Audio and Camera size checks
        // pass.
        if (createdZip.exists())
            zipFileSize = createdZip.length();

        _exchangeVia = getExchangeVia();
        // Every transport gets the same three extras: the direction, the zip path and the object
        // kind as a string. They all use request code 13, which onActivityResult checks for.
        switch (_exchangeVia) {
            case BLUETOOTH:
                Intent intentBluetooth = new Intent(this, ExchangeBluetoothActivity.class);
                intentBluetooth.putExtra("Direction", "Send");
                intentBluetooth.putExtra("File", zipFile.getPath());
                intentBluetooth.putExtra("ObjectType", ObjectType.objectType2String(_objectType));
                startActivityForResult(intentBluetooth, 13);
                break;
            case WIFI:
                Intent intentWiFi = new Intent(this, ExchangeWiFiActivity.class);
                intentWiFi.putExtra("Direction", "Send");
                intentWiFi.putExtra("File", zipFile.getPath());
                intentWiFi.putExtra("ObjectType", ObjectType.objectType2String(_objectType));
                startActivityForResult(intentWiFi, 13);
                break;
            case NETWORK:
                Intent intentNetwork = new Intent(this, ExchangeNetworkActivity.class);
                intentNetwork.putExtra("Direction", "Send");
                intentNetwork.putExtra("File", zipFile.getPath());
                intentNetwork.putExtra("ObjectType", ObjectType.objectType2String(_objectType));
                startActivityForResult(intentNetwork, 13);
                break;
            case SERVER:
                Intent intentServer = new Intent(this, ExchangeServerActivity.class);
                intentServer.putExtra("Direction", "Send");
                intentServer.putExtra("File", zipFile.getPath());
                intentServer.putExtra("ObjectType", ObjectType.objectType2String(_objectType));
                startActivityForResult(intentServer, 13);
                break;
            case DISK:
                Intent intentDisk = new Intent(this, ExchangeDiskActivity.class);
                intentDisk.putExtra("Direction", "Send");
                intentDisk.putExtra("File", zipFile.getPath());
                intentDisk.putExtra("ObjectType", ObjectType.objectType2String(_objectType));
                startActivityForResult(intentDisk, 13);
                break;
            case AUDIO:
                // Audio and camera transfers are capped at 50 * 1024 = 51200 bytes. A larger zip
                // is deleted, a toast is shown and no activity is started; a zip of exactly 51200
                // bytes is still allowed.
                if (zipFileSize > 50 * 1024) {
                    createdZip.delete();
                    showToastLong(R.string.file_size_is_to_large);
                    return;
                }
                Intent intentAudio = new Intent(this, ExchangeAudioActivity.class);
                intentAudio.putExtra("Direction", "Send");
                intentAudio.putExtra("File", zipFile.getPath());
                intentAudio.putExtra("ObjectType", ObjectType.objectType2String(_objectType));
                startActivityForResult(intentAudio, 13);
                break;
            case CAMERA:
                if (zipFileSize > 50 * 1024) {
                    createdZip.delete();
                    showToastLong(R.string.file_size_is_to_large);
                    return;
                }
                Intent intentCamera = new Intent(this, ExchangeQRCodeActivity.class);
                intentCamera.putExtra("Direction", "Send");
                intentCamera.putExtra("File", zipFile.getPath());
                intentCamera.putExtra("ObjectType", ObjectType.objectType2String(_objectType));
                startActivityForResult(intentCamera, 13);
                break;
        }
    }

    /**
     * Clears the exchange folder and starts the chosen transport activity in receive mode with the
     * path where the incoming zip should be written. Nothing is imported here; the import starts
     * in onActivityResult.
     */
    public void doReceive() {
        File paste = FileFunctions.getExchangeFolder();
        try {
            FileFunctions.deleteFolder(paste);
        } catch (IOException e) {
        }
        paste = FileFunctions.getExchangeFolder();

        File zipFile = new File(paste, "data.zip");

        _exchangeVia = getExchangeVia();
        // The kind is sent along so the transport activity can report it back in the result's
        // ObjectType extra.
        _objectType = getObjectType();
        Intent intent;
        switch (_exchangeVia) {
            case BLUETOOTH:
                intent = new Intent(this, ExchangeBluetoothActivity.class);
                intent.putExtra("Direction", "Receive");
                intent.putExtra("File", zipFile.getPath());
                intent.putExtra("ObjectType", ObjectType.objectType2String(_objectType));
                startActivityForResult(intent, 13);
                break;
            case WIFI:
                intent = new Intent(this, ExchangeWiFiActivity.class);
                intent.putExtra("Direction", "Receive");
                intent.putExtra("File", zipFile.getPath());
                intent.putExtra("ObjectType", ObjectType.objectType2String(_objectType));
                startActivityForResult(intent, 13);
                break;
            case NETWORK:
                intent = new Intent(this, ExchangeNetworkActivity.class);
                intent.putExtra("Direction", "Receive");
                intent.putExtra("File", zipFile.getPath());
                intent.putExtra("ObjectType", ObjectType.objectType2String(_objectType));
                startActivityForResult(intent, 13);
                break;
            case SERVER:
                intent = new Intent(this, ExchangeServerActivity.class);
                intent.putExtra("Direction", "Receive");
                intent.putExtra("File", zipFile.getPath());
                intent.putExtra("ObjectType", ObjectType.objectType2String(_objectType));
                startActivityForResult(intent, 13);
                break;
            case DISK:
                intent = new Intent(this, ExchangeDiskActivity.class);
                intent.putExtra("Direction", "Receive");
                intent.putExtra("File", zipFile.getPath());
                intent.putExtra("ObjectType", ObjectType.objectType2String(_objectType));
                startActivityForResult(intent, 13);
                break;
            case AUDIO:
                intent = new Intent(this, ExchangeAudioActivity.class);
                intent.putExtra("Direction", "Receive");
                intent.putExtra("File", zipFile.getPath());
                intent.putExtra("ObjectType", ObjectType.objectType2String(_objectType));
                startActivityForResult(intent, 13);
                break;
            case CAMERA:
                intent = new Intent(this, ExchangeQRCodeActivity.class);
                intent.putExtra("Direction", "Receive");
                intent.putExtra("File", zipFile.getPath());
                intent.putExtra("ObjectType", ObjectType.objectType2String(_objectType));
                startActivityForResult(intent, 13);
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on the exchange request code and only when the result carries a File path. A
        // cancelled result with no data does nothing.
        if (requestCode == 13 && data != null && data.hasExtra("File")) {
            String zipPath = data.getStringExtra("File");

            File zipFile = new File(zipPath);

            File exchangeFolder = FileFunctions.getExchangeFolder();
            // The extracted folder is expected to take the zip's name without ".zip": for data.zip
            // that is "data", the folder doSend zipped.
            File dataFolder = new File(exchangeFolder, zipFile.getName().replace(".zip", ""));
            // File.delete removes a directory only when it is empty, so this clears leftovers only
            // when nothing is inside.
            if (dataFolder.exists())
                dataFolder.delete();

            ZipFunctions.unZipIt(zipFile, exchangeFolder);

            // listFiles gives null if the folder was not created by the unzip. Both copy chains
            // treat null files as an empty import and go straight to the summary.
            File[] files = dataFolder.listFiles();
            _fileIndex = 0;

            // The counters are reset, and anything imported, only when the object kind came back
            // with the result.
            if (data.hasExtra("ObjectType")) {
                _objectType = ObjectType.string2ObjectType(data.getStringExtra("ObjectType"));

                _countCoppiedOK = 0;
                _countCoppiedError = 0;
                _countSkipped = 0;

                File dstFolder;

                switch (_objectType) {
                    case JOBS:
                        dstFolder = FileFunctions.getJobsFolder();
                        // Jobs are folders, so the folder chain is used. No extension is passed,
                        // so the full folder name is used both for matching and in the rename.
                        copyFoldersToFolder(0, files, dstFolder, null, __("Job"));
                        break;
                    case CATALOGS:
                        dstFolder = FileFunctions.getCatalogsFolder();
                        copyFoldersToFolder(0, files, dstFolder, ".catalog", __("Catalog"));
                        break;
                    case POINTS:
                        File pointsFile = new File(dataFolder, "points.txt");
                        // Points are merged into the current job database instead of copied as
                        // files. This path ends without the summary dialog.
                        addPointsToJobFromFile(pointsFile);
                        break;
                    case RAWFILES:
                        dstFolder = FileFunctions.getLogFilesFolder();
                        copyFilesToFolder(0, files, dstFolder, ".jps", __("Raw file"));
                        break;
                    case CSES:
                        dstFolder = FileFunctions.getCSFavoritesFolder();
                        copyFilesToFolder(0, files, dstFolder, ".jcs", __("CS"));
                        break;
                    case CORRECTION_SOURCES:
                        dstFolder = FileFunctions.getCorrectionSourcesFolder();
                        copyFilesToFolder(0, files, dstFolder, ".ini", __("Correction Source"));
                        break;
                    case RECEIVER_CONNECTIONS:
                        dstFolder = FileFunctions.getConfigurationFolder();
                        copyFilesToFolder(0, files, dstFolder, ".configuration", __("Receiver Connection"));
                        break;
                    case SURVEY_SETTINGS:
                        dstFolder = FileFunctions.getSurveySettingsFolder();
                        copyFilesToFolder(0, files, dstFolder, ".ini", __("Survey Setting"));
                        break;
                    case FILES:
                        dstFolder = FileFunctions.getAppFolder();
                        // With no extension every entry is accepted, so subfolders of the received
                        // data are copied with copyFolder too.
                        copyFilesToFolder(0, files, dstFolder, null, __("File"));
                        break;
                }
            }
        }
    }


    /**
     * Imports files[fileIndex] and then calls itself for the next index, so the whole import is a
     * chain of calls. When a dialog is needed the chain pauses, and the chosen button's handler
     * continues it at fileIndex + 1. Past the last index, or with null files, it shows the
     * summary. Each file handled without a dialog adds one level of call depth.
     */
    public void copyFilesToFolder(int fileIndex, File[] files, final File dstFolder, final String ext, final String objectName) {
        if (files == null || fileIndex >= files.length) {
            showImportIsOver(files, objectName);
            return;
        }

        // Cleared only when a dialog is shown, so the tail call below does not run ahead of the
        // user's answer.
        boolean finisFile = true;

        File file = files[fileIndex];
        if (file != null && file.exists()) {
            // With an extension, only plain files ending in it, checked case-insensitively, are
            // imported. With ext null every entry passes, directories included.
            if (ext == null || (!file.isDirectory() && file.getName().toLowerCase().endsWith(ext))) {

                final File fileDst = new File(dstFolder, file.getName());

                if (!file.isDirectory()) {
                    // A new name is copied directly and counted. An existing name goes to the
                    // Rewrite, Rename and Skip dialog instead.
                    if (!fileDst.exists()) {
                        boolean isSuccess = FileFunctions.copyFile(file, fileDst);
                        if (isSuccess)
                            _countCoppiedOK++;
                        else
                            _countCoppiedError++;
                    } else {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                        String fName = file.getName();
                        // The extension is removed only for the dialog title. replace removes
                        // every occurrence of the text, not just the suffix.
                        if (ext != null)
                            fName = fName.replace(ext, "");
                        dialog.setTitle(String.format(__("%1$s %2$s already exist"), objectName, fName));
                        dialog.setMessage(__("What to do?"));
                        final File finalFile = file;
                        dialog.setPositiveButton(__("Rewrite"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Rewrite deletes the existing file and then moves the received
                                // file with renameTo instead of copying it. The move result
                                // decides which counter goes up.
                                fileDst.delete();
                                boolean isSuccess = finalFile.renameTo(fileDst);
                                if (isSuccess)
                                    _countCoppiedOK++;
                                else
                                    _countCoppiedError++;

                                dialog.dismiss();

                                copyFilesToFolder(fileIndex + 1, files, dstFolder, ext, objectName);
                            }
                        });
                        dialog.setNeutralButton(__("Rename"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                File dstFile = fileDst;
                                // Tries the suffixes 2 to 99 in turn until a free name is found:
                                // "base.jcs" becomes "base2.jcs", then "base3.jcs". If all are
                                // taken, the loop ends on the 99 name even though it exists.
                                for (int i = 2; i < 100; i++) {
                                    String newName = (ext != null)
                                            ? finalFile.getName().replace(ext, "") + i + ext
                                            : finalFile.getName() + i;
                                    dstFile = new File(dstFolder, newName);
                                    if (!dstFile.exists())
                                        break;
                                }

                                boolean isSuccess = FileFunctions.copyFile(finalFile, dstFile);
                                if (isSuccess)
                                    _countCoppiedOK++;
                                else
                                    _countCoppiedError++;

                                dialog.dismiss();
                                copyFilesToFolder(fileIndex + 1, files, dstFolder, ext, objectName);
                            }
                        });
                        dialog.setNegativeButton(__("Skip"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                _countSkipped++;
                                dialog.dismiss();
                                copyFilesToFolder(fileIndex + 1, files, dstFolder, ext, objectName);
                            }
                        });
                        dialog.show();
                        finisFile = false;
                    }
                } else {
                    // This branch is reached only when ext is null. Folders are copied without a
                    // conflict check, and the copy is not added to any counter.
                    try {
                        FileFunctions.copyFolder(file, fileDst);
                    } catch (IOException e) {
                    }
                }
            }
        }

        if (finisFile)
            copyFilesToFolder(fileIndex + 1, files, dstFolder, ext, objectName);
    }

    /**
     * Like copyFilesToFolder but for folders. Only existing directories are imported, and every
     * other entry is passed over without being counted. Each call handles one index and continues
     * the chain itself, immediately or from a dialog button, so the summary appears only after the
     * last entry.
     */
    public void copyFoldersToFolder(final int idx, final File[] files, final File dstFolder, final String ext, final String objectName) {
        if (files == null || idx >= files.length) {
            showImportIsOver(files, objectName);
            return;
        }

        final File file = files[idx];

        // files[idx] is used without a null check, unlike copyFilesToFolder.
        final File fileDst = new File(dstFolder, file.getName());
        if (file.exists() && file.isDirectory()) {
            // A copyFolder exception is what marks a failed import; without one, the folder counts
            // as copied.
            if (!fileDst.exists()) {
                boolean isSuccess = true;
                try {
                    FileFunctions.copyFolder(file, fileDst);
                } catch (IOException e) {
                    isSuccess = false;
                }
                if (isSuccess)
                    _countCoppiedOK++;
                else
                    _countCoppiedError++;

                copyFoldersToFolder(idx + 1, files, dstFolder, ext, objectName);

            } else {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                String fName = file.getName();
                if (ext != null)
                    fName = fName.replace(ext, "");
                dialog.setTitle(__("What to do?"));
                dialog.setMessage(String.format(__("%1$s %2$s already exist"), objectName, file.getName()));
                final File finalFile = file;
                dialog.setPositiveButton(__("Rewrite"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            // Rewrite removes the existing folder first, so no old files remain
                            // mixed with the received ones. A failed delete is ignored and the
                            // copy still goes ahead.
                            FileFunctions.deleteFolder(fileDst);
                        } catch (IOException e) {
                        }
                        boolean isSuccess = true;
                        try {
                            FileFunctions.copyFolder(finalFile, fileDst);
                        } catch (IOException e) {
                            isSuccess = false;
                        }
                        if (isSuccess)
                            _countCoppiedOK++;
                        else
                            _countCoppiedError++;

                        dialog.dismiss();
                        copyFoldersToFolder(idx + 1, files, dstFolder, ext, objectName);
                    }
                });
                dialog.setNeutralButton(__("Rename"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        String newName = finalFile.getName();
                        // Appends 2 to 99 with no separator, in front of the extension if one is
                        // given: "Survey" becomes "Survey2", then "Survey3".
                        for (int i = 2; i < 100; i++) {
                            newName = (ext != null)
                                    ? finalFile.getName().replace(ext, "") + i + ext
                                    : finalFile.getName() + i;
                            File folderDst = new File(dstFolder, newName);
                            if (!folderDst.exists())
                                break;
                        }
                        // Rebuilt from the last name tried. If every suffix up to 99 is taken,
                        // that is the name ending in 99 even though it exists.
                        File folderDst = new File(dstFolder, newName);

                        boolean isSuccess = true;
                        try {
                            FileFunctions.copyFolder(finalFile, folderDst);
                        } catch (IOException e) {
                            isSuccess = false;
                        }
                        if (isSuccess)
                            _countCoppiedOK++;
                        else
                            _countCoppiedError++;

                        // rename the inner file named after the folder, and its journal, to the new name
                        String jFileName = finalFile.getName();
                        // For example, after copying job folder "Survey" to "Survey2", an inner
                        // "Survey" becomes "Survey2" and "Survey-journal" becomes
                        // "Survey2-journal".
                        File jobFile = new File(folderDst, jFileName);
                        File newJobFile = new File(folderDst, newName);
                        File journalFile = new File(folderDst, jFileName + "-journal");
                        File newJournalFile = new File(folderDst, newName + "-journal");

                        // Each inner file is renamed only if it exists. The results of renameTo do
                        // not change the counters, which were already updated from the folder
                        // copy.
                        if (jobFile.exists()) {
                            jobFile.renameTo(newJobFile);
                        }
                        if (journalFile.exists()) {
                            journalFile.renameTo(newJournalFile);
                        }

                        dialog.dismiss();
                        copyFoldersToFolder(idx + 1, files, dstFolder, ext, objectName);
                    }
                });
                dialog.setNegativeButton(__("Skip"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        _countSkipped++;
                        dialog.dismiss();
                        copyFoldersToFolder(idx + 1, files, dstFolder, ext, objectName);
                    }
                });
                dialog.show();
            }
        } else
            copyFoldersToFolder(idx + 1, files, dstFolder, ext, objectName);
    }

    /**
     * Reads points.txt as blocks of lines separated by an empty line. Each finished block goes to
     * checkCorrectPointName, and only when that returns false is the block added directly here. A
     * last block with no empty line after it is never processed. A read error ends the loop
     * quietly, and the reader is closed in finally.
     */
    public void addPointsToJobFromFile(File pointsFile) {
        BufferedReader br = null;
        try {
            JobDB.getInstance();

            br = new BufferedReader(new FileReader(pointsFile));

            String line;
            String content = "";
            while ((line = br.readLine()) != null) {
                if (line.length() != 0) {
                    content += line + "\n";
                } else {
                    // A conflict dialog does not block this loop, so later blocks keep being read
                    // and more dialogs can open while earlier ones wait for the user.
                    if (!checkCorrectPointName(content))
                        addPointFromLines(content);

                    content = "";
                }
            }
        } catch (IOException e) {
        } finally {
            if (br != null)
                try {
                    br.close();
                } catch (IOException e) {
                }
        }
    }

    /**
     * Returns true only when the block names a point that already exists and a Rewrite, Rename or
     * Skip dialog was shown; the dialog then handles that block. Any block it cannot parse returns
     * false and is added as it is.
     */
    public boolean checkCorrectPointName(final String pointLines) {
        String tab_SurveyPoints = "tab_SurveyPoints:";
        int tabSurveyPointPos = pointLines.indexOf(tab_SurveyPoints);
        if (tabSurveyPointPos == -1)
            return false;

        // The name must be on the same line as the marker. Both "name=" and the "|" that ends it
        // have to come before that line's end.
        int lineEndPos = pointLines.indexOf('\n', tabSurveyPointPos + tab_SurveyPoints.length());
        if (lineEndPos == -1)
            return false;

        int namePos = pointLines.indexOf("name=", tabSurveyPointPos);
        if (namePos == -1 || namePos >= lineEndPos)
            return false;
        int nameEndPos = pointLines.indexOf("|", namePos);
        if (nameEndPos == -1 || nameEndPos >= lineEndPos)
            return false;

        // For "name=P1", split gives "name" and "P1". An empty name or a name containing '=' does
        // not split into exactly two parts, so no lookup is made.
        String[] ps = pointLines.substring(namePos, nameEndPos).split("\\=");
        if (ps != null && ps.length == 2) {
            final String pointName = ps[1];
            final SurveyObject existingPoint = JobDB.getInstance().findSurveyPoint(pointName);
            if (existingPoint != null) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(__("What to do?"));
                dialog.setMessage(String.format(__("%1$s %2$s already exist"), __("point"), pointName));
                dialog.setPositiveButton(__("Rewrite"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Rewrite deletes the existing point and then adds the received block
                        // unchanged.
                        JobDB.getInstance().deleteSurveyPoint(existingPoint);
                        addPointFromLines(pointLines);

                        dialog.dismiss();

                    }
                });
                dialog.setNeutralButton(__("Rename"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String newName = JobDB.getInstance().generateNextPointName(pointName);
                        // Rename puts the database's next free name in place of the name segment
                        // and keeps the text before and after it, then adds the changed block.
                        String newPointLines = pointLines.substring(0, namePos) + "name=" + newName + "|" + pointLines.substring(nameEndPos);

                        addPointFromLines(newPointLines);

                        dialog.dismiss();
                    }
                });
                dialog.setNegativeButton(__("Skip"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Skip only adds to the count; the block is not added.
                        _countSkipped++;
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return true;
            }
        }

        return false;
    }

    /**
     * Passes the block's text to the database and counts the outcome, success or error.
     */
    public void addPointFromLines(final String pointLines) {
        boolean isSuccess = JobDB.getInstance().addSurveyPointFromString(pointLines);
        if (isSuccess)
            _countCoppiedOK++;
        else
            _countCoppiedError++;
    }

    /**
     * The message is filled with the success count, the kind label, the error count and the
     * skipped count. For example, 3 CS copied, 1 error and 2 skipped fill those slots in that
     * order. The files argument is not read.
     */
    public void showImportIsOver(final File[] files, final String objectName) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(__("Receive is over"));
        dialog.setMessage(String.format(__("%1$d %2$s coppied (%3$d errors %4$d skipped"),
                _countCoppiedOK, objectName, _countCoppiedError, _countSkipped));
        dialog.setPositiveButton(__("OK"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Each constant belongs to one transport radio through getExchangeVia. Both switches in this
     * file select by constant, not by ordinal.
     */
    public enum ExchangeVia {BLUETOOTH, WIFI, NETWORK, SERVER, DISK, AUDIO, CAMERA}
}
