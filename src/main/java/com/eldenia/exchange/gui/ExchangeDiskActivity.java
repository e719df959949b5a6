/*
 * Moves a zip file between a local path, given in the "File" extra, and a document the user picks
 * through the system document picker. The "Direction" extra sets the mode. Send opens a
 * create-document picker and then copies the local file into the chosen document. Receive opens an
 * open-document picker and copies the chosen document over the local file. A list of storage roots
 * and folders lets the user browse, and each folder tap reopens the picker for the current mode
 * starting there. Copies run on a background thread, the shared ProgressDialog is updated on the
 * UI thread through runOnUiThread, and the activity finishes with a result, which on Receive
 * carries the file path and object type back to the caller.
 */
package com.eldenia.exchange.gui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenia.exchange.R;
import com.eldenia.exchange.ReceiveDataListener;
import com.eldenia.exchange.SendDataListener;
import com.eldenia.exchange.sd.ExternalStorage;
import com.eldenia.utils.FileTimeAndSizeConversion;
import com.eldenia.utils.JavadActivity;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;

public class ExchangeDiskActivity extends JavadActivity implements ReceiveDataListener, SendDataListener
{

	/**
	 * Mode chosen from the "Direction" extra. It decides what the main button does and which
	 * picker a folder tap opens.
	 */
	public enum SendOrReceive
	{
		Send,
		Receive
	}

	/**
	 * Request code for the storage permission request, matched again in
	 * onRequestPermissionsResult.
	 */
	public final int MY_PERMISSIONS_STORAGE = 101;

	/**
	 * Stays null until viewControlsFor runs; while null, updateFolderData takes its Receive
	 * branch.
	 */
	public SendOrReceive _sr;
	/**
	 * Local zip from the "File" extra. When it is null, both send and receive finish at once with
	 * RESULT_OK and copy nothing.
	 */
	public File _zipArchieve;
	/**
	 * Backs the list rows: storage roots while _folder is null, otherwise the folder's children
	 * shifted by one for the ".." row.
	 */
	public File[] _files;
	public File _folder;
	/**
	 * Folder uri first, then replaced by the document uri the picker returns; sendPressed and
	 * receivePressed refuse to start while it is null.
	 */
	public Uri _folderUri;
	public int _sent;
	public int _readed;
	/**
	 * Time of the last progress message; both timestamps limit messages to one per second.
	 */
	public long _lastSentTime;
	public long _lastReadedTime;
	public String _objectType;
	public ProgressDialog _progressDialog;
	/**
	 * Set by the first data chunk after a start, so the title changes only once per transfer.
	 */
	public boolean _titleChanged;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The base class takes the layout. fillFolderStorage clears _folderUri, so it must run
		// before the Direction branch sets it again.
		super.onCreate(savedInstanceState, R.layout.activity_exchange_disk);
		checkStoragePermission();
		fillFolderStorage();

		Intent intent = getIntent();
		if (intent.hasExtra("File"))
		{
			String val = intent.getStringExtra("File");
			_zipArchieve = new File(val);
		}
		if (intent.hasExtra("ObjectType"))
		{
			_objectType = intent.getStringExtra("ObjectType");
		}
		// "Send" or "Receive" opens the picker immediately at the primary external storage; any
		// other value leaves the button without a listener.
		if (intent.hasExtra("Direction"))
		{
			String val = intent.getStringExtra("Direction");
			if (val != null && val.equals("Send"))
			{
				viewControlsFor(SendOrReceive.Send);
				File folder = Environment.getExternalStorageDirectory();
				if (folder != null)
				{
					_folderUri = Uri.fromFile(folder);
					selectFileToCreate(_folderUri);
				}
			} else if (val != null && val.equals("Receive"))
			{
				viewControlsFor(SendOrReceive.Receive);
				File folder = Environment.getExternalStorageDirectory();
				if (folder != null)
				{
					_folderUri = Uri.fromFile(folder);
					selectFileToOpen(_folderUri);
				}
			}
		}

	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void closeActivity()
	{

	}

