/*
 * Presents a shutdown dialog whose checkboxes choose which receiver and device actions run before
 * the app is left. onResume sets each box's starting state from the receiver connection, the
 * current log file and the NMEA flag stored in nmea.ini under the settings folder. The exit
 * button's handler applies the choices in a fixed order and, if asked, switches to the home screen
 * and calls exitApp. exitApp releases the status bar updater and the shared singletons,
 * disconnects the receiver, finishes the task's activities and ends the process.
 */
package com.eldenia.javadmain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.bosch.BoschGLMCRangefinder2;
import com.eldenia.antenna.AntennaDB;
import com.eldenia.catalog.Catalogs;
import com.eldenia.communication.ConfigurationManager;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.jtip.JTip;
import com.eldenia.communication.rangefinders.BleRangefinder;
import com.eldenia.communication.rangefinders.BoschGLMCRangefinder;
import com.eldenia.csrepository.CSRepository;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.jcommunity.JCommunityServer;
import com.eldenia.jmate.JMateAppSettings;
import com.eldenia.jmate.communication.JMateModel;
import com.eldenia.opusprocess.OPUSMailReader;
import com.eldenia.storage.JobDB;
import com.eldenia.survey.StartStationSettings;
import com.eldenia.survey.StatusBarUpdater;
import com.eldenia.survey.SurveyModel;
import com.eldenia.survey.SurveySettings;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.UndoManager;
import com.eldenia.utils.map.MapSettings;
import com.eldenia.utils.map.MapTrajectoryNewVertexProvider;
import com.eldenia.utils.ringtone.JavadRingtoneManager;
import com.eldenia.wizard.WizardData;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ExitActivity extends JavadActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState, R.layout.activity_exit);
		Button btn = (Button)findViewById(R.id.buttonExit);
		
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox chkStopLogging = (CheckBox)findViewById(R.id.checkStopLogging);
				CheckBox chkStopRTK = (CheckBox)findViewById(R.id.checkStopRTK);
				CheckBox chkEnableNMEA = (CheckBox)findViewById(R.id.checkEnableNMEA);
				CheckBox chkTurnOffReceiver = (CheckBox)findViewById(R.id.checkTurnOffReceiver);
				CheckBox chkStopMobileData = (CheckBox)findViewById(R.id.checkStopMobileData);
				CheckBox chkExitApp = (CheckBox)findViewById(R.id.checkExitApp);
		
				ReceiverModel receiverModel = ReceiverModel.getInstance();
				SurveyModel surveyModel = SurveyModel.getInstance();
		
				// Each action reads its checkbox at click time, so changes the user made after
				// onResume are honoured.
				if (chkStopLogging.isChecked()) {
					receiverModel.stopReceiverFile();
				}
				if (chkStopRTK.isChecked()) {
					// stop RTK subsystem
					receiverModel.stopRTK();
					surveyModel.stopBackgroundServices();
				}
				// enable/disable NMEA
				boolean bNMEAEnabled = chkEnableNMEA.isChecked();
				// The NMEA choice is written to nmea.ini whether or not exit is chosen, so the
				// next onResume shows it again.
				IniFile iniFile = new IniFile();
				iniFile.readIniFile(getNMEAIniFilename());
				iniFile.setValue("NMEA", "Enable", bNMEAEnabled? "yes" : "no");
				iniFile.saveIniFile(getNMEAIniFilename(), iniFile.getString());
				if (bNMEAEnabled) {
					receiverModel.enableNMEAMessagesOnCurTerm();
				}
				
				// Background services are stopped even when the RTK box is unchecked; with it
				// checked this is a second call.
				surveyModel.stopBackgroundServices();
				
				// turn off receiver
				if (chkTurnOffReceiver.isChecked()) {
					receiverModel.setSleepMode();
				}
				if (chkStopMobileData.isChecked()) {
					setMobileDataEnabled(ExitActivity.this, false);
				}
				CheckBox turnOffController = (CheckBox) findViewById(R.id.checkTurnOffController);
				if (turnOffController.isChecked()) {
					turnOffController();
				}
				if (chkExitApp.isChecked()) {
					// The home screen is started before exitApp so the user lands on the launcher
					// while the process shuts down.
					Intent startMain = new Intent(Intent.ACTION_MAIN);
					startMain.addCategory(Intent.CATEGORY_HOME);
					startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(startMain);
					
					// removeNMEA is the inverse of the NMEA box: with NMEA kept enabled it is
					// false, and exitApp then calls setNeedReenableMessages(false) on the status
					// bar updater.
					exitApp(ExitActivity.this, !bNMEAEnabled);
				}
				
			}
		});
		
		
	}

	@Override
	public void onResume() {
		super.onResume();
		
		ReceiverModel receiverModel = ReceiverModel.getInstance();
		
		boolean isReceiverConnected = !receiverModel.isDisconnected();
		CheckBox chkStopLogging = (CheckBox)findViewById(R.id.checkStopLogging);
		CheckBox chkStopRTK = (CheckBox)findViewById(R.id.checkStopRTK);
		CheckBox chkEnableNMEA = (CheckBox)findViewById(R.id.checkEnableNMEA);
		CheckBox chkTurnOffReceiver = (CheckBox)findViewById(R.id.checkTurnOffReceiver);
		CheckBox chkStopMobileData = (CheckBox)findViewById(R.id.checkStopMobileData);
		
		if (!isReceiverConnected) {
			chkStopLogging.setChecked(false);
			chkStopLogging.setEnabled(false);

			chkStopRTK.setChecked(false);
			chkStopRTK.setEnabled(false);

			chkTurnOffReceiver.setChecked(false);
			chkTurnOffReceiver.setEnabled(false);
		} else {
			// Logging counts as active when the receiver reports a non-empty log file name; that
			// box is then pre-checked.
			boolean bIsLogging = receiverModel.getReceiverLogFileName().length() > 0;
			chkStopLogging.setEnabled(true);
			chkStopLogging.setChecked(bIsLogging);

			chkStopRTK.setEnabled(true);
			chkStopRTK.setChecked(false);
			
			chkTurnOffReceiver.setEnabled(true);
			chkTurnOffReceiver.setChecked(true);
		}
		IniFile iniFile = new IniFile();
		iniFile.readIniFile(getNMEAIniFilename());
		// A missing key or file reads as false, leaving the NMEA box unchecked.
		chkEnableNMEA.setChecked(iniFile.extractIniValueBool("NMEA", "Enable", false));
		// the mobile data option is always unchecked and disabled
		chkStopMobileData.setChecked(false);
		chkStopMobileData.setEnabled(false);
		CheckBox turnOffController = (CheckBox) findViewById(R.id.checkTurnOffController);
		// isHandheldGroupDevice returns false, so here the controller box ends up cleared and
		// disabled.
		if (isHandheldGroupDevice()) {
			turnOffController.setEnabled(true);
		} else {
			turnOffController.setChecked(false);
			turnOffController.setEnabled(false);
		}
	}

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Utility functions
    ///////////////////////////////////////////////////////////////////////////////////////////////
	
	public static void exitApp(Activity activity, boolean removeNMEA) {

		StatusBarUpdater statusBarUpdater = StatusBarUpdater.getInstance();
		// The updater may not exist; freeInstance below is still called either way.
		if (statusBarUpdater != null) {
			if (!removeNMEA) {
				statusBarUpdater.setNeedReenableMessages(false);
			}
			statusBarUpdater.disconnectFromActivity();
		}
		StatusBarUpdater.freeInstance();

		OPUSMailReader.freeInstance();
		JCommunityServer.freeInstance();
		SurveyModel.freeInstance();
		SurveySettings.freeInstance();
		JMateAppSettings.freeInstance();
		StartStationSettings.freeInstance();
		// stop all communication with receiver
		ReceiverModel receiverModel = ReceiverModel.getInstance();
		// The receiver is told it is not ready to exit and disconnected before its singleton is
		// released.
		receiverModel.setReadyToExit(false);
		receiverModel.disconnect(false);
		ReceiverModel.freeInstance();

		JMateModel.freeInstance();
		ConfigurationManager.freeInstance();
		JTip.freeInstance();
		Catalogs.freeInstance();
		JobDB.freeInstance();
		ConvertAndFormat.freeInstance();
		CSFavorites.freeInstance();
		CSRepository.freeInstance();
		AntennaDB.freeInstance();
		JavadRingtoneManager.freeInstance();
		BoschGLMCRangefinder.freeInstance();
		BoschGLMCRangefinder2.freeInstance();
		BleRangefinder.freeInstance();
        MapSettings.freeInstance();
		MapTrajectoryNewVertexProvider.freeInstance();
		WizardData.freeInstance();
        UndoManager.freeInstance();


		MainActivity.setExit();
        try {
            // A failure to finish the activities is only logged, so the process still reaches
            // System.exit.
            activity.finishAffinity();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.runFinalization();
		System.exit(0);
	}
	
	/**
	 * Reads the ConnectivityManager's declared field mService and invokes its declared
	 * setMobileDataEnabled(boolean) by reflection. Returns true only when the invoke completes,
	 * and false after logging any of the five caught reflection exceptions. The handler calls it
	 * with false only when its checkbox is checked, which onResume keeps unchecked and disabled.
	 */
	public final boolean setMobileDataEnabled(Context context, boolean enabled) {
		try {
			final ConnectivityManager conman = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getDeclaredField searches only this concrete runtime class, not its superclasses, so
			// the field must be declared there.
			final Class conmanClass = Class.forName(conman.getClass().getName());
			final Field iConnectivityManagerField = conmanClass
					.getDeclaredField("mService");
			iConnectivityManagerField.setAccessible(true);
			final Object iConnectivityManager = iConnectivityManagerField
					.get(conman);
			final Class iConnectivityManagerClass = Class
					.forName(iConnectivityManager.getClass().getName());
			final Method setMobileDataEnabledMethod = iConnectivityManagerClass
					.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
			setMobileDataEnabledMethod.setAccessible(true);

			setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);

			return true;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Reading in onResume and writing in the handler both use this path, so the dialog and the
	 * saved flag stay in step.
	 */
	public File getNMEAIniFilename() {
		return new File(FileFunctions.getSettingsFolder(), "nmea.ini");
	}

	public void turnOffController() {
		isHandheldGroupDevice();
	}

	public boolean isHandheldGroupDevice() {
		return false;
	}
}
