/*
 * Lets the user choose where the app keeps its "javad" data folder: external storage, scoped
 * storage, or a user folder picked through the Storage Access Framework. onResume shows the three
 * choices with their paths and the free space. Apply runs saveDataLocation, which asks for storage
 * permission when needed and then offers to switch the folder alone or to move or copy the old
 * javad folder. A move or copy runs in moveData on a worker thread that closes the job, frees
 * shared singletons, copies files, saves the new location and re-creates databases, reporting back
 * through the Handler _h and the progress dialog. onSaveInstanceState drops _h, so later results
 * from that thread are discarded.
 */
package com.eldenia.storage.gui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.antenna.AntennaDB;
import com.eldenia.communication.ConfigurationManager;
import com.eldenia.communication.jtip.JTip;
import com.eldenia.csrepository.CSRepository;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.R;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.FileTimeAndSizeConversion;
import com.eldenia.utils.JavadActivity;

import java.io.File;
import java.io.IOException;
import java.net.URI;

public class DataLocationActivity extends JavadActivity implements ArchiveJobProgressListener {
    /**
     * Created once by showUpdateProgress and cleared by closeUpdateProgress; while it is null,
     * progress updates are skipped.
     */
    public ProgressDialog _progressDialog = null;

    /**
     * Static, so it is shared by every instance; set true in onResume and false when a picker
     * result or restored state arrives.
     */
    public static boolean _shouldUpdateFolders = true;
    /**
     * Holds the folder from the document-tree picker. It is seeded from the stored user path only
     * while still null, so a fresh pick survives the onResume that follows the result.
     */
    public File _userPath;

    public String TAG = "JMT";
    /**
     * Bound to the UI thread where moveData creates it. The worker thread posts through it, and
     * onSaveInstanceState sets it to null to stop those posts.
     */
    public Handler _h;
    /**
     * Written by the worker thread in moveData and read in the posted UI runnable; it ends up
     * holding the last error or a success message.
     */
    public String _threadResultString;

