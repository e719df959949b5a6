/*
 * Entry activity that, on each resume, registers itself with FileFunctions, runs the
 * external-storage permission checks and, once read and write access are held, reads UI.ini from
 * the settings folder to choose which screen to launch. The static MenuAtStartup choice is shared
 * with other screens through isStartupWithMenu and setShowMenuAtStartup, which writes it back to
 * UI.ini. Permission results reset the Javad folder when storage access is first granted. A static
 * exit flag set by setExit makes later resumes stop right after registering.
 */
package com.eldenia.javadmain;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;

import java.io.File;

public class MainActivity extends Activity {

	static { AppCompatDelegate.setCompatVectorFromResourcesEnabled(true); }

	/**
	 * Cached MenuAtStartup choice, filled by checkStartupUI or setShowMenuAtStartup; it is false
	 * until one of them runs.
	 */
	public static boolean _show_menu_at_startup;

	public final int CONNECTION_CODE = 1;
	/**
	 * Codes 101 and 102 share one branch in onRequestPermissionsResult, and 105 has its own
	 * branch.
	 */
	public final int MY_PERMISSIONS_READ_EXTERNAL_STORAGE = 101;
	public final int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 102;
	public final int MY_PERMISSIONS_MANAGE_EXTERNAL_STORAGE = 103;
	public final int MY_PERMISSIONS_BLUETOOTH = 105;
	public static boolean _first_enter = true;
	/**
	 * Being static, this outlives the instance, so once setExit runs, every later onResume of this
	 * activity returns right after registering.
	 */
	public static boolean _isExit = false;
	// A storage request is awaiting its result; checkStorageMount asks at most once per instance.
	private boolean _storageRequestPending = false;
	/**
	 * Set on the first request and never cleared here, so after a denial checkStorageMount does
	 * not ask again until a new instance is created.
	 */
	private boolean _storageAsked = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_javad);
	}

	@Override
	public void onResume() {
		Log.d("APP", "MainActivity:onResume");
		super.onResume();
		// Set before the exit check and cleared in onPause, so FileFunctions sees this activity
		// only while it is in the foreground.
		FileFunctions._activity = MainActivity.this;

		if (_isExit) return;

		// Runs before checkStorageMount; a direct read request here sets the pending flag, so
		// checkStorageMount then returns false without sending a second request.
		askPermission30();

		boolean fine = checkStorageMount();

		if (fine) {
			// This activity is not finished, so coming back to it resumes it and launches the
			// chosen screen again.
			checkStartupUI();
		} else {
			Toast.makeText(this, R.string.permission_required_to_read_write, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		FileFunctions._activity = null;
	}

	public void checkStartupUI() {
		IniFile ui_ini_file = readUIIniFile();
		// -1 is the default passed, so a missing key leads to StartupUIActivity; only 0 and 1 pick
		// a home screen.
		int res = ui_ini_file.extractIniValueInt("UI", "MenuAtStartup", -1);
		if (res == 0 || res == 1) {
			_show_menu_at_startup = (res == 1) ? true : false;
			if (_show_menu_at_startup)
				startActivity(new Intent(this, HomeActivity.class));
			else
				startActivity(new Intent(this, HomeMapActivity.class));
		} else {
			startActivity(new Intent(this, StartupUIActivity.class));
		}
	}

	public static boolean isStartupWithMenu() {
		return _show_menu_at_startup;
	}

	public static void setShowMenuAtStartup(boolean show_menu_at_startup) {
		// The whole file is read first so that other keys survive the save. For example, true is
		// written as "1", which checkStartupUI later maps to HomeActivity.
		IniFile ui_ini_file = readUIIniFile();
		_show_menu_at_startup = ui_ini_file.extractIniValueBool("UI", "MenuAtStartup", false);
		_show_menu_at_startup = show_menu_at_startup;
		String value = (_show_menu_at_startup == true) ? "1" : "0";
		ui_ini_file.setValue("UI", "MenuAtStartup", value);
		ui_ini_file.saveIniFile(getUIIniFileName(), ui_ini_file.getString());
	}

	public static File getUIIniFileName() {
		return new File(FileFunctions.getSettingsFolder(), "UI.ini");
	}

	public static IniFile readUIIniFile() {
		IniFile ui_ini_file = new IniFile();
		ui_ini_file.readIniFile(getUIIniFileName());
		return ui_ini_file;
	}

	public static void setExit() {
		_isExit = true;
	}

	public final boolean canMakeSmores() {
		// LOLLIPOP_MR1 is API 22, so this is true from API 23, where runtime permissions apply.
		return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
	}

	@TargetApi(Build.VERSION_CODES.M)
	public boolean checkStorageMount() {
		if (!canMakeSmores()) {
			return true;
		} else if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			return true;
		} else {
			if (!_storageRequestPending && !_storageAsked) {
				_storageAsked = true;
				_storageRequestPending = true;
				// Both permissions go under code 102, so grantResults[0] is read and [1] is write.
				requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
			}
			return false;
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	public final boolean hasPermission(String permission) {
		return !canMakeSmores() || (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// the Javad folder is reset only on the first granted storage permission
		boolean granted1 = true;
		boolean granted2 = true;
		switch (requestCode) {
			case MY_PERMISSIONS_READ_EXTERNAL_STORAGE:
			case MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE:
				_storageRequestPending = false;

				if (grantResults.length > 0) {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						granted1 = true;
						FileFunctions.resetJavadFolder();
					} else {
						granted1 = false;
						Toast.makeText(this, __("Permission denied to read from your External storage"), Toast.LENGTH_SHORT).show();
					}
				} else {
					granted1 = false;
				}
				granted2 = granted1;
				if (grantResults.length > 1) {
					if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
						if (!granted1) FileFunctions.resetJavadFolder();
						granted2 = true;
					} else {
						Toast.makeText(this, __("Permission denied to write to your External storage"), Toast.LENGTH_SHORT).show();
					}
				}
				if (grantResults.length > 2) {
					if (grantResults[2] == PackageManager.PERMISSION_GRANTED) {
						if (!granted2) FileFunctions.resetJavadFolder();
					} else {
						Toast.makeText(this, __("Permission denied to manage to your External storage"), Toast.LENGTH_SHORT).show();
					}
				}

				break;
			case MY_PERMISSIONS_BLUETOOTH: {

				// A Bluetooth grant does nothing here; only a denial is reported.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				} else {
					Toast.makeText(this, __("Permission denied to obtain list of Bluetooth devices around"), Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	/**
	 * On API 23 and above it does nothing if both permissions are held. If only read is held, it
	 * shows a rationale dialog that requests write on dismiss, or on API 29 and above a dialog
	 * that opens app settings. If read is missing, it requests read directly unless a rationale is
	 * due, in which case it shows the settings dialog.
	 */
	public void askPermission30() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

				} else {
					if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle("This app needs access to files");
						builder.setMessage("Please grant write file permissions.");
						builder.setPositiveButton(android.R.string.ok, null);
						builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								// This runs only when the dialog is dismissed, after
								// checkStorageMount in the same onResume has already run.
								_storageRequestPending = true;
								requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
							}
						});
						builder.show();
					} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle("Functionality limited");
						builder.setMessage("Since access to files has not been granted, this app will not be able to work.  Please go to Settings -> Applications -> Permissions and grant access to files for this app.");
						builder.setPositiveButton(android.R.string.ok, null);
						builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								// Opens this app's details page in system settings; returning from
								// it triggers onResume and the checks run again.
								Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								Uri uri = Uri.fromParts("package", getPackageNameString(), null);
								intent.setData(uri);
								startActivity(intent);
							}
						});
						builder.show();
					}

				}
			} else if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
				_storageRequestPending = true;
				requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_READ_EXTERNAL_STORAGE);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Functionality limited");
				builder.setMessage("Since access to files has not been granted, this app will not be able to work.  Please go to Settings -> Applications -> Permissions and grant access to files for this app.");
				builder.setPositiveButton(android.R.string.ok, null);
				builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.fromParts("package", getPackageNameString(), null);
						intent.setData(uri);
						startActivity(intent);
					}
				});
				builder.show();
			}
		}
	}

	public String getPackageNameString() {
		// This literal is returned only if the package lookup throws.
		String applicationId = "com.example.fieldtools";
		try {
			applicationId = getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return applicationId;
	}

	/**
	 * Returns its input unchanged; the toast messages are passed through it.
	 */
	public String __(String s) {
		return s;
	}

}
