/*
 * Lets the user browse folders and hand one folder path back to the caller. onCreate reads the
 * intent extras (save mode, extension filter, start folder, preference key, sharing flag) and
 * calls fill, which loads the sorted, non-hidden subfolders of a folder into the list, with a ".."
 * row on top. Tapping a folder or "..", or pressing back, changes currentFolder and calls fill
 * again. In save mode, onResume adds an OK button and a path label at the bottom of the screen. OK
 * returns currentFolder as FILE_SELECTED and, when a preference key was given, also stores the
 * path there.
 */
package com.velbevel.android.simplefilechooser.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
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

public class FolderChooserActivity extends ListActivity {

    public T _internationalization;
    public File currentFolder;
    public FileFilter fileFilter;
    public ArrayList<String> extensions;
    public FileArrayAdapter fileArrayListAdapter;
    public Button okBtn;
    public File fileSelected;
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

        if (getIntent().hasExtra("SaveDialog")) {
            saveMode = true;
        }

        Bundle bundle = getIntent().getExtras();

        if ((bundle != null) && bundle.getStringArrayList("EXTENSIONS") != null) {
            extensions = bundle.getStringArrayList("EXTENSIONS");
            fileFilter = new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (pathname.isDirectory()) {
                        return true;
                    } else {
                        // The extension is taken from the last dot of the lowercased name, so
                        // "Photo.JPG" yields ".jpg" and only matches an entry written with the
                        // dot, in lowercase.
                        return pathname.getName().contains(".") && extensions.contains(pathname.getName().toLowerCase().substring(pathname.getName().lastIndexOf(".")));
                    }
                }
            };
        }

        if (getIntent().hasExtra("InitialFolder")) {
            String initialFolder = getIntent().getStringExtra("InitialFolder");
            currentFolder = new File(initialFolder);
        } else {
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

        fill(currentFolder);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent ev) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The storage root is matched by folder name only. At that folder, or at the
            // filesystem root, back cancels the chooser; anywhere else it moves up one level.
            if (currentFolder.getName().equals(Environment.getExternalStorageDirectory().getName()) || currentFolder.getParentFile() == null) {
                Log.i("FILE CHOOSER", "canceled");
                setResult(RESULT_CANCELED);
                finish();
            } else {
                currentFolder = currentFolder.getParentFile();
                fill(currentFolder);
            }
            // Super is not called for back, so the navigation here takes the place of the default
            // handling.
            return false;
        }
        return super.onKeyDown(keyCode, ev);
    }

    public final void fill(File f) {
        File[] dirs;

        if (fileFilter != null) {
            dirs = f.listFiles(fileFilter);
        } else {
            dirs = f.listFiles();
        }
        // The title shows only the folder name, while textFolder, once onResume has created it,
        // shows the full path.
        setTitle(getString(R.string.current_dir) + ": " + f.getName());
        if (textFolder != null) {
            textFolder.setText(getString(R.string.current_dir) + "\n" + f.getAbsolutePath());
        }

        List<FileInfo> dir = new ArrayList<FileInfo>();

        // listFiles returns null when f cannot be listed. The loop then throws and the catch
        // leaves the list empty apart from "..".
        try {
            for (File file : dirs) {
                // Only directories are kept, so files that pass the extension filter are still not
                // listed.
                if (file.isDirectory() && !file.isHidden()) {
                    dir.add(new FileInfo(file.getName(), "Folder", file.getAbsolutePath(), true, false));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The list is sorted before ".." is inserted, so the parent row stays at index 0.
        Collections.sort(dir);

        // ".." is left out at the storage root (case-insensitive name match) and at the filesystem
        // root.
        if (!f.getName().equalsIgnoreCase(Environment.getExternalStorageDirectory().getName())) {

            if (f.getParentFile() != null) {
                FileInfo pp = new FileInfo("..", "ParentDirectory", f.getParent(), false, true);
                dir.add(0, pp);
            }
        }

        // The adapter is replaced on each fill, and onListItemClick resolves positions against
        // this latest adapter.
        fileArrayListAdapter = new FileArrayAdapter(FolderChooserActivity.this, R.layout.file_row, dir);
        setListAdapter(fileArrayListAdapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);


        FileInfo o = fileArrayListAdapter.getItem(position);
        // The parent row stores f.getParent() as its path, so the same step also moves up one
        // level.
        if (o.isFolder() || o.isParent()) {
            currentFolder = new File(o.getPath());
            fill(currentFolder);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs each time the activity returns to the front. The old button and label are
        // removed first so that copies do not pile up.
        if (saveMode) {

            FrameLayout fl = (FrameLayout)findViewById(android.R.id.content);

            if (okBtn != null) {
                ((ViewManager) okBtn.getParent()).removeView(okBtn);
            }
            okBtn = new Button(this);
            okBtn.setText(__("OK"));
            fl.addView(okBtn, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent result = new Intent();
                    // The result is the folder being browsed, not fileSelected.
                    result.putExtra("FILE_SELECTED", currentFolder.getAbsolutePath());
                    setResult(RESULT_OK, result);
                    // An empty preferencePath skips the preference write. commit saves
                    // synchronously before finish.
                    if (!preferencePath.equals("")) {
                        PreferenceManager.getDefaultSharedPreferences(FolderChooserActivity.this).edit().putString(preferencePath, currentFolder.getAbsolutePath()).commit();

                    }
                    Log.i("FILE CHOOSER", "result ok");
                    finish();
                }
            });
            okBtn.setEnabled(true);

            FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            if (textFolder != null) {
                ((ViewManager) textFolder.getParent()).removeView(textFolder);
            }
            textFolder = new TextView(this);
            textFolder.setText(currentFolder.getAbsolutePath());
            fl.addView(textFolder, flParams);
            // measure(0, 0) measures unconstrained, so heights are known before layout runs.
            textFolder.measure(0, 0);

            FrameLayout.LayoutParams btnParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            okBtn.measure(0, 0);
            flParams.setMargins(0, 0, 0, 0);
            // With a 40px label and a 120px button, the button gets a 40px bottom margin and sits
            // above the label. The list (child 0) gets 160px, so neither covers it.
            btnParams.setMargins(0, 0, 0, textFolder.getMeasuredHeight());
            okBtn.setLayoutParams(btnParams);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, okBtn.getMeasuredHeight() + textFolder.getMeasuredHeight());
            fl.getChildAt(0).setLayoutParams(params);

        }
    }

    /**
     * Returns text unchanged when there is no T instance or T reports English; otherwise
     * translates it using this class's package name.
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
