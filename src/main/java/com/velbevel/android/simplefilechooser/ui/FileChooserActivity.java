/*
 * Lists one folder at a time and lets the user walk the tree until a file is chosen or the chooser
 * is canceled. fill rebuilds the list for currentFolder: hidden entries are skipped, fileFilter
 * applies when EXTENSIONS was given, and a ".." row leads up. Tapping a folder or ".." moves into
 * it, and Back moves one level up. In open mode a tapped file is returned at once; in save mode
 * the OK button builds the file from the typed name and the chosen extension. Every choice ends in
 * returnFile, which sets the result, stores the path, runs the completion and finishes.
 */
package com.velbevel.android.simplefilechooser.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.eldenia.utils.internationalization.T;
import com.velbevel.android.simplefilechooser.FileInfo;
import com.velbevel.android.simplefilechooser.R;
import com.velbevel.android.simplefilechooser.adapters.FileArrayAdapter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Chooses a file to open, or (with the SaveDialog extra) a folder and file name to save to.
 * Extras: EXTENSIONS (lowercase, with the dot; ".*" lets every file pass), InitialFolder,
 * SaveDialog, PreferredFileName, FileSharing, PreferencePath. The result carries FILE_SELECTED
 * and FILE_SHARING; a completion set through setCompletion is also run with the chosen path.
 */
public class FileChooserActivity extends ListActivity {

    /**
     * Receives the absolute path of the chosen file.
     */
    public interface ChooserRunnable {
        void chooseFile(String fileChosen);
    }

    /**
     * Static, so it is shared by every chooser instance; it is cleared by returnFile and by a Back
     * that cancels.
     */
    public static ChooserRunnable _completion = null;

    // Runs once, for the next file chosen; a canceled chooser drops it.
    public static void setCompletion(ChooserRunnable completion) {
        _completion = completion;
    }

    /**
     * Created in onCreate and read by __ to translate the button and checkbox labels.
     */
    public T _internationalization;
    /**
     * The folder being shown; list taps and Back change it, and save mode creates the new file
     * inside it.
     */
    public File currentFolder;
    /**
     * Stays null without the EXTENSIONS extra, and then fill lists every entry.
     */
    public FileFilter fileFilter;
    /**
     * Also feeds the save-mode spinner and hasListedExtension.
     */
    public ArrayList<String> extensions;
    public FileArrayAdapter fileArrayListAdapter;
    public Button okBtn;
    public File fileSelected;
    /**
     * An empty value means the chosen path is not stored in the preferences.
     */
    public String preferencePath;
    public TextView textFolder;
    public boolean saveMode = false;
    public boolean fileSharing = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (_internationalization == null) {
            _internationalization = new T(getPackageName());
        }

        setContentView(R.layout.file_chooser);

        // Only the presence of the extra counts; its value is ignored.
        if (getIntent().hasExtra("SaveDialog")) {
            saveMode = true;
        }

        Bundle bundle = getIntent().getExtras();

