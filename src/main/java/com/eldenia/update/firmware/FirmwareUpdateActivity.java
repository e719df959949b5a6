/*
 * Updates the connected receiver's firmware from a zip file, either chosen on the device or
 * downloaded through FirmwareUpdater, and shows progress and results in dialogs. Both sources end
 * in unzipAndStart, which extracts the zip into the app folder, sorts the files and uploads each
 * ".ldp" file in turn through ReceiverModel, with this activity as the upload listener. After each
 * successful upload the receiver is disconnected and reconnected, and downloadRestart then moves
 * _firmwareFileIndex to the next file or ends with a result dialog. Work runs on background
 * threads, and their results reach the dialogs through runnables posted to _handler on the main
 * thread. _firmwareFileIndex is -1 before the first batch and after a finished one, and the
 * connection callbacks do nothing while it is -1.
 */
package com.eldenia.update.firmware;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.DeviceConnectionListener;
import com.eldenia.communication.DownloadFileListener;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.update.R;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.velbevel.android.simplefilechooser.ui.FileChooserActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FirmwareUpdateActivity extends JavadActivity implements FirmwareUpdaterDelegate, DownloadFileListener, DialogInterface.OnCancelListener,
		DeviceConnectionListener {

	/**
	 * Request code for the file chooser; once the result is OK, onActivityResult treats it and
	 * REQUEST_SAVE alike.
	 */
	public final int REQUEST_LOAD = 20;
	public final int REQUEST_SAVE = 21;

	/**
	 * Reads the site's firmware versions, builds download paths and loads the zip, reporting
	 * through loadProgress, loadMessage and loadFinish.
	 */
	public FirmwareUpdater _firmwareUpdater;

	/**
	 * Last receiver info read by updateFirmwareInfo; a later null read keeps the previous value.
	 */
	public ReceiverInfo _receiverInfo;

	/**
	 * Entries 0 and 1 of getFirmwareVersions, set by updateFirmwareInfo and used by
	 * startFromInternet for choices 1 and 2.
	 */
	public FirmwareVersionInfo _stable;
	public FirmwareVersionInfo _latest;

	/**
	 * Latest text from loadMessage, held here so the posted runnable can show it.
	 */
	public String _message;
	public ProgressDialog _progressDialog;
	/**
	 * Set by the Cancel button or onCancel and reported through isCanceled; it is reset to false
	 * each time a new progress dialog is built.
	 */
	public boolean _isCanceled = false;

	/**
	 * Choice given to startFromInternet: 1 is stable, 2 is latest, and 3 to 5 come from the three
	 * buttons shown only for isTriumph3 or isOmega models.
	 */
	public int _isstable = 1;

	/**
	 * Zip path passed to loadFinish; downloadStarted later reuses the field for the readable name
	 * it shows.
	 */
	public String _filename;
	public boolean _loadFirmwareResult = true;
	/**
	 * Last percent shown; loadProgress and progress post an update only when the new value
	 * differs.
	 */
	public int _progress = 0;

	/**
	 * Main-thread handler created in onCreate; closeActivity sets it to null, and background
	 * callbacks then stop posting to the UI.
	 */
	public Handler _handler;

	/**
	 * Zip being installed; it is replaced by its copy in the trash folder when it lies outside the
	 * app folder.
	 */
	public File _fileZip;
	/**
	 * Extracted files sorted by path, so uploads run in name order, for example a.ldp before
	 * b.ldp.
	 */
	public ArrayList<File> _firmwareFiles;
	/**
	 * Index of the file being uploaded; -1 means no batch is active, which the connection
	 * callbacks check.
	 */
	public int _firmwareFileIndex;
	/**
	 * Length of the file being uploaded, used as the denominator in progress().
	 */
	public long _firmwareFileSize;
	/**
	 * Result of the last upload; downloadRestart moves on only while this is true.
	 */
	public boolean _uploadFirmwareResult;
	/**
	 * True from the start of a load until showResultDialog or closeActivity, so onResume rebuilds
	 * the progress dialog instead of refreshing version info.
	 */
	public boolean _isInUploading;
	/**
	 * Result of the reconnect after an upload, as given to downloadRestart.
	 */
	public boolean _resetResult = true;

	/**
	 * Connects the buttons to the file and internet paths, hides the three radio buttons unless
	 * the model is Triumph3 or Omega, and starts the index at -1 so connection callbacks before
	 * any upload are ignored.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_update_firmware);

		Button buttonFromFile = (Button) findViewById(R.id.buttonUpdateFromFile);
		Button buttonStable = (Button) findViewById(R.id.buttonUpdateStableFromInternet);
		Button buttonLatest = (Button) findViewById(R.id.buttonUpdateLatestFromInternet);
		Button buttonGSMGeneric = (Button) findViewById(R.id.buttonUpdateGSMGenericFromInternet);
		Button buttonGSMVerizon = (Button) findViewById(R.id.buttonUpdateGSMVerizonFromInternet);
		Button buttonUHF = (Button) findViewById(R.id.buttonUpdateUHFFromInternet);

		buttonFromFile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startFromFile();
			}
		});

		buttonStable.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startFromInternet(1);

			}
		});

		buttonLatest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startFromInternet(2);

			}
		});

		ReceiverModel model = ReceiverModel.getInstance();

		if (model.isTriumph3() || model.isOmega()) {
			buttonGSMGeneric.setVisibility(View.VISIBLE);
			buttonGSMGeneric.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startFromInternet(3);
				}
			});

			buttonGSMVerizon.setVisibility(View.VISIBLE);
			buttonGSMVerizon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startFromInternet(4);
				}
			});

			buttonUHF.setVisibility(View.VISIBLE);
			buttonUHF.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startFromInternet(5);
				}
			});
		} else {
			buttonGSMGeneric.setVisibility(View.GONE);

			buttonGSMVerizon.setVisibility(View.GONE);

			buttonUHF.setVisibility(View.GONE);
		}

		_firmwareUpdater = new FirmwareUpdater(this, this);

		_handler = new Handler();
		
		this._firmwareFileIndex=-1;
	}

	/**
	 * onPause hides the dialog but keeps the extracted files, so an upload still running only
	 * needs its dialog rebuilt; otherwise the version info is read again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		if (_isInUploading) {
			showProgressDialog();
		}
		else{
			updateFirmwareInfo();
		}
	}

	/**
	 * Passes false so the extracted files and the index stay in place for an upload still in
	 * progress.
	 */
	@Override
	public void onPause() {
		super.onPause();
		hideProgressDialog(false);
	}

	/**
	 * Reads the receiver info and the site's versions on a background thread, then posts the texts
	 * to the main thread; if closeActivity has already cleared _handler, the UI is left as it is.
	 */
	public void updateFirmwareInfo() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				ReceiverModel manager = ReceiverModel.getInstance();

				final ReceiverInfo info = manager.getReceiverInfo();
				if (info != null)
					_receiverInfo = info;

				// Index 0 is the stable version and index 1 the latest; the posted runnable reads
				// their version and date fields.
				FirmwareVersionInfo[] versions = _firmwareUpdater.getFirmwareVersions();

				_stable = versions[0];
				_latest = versions[1];

				if (_handler == null)
					return;

				_handler.post(new Runnable() {

					@Override
					public void run() {
						String message1 = String.format(
								__("Receiver Firmware version is %s"),
								_receiverInfo != null ? _receiverInfo.FW : "");

						String message2 = String
								.format(__("Stable Firmware version on site is %1$s %2$s"), _stable.version,
										_stable.date);

						String message3 = String
								.format(__("Latest Firmware version on site is %1$s %2$s"), _latest.version,
										_latest.date);

						String message = message1 + "\n" + message2 + "\n" + message3;

						((TextView) findViewById(R.id.textFirmwareInfo)).setText(message);

						((Button) findViewById(R.id.buttonUpdateStableFromInternet)).setText(getString(R.string.update_from_internet_stable) + " " + _stable.version);
						((Button) findViewById(R.id.buttonUpdateLatestFromInternet)).setText(getString(R.string.update_from_internet_latest) + " " + _latest.version);

					}
				});

			}
		});

		thread.start();

	}

	/**
	 * Opens the chooser limited to .zip files, starting in the app folder; the choice returns to
	 * onActivityResult under REQUEST_LOAD.
	 */
	public void startFromFile() {

		Intent intent = new Intent(this, FileChooserActivity.class);
		ArrayList<String> extensions = new ArrayList<String>();
		extensions.add(".zip");
		intent.putStringArrayListExtra("EXTENSIONS", extensions);
		intent.putExtra("InitialFolder", FileFunctions.getAppFolder().getAbsolutePath());
		startActivityForResult(intent, REQUEST_LOAD);
	}

	/**
	 * On an OK result the progress dialog is shown on the main thread before unzipping starts on a
	 * background thread; a cancelled chooser only logs.
	 */
	@Override
	public synchronized void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		if (resultCode == Activity.RESULT_OK) {

			if (requestCode == REQUEST_SAVE) {
				System.out.println("Saving...");
			} else if (requestCode == REQUEST_LOAD) {
				System.out.println("Loading...");
			}

			_isInUploading = true;
			this.showProgressDialog();

			// FILE_SELECTED is the extra under which the chooser returns the chosen path.
			String filePath = data.getStringExtra("FILE_SELECTED");
			File file = new File(filePath);
			unzipAndStart(file);
			
		} else if (resultCode == Activity.RESULT_CANCELED) {
			Log.d("SelectFile", "file not selected");
		}
	}

	/**
	 * Shared end of both sources: the zip is copied into the trash folder if its canonical path is
	 * outside the app folder, then it is extracted, sorted, and the first file is uploaded on this
	 * background thread.
	 */
	public void unzipAndStart(File fileZip) {
		_fileZip = fileZip;

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String canonical = _fileZip.getCanonicalPath();
					// If the path check or the copy throws, _fileZip keeps the original file and
					// extraction goes on from it.
					if (!canonical.startsWith(FileFunctions.getAppFolder().getCanonicalPath())) {
						FileFunctions.copyFile(_fileZip,
								new File(FileFunctions.getTrashFolder(), _fileZip.getName()));
						_fileZip = new File(FileFunctions.getTrashFolder(), _fileZip.getName());
					}
				} catch (IOException e) {

					e.printStackTrace();
				}
				_firmwareFiles = unZipIt(_fileZip);
				Collections.sort(_firmwareFiles);
				// Index 0 also tells the connection callbacks that a batch is now active.
				_firmwareFileIndex = 0;
				// Stays false until a firmware file is uploaded, so a zip without one reports an error.
				_uploadFirmwareResult = false;
				uploadNextFirmwareFile();
			}
		});
		thread.start();
	}

	/**
	 * Unzip it into the app folder
	 * 
	 * @param zipFile
	 *            input zip file
	 * @return the extracted files
	 */

	public ArrayList<File> unZipIt(File zipFile) {
		zipFile.getParent();
		ArrayList<File> files = new ArrayList<File>();

		// Each entry is copied in 1024-byte chunks until read returns no more data for that entry.
		byte[] buffer = new byte[1024];
		ZipInputStream zis = null;

		try {
			File folder = FileFunctions.getAppFolder();
			zis = new ZipInputStream(new FileInputStream(zipFile));
			ZipEntry ze = zis.getNextEntry();
			while (ze != null) {
				String fileName = ze.getName();
				File newFile = new File(folder, fileName);
				// Each name is resolved against the app folder; an entry such as ../x.ldp, or one
				// naming the folder itself, fails this prefix test and ends the loop, and the
				// files extracted before it are kept and returned.
				String canonical = newFile.getCanonicalPath();
				if (!canonical.startsWith(FileFunctions.getAppFolder().getCanonicalPath() + File.separator)) {
					// entry would land outside the app folder
					break;
				}
				// create all non exists folders
				// else you will hit FileNotFoundException for compressed folder
				new File(newFile.getParent()).mkdirs();
				// Only file entries for which available() reports data are written and added to
				// the result list; a directory entry writes nothing, as its files' folders are
				// made above.
				if (!ze.isDirectory() && zis.available() > 0) {
					FileOutputStream fos = new FileOutputStream(newFile);

					try {
						int len;
						while ((len = zis.read(buffer)) > 0) {
							fos.write(buffer, 0, len);
						}
					} finally {
						fos.close();
					}
					files.add(newFile);
				}
				ze = zis.getNextEntry();

			}

			zis.closeEntry();
			zis.close();

		} catch (IOException ex) {
			// On an I/O error (a corrupt or cut zip) the files extracted so far are removed and
			// none is returned, so nothing of that zip is uploaded.
			ex.printStackTrace();
			for (File f : files)
				f.delete();
			files.clear();
			try {
				if (zis != null)
					zis.close();
			} catch (IOException e) {
			}
		}
		return files;
	}

	/**
	 * Uploads one file per call on a background thread; downloadRestart makes the next call after
	 * the receiver reconnects. Past the last file the batch ends with a dialog showing
	 * _uploadFirmwareResult, which is true after an uploaded file and false when no .ldp file was
	 * found.
	 */
	public void uploadNextFirmwareFile() {
		if (_firmwareFiles == null || _firmwareFileIndex >= _firmwareFiles.size()) {
			if (_handler != null) {
				_handler.post(new Runnable() {

					@Override
					public void run() {
						hideProgressDialog(true);
						showResultDialog(_uploadFirmwareResult);
					}
				});
			}
			return;
		}

		File firmwareFile = _firmwareFiles.get(_firmwareFileIndex);
		
		// Extracted files whose names do not contain ".ldp" are skipped without affecting
		// _uploadFirmwareResult. A zip with no such file therefore ends by reporting an error.
		if(firmwareFile.getName().indexOf(".ldp")==-1){
			_firmwareFileIndex++;
			uploadNextFirmwareFile();
			return;
		}
		
		boolean result = false;
		
		// A missing file leaves result false; a false return from uploadReceiverFirmware likewise
		// ends the batch at once as a failure.
		if(firmwareFile.exists()){
			// Stored so progress() can turn reported sizes into a percentage.
			_firmwareFileSize = firmwareFile.length();
			ReceiverModel receiverModel = ReceiverModel.getInstance();
			result = receiverModel.uploadReceiverFirmware(firmwareFile.getName(), firmwareFile, this);
		}

		if (!result && _handler != null) {
			_handler.post(new Runnable() {

				@Override
				public void run() {
					_uploadFirmwareResult = false;
					hideProgressDialog(true);
					showResultDialog(_uploadFirmwareResult);
				}
			});
		}
	}

	/**
	 * Clears _isInUploading even when no dialog can be shown because the activity is finishing or
	 * destroyed (isDestroyed needs API 17); Close reloads the version info so the new receiver
	 * version appears.
	 */
	public void showResultDialog(boolean result) {
		_isInUploading = false;
		
		boolean isDestroyed = false;
		if (Build.VERSION.SDK_INT >= 17)
			isDestroyed = isDestroyed();
		if (!(isFinishing() || isDestroyed)) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle("Firmware Update");
			alertDialog.setMessage(__(result ? "Firmware has successfully updated" : "Firmware update error!"));
			alertDialog.setIcon(result ? android.R.drawable.ic_dialog_info
					: android.R.drawable.ic_dialog_alert);
			alertDialog.setPositiveButton(__("Close"), new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					updateFirmwareInfo();
				}
			});
			alertDialog.show();
		}
	}

	/**
	 * Sets the same cancel flag as the dialog's Cancel button, since the progress dialog itself is
	 * built as not cancelable.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		_isCanceled = true;
	}

	/**
	 * Builds a dialog only if none exists, so calls from onResume and a start path do not stack
	 * dialogs; Cancel leaves it open and only sets _isCanceled.
	 */
	public void showProgressDialog() {
		if (_progressDialog == null) {
			_isCanceled = false;

			boolean isDestroyed = false;
			if (Build.VERSION.SDK_INT >= 17)
				isDestroyed = isDestroyed();
			if (!(isFinishing() || isDestroyed)) {
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setTitle(__("Please Wait!!"));
				progressDialog.setMessage(__("Unpacking..."));
				progressDialog.setCancelable(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, __("Cancel"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								_isCanceled = true;
							}
						});
				_progressDialog = progressDialog;
				progressDialog.show();
			}
		}
	}

	/**
	 * Always dismisses the dialog; with isFinishLoading true it also deletes the extracted files
	 * and sets the index to -1, which ends the batch.
	 */
	public void hideProgressDialog(boolean isFinishLoading) {
		if (_progressDialog != null) {
			_progressDialog.dismiss();
			_progressDialog = null;
		}

		if (isFinishLoading && _firmwareFiles != null) {
			for (File f : _firmwareFiles)
				if (f.exists())
					f.delete();
			_firmwareFiles.clear();
			_firmwareFileIndex = -1;
		}
	}

	/**
	 * Choices 1 and 2 build a receiver firmware path from the version read by updateFirmwareInfo,
	 * 3 to 5 a radio firmware path; the download then runs off the main thread.
	 */
	public void startFromInternet(int which) {
		_isstable = which;

		_isInUploading = true;
		showProgressDialog();

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String uri;
				if (_isstable == 1 || _isstable == 2) {
					FirmwareVersionInfo version = _isstable == 1 ? _stable : _latest;
					uri = _firmwareUpdater.obtainReceiverFirmwareDynamicPath(version, _isstable);
				} else
					uri = _firmwareUpdater.obtainRadioFirmwareDynamicPath(_isstable);
				_firmwareUpdater.loadFirmware(uri);
			}
		});
		thread.start();
	}

	/**
	 * Adds no menu items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Posts only a changed percent, so repeated values cause no UI work.
	 */
	@Override
	public void loadProgress(int progress) {
		if (_progress != progress) {
			_progress = progress;
			if (_handler != null) {
				_handler.post(new Runnable() {

					@Override
					public void run() {
						if (_progressDialog != null) {
							_progressDialog.setProgress(_progress);
						}
					}
				});

			}
		}
	}

	@Override
	public void loadMessage(String message) {
		_message = message;
		if (_handler != null) {
			_handler.post(new Runnable() {

				@Override
				public void run() {
					if (_progressDialog != null) {
						_progressDialog.setMessage(_message);
					}
				}
			});
		}
	}

	/**
	 * A successful download hands the zip path to unzipAndStart, just as a chosen file would; a
	 * failed one ends with an error dialog. The fields carry the values into the posted runnable.
	 */
	@Override
	public void loadFinish(String filename, boolean result) {
		_filename = filename;
		_loadFirmwareResult = result;
		if (_handler != null) {
			_handler.post(new Runnable() {

				@Override
				public void run() {
					if (_loadFirmwareResult) {
						File fileZip = new File(_filename);
						unzipAndStart(fileZip);
					}
					else {
						FirmwareUpdateActivity.this.hideProgressDialog(true);
						FirmwareUpdateActivity.this.showResultDialog(_loadFirmwareResult);
					}
				}
			});
		}
	}

	/**
	 * Reports the flag set by Cancel or onCancel.
	 */
	@Override
	public boolean isCanceled() {
		if (_isCanceled) {
			_isCanceled = true;
		}
		return _isCanceled;
	}

	/**
	 * Swaps the file name for a readable label: names containing "main", "floader" or "mcus" get
	 * their labels, other names are shown as given, and null becomes empty. Always returns true.
	 */
	@Override
	public boolean downloadStarted(String filename) {
		if(filename!=null){
			if(filename.indexOf("main")>=0){
				filename = __("main firmware");
			}
			else
			if(filename.indexOf("floader")>=0){
				filename = __("firmware loader");
			}
		
			if(filename.indexOf("mcus")>=0){
				filename = __("radio firmware");
			}
		}else{
			filename ="";
		}
		_filename = filename;
		if (_handler != null) {
			_handler.post(new Runnable() {

				@Override
				public void run() {
					if (_progressDialog != null) {
						_progressDialog.setMessage(String.format(__("Uploading %s ..."), _filename));
					}
				}
			});
		}
		return true;
	}

	/**
	 * Turns the reported size into a percent of _firmwareFileSize, for example 256000 of 1024000
	 * gives 25; a zero length keeps the last percent.
	 */
	@Override
	public void progress(int size) {
		int progress = _progress;
		if (_firmwareFileSize > 0) {
			progress = (int) (size * 100.0 / _firmwareFileSize);
		}
		if (_progress != progress) {
			_progress = progress;
			if (_handler != null) {
				_handler.post(new Runnable() {

					@Override
					public void run() {
						if (_progressDialog != null) {
							_progressDialog.setProgress(_progress);
						}
					}
				});

			}
		}
	}

	/**
	 * A successful upload shows Restarting and goes to resetAndReconnect, which reconnects before
	 * the next file; a failure ends the batch.
	 */
	@Override
	public void downloadFinished(String filename, boolean result) {
		_uploadFirmwareResult = result;
		if (_handler != null) {
			_handler.post(new Runnable() {

				@Override
				public void run() {
					if (_uploadFirmwareResult) {
						if (_progressDialog != null) {
							_progressDialog.setMessage(__("Restarting..."));
						}
						resetAndReconnect();
					} else {
						FirmwareUpdateActivity.this.hideProgressDialog(true);
						FirmwareUpdateActivity.this.showResultDialog(_uploadFirmwareResult);
					}
				}
			});
		}
	}

	/**
	 * Disconnects, then checks every 5 seconds for up to 10 rounds, about 50 seconds: while
	 * disconnected it asks for a reconnect, and once the model reports working it stops early. The
	 * final working state is the result passed to downloadRestart.
	 */
	public void resetAndReconnect() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				ReceiverModel receiverModel = ReceiverModel.getInstance();
				
				receiverModel.disconnect(false);
				for (int i = 0; i < 10; i++) {
					try {
						Thread.sleep(5 * 1000);
					} catch (InterruptedException e) {
					}

					if (receiverModel.isDisconnected())
						receiverModel.reconnect(null);
					else if (receiverModel.isWorking()) {
						break;
					}
				}
				
				if(receiverModel.isWorking())
					 downloadRestart("", true);
				else downloadRestart("", false);
			}
		});
		thread.start();
	}

	/**
	 * Shows connection messages in the progress dialog while one is open.
	 */
	@Override
	public void connectionPrompt(String message) {
		if (_progressDialog != null)
			_progressDialog.setMessage(message);
	}

	/**
	 * Connection callbacks act only during a batch, with index 0 or more, and feed the same
	 * downloadRestart used by resetAndReconnect.
	 */
	@Override
	public void connectedOK(BluetoothSocket socket) {
		if (_firmwareFileIndex >= 0) {
			downloadRestart("", true);
		}
	}

	@Override
	public void connectedOK(MySocketClient socket) {
		if (_firmwareFileIndex >= 0) {
			downloadRestart("", true);
		}
	}
	
	@Override
	public void connectedLoginError(MySocketClient socket, String error) {
		if (_firmwareFileIndex >= 0) {
			downloadRestart("", false);
		}
	}

	/**
	 * A null exception still produces a message.
	 */
	@Override
	public void connectedError(IOException e) {
		if (_firmwareFileIndex >= 0) {
			downloadRestart(e!=null ? e.getMessage() : "Error!", false);
		}
	}

	@Override
	public void disconnected() {
	}

	/**
	 * Advances only when both the reconnect and the last upload succeeded, uploading the next file
	 * on a new thread as unzipAndStart does; otherwise the batch ends with the upload result.
	 */
	public void downloadRestart(String filename, boolean result) {
		_resetResult = result;
		if (_resetResult && _uploadFirmwareResult) {
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					_firmwareFileIndex++;
					uploadNextFirmwareFile();
				}
			});
			thread.start();

		}
		else{
			if (_handler != null) {
				_handler.post(new Runnable() {

					@Override
					public void run() {
						hideProgressDialog(true);
						showResultDialog(_uploadFirmwareResult);
					}
				});
			}
		}
	}
	
	/**
	 * Clears _handler first so background work stops posting, then ends the batch and deletes the
	 * extracted files.
	 */
	@Override
	public void closeActivity() {
		super.closeActivity();
		_handler = null;
		_isInUploading = false;
		hideProgressDialog(true);
	}

}
