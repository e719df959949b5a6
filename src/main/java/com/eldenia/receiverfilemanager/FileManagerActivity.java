/*
 * Lists the files held by the receiver that ReceiverModel represents, downloads chosen files into
 * a local folder, and deletes files from the receiver. The folder text view is shared state:
 * getStoreFolder reads it each time, so every local path comes from whatever it shows. Download
 * callbacks from ReceiverModel arrive through the DownloadFileListener methods, which post
 * messages to _downloadHandler. That handler drives the progress dialog and, after each finished
 * file, calls startDownloadNextSelectedFile to chain through the selected items. Bulk deletes run
 * on a worker thread that posts progress and the result back through _deleteFileHandler. Intent
 * extras can start a download on their own as soon as the first list is loaded.
 */
package com.eldenia.receiverfilemanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.DownloadFileListener;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithSortAndSearchActivity;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.FileTimeAndSizeConversion;
import com.eldenia.utils.HybridRTKJobDbInterface;
import com.eldenia.utils.ReceiverFileInfo;
import com.eldenia.utils.filedialogs.SimpleFileDialog;
import com.eldenia.utils.list.ListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileManagerActivity extends ListWithSortAndSearchActivity implements DownloadFileListener,
        DialogInterface.OnCancelListener {

    /**
     * Created once in onResume with the no-argument constructor, so it runs messages on the main
     * thread. Message codes: 1 = download started, 2 = bytes read so far, 3 = finished, with arg1
     * set to 1 on success.
     */
    public Handler _downloadHandler;
    /**
     * Byte size of the file being downloaded. It is the progress bar maximum and the divisor for
     * the throttling percent in progress.
     */
    public long _downloadingFileSize;
    public ProgressDialog _downloadProgressDialog;
    /**
     * Last percent for which a progress message was posted. progress compares against it so that
     * not every read produces a UI update.
     */
    public int _previousProgressPercent;
    public long _previousProgressUpdateTime;
    /**
     * True while a chain of selected files is being downloaded. When it is set, finishing one file
     * starts the next selected one.
     */
    public boolean _shouldDownloadNextFile;
    /**
     * Set by the cancel button or onCancel and returned by isCanceled. showDownloadProgress clears
     * it when a new dialog opens.
     */
    public boolean _isDownloadCanceled = false;
    /**
     * Item awaiting the rewrite/resume answer, kept in a field because the dialog buttons act on
     * it later.
     */
    public ListItem _file_to_download;
    public ListItem _file_to_delete;
    /**
     * Base mode, taken from the "IsBase" extra. It changes the local file suffix and is passed to
     * the list adapter.
     */
    public boolean _isBase;
    /**
     * Name of a file to select and download as soon as the list first loads. It is cleared after
     * use.
     */
    public String _fileToDownload;
    /**
     * When true, the activity finishes with RESULT_OK once a download chain runs out of selected
     * files, instead of showing the base-file dialog.
     */
    public boolean _shouldCloseAfterDownload = false;
    public boolean _isShowDeletedFiles;
    public boolean _askResult = true;
    public boolean _isReadingFileList;
    public ProgressDialog _deleteProgressDialog;
    public int _previousDeleteProgressPercent;
    /**
     * True from the start of a bulk delete until the worker thread finishes. onResume reopens the
     * delete dialog while it is set.
     */
    public boolean _isInDeleteFile;
    /**
     * Written by the delete dialog's cancel button on the main thread and polled by the delete
     * worker between files.
     */
    public boolean _isDeleteFileCanceled;
    public Handler _deleteFileHandler;
    /**
     * Number of receiver files reported deleted by the running bulk delete. The result dialog
     * compares it with the number requested.
     */
    public int _isDeletedOKCount;
    public String _deletingFileName;
    /**
     * True when the bulk delete used a single clear-all request rather than per-file deletes. It
     * selects the wording of the result message.
     */
    public boolean _isWaitTillInitFileSystem;
    /**
     * Static, so it is shared by every instance and must be set through setHybridRTKJobDBInterface
     * before the Hybrid RTK menu action does anything. closeActivity resets it to null.
     */
    public static HybridRTKJobDbInterface _hybridRTKJobDBInterface = null;
    /**
     * Incremented for each file that startDownloadNextSelectedFile begins. It is reset to zero
     * before a Hybrid RTK batch.
     */
    public int _numberOfDownloadedHybridRTKFiles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_file_manager);
        // get program arguments
        Intent intent = getIntent();
        // Each extra falls back to a default when it is absent, so the activity can also be opened
        // with a plain intent.
        if (intent != null && intent.hasExtra("IsBase")) {
            _isBase = intent.getBooleanExtra("IsBase", false);
        } else {
            _isBase = false;
        }
        if (intent != null && intent.hasExtra("fileToDownload")) {
            _fileToDownload = intent.getStringExtra("fileToDownload");
        } else {
            _fileToDownload = null;
        }
        if (intent != null && intent.hasExtra("shouldCloseAfterDownload")) {
            _shouldCloseAfterDownload = intent.getBooleanExtra("shouldCloseAfterDownload", false);
        } else {
            _shouldCloseAfterDownload = false;
        }

        Button buttonSelect = findViewById(R.id.buttonSelect);
        buttonSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The chooser opens at the current destination and falls back to the system root
                // directory if no folder resolves.
                File storeFolder = getStoreFolder();
                if (storeFolder == null) {
                    storeFolder = Environment.getRootDirectory();
                }

                String defaultDir = storeFolder.getPath();
                // Create a new folder choose dialog
                SimpleFileDialog fileOpenDialog = new SimpleFileDialog(FileManagerActivity.this, "FolderChoose",
                        defaultDir,
                        new SimpleFileDialog.SimpleFileDialogListener() {
                            @Override
                            public void onChosenDir(String chosenDir) {
                                // The code in this function will be executed when the dialog OK button is pushed
                                // Set folder name to textFolder.
                                TextView textFolder = findViewById(R.id.textFolder);
                                // Writing the chosen path into the text view is all it takes to
                                // change the destination, since getStoreFolder reads this view on
                                // every call.
                                textFolder.setText(chosenDir);

                            }
                        });
                // Start the dialog and show it
                fileOpenDialog.Default_File_Name = defaultDir;
                fileOpenDialog.chooseFile_or_Dir();
            }
        });

    }

    /**
     * Initialize the contents of the Activity's standard options menu.
     *
     * @param menu The options menu in which you place your items.
     * @return You must return true for the menu to be displayed;
     * if you return false it will not be shown.
     * @see #onPrepareOptionsMenu
     * @see #onOptionsItemSelected
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu, R.menu.file_manager);
    }

    /**
     * Prepare the Screen's standard options menu to be displayed.  This is
     * called right before the menu is shown, every time it is shown.  You can
     * use this method to efficiently enable/disable items or otherwise
     * dynamically modify the contents.
     *
     * <p>The default implementation updates the system menu items based on the
     * activity's state.  Deriving classes should always call through to the
     * base class implementation.
     *
     * @param menu The options menu as last shown or first initialized by
     *             onCreateOptionsMenu().
     * @return You must return true for the menu to be displayed;
     * if you return false it will not be shown.
     * @see #onCreateOptionsMenu
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The show/hide-deleted entry is enabled only while the receiver reports it is working.
        // Its title names the action that the next tap will perform.
        final MenuItem menuItemShowDeleted = menu.findItem(R.id.action_show_deleted);
        if (menuItemShowDeleted != null) {
            // Get reciever.
            ReceiverModel receiverModel = ReceiverModel.getInstance();
            // Check if receiver is working
            if (receiverModel.isWorking()) {
                menuItemShowDeleted.setEnabled(true);
                menuItemShowDeleted.setTitle(receiverModel.isShowDeletedFiles() ? R.string.action_hide_deleted : R.string.action_show_deleted);
            } else {
                menuItemShowDeleted.setEnabled(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * This hook is called whenever an item in your options menu is selected.
     * The default implementation simply returns false to have the normal
     * processing happen (calling the item's Runnable or sending a message to
     * its Handler as appropriate).  You can use this method for any items
     * for which you would like to do processing without those other
     * facilities.
     *
     * <p>Derived classes should call through to the base class for it to
     * perform the default menu handling.
     *
     * @param item The menu item that was selected.
     * @return boolean Return false to allow normal menu processing to
     * proceed, true to consume it here.
     * @see #onCreateOptionsMenu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_show_deleted) {
            ReceiverModel receiverModel = ReceiverModel.getInstance();
            // Flips the model's flag and reloads the list. updateItemList copies the new flag into
            // _isShowDeletedFiles before the adapter is rebuilt.
            receiverModel.setShowDeletedFiles(!receiverModel.isShowDeletedFiles());
            updateItemListWithProgress();
            return true;
        } else if (item.getItemId() == R.id.action_download_block_size) {
            Intent i = new Intent(FileManagerActivity.this, BlockSizeActivity.class);
            startActivity(i);
            return true;
        } else if (item.getItemId() == R.id.action_delete_all_files) {
            askToDeleteAllFiles();
            return true;
        } else if (item.getItemId() == R.id.action_download_hybrid_rtk) {
            // The counter is reset before the batch, so it ends up counting only the files started
            // by this Hybrid RTK run.
            _numberOfDownloadedHybridRTKFiles = 0;
            downloadAllHybridRTKFiles();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // getStoreFolder reads the text view and falls back when its path is not an existing
        // directory. Writing the result back puts the folder actually in use on screen.
        TextView textFolder = getFolderTextView();
        File storeFolder = getStoreFolder();
        textFolder.setText(storeFolder != null ? storeFolder.getPath() : "");

        if (_downloadHandler == null) {
            // Created only once, so a later resume reuses the same handler and any messages still
            // queued for it.
            _downloadHandler = new Handler() {
                public void handleMessage(android.os.Message msg) {
                    if (msg.what == 1) {
                        String filename = (String) msg.obj;
                        showDownloadProgress(filename, _downloadingFileSize);
                    } else if (msg.what == 2) {
                        if (_downloadProgressDialog != null) {
                            try {
                                // msg.obj holds the byte count from progress, not a percent. The
                                // bar's maximum is the file size in bytes, so setProgress takes
                                // bytes directly.
                                int percent = Integer.parseInt((String) msg.obj);
                                _downloadProgressDialog.setProgress(percent);
                            } catch (NumberFormatException ignored) {}
                        }
                    } else if (msg.what == 3) {
                        // The dialog closes first, and the rest runs only when the download was
                        // not canceled and succeeded. It unselects the finished item, copies the
                        // receiver time onto the local file, and chains to the next selected file
                        // when a batch is running.
                        closeDownloadProgress();
                        // arg1 is 1 only when downloadFinished reported success. A canceled or
                        // failed download falls through to the else branch.
                        if (!isCanceled() && msg.arg1 != 0) {
                            final String filename = (String) msg.obj;
                            // update status.
                            List<ListItem> items = getItems();
                            boolean status_changed = false;
                            int status_pos = 0;
                            if (items != null) {
                                for (ListItem item : items) {
                                    // status_pos advances only past items that do not match, so at
                                    // the break it is the index of the finished file. For example,
                                    // a match on the third item gives 2.
                                    if (item.getName().equals(filename)) {
                                        item.setSelected(false);
                                        status_changed = true;
                                        updateLocalFileTimeToReceiverFileTime(item);
                                        break;
                                    }
                                    status_pos++;
                                }
                            }
                            if (status_changed) {
                                updateItemAtPosition(status_pos);
                            }
                            _isDownloadCanceled = false;
                            // startDownloadNextSelectedFile returns false when no selected item
                            // remains, which ends the chain. The dialog that follows offers the
                            // last finished filename as the base file.
                            if (_shouldDownloadNextFile) {
                                if (!startDownloadNextSelectedFile()){
                                    _shouldDownloadNextFile = false;
                                    if (_shouldCloseAfterDownload) {
                                        Intent intent = getIntent();
                                        // The caller gets back the same intent it started the
                                        // activity with, as the result for an automatic download.
                                        setResult(Activity.RESULT_OK, intent);
                                        finish();
                                    } else {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(FileManagerActivity.this);
                                        builder.setTitle(__("HybridRTK/VB-RTK download"));
                                        builder.setMessage(__("Download of base file is over!"));
                                        builder.setPositiveButton(__("Process base file only"), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                Activity activity = FileManagerActivity.this;
                                                Intent intent = new Intent();
                                                // Each choice returns the finished filename under
                                                // "BaseFile" with a flag telling the caller which
                                                // step to take next.
                                                intent.putExtra("BaseFile", filename);
                                                intent.putExtra("SwitchToProcess",true);
                                                activity.setResult(Activity.RESULT_OK, intent);
                                                // close activity.
                                                activity.finish();
                                            }
                                        });
                                        builder.setNeutralButton(__("Switch to download rover files"), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                Activity activity = FileManagerActivity.this;
                                                Intent intent = new Intent();
                                                intent.putExtra("BaseFile", filename);
                                                intent.putExtra("SwitchDownloadRoverFiles",true);
                                                activity.setResult(Activity.RESULT_OK, intent);
                                                // close activity.
                                                activity.finish();
                                            }
                                        });
                                        builder.setNegativeButton(__("Close"), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {

                                            }
                                        });
                                        builder.show();
                                    }
                                }
                            }
                        } else {
                            _isDownloadCanceled = true;
                            // Reloads the list only if the list view has no rows, for example
                            // after a cancel that left it empty.
                            if (getListView().getChildCount() == 0) {
                                updateItemListWithProgress();
                            }
                        }
                    }
                }

                ;
            };
        }
        ReceiverModel receiverModel = ReceiverModel.getInstance();
        // While a download is still running, the dialog is reopened from the current item and the
        // listener is attached again. closeDownloadProgress detaches it whenever the dialog is
        // closed.
        if (receiverModel.isInDownload()) {
            ListItem item = _item;
            if (item != null) {
                showDownloadProgress(item.getName(), item.getSize());
                receiverModel.setDownloadFileListener(this);
            }
        } else {
            // When no download is running, the file list is reloaded every time the activity
            // returns to the foreground.
            receiverModel.disableMessagesForStatusBar();
            _isReadingFileList = false;
            updateItemListWithProgress();
        }
        // A bulk delete worker can outlive the dialog, so its progress dialog is shown again on
        // resume while the flag is still set.
        if (_isInDeleteFile) {
            showDeleteFileProgress();
        }
    }

    @Override
    public void setAdapterForItems(List<ListItem> items) {
        // The memory line is refreshed after every new adapter because it includes the item count.
        super.setAdapterForItems(items);
        updateReceiverMemoryInfo();
        // The requested file is selected in the loaded list and the download chain starts. The
        // name is cleared first, so later list reloads do not start it again.
        if (_fileToDownload!=null && _fileToDownload.length()>0) {
            List<ListItem> items1 = getItems();
            if (items != null) {
                for (ListItem item : items1) {
                    if (item.getName().equals(_fileToDownload)){
                        item.setSelected(true);
                    }
                }
            }
            _fileToDownload=null;
            // The chain call sets _shouldDownloadNextFile. When it ends, the activity either
            // finishes, with shouldCloseAfterDownload, or shows the base-file dialog.
            startDownloadNextSelectedFile();
        }
    }


    public void updateReceiverMemoryInfo() {
        TextView textInfo = findViewById(R.id.textInfo);
        ReceiverModel receiverModel = ReceiverModel.getInstance();
        // Free and total memory are read from the model only when no download is running. During a
        // download the line shows the downloading text instead.
        if (!receiverModel.isInDownload()) {
            long totalMemory = receiverModel.getTotalMemory();
            long freeMemory = receiverModel.getFreeMemory();

            String text_number_of_files = "";
            if (getItems() != null) {
                text_number_of_files = __("Files:") + getItems().size();
            }

            // Sizes go through formatSizeString, and the file count comes first when a list is
            // loaded.
            text_number_of_files += "   " + __("Memory") + " - " + __("Free:") + FileTimeAndSizeConversion.formatSizeString(freeMemory) + "  " + __("Total:") + FileTimeAndSizeConversion.formatSizeString(totalMemory);

            textInfo.setText(text_number_of_files);
        } else {
            textInfo.setText(__("Downloading..."));
        }
    }

    /**
     * Returns true only when a local copy exists and its modification time was set from the
     * receiver time. Returns false if the store folder, the local file or a nonzero receiver time
     * is missing.
     */
    public boolean updateLocalFileTimeToReceiverFileTime(ListItem receiverFile) {
        boolean isTimeChanged = false;
        if (getStoreFolder() != null) {
            File localFile = getFileForItem(receiverFile);
            if (localFile != null && localFile.exists()) {
                localFile.lastModified();
                long rfTime = 0;
                try {
                    // A time that cannot be parsed stays 0 and is treated like a missing time, so
                    // the local file is left unchanged.
                    rfTime = Long.parseLong(receiverFile.getTime());
                } catch (NumberFormatException ignored) {}
                if (rfTime == 0) {
                    return false;
                }
                // The receiver time is formatted with formatTimeString and then parsed back into a
                // Date to get the millisecond value for setLastModified.
                isTimeChanged = localFile.setLastModified(FileTimeAndSizeConversion.dateAndTimeStringToDate(FileTimeAndSizeConversion.formatTimeString(rfTime, 0L)).getTime());
                localFile.lastModified();
            }
        }
        return isTimeChanged;
    }

    @Override
    public ListItemAdapter createItemAdapter(List<ListItem> items) {
        // The show-deleted flag is captured when the adapter is built, so a changed flag takes
        // effect only after the list is reloaded.
        return new FileListAdapter(this, items, this, this,0L,_isBase,_isShowDeletedFiles);
    }

    @Override
    public ListView getListView() {
        return (ListView) findViewById(R.id.listView1);
    }

    @Override
    public View getListViewScroll() {
        return null;
    }

    public TextView getFolderTextView() {
        return (TextView) findViewById(R.id.textFolder);
    }

    @Override
    public EditText getFilterEditText() {
        return (EditText) findViewById(R.id.inputSearch);
    }

    /**
     * Returns a non-empty status text when a local copy exists at the path getFileForItem gives
     * for the item, and an empty string otherwise.
     */
    public String isFileProcessed(ListItem item) {
        String status = "";
        File localFile = getFileForItem(item);
        if (localFile != null && localFile.exists()) {
            status = __("loaded") + " ";
        }
        return status;
    }

    public void askToRewriteFile(ListItem item) {
        _file_to_download = item;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(__("Download file"));
        builder.setMessage(String.format(__("File %s already exist.\nDo you want to Rewrite it or Resume?"), item.getName()));
        builder.setPositiveButton(__("Rewrite"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                // Rewrite deletes the existing local file before starting, so the download begins
                // from an absent file. Resume starts without deleting, leaving the existing file
                // to downloadReceiverFile.
                if (getStoreFolder() != null) {
                    // delete file
                    getFileForItem(_file_to_download).delete();
                    _askResult = startDownloadFile(_file_to_download);
                }
            }
        });
        builder.setNeutralButton(__("Resume"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                _askResult = startDownloadFile(_file_to_download);
            }
        });
        builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancel starts nothing, so no finish message arrives and a running chain stops
                // here. Any remaining items stay selected.
                _askResult = false;
            }
        });

        builder.show();
    }

    /**
     * Takes the first selected item in list order and unselects it so the next call finds the
     * following one. For example, with A and C selected, the first call downloads A, the next
     * downloads C, and the third returns false.
     */
    public boolean startDownloadNextSelectedFile() {
        List<ListItem> items = getItems();
        if (items == null) return false;
        for (ListItem item : items) {
            if (item.isSelected()) {
                _numberOfDownloadedHybridRTKFiles++;
                item.setSelected(false);
                _shouldDownloadNextFile = true;
                return prepareAndStartDownloadFile(item);
            }
        }
        return false;
    }

    public boolean prepareAndStartDownloadFile(ListItem item) {
        boolean isStarted = true;
        if (item != null) {
            File outputFile = getFileForItem(item);
            // A missing store folder reports failure without touching the selection chain's flags.
            if (outputFile == null) return false;
            if (outputFile.exists()) {
                askToRewriteFile(item);
                // The dialog returns before the user answers, so the open prompt counts as
                // started. The Rewrite and Resume buttons start the download themselves.
                isStarted = true;
            } else {
                isStarted = startDownloadFile(item);
            }
        } else {
            // A null item only closes the progress dialog.
            stopDownload();
        }
        return isStarted;
    }

    public File getFileForItem(ListItem item) {
        File storeFolder = getStoreFolder();
        if (storeFolder == null) {
            return null;
        }
        // The local name is the receiver name plus ".jps", or ".base.jps" in base mode. A receiver
        // file X becomes X.jps or X.base.jps in the store folder.
        File outputFile = new File(storeFolder, item.getName() + ".jps");
        if (_isBase) {
            outputFile = new File(storeFolder, item.getName() + ".base.jps");
        }
        return outputFile;
    }

    public boolean startDownloadFile(ListItem item) {
        File outputFile = getFileForItem(item);
        if (outputFile == null) {
            return false;
        }
        // The activity passes itself as the listener. The progress dialog opens only if the model
        // accepted the request, so a refused download leaves no dialog behind.
        boolean isStarted = ReceiverModel.getInstance().downloadReceiverFile(item.getName(), outputFile, this);
        if (isStarted) {
            showDownloadProgress(item.getName(), item.getSize());
        }
        return isStarted;
    }

    public void stopDownload() {
        closeDownloadProgress();
    }

    @Override
    public List<ListItem> updateItemList() {
        ReceiverModel receiverModel = ReceiverModel.getInstance();
        // Copied before the list is built, so the adapter created for this list uses the current
        // show-deleted setting.
        _isShowDeletedFiles = receiverModel.isShowDeletedFiles();
        List<ReceiverFileInfo> items = receiverModel.getFileListInfo(receiverModel.getListOfFiles());
        for (ReceiverFileInfo item : items) {
            String status = isFileProcessed(item);
            item.status = status;
        }
        // Lists of more than 500 entries make the model reconnect.
        if (items.size() > 500) {
            // clean receiver messages.
            receiverModel.reconnect(null);
        }
        List<ListItem> newItems = new ArrayList<>();
        // The result is a new list, so the adapter does not share the list object returned by the
        // model.
        newItems.addAll(items);
        return newItems;
    }

    public final void showDeleteFileProgress() {
        // Only one delete dialog exists at a time. Calling this again, for example from onResume,
        // leaves the open one in place.
        if (_deleteProgressDialog == null) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setTitle(__("Removing..."));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setOnCancelListener(this);
            dialog.setCancelable(false);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            _isDeleteFileCanceled = true;
                            closeDeleteFileProgress();
                        }
                    });
            _deleteProgressDialog = dialog;
            _isDeleteFileCanceled = false;
            dialog.setMax(100);
            _previousDeleteProgressPercent = 0;
            // Resetting the last posted percent to 0 is what the worker's more-than-10-point rule
            // measures from.
            _deleteProgressDialog.setProgress(_previousDeleteProgressPercent);
            _deleteProgressDialog.show();
        }
    }


    public final void updateDeleteFileProgress(String filename, int progress) {
        // Returns quietly once the dialog is gone, so progress the worker posts after a cancel has
        // no effect.
        if (_deleteProgressDialog == null) {
            return;
        }
        _previousDeleteProgressPercent = progress;
        _deleteProgressDialog.setMessage(filename);
        _deleteProgressDialog.setProgress(_previousDeleteProgressPercent);
    }

    public final void closeDeleteFileProgress() {
        if (_deleteProgressDialog != null) {
            // Dismissing can throw if the window is already gone. The field is cleared either way,
            // so the next show builds a new dialog.
            try {
                _deleteProgressDialog.dismiss();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            _deleteProgressDialog = null;
        }
    }

    public final boolean isDeleteFileCanceled() {
        return _isDeleteFileCanceled;
    }

    public final void showDownloadProgress(String filename, long filesize) {
        // Only the first call creates the dialog. The started message that arrives after
        // startDownloadFile already showed it changes nothing.
        if (_downloadProgressDialog == null) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setTitle(__("Downloading..."));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setOnCancelListener(this);
            dialog.setCancelable(false);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            _isDownloadCanceled = true;
                            closeDownloadProgress();
                        }
                    });
            _downloadProgressDialog = dialog;
            // Opening a new dialog clears any earlier cancel, so a previous cancel does not stop
            // the next download.
            _isDownloadCanceled = false;
            dialog.setMessage(String.format(__("Downloading file %s"), filename));
            _downloadingFileSize = filesize;
            // The maximum is the file size in bytes, matching the byte counts the handler sets as
            // progress.
            dialog.setMax((int) filesize);
            _previousProgressPercent = 0;
            _previousProgressUpdateTime = System.currentTimeMillis();
            _downloadProgressDialog.setProgress(_previousProgressPercent);
            _downloadProgressDialog.show();
        }
    }

    public final void closeDownloadProgress() {
        if (_downloadProgressDialog != null) {
            try {
                _downloadProgressDialog.dismiss();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            _downloadProgressDialog = null;
        }
        // Detaching the listener stops further callbacks into this activity. onResume attaches it
        // again if the model is still downloading.
        ReceiverModel.getInstance().setDownloadFileListener(null);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Both progress dialogs register this listener, and any cancel marks the download as
        // canceled.
        _isDownloadCanceled = true;
    }

    @Override
    public boolean isCanceled() {
        // Lets the model ask this listener whether the user canceled.
        return _isDownloadCanceled;
    }


    @Override
    public boolean downloadStarted(String filename) {
        if (_downloadHandler != null) {
            // Posted as code 1 so the dialog is created on the handler's thread. The method always
            // returns true.
            Message m = Message.obtain(_downloadHandler, 1, filename);
            m.sendToTarget();
            Log.d("filemanager", "downloadStarted:" + filename);
        }
        return true;
    }

    @Override
    public void progress(int bytesRead) {
        if (_downloadHandler != null) {
            int percent = 0;
            // The percent serves only for throttling. A zero size leaves it at 0, so only the time
            // rule triggers updates.
            if (_downloadingFileSize > 0) {
                percent = (int) (100.0 * bytesRead / _downloadingFileSize);
            }
            long currentTime = System.currentTimeMillis();
            // A message goes out when the whole percent changes or more than 2000 ms have passed.
            // For a 1,000,000-byte file, 12,345 bytes gives 1%, so reads that stay within 1% post
            // nothing until the 2 seconds pass. Math.abs also covers a clock that moved backwards.
            if (percent != _previousProgressPercent || Math.abs(currentTime - _previousProgressUpdateTime) > 2000) {
                _previousProgressUpdateTime = currentTime;
                Log.d("filemanager", "percent:" + percent);
                _previousProgressPercent = percent;
                // The message carries the raw byte count as a string, which the handler parses and
                // sets directly.
                Message m = Message.obtain(_downloadHandler, 2, "" + bytesRead);
                if (m != null) {
                    m.sendToTarget();
                }
            }
        }
    }

    @Override
    public void downloadFinished(String filename, boolean success) {
        if (_downloadHandler != null) {
            Log.d("filemanager", "downloadFinished:" + filename);
            // Success travels in arg1, 1 or 0, and the filename in obj. Without a handler the
            // notice is dropped.
            Message.obtain(_downloadHandler, 3, success ? 1 : 0, 0, filename).sendToTarget();
        }
    }

    @Override
    public void createActionNamesAndIds(ListItem item, ArrayList<CharSequence> action_names, ArrayList<Integer> action_ids) {
        String downloadTitle = getResources().getString(R.string.button_download);
        String deleteTitle = getResources().getString(R.string.button_delete);
        String cancelTitle = getResources().getString(R.string.button_cancel);
        // The names and ids are parallel lists, so each name must be added together with its id at
        // the same position.
        action_names.add(downloadTitle);
        action_ids.add(1);
        action_names.add(deleteTitle);
        action_ids.add(2);

        int allFilesCount = _adapter != null && _adapter.getAllItems() != null ? _adapter.getAllItems().size() : 0;
        int filteredFilesCount = _adapter != null && _adapter.getItems() != null ? _adapter.getItems().size() : 0;
        // Filtered delete is offered only when the search filter hides some items. For example, 30
        // shown of 120 gives "Delete 30 filtered files (of 120)".
        if (allFilesCount != filteredFilesCount) {
            action_names.add(String.format(__("Delete %1$d filtered files (of %2$d)"), filteredFilesCount, allFilesCount));
            action_ids.add(6);
        }

        // Selected delete is offered only in check-mark mode with at least one item checked.
        if (_adapter.isCheckMark()){
            int selectedFilesCount = _adapter.getSelectedItems().size();
            if (selectedFilesCount>0){
                action_names.add(String.format(__("Delete %1$d selected files (of %2$d)"), selectedFilesCount, allFilesCount));
                action_ids.add(7);
            }
        }

        action_names.add(cancelTitle);
        action_ids.add(8);
    }

    @Override
    public void doMenuActionClicked(int action_id, ListItem item) {
        switch (action_id) {
            case 1:
                // A single download clears the chain flag, so finishing it does not pull in other
                // selected items.
                _shouldDownloadNextFile = false;
                prepareAndStartDownloadFile(item);
                break;
            case 2:
                askToDeleteFile(item);
                break;
            case 6:
                askToDeleteAllFiltered();
                break;
            case 7:
                askToDeleteAllSelected();
                break;
        }
    }

    /**
     * Order of choice: the text view path if it is an existing directory, then the log files
     * folder, then the external storage directory. An empty text view therefore gives the log
     * files folder when it exists.
     */
    public File getStoreFolder() {
        String storeFolder = "";
        TextView textFolder = getFolderTextView();
        File file = null;
        if (textFolder != null) {
            storeFolder = textFolder.getText().toString();
            if (storeFolder != null && storeFolder.length() > 0) {
                File folderFile = new File(storeFolder);
                if (folderFile != null && folderFile.exists() && folderFile.isDirectory()) {
                    file = folderFile;
                }
            }
        }
        if (file == null) {
            file = FileFunctions.getLogFilesFolder();
        }
        if (file == null || !file.exists() || !file.isDirectory()) {
            file = Environment.getExternalStorageDirectory();
        }
        return file;
    }

    public void askToDeleteFile(ListItem item) {
        _file_to_delete = item;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(__("Delete file"));
        builder.setMessage(String.format(__("Do you want to delete file '%s'?"), item.getName()));
        builder.setPositiveButton(__("Delete"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                ReceiverModel receiverModel = ReceiverModel.getInstance();
                // The boolean result of the delete is not checked. The list is reloaded either way
                // and shows the receiver's actual state.
                receiverModel.deleteReceiverFile(_file_to_delete.getName());
                updateItemListWithProgress();
            }
        });
        builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        builder.show();
    }

    public void askToDeleteAllFiles() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(__("DELETE ALL FILES"));
        builder.setMessage(__("DO YOU WANT TO DELETE ALL FILES IN THE RECEIVER?"));
        builder.setPositiveButton(__("Delete All Files"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // start delete files
                FileManagerActivity activity = FileManagerActivity.this;
                _isInDeleteFile = true;
                showDeleteFileProgress();
                _isDeletedOKCount = 0;
                // Despite the title, the delete set is the adapter's current, possibly filtered,
                // items. allItems is the unfiltered list, used to choose the mode.
                final List<ListItem> selectedItems = activity._adapter.getItems();
                final List<ListItem> allItems = activity._adapter.getAllItems();
                if (selectedItems != null && allItems != null) {
                    if (_deleteFileHandler == null) {
                        // The handler is created on the main thread during the button click, so
                        // runnables the worker posts run on the UI.
                        _deleteFileHandler = new Handler();
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Per-file deletes are used when the filtered set is a non-empty
                            // subset or when the list holds fewer than 80 files. Otherwise a
                            // single clearAllFiles call is made. For example, 200 unfiltered files
                            // are cleared at once, while a filter showing 50 of 200 deletes those
                            // 50 one by one.
                            boolean shouldClearAllFiles = selectedItems.size() > 0 && allItems.size() != selectedItems.size();
                            if (shouldClearAllFiles || allItems.size() < 80) {
                                // delete files one by one when only a filtered part is shown or there are few files
                                _isWaitTillInitFileSystem = false;
                                int currentFileNumber = 0;
                                for (ListItem item : selectedItems) {
                                    // Cancel is checked before each file, so the file being
                                    // deleted when cancel is pressed is still finished.
                                    if (isDeleteFileCanceled()) {
                                        // cancel the operarion
                                        break;
                                    }
                                    _deletingFileName = item.getName();
                                    if (ReceiverModel.getInstance().deleteReceiverFile(_deletingFileName)) {
                                        _isDeletedOKCount++;
                                    }
                                    // update progress
                                    currentFileNumber++;
                                    int currentFileProgress = 100 * currentFileNumber / selectedItems.size();
                                    // Progress is posted only after a jump of more than 10 points.
                                    // With 100 files that is about every 11 files: at 11%, then
                                    // 22%, and so on.
                                    if (currentFileProgress - _previousDeleteProgressPercent > 10) {
                                        _previousDeleteProgressPercent = currentFileProgress;
                                        // Copied into a final local so the posted runnable sees
                                        // the value from this iteration.
                                        final int postedProgress = currentFileProgress;
                                        _deleteFileHandler.post(new Runnable() {
                                            public void run() {
                                                updateDeleteFileProgress(String.format(__("Removed file %s"), _deletingFileName), postedProgress);
                                            }
                                        });
                                    }
                                }
                            } else {
                                // clear all files
                                _isWaitTillInitFileSystem = true;
                                if (ReceiverModel.getInstance().clearAllFiles()) {
                                    // The clear-all request reports a single result, so success
                                    // counts every file in the unfiltered list as deleted.
                                    _isDeletedOKCount = allItems.size();
                                }
                            }
                            // end progress
                            _isInDeleteFile = false;
                            _deleteFileHandler.post(new Runnable() {
                                public void run() {
                                    closeDeleteFileProgress();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(FileManagerActivity.this);
                                    if (!_isWaitTillInitFileSystem) {
                                        // A count lower than the number requested, from failures
                                        // or a cancel, shows deleted versus requested. Otherwise
                                        // the all-deleted text is shown.
                                        builder.setMessage((selectedItems.size() - _isDeletedOKCount) > 0 ? String.format(__("Deleted %1$d files (from %2$d)"), _isDeletedOKCount, selectedItems.size()) : String.format(__("Successfully deleted all %d files"), selectedItems.size()));
                                    } else {
                                        builder.setMessage(__("File system init started.")+"\n"+String.format(__("All %d files will be deleted"), selectedItems.size()) + "\n" + __("Wait several minutes till receiver flashing is over!"));
                                    }
                                    // show result
                                    builder.setTitle(__("Delete file result"));
                                    builder.setPositiveButton(__("Close"), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // close dialog
                                            dialog.cancel();
                                            // Closing the result reloads the list so it shows what
                                            // the receiver now holds.
                                            updateItemListWithProgress();
                                        }
                                    });

                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                }
                            });
                        }
                    }).start();
                }
            }
        });
        builder.setNegativeButton(__("Cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        builder.show();
    }

    public void downloadAllHybridRTKFiles() {

        // download all files of current hybridRTK session
        HybridRTKJobDbInterface hybridRTKJobDbInterface = _hybridRTKJobDBInterface;
        if (hybridRTKJobDbInterface==null){
            return;
        }

        // Reads the filenames that belong to the current Hybrid RTK job.
        String[] items = hybridRTKJobDbInterface.getHybridRTKFilenames();
        File storeFolder = getStoreFolder();
        //select all files of hybrid rtk session which are absent on destination folder
        boolean isAtLeastOneNewFile=false;
        if (items.length>0){
            List<ListItem> allItems = getAllItems();

            ListItem firstSelectedItem=null;
            // Each item in the full list ends up selected only if it has no local copy yet and its
            // name is in the job's list. All other items are unselected. For example, job files A
            // and B with A already downloaded selects only B.
            for (ListItem item: allItems){
                String item_name = item.getName();
                File downloadedFile = getFileForItem(item);
                // An item with no resolvable local path is never selected.
                if (downloadedFile!=null && !downloadedFile.exists() ){
                    // check item in list of download files
                    boolean isItemInHybridRTKList = false;
                    for (String s: items){
                        if (s.equals(item_name)){
                            isItemInHybridRTKList = true;
                            break;
                        }
                    }
                    item.setSelected(isItemInHybridRTKList);
                    if (isItemInHybridRTKList){
                        isAtLeastOneNewFile = true;
                        if (firstSelectedItem==null){
                            firstSelectedItem=item;
                        }
                    }
                } else {
                    item.setSelected(false);
                }
            }
            if (firstSelectedItem!=null){
                //start download first file.
                startDownloadNextSelectedFile();
            }
        }
        // The toast shows when the job lists no files or every listed file already has a local
        // copy.
        if (!isAtLeastOneNewFile){
            Toast.makeText(this, __("No new Hybrid RTK files found!"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The reference is static, so a value set before the activity opens is seen by the instance
     * that handles the menu action.
     */
    public static void setHybridRTKJobDBInterface(HybridRTKJobDbInterface db_interface){
        _hybridRTKJobDBInterface = db_interface;
    }

    @Override
    public void closeActivity(){
        // Closing the activity closes the download dialog, which also detaches the listener from
        // the model, and clears the shared job interface.
        stopDownload();
        setHybridRTKJobDBInterface(null);
    }

    /**
     * Perform any final cleanup before an activity is destroyed.  This can
     * happen either because the activity is finishing (someone called
     * {@link #finish} on it), or because the system is temporarily destroying
     * this instance of the activity to save space.  You can distinguish
     * between these two scenarios with the {@link #isFinishing} method.
     *
     * <p><em>Note: do not count on this method being called as a place for
     * saving data! For example, if an activity is editing data in a content
     * provider, those edits should be committed in either {@link #onPause} or
     * {@link #onSaveInstanceState}, not here.</em> This method is usually implemented to
     * free resources like threads that are associated with an activity, so
     * that a destroyed activity does not leave such things around while the
     * rest of its application is still running.  There are situations where
     * the system will simply kill the activity's hosting process without
     * calling this method (or any others) in it, so it should not be used to
     * do things that are intended to remain around after the process goes
     * away.
     * <p>
     * <em>Derived classes must call through to the super class's
     * implementation of this method.  If they do not, an exception will be
     * thrown.</em></p>
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