        if ((bundle != null) && bundle.getStringArrayList("EXTENSIONS") != null) {
            extensions = bundle.getStringArrayList("EXTENSIONS");
            // Directories always pass. A file passes if its lowercased suffix from the last dot
            // is in the list, or if the list holds ".*".
            fileFilter = new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (pathname.isDirectory() || extensions.contains(".*")) {
                        return true;
                    } else {
                        // E.g. "Survey.TXT" gives ".txt" and passes with [".txt"], while a name
                        // without a dot never passes.
                        return pathname.getName().contains(".") && extensions.contains(pathname.getName().toLowerCase().substring(pathname.getName().lastIndexOf(".")));
                    }
                }
            };
        }

        if (getIntent().hasExtra("InitialFolder")) {
            currentFolder = new File(getIntent().getStringExtra("InitialFolder"));
        } else {
            // Without InitialFolder the chooser starts at the external storage root.
            currentFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        }

        if (getIntent().hasExtra("PreferencePath")) {
            preferencePath = getIntent().getStringExtra("PreferencePath");
        } else {
            preferencePath = "";
        }

        if (getIntent().hasExtra("FileSharing")) {
            fileSharing = getIntent().getBooleanExtra("FileSharing", false);
        }

        textFolder = (TextView) findViewById(R.id.textViewFilename);
        LinearLayout savePanel = (LinearLayout) findViewById(R.id.linearLayout);
        savePanel.setVisibility(saveMode ? View.VISIBLE : View.GONE);
        if (saveMode) {
            EditText editName = (EditText) findViewById(R.id.editText1);
            if (getIntent().hasExtra("PreferredFileName")) {
                editName.setText(getIntent().getStringExtra("PreferredFileName"));
            }

            // The extension spinner offers the concrete extensions; with none the typed name is
            // kept as it is.
            Spinner spinnerExt = (Spinner) findViewById(R.id.spinner1);
            ArrayList<String> exts = new ArrayList<String>();
            if (extensions != null) {
                for (String e : extensions) {
                    if (!e.equals(".*"))
                        exts.add(e);
                }
            }
            spinnerExt.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, exts));
            // With no concrete extension the spinner is hidden and getSelectedItem gives null, so
            // OK adds nothing to the name.
            spinnerExt.setVisibility(exts.isEmpty() ? View.GONE : View.VISIBLE);

            CheckBox checkShare = (CheckBox) findViewById(R.id.checkbox);
            checkShare.setText(__("Share file"));
            checkShare.setVisibility(fileSharing ? View.VISIBLE : View.GONE);

            okBtn = (Button) findViewById(R.id.dialog_button);
            okBtn.setText(__("OK"));
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = ((EditText) findViewById(R.id.editText1)).getText().toString().trim();
                    // An empty name leaves the dialog open.
                    if (name.length() == 0)
                        return;
                    Spinner spinner = (Spinner) findViewById(R.id.spinner1);
                    String ext = (String) spinner.getSelectedItem();
                    // The chosen extension is added unless the name already ends with one of the
                    // offered extensions, e.g. "job" with ".txt" gives "job.txt".
                    if (ext != null && !hasListedExtension(name))
                        name = name + ext;
                    // A checked box counts only while sharing is allowed, because the box is
                    // hidden otherwise.
                    boolean share = fileSharing && ((CheckBox) findViewById(R.id.checkbox)).isChecked();
                    returnFile(new File(currentFolder, name), share);
                }
            });
        }

        fill(currentFolder);
    }

    public boolean hasListedExtension(String name) {
        if (extensions == null || !name.contains("."))
            return false;
        // E.g. "job.TXT" with [".txt"] gives true, so OK does not make it "job.TXT.txt".
        return extensions.contains(name.toLowerCase().substring(name.lastIndexOf(".")));
    }

    public void returnFile(File file, boolean share) {
        fileSelected = file;
        Intent result = new Intent();
        result.putExtra("FILE_SELECTED", file.getAbsolutePath());
        result.putExtra("FILE_SHARING", share);
        setResult(RESULT_OK, result);
        if (!preferencePath.equals("")) {
            // The path is written with commit, so it is on disk before the screen finishes.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString(preferencePath, file.getAbsolutePath()).commit();
        }
        Log.i("FILE CHOOSER", "result ok");
        ChooserRunnable completion = _completion;
        // The field is cleared before the call, so the completion runs only once and a completion
        // it sets for a later chooser is kept.
        _completion = null;
        if (completion != null) {
            completion.chooseFile(file.getAbsolutePath());
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent ev) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The storage root is recognised by its folder name only, the same test fill uses to
            // leave out the ".." row.
            if (currentFolder.getName().equals(Environment.getExternalStorageDirectory().getName()) || currentFolder.getParentFile() == null) {
                Log.i("FILE CHOOSER", "canceled");
                _completion = null;
                setResult(RESULT_CANCELED);
                finish();
            } else {
                currentFolder = currentFolder.getParentFile();
                fill(currentFolder);
            }
            return false;
        }
        return super.onKeyDown(keyCode, ev);
    }

    /**
     * listFiles gives null for a folder that cannot be read, and the list is then empty apart from
     * "..".
     */
    public final void fill(File f) {
        File[] dirs;

        if (fileFilter != null) {
            dirs = f.listFiles(fileFilter);
        } else {
            dirs = f.listFiles();
        }
        // The title shows only the folder name; the text view under it shows the full path.
        setTitle(getString(R.string.current_dir) + ": " + f.getName());
        if (textFolder != null) {
            textFolder.setText(getString(R.string.current_dir) + "\n" + f.getAbsolutePath());
        }

        List<FileInfo> dir = new ArrayList<FileInfo>();

        if (dirs != null) {
            for (File file : dirs) {
                if (file.isHidden())
                    continue;
                if (file.isDirectory()) {
                    dir.add(new FileInfo(file.getName(), "Folder", file.getAbsolutePath(), true, false));
                } else {
                    dir.add(new FileInfo(file.getName(), "File Size: " + file.length(), file.getAbsolutePath(), false, false));
                }
            }
        }

        // Sorting happens before ".." is inserted, so the parent row stays first instead of being
        // sorted among the folders.
        Collections.sort(dir);

        // No ".." row is offered at the storage root or at the file system root, matching where
        // Back cancels.
        if (!f.getName().equalsIgnoreCase(Environment.getExternalStorageDirectory().getName())) {

            if (f.getParentFile() != null) {
                dir.add(0, new FileInfo("..", "ParentDirectory", f.getParent(), false, true));
            }
        }

        // A new adapter is built for every folder, so the positions in onListItemClick refer to
        // the list just filled.
        fileArrayListAdapter = new FileArrayAdapter(FileChooserActivity.this, R.layout.file_row, dir);
        setListAdapter(fileArrayListAdapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        FileInfo o = fileArrayListAdapter.getItem(position);
        // The ".." row has folder false and parent true, so both flags are checked; its path is
        // the parent folder.
        if (o.isFolder() || o.isParent()) {
            currentFolder = new File(o.getPath());
            fill(currentFolder);
        } else if (saveMode) {
            // In save mode a tapped file gives its name; OK still confirms.
            ((EditText) findViewById(R.id.editText1)).setText(o.getName());
        } else {
            // Files picked in open mode are never marked for sharing.
            returnFile(new File(o.getPath()), false);
        }
    }

    /**
     * Returns the text unchanged when no translator exists or the language is English; otherwise
     * this class's package name selects the translations.
     */
    public String __(String text) {

        if (_internationalization == null) {
            return text;
        }

        if (!T.checkIsNonEnglish()) {
            return text;
        }

        String packageName = this.getClass().getPackage().getName();
        return _internationalization.__(text, packageName);
    }
}
