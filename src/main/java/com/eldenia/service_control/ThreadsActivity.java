/*
 * Screen with one checkbox per background worker: the receiver link, survey, status-bar updater,
 * NTRIP, NetHub and RCV server clients, two Bluetooth devices, community server, link exchange,
 * mail reader and ringtone player. onCreate binds each checkbox to a run/stop method pair, picking
 * one by the box's state after the click. onResume reads each worker's live status back into its
 * box through the matching is...Run method. Every run, stop and status method delegates to a
 * singleton or static service, so the activity holds no worker state of its own.
 */
package com.eldenia.service_control;

import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;

import com.eldenia.communication.BluetoothConnectedDevice;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.jtip.JTip;
import com.eldenia.communication.rangefinders.BoschGLMCRangefinder;
import com.eldenia.javawsdiscovery.DeviceDiscovery;
import com.eldenia.jcommunity.JCommunityServer;
import com.eldenia.justinlink_exchange.JustinLinkServer;
import com.eldenia.opusprocess.OPUSMailReader;
import com.eldenia.survey.StatusBarUpdater;
import com.eldenia.survey.SurveyModel;
import com.eldenia.survey.SurveySettings;
import com.eldenia.survey.ntripclient.NetHubClient;
import com.eldenia.survey.ntripclient.NtripClient;
import com.eldenia.survey.ntripclient.RCVServer;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.SurveyDebug;
import com.eldenia.utils.ringtone.JavadRingtoneManager;

/**
 * Declares no fields, so closing or recreating the screen leaves every worker as it was; onResume
 * rebuilds the checkbox states from the services.
 */