	/**
	 * Stores the mode, hides the device label for Receive, and wires the single button to
	 * sendPressed or receivePressed according to _sr read at click time.
	 */
	public void viewControlsFor(SendOrReceive sr)
	{
		_sr = sr;
		final TextView tvInfo = findViewById(R.id.textInfo);
		tvInfo.setText(sr == SendOrReceive.Send ? __("Select folder and press Save button") : __("Select folder and press Read button"));
		findViewById(R.id.textSelectDevice).setVisibility(sr == SendOrReceive.Send ? View.VISIBLE : View.GONE);
		Button buttonSendReceive = findViewById(R.id.buttonSendReceive);
		buttonSendReceive.setText(__(sr == SendOrReceive.Send ? "Send" : "Receive"));
		buttonSendReceive.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (_sr == SendOrReceive.Send)
				{
					sendPressed();
				} else
				{
					receivePressed();
				}
			}
		});
	}

	/**
	 * Shows the storage locations by their map keys; while _folder is null, a tapped position
	 * indexes _files directly.
	 */
	public void fillFolderStorage()
	{
		File primaryExternalStorage = Environment.getExternalStorageDirectory();
		String secondaryStorage = System.getenv("SECONDARY_STORAGE");
		if (secondaryStorage == null)
		{
			secondaryStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else
		{
			secondaryStorage = System.getenv("SECONDARY_STORAGE");
		}

		ListView listView = findViewById(R.id.listDevices);
		Map<String, File> allStorages = ExternalStorage.getAllStorageLocations();
		// Resetting _folder makes the next tap in updateFolderData select a root rather than a
		// child.
		_folder = null;
		_folderUri = null;
		_files = allStorages.values().toArray(new File[0]);
		ArrayList<String> titles = new ArrayList<>();
		for (String key : allStorages.keySet())
			titles.add(key);
		setListViewAdapter(listView, titles);
		((TextView)findViewById(R.id.textSelectDevice)).setText(R.string.click_to_select);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				updateFolderData(position);
			}
		});
	}

	/**
	 * With children [a, b] the rows are "..", "a", "b", so tapping position 2 opens _files[1] (b)
	 * and position 0 goes to the parent. Plain files and unreadable folders are ignored and the
	 * state is kept. A successful move reopens the picker for the current mode at the new folder.
	 */
	public void updateFolderData(int position)
	{
		File folder = null;
		if (_folder == null)
		{
			folder = _files[position];
		} else if (position > 0)
		{
			// entry 0 of a folder listing is ".."
			folder = _files[position - 1];
		} else
		{
			// A root has no parent here, and the resulting null is rejected by the check below.
			folder = _folder.getParentFile();
		}
		if (folder == null || !folder.isDirectory())
			return;
		// listFiles returns null for a folder that cannot be read, so the method returns before
		// changing _folder or _files.
		File[] files = folder.listFiles();
		if (files == null)
			return;
		_folder = folder;
		_files = files;
		ArrayList<String> titles = new ArrayList<>();
		titles.add("..");
		for (File file : _files)
		{
			titles.add(file.getName());
		}
		ListView listView = findViewById(R.id.listDevices);
		setListViewAdapter(listView, titles);
		((TextView)findViewById(R.id.textSelectDevice)).setText(String.format(__("Selected folder %s"), _folder.getPath()));
		if (_sr == SendOrReceive.Send)
		{
			if (_folder != null)
			{
				_folderUri = Uri.fromFile(_folder);
				selectFileToCreate(_folderUri);
			}
		} else
		{
			if (_folder != null)
			{
				_folderUri = Uri.fromFile(_folder);
				selectFileToOpen(_folderUri);
			}
		}
	}

	/**
	 * Tree picker under request code 125, whose result onActivityResult treats like an open pick.
	 */
	public void selectDirectoryToOpen(Uri pickerInitialUri)
	{
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
		intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, pickerInitialUri);
		startActivityForResult(intent, 125);
	}

	/**
	 * Create-document picker for a zip with the default name data.zip; request code 11 leads to
	 * sendPressed.
	 */
	public final void selectFileToCreate(Uri pickerInitialUri)
	{
		Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("application/zip");
		intent.putExtra(Intent.EXTRA_TITLE, "data.zip");
		intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, pickerInitialUri);
		startActivityForResult(intent, 11);
	}

	/**
	 * Open-document picker for a zip; request code 2 leads to receivePressed.
	 */
	public final void selectFileToOpen(Uri pickerInitialUri)
	{
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("application/zip");
		intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, pickerInitialUri);
		startActivityForResult(intent, 2);
	}

	/**
	 * A picked uri replaces _folderUri and is shown in the label before the copy starts. Cancelled
	 * picks and unknown codes fall through to the base class.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if ((requestCode == 125 || requestCode == 2) && resultCode == RESULT_OK)
		{
			if (intent != null)
			{
				_folderUri = intent.getData();
				if (_folderUri != null)
				{
					((TextView)findViewById(R.id.textSelectDevice)).setText(_folderUri.toString());
					receivePressed();
				}
			}
		} else if (requestCode == 11 && resultCode == RESULT_OK)
		{
			if (intent != null)
			{
				_folderUri = intent.getData();
				if (_folderUri != null)
				{
					((TextView)findViewById(R.id.textSelectDevice)).setText(_folderUri.toString());
					sendPressed();
				}
			}
		} else
		{
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	/**
	 * Reads the picked document (copyFile's first argument) and writes it into _zipArchieve (the
	 * second) on a new thread. Success ends in receiveFinished and an exception in copyFailed.
	 */
	public void receivePressed()
	{
		final Uri destinationUri = getSelectedUri();
		if (destinationUri == null)
		{
			showToastLong(R.string.folder_is_not_selected);
			return;
		}

		receiveStarted();
		if (_zipArchieve == null)
		{
			receiveFinished();
			return;
		}
		final Uri sourceToRead = Uri.fromFile(_zipArchieve);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					copyFile(destinationUri, sourceToRead);
				} catch (Exception e)
				{
					copyFailed(e);
					return;
				}
				receiveFinished();
			}
		}).start();
	}

	public Uri getSelectedUri()
	{
		return _folderUri;
	}

	@Override
	public void dataArrived(byte[] data)
	{
		// Adds each chunk's length. Because receiveStarted sets _lastReadedTime to 0, the first
		// chunk reports at once; chunks at t, t+400 and t+1100 then report only at t and t+1100.
		if (data != null && data.length > 0)
		{
			_readed += data.length;
			// The title is set on the first chunk after receiveStarted clears the flag.
			if (!_titleChanged)
			{
				_titleChanged = true;
				setTitle(__("Loading..."));
			}
			if (System.currentTimeMillis() - _lastReadedTime > 1000)
			{
				String s = FileTimeAndSizeConversion.formatSizeString(_readed);
				info(String.format(__("Loaded %s"), s));
				_lastReadedTime = System.currentTimeMillis();
			}
		}
	}

	public void setTitle(final String title)
	{
		// Posted to the UI thread so worker threads can call it; it does nothing once the dialog
		// is gone.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (_progressDialog != null)
					_progressDialog.setTitle(title);
			}
		});

	}

	@Override
	public void receiveStarted()
	{
		// Counters and the title flag are reset before the dialog appears, so each transfer starts
		// from zero.
		_readed = 0;
		_lastReadedTime = 0;
		_titleChanged = false;
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (_progressDialog == null)
				{
					showProgressDialog();
				}
			}
		});

	}

	@Override
	public void info(final String info)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (_progressDialog != null)
					_progressDialog.setMessage(info);
			}
		});

	}

	@Override
	public void receiveFinished()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (_progressDialog != null)
					closeProgressDialog();
				// Returns the local path and object type so the caller can use the received
				// archive.
				Intent intent = new Intent();
				if (_zipArchieve != null)
					intent.putExtra("File", _zipArchieve.getPath());
				intent.putExtra("ObjectType", _objectType);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/**
	 * Reads _zipArchieve (copyFile's first argument) and writes it into the picked document (the
	 * second) on a new thread.
	 */
	public void sendPressed()
	{
		final Uri sourceUri = getSelectedUri();
		if (sourceUri == null)
		{
			showToastLong(R.string.folder_is_not_selected);
			return;
		}

		sendStarted();

		if (_zipArchieve == null)
		{
			sendFinished();
			return;
		}
		final Uri destinationUri = Uri.fromFile(_zipArchieve);

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					copyFile(destinationUri, sourceUri);
				} catch (Exception e)
				{
					copyFailed(e);
					return;
				}

				sendFinished();
			}
		}).start();
	}

	/**
	 * Copies from source to destination in 1024-byte chunks until read returns no more data.
	 * Errors while opening or copying are printed and rethrown unchecked once both streams are
	 * closed.
	 */
	public void copyFile(Uri source, Uri destination)
	{
		// The error is held until both streams are closed, then rethrown wrapped; failures while
		// closing are swallowed.
		InputStream is = null;
		OutputStream os = null;
		Exception error = null;
		try
		{
			is = getContentResolver().openInputStream(source);
			os = getContentResolver().openOutputStream(destination);

			byte[] b = new byte[1024];
			int numBytes;

			// If the resolver gives a null stream, nothing is copied and no error is raised.
			if (is != null && os != null)
			{
				// The loop stops on -1 at end of stream, and also on a read of 0.
				while ((numBytes = is.read(b)) > 0)
				{
					os.write(b, 0, numBytes);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			error = e;
		}
		if (is != null)
		{
			try
			{
				is.close();
			} catch (Exception ex)
			{
			}
		}
		if (os != null)
		{
			try
			{
				os.close();
			} catch (Exception ex)
			{
			}
		}
		if (error != null)
			throw new RuntimeException(error);
	}

	/**
	 * The toast shows the wrapping RuntimeException's message, which is the cause's toString. The
	 * activity then ends with RESULT_CANCELED.
	 */
	private void copyFailed(final Exception e)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				closeProgressDialog();
				showToastLong(e.getLocalizedMessage());
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	public void sendStarted()
	{
		_sent = 0;
		_lastSentTime = 0;
		_titleChanged = false;
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (_progressDialog == null)
				{
					showProgressDialog();
				}
			}
		});

	}

	@Override
	public void sendFinished()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (_progressDialog != null)
					closeProgressDialog();

				setResult(RESULT_OK);
				finish();
			}
		});
	}

	@Override
	public void dataSent(int length)
	{
		// Uses the same one-second limit as dataArrived, counting from the reset in sendStarted.
		_sent += length;
		if (System.currentTimeMillis() - _lastSentTime > 1000)
		{
			String s = FileTimeAndSizeConversion.formatSizeString(_sent);
			info(String.format(__("Sent %s"), s));
			_lastSentTime = System.currentTimeMillis();
		}
	}


	public final void showProgressDialog()
	{
		if (_progressDialog == null)
		{
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setTitle(__("Please Wait!!"));
			progressDialog.setMessage(__("Wait!!"));
			progressDialog.setCancelable(false);
			// Cancel only clears the field and dismisses the dialog. A running copy thread
			// continues, later progress calls do nothing, and its finish still closes the
			// activity.
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int i)
				{
					_progressDialog = null;
					dialogInterface.dismiss();
				}
			});
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			_progressDialog = progressDialog;
			_progressDialog.show();

		}
	}

	@SuppressLint("NewApi")
	public void closeProgressDialog()
	{
		// Skips dismissing on a destroyed activity; the field then keeps its old dialog.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			if (isDestroyed())
				return;
		}
		if (_progressDialog != null)
		{
			try
			{
				_progressDialog.dismiss();
			} catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			_progressDialog = null;
		}

	}

	/**
	 * True from API 23, where storage permissions are granted at run time.
	 */
	public final boolean canMakeSmores()
	{
		return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
	}

	@TargetApi(Build.VERSION_CODES.M)
	public void checkStoragePermission()
	{
		if (!canMakeSmores())
		{
			return;
		}
		if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
		{
			return;
		} else
		{ // No explanation needed, we can request the permission.
			requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_STORAGE);
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	public final boolean hasPermission(String permission)
	{
		// Below API 23 permissions come with installation, so the check reports them granted.
		if (canMakeSmores())
		{
			return (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
		}
		return true;
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case MY_PERMISSIONS_STORAGE:
			{
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{

				} else
				{
					Toast.makeText(this, __("Permission denied to access to network"), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