    /**
     * Request code shared by requestPermissions and onRequestPermissionsResult.
     */
    public final int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 101;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_data_location);

        Button btnSelect = (Button) findViewById(R.id.buttonSelect);
        if (btnSelect != null) {
            btnSelect.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View arg0) {
                    triggerStorageAccessFramework();
                }
            });
        }

        Button btnApply = (Button) findViewById(R.id.buttonApply);
        if (btnApply != null) {
            btnApply.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View arg0) {
                    saveDataLocation();
                }
            });
        }

        Button btnCancel = (Button) findViewById(R.id.buttonCancel);
        if (btnCancel != null) {
            btnCancel.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onResume() {
        super.onResume();

        // Codes 0, 1 and 2 mean external, scoped and user storage, the same codes
        // getSelectedDataLocation returns; the matching radio button is checked.
        int storageLocation = FileFunctions.getStorageLocation();
        File externalStorageFolder = FileFunctions.getExternalStorageFolder();
        File scopedStorageFolder = FileFunctions.getScopedStorageFolder();
        File userStorageFolder = FileFunctions.getStorageLocationUserPath();
        // onActivityResult runs before onResume, so a folder that was just picked is kept rather
        // than overwritten with the saved one.
        if(_userPath == null) {
            _userPath = userStorageFolder;
        }

        RadioButton externalStorage = (RadioButton) findViewById(R.id.radioExternalStorage);
        externalStorage.setText(getString(R.string.external_storage_string) + "\n" + (externalStorageFolder != null ? externalStorageFolder.getPath() : ""));
        externalStorage.setChecked(storageLocation == 0);

        RadioButton scopedStorage = (RadioButton) findViewById(R.id.radioScopedStorage);
        scopedStorage.setText(getString(R.string.scoped_storage_string) + "\n" + (scopedStorageFolder != null ? scopedStorageFolder.getPath() : ""));
        scopedStorage.setChecked(storageLocation == 1);

        RadioButton userStorage = (RadioButton) findViewById(R.id.radioUserStorage);
        userStorage.setText(getString(R.string.user_storage_string) + "\n" + (userStorageFolder != null ? userStorageFolder.getPath() : ""));
        userStorage.setChecked(storageLocation == 2);

        EditText editUserDefined = (EditText) findViewById(R.id.editUserDefined);
        // The edit box shows _userPath, which may be a picked folder not yet saved.
        // getUserDefinedPath later reads back this text, not the field.
        editUserDefined.setText(_userPath != null ? _userPath.getPath() : "");

        // The free space shown reflects the currently stored folder, not the radio choice.
        updateFreeSpace();
        _shouldUpdateFolders = true;

        hideSoftKeyboard();
    }

    public void updateFreeSpace() {
        TextView tv = (TextView) findViewById(R.id.textViewFreeSpace);
        // File.getFreeSpace and getTotalSpace report bytes for the partition holding the folder;
        // the size formatter turns them into text.
        File fSelectedFolder = FileFunctions.getStorageFolder();

        if(fSelectedFolder != null) {
            tv.setText(String.format(__("%1$s free from %2$s total"),
                    FileTimeAndSizeConversion.formatSizeString(fSelectedFolder.getFreeSpace()),
                    FileTimeAndSizeConversion.formatSizeString(fSelectedFolder.getTotalSpace())));
        } else {
            tv.setText("");
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void triggerStorageAccessFramework() {
        // Request code 43 ties this picker launch to the check in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

        startActivityForResult(intent, 43);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent resultData) {
        // Cleared on any result, including a cancelled pick or another request code.
        _shouldUpdateFolders = false;

        Uri treeUri;
        if (requestCode == 43 && resultCode == Activity.RESULT_OK) {
            // Get Uri from Storage Access Framework.
            treeUri = resultData.getData();

            // Only the read and write grant bits of the returned flags are kept, which
            // takePersistableUriPermission accepts, so the access lasts beyond this session.
            int takeFlags = resultData.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

            File f;
            // A tree URI normally has the content scheme, which the File(URI) constructor rejects.
            // The catch then maps the primary-volume prefix onto the external storage path: for
            // example, "/tree/primary:Survey" becomes "<external>/Survey". Paths on other volumes
            // keep their tree form.
            try {
                f = new File(new URI(treeUri.toString()));
            } catch (Exception e) {
                e.printStackTrace();
                String path = treeUri.getPath();
                path = path.replace("/tree/primary:", FileFunctions.getExternalStorageFolder().getPath() + "/");
                f = new File(path);
            }
            _userPath = f;
        }
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    /**
     * True from API 23 on, where storage permissions are granted at run time; earlier versions
     * treat them as granted at install.
     */
    public final boolean canMakeSmores() {
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean isStoragePermissionGranted() {
        if (!canMakeSmores()) {
            return true;
        }

        // When either permission is missing, both are requested and false is returned at once. The
        // answer arrives later in onRequestPermissionsResult, so the user has to press Apply
        // again.
        if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true;
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);

            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final boolean hasPermission(String perm) {
        return (!canMakeSmores() || PackageManager.PERMISSION_GRANTED == checkSelfPermission(perm));
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE: {
                // Results follow the order of the request array: index 0 is read and index 1 is
                // write. Each granted one resets the javad folder, and an empty result shows both
                // denial messages.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    FileFunctions.resetJavadFolder();
                } else {
                    Toast.makeText(this, __("Permission denied to read from your External storage"), Toast.LENGTH_SHORT).show();
                }
                if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    FileFunctions.resetJavadFolder();
                } else {
                    Toast.makeText(this, __("Permission denied to write to your External storage"), Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    public int getSelectedDataLocation(){
        RadioButton radioExternal = (RadioButton) findViewById(R.id.radioExternalStorage);
        RadioButton radioScoped = (RadioButton) findViewById(R.id.radioScopedStorage);
        RadioButton radioUser = (RadioButton) findViewById(R.id.radioUserStorage);

        if (radioExternal.isChecked()) {
            return 0;
        } else if (radioScoped.isChecked()) {
            return 1;
        } else if (radioUser.isChecked()) {
            return 2;
        }
        // Returns -1 when no button is checked; getSelectStoragePath then falls back to external
        // storage.
        return -1;
    }

    public File getUserDefinedPath(){
        EditText editUserDefined = (EditText) findViewById(R.id.editUserDefined);
        // An empty box yields a File with an empty path.
        String storageFolder = editUserDefined.getText().toString();

        File fsf;
        fsf = new File(storageFolder);
        return fsf;
    }

    public File getSelectStoragePath(){
        File fSelectStorageFolder = null;

        int dataLocationCode = getSelectedDataLocation();

        if (dataLocationCode == 0) {
            fSelectStorageFolder = FileFunctions.getExternalStorageFolder();
        } else if (dataLocationCode == 1){
            fSelectStorageFolder = FileFunctions.getScopedStorageFolder();
        } else if (dataLocationCode == 2){
            fSelectStorageFolder = getUserDefinedPath();
        } else {
            fSelectStorageFolder = FileFunctions.getExternalStorageFolder();
        }
        return fSelectStorageFolder;
    }

    public boolean saveDataLocation() {
        int dataLocationCode = getSelectedDataLocation();

        // Scoped storage (code 1) skips the permission check.
        if (dataLocationCode != 1) {
            if (!isStoragePermissionGranted()) {
                return false;
            }
        }

        final File fCurStorageFoder = FileFunctions.getStorageFolder();
        final File fNewStorageFolder = getSelectStoragePath();
        final int location = dataLocationCode;

        // Picking the folder already in use closes the screen without a dialog or a copy.
        if (fCurStorageFoder != null && fCurStorageFoder.equals(fNewStorageFolder)) {
            finish();
            return true;
        }

        // The user path is passed on to setStorageLocation whatever location is chosen.
        final File fUserPath = getUserDefinedPath();

        // Data lives in a "javad" subfolder of the storage folder, so both sides of a move or copy
        // point there.
        final File fCurJavad = new File(fCurStorageFoder, "javad");
        final File fNewJavad = new File(fNewStorageFolder, "javad");

        // Whether the target already has a javad folder decides which of the two dialogs is shown.
        if (fNewJavad.exists()) {
            CharSequence[] items = {
                    __("Change folder only, do not move data"),
                    __("Move old data to new location (remove previous)"),
                    __("Copy old data to new location (remove previous)"),
                    __("Move old data and merge with new"),
                    __("Copy old data and merge with new"),
                    __("Cancel change")
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(__("The new folder is not empty"))
                    .setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            dialog.dismiss();
                            if (item == 0) {
                                // If saving the location fails, the screen stays open.
                                if (FileFunctions.setStorageLocation(location, fUserPath)) {
                                    finish();
                                }
                            } else if (item == 1 || item == 2 || item == 3 || item == 4) {
                                moveData(fCurJavad, fNewJavad, item == 1 || item == 2, item == 1 || item == 3, location, fUserPath);
                            }
                        }
                    });

            builder.show();
        } else {
            CharSequence[] items = {__("Change folder only, do not move data"),
                    __("Move data to new location"),
                    __("Copy data to new location"),
                    __("Cancel change")
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(__("What to do with data?"))
                    .setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            dialog.dismiss();
                            if (item == 0) {
                                if (FileFunctions.setStorageLocation(location, fUserPath)) {
                                    finish();
                                }
                            } else if (item == 1 || item == 2) {
                                moveData(fCurJavad, fNewJavad, false, item == 1, location, fUserPath);
                            }
                        }
                    });
            builder.show();
        }

        // True means only that a dialog is shown; the chosen action happens later in the click
        // handler.
        return true;
    }

    /**
     * removeNew deletes the target javad folder before copying, and removeCur deletes the source
     * after a successful copy. Call this on the UI thread, since the Handler created here binds to
     * the calling thread's looper.
     */
    public boolean moveData(final File fCurJavad, final File fNewJavad, final boolean removeNew, final boolean removeCur, final int location, final File fSelectStorageFolder) {
        showUpdateProgress();
        _threadResultString = null;

        _h = new Handler();
        Thread t = new Thread(new Runnable() {
            public void run() {
                // The job is closed and the shared singletons are freed before any file is
                // touched, so they do not hold the old folder open.
                JobDB.getInstance().getJobName();
                JobDB.getInstance().closeJob();

                JobDB.freeInstance();
                ConfigurationManager.freeInstance();
                JTip.freeInstance();
                ConvertAndFormat.freeInstance();
                CSFavorites.freeInstance();
                CSRepository.freeInstance();
                AntennaDB.freeInstance();

                // Progress steps 5, 50, 75 and 95 fill the bar whose maximum showUpdateProgress
                // sets to 100.
                progress(__("Clearing up folder . . ."), 5);

                // An error here is recorded but does not stop the copy, and any later error
                // overwrites the message.
                try {
                    if (removeNew) {
                        FileFunctions.deleteFolder(fNewJavad);
                    }
                } catch (IOException e) {
                    _threadResultString = e.getLocalizedMessage();
                }

                progress(__("Coppying data . . ."), 50);

                boolean copied = false;
                try {
                    FileFunctions.copyFolder(fCurJavad, fNewJavad);
                    copied = true;
                } catch (IOException e) {
                    _threadResultString = e.getLocalizedMessage();
                }

                progress(__("Clean up . . ."), 75);

                try {
                    // The old data is only removed once it was copied
                    if (removeCur && copied) {
                        FileFunctions.deleteFolder(fCurJavad);
                    }
                } catch (IOException e) {
                    _threadResultString = e.getLocalizedMessage();
                }

                progress(__("Done"), 95);

                // A success message is built only when no step reported an error.
                if (_threadResultString == null) {
                    if (removeCur) {
                        _threadResultString = String.format(__("All data have successfully moved to '%s'!"), fNewJavad.getPath());
                    } else {
                        _threadResultString = String.format(__("All data have successfully coppied to '%s'!"), fNewJavad.getPath());
                    }
                }

                // The location is saved even after a copy error, and a failure here replaces any
                // earlier message.
                if (!FileFunctions.setStorageLocation(location, fSelectStorageFolder)) {
                    _threadResultString = __("Can not save new location!");
                }

                ///Init databases
                FileFunctions.resetJavadFolder();

                // JobDB and ConvertAndFormat are created again against the new folder after the
                // reset above.
                JobDB.getInstance();
                ConvertAndFormat.getInstance();

                // Copied to a local so that a null written by onSaveInstanceState between the
                // check and the post cannot crash the thread. When it is null, the result is
                // dropped.
                Handler handler = _h;
                if(handler != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            closeUpdateProgress();
                            if (_threadResultString != null && _threadResultString.length() > 0) {
                                showToastLong(_threadResultString);
                            }

                            closeActivity();

                            finish();
                        }
                    });
                }
            }
        });
        t.start();

        return true;
    }

    public final void showUpdateProgress(){
        // A dialog is made only once and only for a live activity. isDestroyed needs API 17, so
        // older devices get no dialog, while progress calls still post without effect.
        if (_progressDialog == null && (!isFinishing() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !isDestroyed())) {
            _progressDialog = new ProgressDialog(DataLocationActivity.this);
            // Not cancellable, so the user cannot dismiss it while the worker thread moves data.
            _progressDialog.setCancelable(false);
            _progressDialog.setCanceledOnTouchOutside(false);
            _progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            _progressDialog.setMax(100);
            _progressDialog.setProgress(0);
            _progressDialog.setMessage(__("Applying setting..."));
            _progressDialog.show();
        }
    }

    public final void closeUpdateProgress(){
        if(_progressDialog != null){
            _progressDialog.dismiss();
            _progressDialog = null;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        _shouldUpdateFolders = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The dialog is dismissed and _h is cleared before state is saved, so the worker thread's
        // later progress and final result are not posted to this instance.
        closeUpdateProgress();
        _h = null;

        super.onSaveInstanceState(outState);
    }

    @Override
    public void progress(final String title, final double progress) {
        // Called from the worker thread; the UI update is posted to _h, and the double is
        // truncated to an int, so 50.0 becomes 50.
        Handler handler = _h;
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            public void run() {
                if (_progressDialog != null) {
                    _progressDialog.setMessage(title);
                    _progressDialog.setProgress((int) progress);
                }
            }
        });
    }
}