public class ThreadsActivity extends JavadActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// The layout must contain every checkbox id used below, because each findViewById result
		// is cast and used at once; a missing id throws a NullPointerException when the listener
		// is set.
		setContentView(R.layout.activity_threads);            			
        ((CheckBox)findViewById(R.id.checkBoxReceiverThread)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A CheckBox flips its own checked state before the OnClickListener runs, so
				// isChecked here is the new value: a box that was ticked and is now clear means
				// the user asked to stop.
				if(!((CheckBox)findViewById(R.id.checkBoxReceiverThread)).isChecked())
				{
					stopReceiverThread();
				}
				else
				{
					runReceiverThread();
				}
			}
		});               
        
        ((CheckBox)findViewById(R.id.checkBoxSurveyModelThread)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!((CheckBox)findViewById(R.id.checkBoxSurveyModelThread)).isChecked())
				{
					stopSurveyModelThread();
				}
				else
				{
					runSurveyModelThread();
				}
			}
		});

        ((CheckBox)findViewById(R.id.checkBoxStatusBarUpdateThread)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!((CheckBox)findViewById(R.id.checkBoxStatusBarUpdateThread)).isChecked())
				{
					stopStatusBarUpdateThread();
				}
				else
				{
					runStatusBarUpdateThread();
				}
			}
		});        
        
        ((CheckBox)findViewById(R.id.checkBoxNtripClientThread)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!((CheckBox)findViewById(R.id.checkBoxNtripClientThread)).isChecked())
				{
					stopNtripClientThread();
				}
				else
				{
					runNtripClientThread();
				}
			}
		});      
        
        ((CheckBox)findViewById(R.id.checkBoxNetHubClientThread)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!((CheckBox)findViewById(R.id.checkBoxNetHubClientThread)).isChecked())
				{
					stopNetHubClientThread();
				}
				else
				{
					runNetHubClientThread();
				}
			}
		});  
        
        ((CheckBox)findViewById(R.id.checkBoxRCVServerClientThread)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!((CheckBox)findViewById(R.id.checkBoxRCVServerClientThread)).isChecked())
				{
					stopRCVServerThread();
				}
				else
				{
					runRCVServerThread();
				}
			}
		});          
        
        ((CheckBox)findViewById(R.id.checkBoxBoschG100CThread)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!((CheckBox)findViewById(R.id.checkBoxBoschG100CThread)).isChecked())
				{
					stopBoschGLMCThread();
				}
				else
				{
					runBoschGLMCThread();
				}
			}
		}); 
        
        ((CheckBox)findViewById(R.id.checkBoxSmarttipThread)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!((CheckBox)findViewById(R.id.checkBoxSmarttipThread)).isChecked())
				{
					stopSmarttipThread();
				}
				else
				{
					runSmarttipThread();
				}
			}
		});         
        
        ((CheckBox)findViewById(R.id.checkBoxJCommunityThread)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!((CheckBox)findViewById(R.id.checkBoxJCommunityThread)).isChecked())
				{
					stopJCommunityThread();
				}
				else
				{
					runJCommunityThread();
				}
				// Runs after either branch, so the JCommunity settings are saved on every toggle,
				// once the start or stop call has returned.
				BackgroundServicesIni.saveSettingsJCommunity();
			}
		});
        
        ((CheckBox)findViewById(R.id.checkBoxJustinLinkThreads)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!((CheckBox)findViewById(R.id.checkBoxJustinLinkThreads)).isChecked())
				{
					stopJustinLinkExchangeThread();
				}
				else
				{
					runJustinLinkExchangeThread();
				}
				// Saved after either branch, as with JCommunity above, so every toggle of the link
				// exchange also stores its settings.
				BackgroundServicesIni.saveSettingsJL();
			}
		});
        
        ((CheckBox)findViewById(R.id.checkBoxOPUSMailReaderThread)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!((CheckBox)findViewById(R.id.checkBoxOPUSMailReaderThread)).isChecked())
				{
					stopOPUSMailReaderThread();
				}
				else
				{
					runOPUSMailReaderThread();
				}
				// Saved after either branch, so every toggle of the mail reader also stores its
				// settings.
				BackgroundServicesIni.saveSettingsOpusMailReader();
			}
		});
        
        ((CheckBox)findViewById(R.id.checkBoxRingtoneManagerThread)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!((CheckBox)findViewById(R.id.checkBoxRingtoneManagerThread)).isChecked())
				{
					stopRingtoneManagerThread();
				}
				else
				{
					runRingtoneManagerThread();
				}
			}
		});
	}	
	
	@Override
	public void onResume()
	{
		// setChecked below does not fire the OnClickListener, which reacts only to clicks, so
		// syncing the boxes here never starts or stops a worker.
		super.onResume();
				
		((CheckBox)findViewById(R.id.checkBoxReceiverThread)).setChecked(isReceiverThreadRun());		
		((CheckBox)findViewById(R.id.checkBoxSurveyModelThread)).setChecked(isSurveyModelThreadRun());
		((CheckBox)findViewById(R.id.checkBoxStatusBarUpdateThread)).setChecked(isStatusBarUpdateThreadRun());	
		((CheckBox)findViewById(R.id.checkBoxNtripClientThread)).setChecked(isNtripClientThreadRun());	
		((CheckBox)findViewById(R.id.checkBoxNetHubClientThread)).setChecked(isNetHubClientThreadRun());	
		((CheckBox)findViewById(R.id.checkBoxRCVServerClientThread)).setChecked(isRCVServerThreadRun());	
		((CheckBox)findViewById(R.id.checkBoxBoschG100CThread)).setChecked(isBoschGLMCThreadRun());	
		((CheckBox)findViewById(R.id.checkBoxSmarttipThread)).setChecked(isSmarttipThreadRun());	
		((CheckBox)findViewById(R.id.checkBoxJCommunityThread)).setChecked(isJCommunityThreadRun());	
		((CheckBox)findViewById(R.id.checkBoxJustinLinkThreads)).setChecked(isJustinLinkExchangeThreadRun());	
		((CheckBox)findViewById(R.id.checkBoxOPUSMailReaderThread)).setChecked(isOPUSMailReaderThreadRun());
		((CheckBox)findViewById(R.id.checkBoxRingtoneManagerThread)).setChecked(isRingtoneManagerThreadRun());
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Returns true without adding items, so no entries of its own are put into the options
		// menu.
		return true;
	}		
	
	public boolean isReceiverThreadRun(){
		// The receiver box is ticked exactly when the model's isRun flag is true.
		return ReceiverModel.getInstance().isRun();
	}
	
	public void stopReceiverThread(){
		ReceiverModel.getInstance().disconnect(true);
	}
	
	public void runReceiverThread(){
		ReceiverModel.getInstance().reconnect(null);
	}	
	
	public boolean isSurveyModelThreadRun(){
		return SurveyModel.getInstance().isSurveyingThreadRun();
	}
	
	public void stopSurveyModelThread(){
		SurveyModel sm = SurveyModel.getInstance();
		// The debug line is written before stopSurvey, so the trace shows this screen asked for
		// the stop before its effects.
		if(SurveyDebug.shouldWriteSurveyDebug()){
			SurveyDebug.writeSurveyDebug("before stopSurvey stopSurveyModelThread");
		}
		sm.stopSurvey();
	}
	
	public void runSurveyModelThread(){
		// Starting from this screen always uses the STATIC survey type, whatever type was used
		// before.
		SurveyModel.getInstance().doStartPointOrTrajectory(SurveySettings.SurveyType.STATIC);
	}
	
	public boolean isStatusBarUpdateThreadRun(){
		return StatusBarUpdater.getInstance().isUpdateThreadRun();
	}
	
	public void stopStatusBarUpdateThread(){
		StatusBarUpdater.getInstance().stop();
	}
	
	public void runStatusBarUpdateThread(){
		StatusBarUpdater.getInstance().startAgain();
	}
	
	public boolean isNtripClientThreadRun(){
		// Only ENS_CONNECTED counts as running; any other NTRIP status leaves the box clear on
		// resume, even if the client is still active.
		return SurveyModel.getInstance().getNtripStatus() == NtripClient.ENtripStatus.ENS_CONNECTED;
	}
	
	public void stopNtripClientThread(){
		SurveyModel.getInstance().stopNtrip();
	}
	
	public void runNtripClientThread(){
		// The no-argument Handler binds to the calling thread's Looper; this is called from
		// onClick, so that is the UI thread.
		SurveyModel.getInstance().restartNtrip(new Handler());
	}	
	
	public boolean isNetHubClientThreadRun(){
		// As with NTRIP, only ENS_CONNECTED reads as running; any other NetHub status shows an
		// unticked box.
		return SurveyModel.getInstance().getNetHubStatus() == NetHubClient.ENtripStatus.ENS_CONNECTED;
	}
	
	public void stopNetHubClientThread(){
		SurveyModel.getInstance().stopNetHub();
	}
	
	public void runNetHubClientThread(){
		SurveyModel.getInstance().restartNetHub();
	}		
	
	public boolean isRCVServerThreadRun(){
		// Only ERS_CONNECTED reads as running; other RCV server statuses show the box unticked.
		return SurveyModel.getInstance().getRCVServerStatus() == RCVServer.ERCVServerStatus.ERS_CONNECTED;
	}
	
	public void stopRCVServerThread(){
		SurveyModel.getInstance().stopRCVServer();
	}
	
	public void runRCVServerThread(){
		SurveyModel.getInstance().restartRCVServer();
	}	
	
	public boolean isBoschGLMCThreadRun(){
		// Only the WORKED status counts as running, so any other rangefinder connection status
		// reads as stopped.
		return BoschGLMCRangefinder.getInstance().getConnectionStatus() == BluetoothConnectedDevice.Status.WORKED;
	}
	
	public void stopBoschGLMCThread(){
		// Starting goes through startCommunication and stopping through disconnect; the two calls
		// are the only link between this box and the device.
		BoschGLMCRangefinder.getInstance().disconnect();
	}
	
	public void runBoschGLMCThread(){
		BoschGLMCRangefinder.getInstance().startCommunication();
	}	
	
	public boolean isSmarttipThreadRun(){
		// Same rule as the rangefinder: the tip reads as running only while its status is WORKED.
		return JTip.getInstance().getConnectionStatus() == BluetoothConnectedDevice.Status.WORKED;
	}
	
	public void stopSmarttipThread(){
		JTip.getInstance().disconnect();
	}
	
	public void runSmarttipThread(){
		JTip.getInstance().startCommunication();
	}		
	
	public boolean isJCommunityThreadRun(){
		return JCommunityServer.getInstance().isRun();
	}
	
	public void stopJCommunityThread(){
		JCommunityServer.getInstance().cancel();
	}
	
	public void runJCommunityThread(){
		// Starting the community worker is done by doSendPosition; cancel is the matching stop.
		JCommunityServer.getInstance().doSendPosition();
	}	
	
	public boolean isJustinLinkExchangeThreadRun(){
		return JustinLinkServer.isJustinLinkServerRun();
	}
	
	public void stopJustinLinkExchangeThread(){
		// Device discovery is cancelled before the server stops, so both halves of the exchange
		// are shut down by one uncheck.
		DeviceDiscovery.cancel();
		JustinLinkServer.stopJustinLinkServer();
	}
	
	public void runJustinLinkExchangeThread(){
		// Starting only launches the server; discovery is not started here, unlike the stop path,
		// which cancels it.
		JustinLinkServer.startJustinLinkServer();
	}		
	
	public boolean isOPUSMailReaderThreadRun(){
		return OPUSMailReader.getInstance().isRun();
	}
	
	public void stopOPUSMailReaderThread(){
		OPUSMailReader.getInstance().cancel();
	}
	
	public void runOPUSMailReaderThread(){
		// doReadMails starts the reader; isRun reports it and cancel stops it.
		OPUSMailReader.getInstance().doReadMails();
	}	
	
	public boolean isRingtoneManagerThreadRun(){
		return JavadRingtoneManager.getInstance().isPlaySoundThreadRun();
	}
	
	public void stopRingtoneManagerThread(){
		final JavadRingtoneManager manager = JavadRingtoneManager.getInstance();
		// The ringtone that is playing is stopped before its thread, so stopping the thread does
		// not leave a sound running.
		manager.stopPlayingRingtone();
		manager.stopPlaySoundThread();
	}
	
	public void runRingtoneManagerThread(){
		// Starting only brings the play-sound thread back; nothing is played until a ringtone is
		// requested elsewhere.
		JavadRingtoneManager.getInstance().startPlaySoundThread();
	}	
	
}
