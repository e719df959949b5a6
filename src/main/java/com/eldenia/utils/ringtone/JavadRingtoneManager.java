/*
 * Plays short notification sounds chosen by preference key, through a single-instance manager with
 * a background worker thread. copySounds copies bundled MP3 assets into the app's external
 * notifications folder and stores one file path per preference key, taking a path from the
 * Ringtones section of Sounds.ini when the key has no value yet. updateFromPreferences turns those
 * paths into URIs, starts or halts playback, settles the scheme name ("0", "1" or "2") and writes
 * the settings back to Sounds.ini. playSettingsRingtone queues a URI under one lock and wakes the
 * worker through a second lock; the worker drains the queue in FIFO order and hands each URI to
 * playRingtone, which caches a Ringtone per URI and plays it on the main looper.
 */
package com.eldenia.utils.ringtone;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.JavadActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Most state is public and mutable, so other code can read or reset it directly; the queue, the
 * URI map and the ringtone cache are shared between the caller's thread, the worker thread and the
 * main thread.
 */
public class JavadRingtoneManager {

    /**
     * Lock object for _soundsToPlay; new String("") yields a distinct object, so this lock is
     * never the interned "" literal that unrelated code could also lock on.
     */
    public String _soundsToPlayMutex = new String("");
    /**
     * FIFO queue of URIs waiting to be played: appended by playSettingsRingtone, taken from index
     * 0 by the worker, and emptied by stopPlayingRingtone.
     */
    public ArrayList<Uri> _soundsToPlay = new ArrayList<Uri>();
    /**
     * Monitor the worker waits on while the queue is empty; playSettingsRingtone and
     * stopPlaySoundThread notify it.
     */
    public String _soundQueMutix = new String();
    /**
     * True only while the worker is in, or about to enter, its wait block; stopPlaySoundThread
     * notifies only while this is set.
     */
    public boolean _isInWait = false;
    public long _lastTimeSound = 0;
    /**
     * Reference to the worker; startPlaySoundThread refuses to start another while it is non-null.
     */
    public Thread _playSoundThread = null;
    /**
     * Loop flag for the worker; clearing it makes the worker leave every loop at its next check.
     */
    public boolean isPlaySoundThreadWorking = false;
	/**
	 * Set on the main thread around the Ringtone.play() call; the worker sleeps in 200 ms steps
	 * while it is true.
	 */
	public boolean _isPlaying = false;
	/**
	 * Mirrors the "General.SoundsOn" preference (default true); when false, playSettingsRingtone
	 * queues nothing.
	 */
	public boolean _isOn = true;
    public static volatile JavadRingtoneManager instance;
    /**
     * The ringtone handed to the next main-thread runnable; it is cleared once that runnable has
     * called play().
     */
    public Ringtone _playingRingtone = null;
    /**
     * Cache from URI to Ringtone; a null value marks a URI that was tried and rejected, so it is
     * not probed again until the cache is cleared.
     */
    public Map<Uri,Ringtone> _ringtones = Collections.synchronizedMap(new HashMap<Uri,Ringtone>());
	/**
	 * Validated scheme name, one of "0", "1" or "2", set by updateFromPreferences.
	 */
	public String _schemeName;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads that both saw null from
     * creating two managers.
     */
    public static JavadRingtoneManager getInstance()
    {
        if (instance == null)
        {
            synchronized (JavadRingtoneManager.class)
            {
                if (instance == null)
                    instance = new JavadRingtoneManager();
            }
        }
        return instance;
    }

    /**
     * Stops current playback and asks the worker to end before the instance is dropped; the next
     * getInstance call builds a new manager and reloads the preferences.
     */
    public static void freeInstance()
    {
        if (instance!=null) {
            instance.stopPlayingRingtone();
            instance.stopPlaySoundThread();
            instance = null;
        }
    }


    /**
     * The queue and URI map must exist before updateFromPreferences runs, because that method
     * fills _ringtoneUris and may start the worker, which reads the queue.
     */
    public JavadRingtoneManager(){
        _soundsToPlayMutex = new String("");
        _soundsToPlay = new ArrayList<Uri>();
        _ringtoneUris = new HashMap<String, Uri>();
        updateFromPreferences();
    }

    /**
     * Resolves a URI to a cached or new Ringtone and posts its play() call to the main looper, so
     * callers return without waiting for the sound. It does nothing without an active context or a
     * URI.
     */
    public void playRingtone(Uri ringtoneUri) {
        final Context context=JavadActivity.getActiveContext();
        if (context == null)
            return;
        if (ringtoneUri==null)
            return;
        if (_ringtones == null)
            return;

		Ringtone ringtone = null;
        int duration = 0;
		// A cached null entry also lands here, leaving ringtone null so the method returns below
		// without probing the file again.
		if( _ringtones.containsKey(ringtoneUri) ){
            ringtone= _ringtones.get(ringtoneUri);
        }
        else{
            // A throwaway MediaPlayer reads the length in milliseconds; if setDataSource or
            // prepare fails, duration stays 0 and the release in finally still frees the player.
            MediaPlayer mp = new MediaPlayer();
            try {
                mp.setDataSource(context, ringtoneUri);
                mp.prepare();
                duration=mp.getDuration();
            } catch (IOException e) {
            } finally {
                mp.release();
            }
            // Only short sounds (under 10 s) are played; others are remembered as unplayable
            if (( (duration <=0 ) )|| (duration >= 10*1000) ) {
                // Caching null makes later requests for this URI return at once; for example a
                // 12000 ms file, or one that failed to open (duration 0), is never played until
                // the cache is cleared.
                _ringtones.put(ringtoneUri, null);
            }
            else {
                ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
                if (ringtone == null)
                    return;
                if (ringtone.getTitle(context) != null) {
                    int length = ringtone.getTitle(context).length();
                }
                _ringtones.put(ringtoneUri, ringtone);
            }
        }
		// Reached with null both for a freshly rejected URI and for a cached rejection.
		if (ringtone == null)
			return;
        _playingRingtone = ringtone;
        // Ringtone.play() is called from a runnable posted to the main looper, so calls made on
        // the worker thread run in posting order on one thread.
        Handler mainHandler = new Handler(context.getMainLooper());

        // The runnable reads the shared _playingRingtone field when it runs, not the local
        // ringtone, so a later playRingtone call made before it runs changes which ringtone it
        // plays.
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                // The flag is true only around the play() call; the worker polls it before taking
                // the next URI.
                _isPlaying = true;
                if (_playingRingtone != null)
                    _playingRingtone.play();
                _isPlaying = false;
                _playingRingtone = null;
            }
        };
        mainHandler.post(myRunnable);
    }
    /**
     * Empties the queue first so the worker finds nothing more to play, then stops every cached
     * ringtone that reports it is playing.
     */
    public void stopPlayingRingtone(){
        synchronized (_soundsToPlayMutex) {
            _soundsToPlay.clear();
        }
        if (_ringtones == null)
            return;
        // Iterating the values view of a synchronizedMap must be done while holding the map
        // itself, otherwise a concurrent put or clear can break the loop.
        synchronized (_ringtones) {
            for (Ringtone ringtone  : _ringtones.values()){
                if (ringtone!=null)
                if(ringtone.isPlaying())
                    try {
                        ringtone.stop();
                    }catch(ConcurrentModificationException exc){
                        exc.printStackTrace();
                }
            }
        }
        Log.d("Playing","Stopped");
    }

    /**
     * Preference keys recorded by putSoundToSetting during copySounds; updateFromPreferences and
     * saveRingtonsToIniFile only handle keys in this list. A key given by several tables is
     * recorded once for each.
     */
    public static ArrayList<String> _ringtonePreferenceKeys = new ArrayList<>();
    /**
     * Preference key to sound URI, rebuilt by updateFromPreferences; playSettingsRingtone reads
     * it.
     */
    public Map<String, Uri> _ringtoneUris;

    /**
     * Takes a preference key such as "General.fixReadyRingtone", queues its URI and wakes the
     * worker; an unknown key, or one whose path was still unset, is only logged.
     */
    public void playSettingsRingtone(String prefSettingString) {
        if (!_isOn)
            return;
        Uri ringtone = null;
        // Keys are in this map only if updateFromPreferences found a stored path for them, so the
        // switch methods take effect here only after that method runs again.
        if (_ringtoneUris.containsKey(prefSettingString)) {
            ringtone = _ringtoneUris.get(prefSettingString);
        }
        if (ringtone != null) {
            synchronized (_soundsToPlayMutex) {
                if (_soundsToPlay == null) {
                    _soundsToPlay = new ArrayList<Uri>();
                }
                _soundsToPlay.add(ringtone);
            }
            // The thread checks the queue and waits while holding _soundQueMutix, so this notify
            // reaches it either in wait or before its check. The lock order is _soundQueMutix,
            // then _soundsToPlayMutex; this method never holds both.
            synchronized (_soundQueMutix) {
                _soundQueMutix.notify();
            }
        }
        else {
            Log.e("JMT", "Rington '" + prefSettingString + "' is missed" );
        }
    }

    /**
     * Each SoundFileItem holds a resource-style name, an asset file name and the preference key
     * that stores the copied file's path.
     */
    public static SoundFileItem[] GENERAL()
    {
        // Общее
        return new SoundFileItem[]{
        new SoundFileItem("R.raw.click2", "click2.mp3","General.Click2" ),
        };
    }

    /**
     * Beep scheme table; several keys may share one file, e.g. reject_solutiontype.mp3 serves both
     * the solution-type rejection and the stakeout rejection keys.
     */
    public static SoundFileItem[] BEEPS()
    {
        // Beep sounds
        return new SoundFileItem[]{
                new SoundFileItem("R.raw.connection", "connection.mp3","General.connectionRingtone" ),
                new SoundFileItem("R.raw.disconnection", "disconnection.mp3","General.disconnectionRingtone" ),
                new SoundFileItem("R.raw.bluetooth_low", "bluetooth_low.mp3","General.bluetoothQualityRingtone" ),
                new SoundFileItem("R.raw.fix_ready", "fix_ready.mp3","General.fixReadyRingtone" ),
                new SoundFileItem("R.raw.fix_lost", "fix_lost.mp3","General.fixLostRingtone" ),
                new SoundFileItem("R.raw.hybrid_rtk_ready", "hybrid_rtk_ready.mp3","General.hybridRTKReady" ),
            new SoundFileItem("R.raw.hybrid_rtk_ready", "hybrid_rtk_ready.mp3","General.storedHybridRTKRingtone" ),
                new SoundFileItem("R.raw.epoch_collected", "epoch_collected.mp3","General.acceptEpochRingtone" ),
            new SoundFileItem("R.raw.reject_solutiontype", "reject_solutiontype.mp3","General.rejectEpochBySolutionTypeRingtone" ),
                new SoundFileItem("R.raw.reject_solutiontype2", "reject_solutiontype2.mp3","General.rejectEpochBySolutionType2Ringtone" ),
            new SoundFileItem("R.raw.reject_mrtk", "reject_mrtk.mp3","General.rejectEpochByMultiRTKRingtone" ),
            new SoundFileItem("R.raw.reject_hrms", "reject_hrms.mp3","General.rejectEpochByHRMSRingtone" ),
            new SoundFileItem("R.raw.reject_vrms", "reject_vrms.mp3","General.rejectEpochByVRMSRingtone" ),
            new SoundFileItem("R.raw.reject_pdop", "reject_pdop.mp3","General.rejectEpochByPDOPRingtone" ),
            new SoundFileItem("R.raw.reject_height", "reject_heightfilter.mp3","General.rejectEpochByHeightFilterRingtone" ),
            new SoundFileItem("R.raw.reject_tilt", "reject_tilt.mp3","General.rejectEpochByTiltRingtone" ),
            new SoundFileItem("R.raw.reject_verify", "reject_verify.mp3","General.rejectEpochByVerifyRingtone" ),
            new SoundFileItem("R.raw.reject_distance", "reject_distance.mp3","General.rejectEpochByDistanceRingtone" ),
            new SoundFileItem("R.raw.reject_solutiontype", "reject_solutiontype.mp3","General.stakeoutRejectEpochRingtone" ),
            new SoundFileItem("R.raw.result_ok", "result_ok.mp3","General.completeRingtone" ),
            new SoundFileItem("R.raw.saved_ok", "saved_ok.mp3","General.storedOKRingtone" ),
            new SoundFileItem("R.raw.save_error", "save_error.mp3","General.storedErrorRingtone" ),


                new SoundFileItem("R.raw.lift_tilt_activated", "lift_tilt_activated.mp3","General.liftAndTiltActivatedRingtone" ),
                new SoundFileItem("R.raw.lift_tilt_deactivated", "lift_tilt_deactivated.mp3","General.liftAndTiltDeactivatedRingtone" ),
                new SoundFileItem("R.raw.lift_tilt_starting", "lift_tilt_starting.mp3","General.liftAndTiltStartingRingtone" ),
                new SoundFileItem("R.raw.lift_tilt_starting_imu", "lift_tilt_starting_imu.mp3","General.liftAndTiltStartingIMURingtone" ),
                new SoundFileItem("R.raw.lift_tilt_started", "lift_tilt_started.mp3","General.liftAndTiltStartedRingtone" ),
                new SoundFileItem("R.raw.lift_titlt_any", "lift_titlt_any.mp3","General.liftAndTiltAnyEpochColected" ),
                new SoundFileItem("R.raw.lift_titlt_ready", "lift_titlt_ready.mp3","General.liftAndTiltAllEpochsColected" ),


                new SoundFileItem("R.raw.screenlock", "screenlock.mp3","General.screenLock" ),
                new SoundFileItem("R.raw.screenlocked", "screenlocked.mp3","General.screenLocked" ),
                new SoundFileItem("R.raw.screenunlocked", "screenunlocked.mp3","General.screenUnlocked" )
        };
    }

    /**
     * Voice scheme table with the same keys as BEEPS except "General.screenLock"; each "_.mp3"
     * suffix is later replaced by "_" plus the language code, so "fix_ready_.mp3" becomes
     * "fix_ready_ru.mp3" for Russian.
     */
    public static SoundFileItem[] VOICES()
    {
        // Mp3 voice sounds
        return new SoundFileItem[]{
                new SoundFileItem("R.raw.connection_", "connection_.mp3","General.connectionRingtone" ),
                new SoundFileItem("R.raw.disconnection_", "disconnection_.mp3","General.disconnectionRingtone" ),
                new SoundFileItem("R.raw.bluetooth_low_", "bluetooth_low_.mp3","General.bluetoothQualityRingtone" ),
                new SoundFileItem("R.raw.fix_ready_", "fix_ready_.mp3","General.fixReadyRingtone" ),
                new SoundFileItem("R.raw.fix_lost_", "fix_lost_.mp3","General.fixLostRingtone" ),
        new SoundFileItem("R.raw.hybrid_rtk_ready_", "hybrid_rtk_ready_.mp3","General.hybridRTKReady" ),
        new SoundFileItem("R.raw.hybrid_rtk_ready_", "hybrid_rtk_ready_.mp3","General.storedHybridRTKRingtone" ),
        new SoundFileItem("R.raw.epoch_collected_", "epoch_collected_.mp3","General.acceptEpochRingtone" ),
        new SoundFileItem("R.raw.reject_solutiontype_", "reject_solutiontype_.mp3","General.rejectEpochBySolutionTypeRingtone" ),
                new SoundFileItem("R.raw.reject_solutiontype2_", "reject_solutiontype2_.mp3","General.rejectEpochBySolutionType2Ringtone" ),
        new SoundFileItem("R.raw.reject_mrtk_", "reject_mrtk_.mp3","General.rejectEpochByMultiRTKRingtone" ),
                new SoundFileItem("R.raw.reject_hrms_", "reject_hrms_.mp3","General.rejectEpochByHRMSRingtone" ),
                new SoundFileItem("R.raw.reject_vrms_", "reject_vrms_.mp3","General.rejectEpochByVRMSRingtone" ),
                new SoundFileItem("R.raw.reject_pdop_", "reject_pdop_.mp3","General.rejectEpochByPDOPRingtone" ),
        new SoundFileItem("R.raw.reject_height_", "reject_heightfilter_.mp3","General.rejectEpochByHeightFilterRingtone" ),
        new SoundFileItem("R.raw.reject_tilt_", "reject_tilt_.mp3","General.rejectEpochByTiltRingtone" ),
        new SoundFileItem("R.raw.reject_verify_", "reject_verify_.mp3","General.rejectEpochByVerifyRingtone" ),
        new SoundFileItem("R.raw.reject_distance_", "reject_distance_.mp3","General.rejectEpochByDistanceRingtone" ),
        new SoundFileItem("R.raw.reject_solutiontype_", "reject_solutiontype_.mp3","General.stakeoutRejectEpochRingtone" ),
        new SoundFileItem("R.raw.result_ok_", "result_ok_.mp3","General.completeRingtone" ),
        new SoundFileItem("R.raw.saved_ok_", "saved_ok_.mp3","General.storedOKRingtone" ),
                new SoundFileItem("R.raw.save_error_", "save_error_.mp3","General.storedErrorRingtone" ),


                new SoundFileItem("R.raw.lift_tilt_activated_", "lift_tilt_activated_.mp3","General.liftAndTiltActivatedRingtone" ),
                new SoundFileItem("R.raw.lift_tilt_deactivated_", "lift_tilt_deactivated_.mp3","General.liftAndTiltDeactivatedRingtone" ),
                new SoundFileItem("R.raw.lift_tilt_starting_", "lift_tilt_starting_.mp3","General.liftAndTiltStartingRingtone" ),
                new SoundFileItem("R.raw.lift_tilt_starting_imu_", "lift_tilt_starting_imu_.mp3","General.liftAndTiltStartingIMURingtone" ),
                new SoundFileItem("R.raw.lift_tilt_started_", "lift_tilt_started_.mp3","General.liftAndTiltStartedRingtone" ),
                new SoundFileItem("R.raw.lift_titlt_any_", "lift_titlt_any_.mp3","General.liftAndTiltAnyEpochColected" ),
                new SoundFileItem("R.raw.lift_titlt_ready_", "lift_titlt_ready_.mp3","General.liftAndTiltAllEpochsColected" ),

                new SoundFileItem("R.raw.screenlocked_", "screenlocked_.mp3","General.screenLocked" ),
                new SoundFileItem("R.raw.screenunlocked_", "screenunlocked_.mp3","General.screenUnlocked" )
        };
    }

	/**
	 * Navigation prompts, also made language-specific by replacing "_.mp3" with "_<language>.mp3".
	 */
	public static SoundFileItem[] AUDIONAVIGATION()
	{
		// Mp3 navigation prompts
		return new SoundFileItem[] {
			new SoundFileItem("R.raw.navigation_back_", "navigation_back_.mp3", "General.navigationBackEn"),
			new SoundFileItem("R.raw.navigation_forward_", "navigation_forward_.mp3", "General.navigationForwardEn"),
			new SoundFileItem("R.raw.navigation_left_", "navigation_left_.mp3", "General.navigationLeftEn"),
			new SoundFileItem("R.raw.navigation_right_", "navigation_right_.mp3", "General.navigationRightEn"),
			new SoundFileItem("R.raw.navigation_here_en", "navigation_here_.mp3", "General.navigationHereEn"),
			new SoundFileItem("R.raw.navigation_bulleyein_", "navigation_bulleyein_.mp3", "General.navigationBulleyeInEn"),
			new SoundFileItem("R.raw.navigation_bulleyeout_", "navigation_bulleyeout_.mp3", "General.navigationBulleyeOutEn"),
			new SoundFileItem("R.raw.navigation_ok_", "navigation_ok_.mp3", "General.navigationOKEn"),
			new SoundFileItem("R.raw.navigation_upper_", "navigation_upper_.mp3", "General.navigationUpEn"),
			new SoundFileItem("R.raw.navigation_downer_", "navigation_downer_.mp3", "General.navigationDownEn"),
		};
	}

    /**
     * Copies every table's assets into the notifications folder and records each key, so it must
     * run before updateFromPreferences can find any URIs. The scheme name is settled first, from
     * the preferences, then from Sounds.ini, and otherwise "1".
     */
    public static void copySounds(Context context)
    {
        if ( context == null)
            return;
        // Without external storage this returns null and nothing is copied or recorded.
        File soundFolder= context.getExternalFilesDir(Environment.DIRECTORY_NOTIFICATIONS);
        if ( soundFolder == null)
            return;
        if (_ringtonePreferenceKeys == null)
            _ringtonePreferenceKeys = new ArrayList<>();
        // Clearing the static list means a second call records the keys again instead of appending
        // duplicates of an earlier run.
        _ringtonePreferenceKeys.clear();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if(preferences==null)
            return;
        IniFile iniFile=new IniFile();
        File internalSettingsFile = getSoundsIniFile();
        // Sounds.ini supplies saved values from its Ringtones section, used when a preference is
        // still at the "123" placeholder.
        iniFile.readIniFile(internalSettingsFile);
		String schemeName = "123";
		{
			// "123" is the placeholder meaning no value stored; only "0", "1" and "2" count as
			// valid scheme names.
			schemeName = preferences.getString("General.schemeName", "123");
			boolean isSet = false;
			if ((schemeName != null) && !schemeName.equals("123")) {
				if (schemeName.equals("0"))
					isSet = true;
				if (schemeName.equals("1"))
					isSet = true;
				if (schemeName.equals("2"))
					isSet = true;
			}
			// Example: preference "5" and ini value "2" give "2"; ini value "7" or an empty value
			// gives "1"; the result is always written back.
			if (!isSet) {
                String value = "123";
                value = iniFile.extractIniValue(_language_, "General.schemeName", value);
                if (value != null && value.length() != 0) {
                    if (value.equals("0"))
                        isSet = true;
                    if (value.equals("1"))
                        isSet = true;
                    if (value.equals("2"))
                        isSet = true;
                    if (!isSet)
                        value = "1";
                }
                else
                    value = "1";
                schemeName = value;
                SharedPreferences preferences1 = preferences;
				preferences1.edit().putString("General.schemeName", schemeName).commit();

			}
		}
        {
            // GENERAL and BEEPS use the asset names as they stand; a same-named .wav copy is
            // deleted before the MP3 is copied.
            SoundFileItem[] sounds = GENERAL();
            for(SoundFileItem sound:sounds){
                File destFile = new File(soundFolder, sound.filename);
                // Only the first ".mp3" in a name like "click2.mp3" is meant; String.replace
                // changes every occurrence.
                File destFile2 = new File(soundFolder, sound.filename.replace(".mp3", ".wav"));
                if (destFile2.exists())
                    destFile2.delete();
                FileFunctions.copyFileFromAssets(context, SOUNDS_DIR_MP3 + "/" + sound.filename, destFile);
                putSoundToSetting(sound.preferenceKey,destFile,preferences,iniFile);
            }
        }
        {
            SoundFileItem[] sounds = BEEPS();
            for(SoundFileItem sound:sounds){
                File destFile = new File(soundFolder, sound.filename);
                File destFile2 = new File(soundFolder, sound.filename.replace(".mp3", ".wav"));
                if (destFile2.exists())
                    destFile2.delete();
                FileFunctions.copyFileFromAssets(context, SOUNDS_DIR_MP3 + "/" + sound.filename, destFile);
                putSoundToSetting(sound.preferenceKey,destFile,preferences,iniFile);
            }
        }
        {
            // getLanguage returns "en", "ru" or "pl", so only those asset variants are ever
            // copied.
            String language = getLanguage();
            SoundFileItem[] sounds = VOICES();
            for(SoundFileItem soundItem:sounds){
                // Example: "connection_.mp3" with language "pl" becomes "connection_pl.mp3", which
                // is both the asset name and the destination name.
                String justFile = soundItem.filename.replace("_.mp3", "_" + language +".mp3");
                File destFile = new File(soundFolder, justFile);
                File destFile2 = new File(soundFolder, justFile.replace(".mp3", ".wav"));
                if (destFile2.exists())
                    destFile2.delete();
                FileFunctions.copyFileFromAssets(context, SOUNDS_DIR_MP3 + "/" + justFile, destFile);
                putSoundToSetting(soundItem.preferenceKey,destFile,preferences,iniFile);
            }
        }
		{
			String language = getLanguage();
			SoundFileItem[] sounds = AUDIONAVIGATION();
			for (SoundFileItem soundItem : sounds) {
				String justFile = soundItem.filename.replace("_.mp3", "_" + language + ".mp3");
				File destFile = new File(soundFolder, justFile);
				File destFile2 = new File(soundFolder, justFile.replace(".mp3", ".wav"));
				if (destFile2.exists()) {
					destFile2.delete();
				}
				FileFunctions.copyFileFromAssets(context, SOUNDS_DIR_MP3 + "/" + justFile, destFile);
				// The path is stored before putSoundToSetting runs, so that call sees a value
				// other than "123" and neither reads Sounds.ini nor replaces this path; it only
				// records the key.
				SharedPreferences preferences2 = preferences;
				preferences2.edit().putString(soundItem.preferenceKey, destFile.getAbsolutePath()).commit();
            putSoundToSetting(soundItem.preferenceKey,destFile,preferences,iniFile);
            }
		}
    }

    /**
     * Fills a key only if it still holds the "123" placeholder: the Sounds.ini value wins over the
     * copied file's path. An existing value ending in ".wav" is pointed at the ".mp3" name
     * instead. The key is recorded in every case except a null file.
     */
    public static void putSoundToSetting(String key, File destFile, SharedPreferences preferences,IniFile iniFile) {
        if (destFile==null)
            return;

        // Because BEEPS runs before VOICES in copySounds, a shared key is filled by the beep path
        // or the ini value and the voice pass then leaves it alone.
        String previousScheme = preferences.getString(key, "123");
        if (previousScheme.equals("123"))
        {

            String newSoundFile = destFile.getAbsolutePath();
            // "123" is also the default here, so a key missing from the ini file falls back to the
            // copied file's path.
            String value = iniFile.extractIniValue(_language_, key, "123");
            if(!value.equals("123"))
                newSoundFile = value;
            preferences.edit().putString(key, newSoundFile).commit();
        } else if (previousScheme.endsWith(".wav"))
            preferences.edit().putString(key, previousScheme.replace(".wav", ".mp3")).commit();
        if (_ringtonePreferenceKeys != null)
            _ringtonePreferenceKeys.add(key);

    }


    /**
     * Section name used to read and write Sounds.ini.
     */
    private static String _language_="Ringtones";
    /**
     * Writes the scheme name and every recorded key that holds a real value as "key=value" lines
     * under a [Ringtones] header; keys still at "123" are skipped. A key recorded twice is written
     * twice.
     */
    public static void saveRingtonsToIniFile()
    {
        Context context=JavadActivity.getActiveContext();
        if (context == null)
            return;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if(preferences==null)
            return;
        IniFile iniFile=new IniFile();
        File internalSettingsFile = getSoundsIniFile();
        iniFile.readIniFile(internalSettingsFile);

        // The whole text is rebuilt from the preferences on each call and passed in one
        // saveIniFile call.
        String value = "[Ringtones]\n";
		{
			String key = "General.schemeName";
			// Unlike the key loop, the scheme line is always written, defaulting to "1" when the
			// preference is missing.
			String scheme = preferences.getString(key, "1");
			value += key + "=" + scheme + "\n";
		}
        for (String key : _ringtonePreferenceKeys) {
            String scheme = preferences.getString(key, "123");
            if (scheme!=null && !scheme.equals("123"))
                value+= key +"="+scheme+"\n";

        }
        value += "\n";
        iniFile.saveIniFile(internalSettingsFile, value);
    }

    /**
     * Sounds.ini in the folder returned by FileFunctions.getSettingsFolder, shared by copySounds,
     * putSoundToSetting's caller and saveRingtonsToIniFile.
     */
    public static File getSoundsIniFile() {
        File settings = FileFunctions.getSettingsFolder();
        File initFile = new File(settings, "Sounds.ini");
        return initFile;
    }

    /**
     * Rebuilds the key-to-URI map from the preferences, applies the sounds-on switch, validates
     * the scheme name, clears the ringtone cache and saves to Sounds.ini. Without an active
     * context it changes nothing, which leaves _schemeName null when called from the constructor.
     */
    public void updateFromPreferences()
    {
		Context context = JavadActivity.getActiveContext();
        if (context == null)
            return;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if(preferences==null)
            return;

        // Everything from here on, including the on/off switch and the ini save, runs only when
        // the key list exists.
        if (_ringtonePreferenceKeys != null) {
            for (String preferenceKey : _ringtonePreferenceKeys) {
                // The old entry is removed first, so a key whose preference is now unset or "123"
                // ends up with no URI at all.
                _ringtoneUris.remove(preferenceKey);

                String key = preferenceKey;
                // Stored values are absolute file paths; Uri.parse on such a path gives a URI with
                // no scheme, which is then handed to MediaPlayer and RingtoneManager.
                String ringtPath = preferences.getString(key, "123");
                if (ringtPath == null || ringtPath.equals("123"))
                    continue;
                Uri ringtoneUri = null;
                    ringtoneUri = Uri.parse(ringtPath);
                if (ringtoneUri != null)
                if (!_ringtoneUris.containsKey(ringtPath))
                    _ringtoneUris.put(preferenceKey,  ringtoneUri);
            }

            // Turning sounds off stops playback and clears the queue, but the worker itself keeps
            // running and just waits.
            _isOn=preferences.getBoolean("General.SoundsOn",true);
            if (_isOn)
                    {
                        if (!isPlaySoundThreadRun())
                            startPlaySoundThread();
                    }
                    else
                    {
                        if (isPlaySoundThreadRun())
                            stopPlayingRingtone();
                    }


		    // Same rule as copySounds: only "0", "1" and "2" are valid, and anything else becomes
		    // "1" in memory.
		    String schemeName = preferences.getString("General.schemeName", "123");
		    boolean isValid = false;
		    if (schemeName != null && !schemeName.equals("123")) {
			    if (schemeName.equals("0")) isValid = true;
			    if (schemeName.equals("1")) isValid = true;
			    if (schemeName.equals("2")) isValid = true;
		    }
		    if (!isValid) {
			    // Only a missing scheme is written back to the preferences
			    if ("123".equals(schemeName))
				    preferences.edit().putString("General.schemeName", "1").commit();
			    schemeName = "1";
		    }
		    _schemeName = schemeName;

            // Clearing the cache drops ringtones and null rejections for the old paths, so each
            // URI is probed again on its next play.
            _ringtones.clear();
            saveRingtonsToIniFile();
        }
    }

    /**
     * Starts one low-priority worker that plays queued sounds one after another, and does nothing
     * if a thread reference is already held.
     */
    public void startPlaySoundThread() {
        if(_playSoundThread!= null)
            return;
        isPlaySoundThreadWorking =true;
        _playSoundThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (isPlaySoundThreadWorking) {

                    // play queued sounds until the queue is empty
                    boolean isEn=true;
                    // Inner loop: repeats while the last check found queued items, so a burst of
                    // requests is played back to back without waiting.
                    while (isEn && isPlaySoundThreadWorking) {

                        synchronized (_soundsToPlayMutex) {
                            if (_soundsToPlay == null)
                                _soundsToPlay = new ArrayList<Uri>();
                            isEn = _soundsToPlay.size()>0;
                        }

                        if (isEn && isPlaySoundThreadWorking) {

                            // Waits for the previous main-thread play() call to finish before
                            // taking the next URI; an interrupt ends the wait early and playback
                            // goes on.
                            while (_isPlaying && isPlaySoundThreadWorking)
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    break;
                                }
                            Uri sound = null;
                            synchronized (_soundsToPlayMutex) {
                                if (_soundsToPlay == null)
                                    _soundsToPlay = new ArrayList<Uri>();
                                // The head is taken under the same lock used by the producers, so
                                // a concurrent add or clear cannot leave a half-updated queue; if
                                // stopPlayingRingtone emptied it in between, nothing is played.
                                if (_soundsToPlay.size() > 0){
                                    sound = _soundsToPlay.get(0);
                                    _soundsToPlay.remove(0);
                                }
                            }
                            if (sound != null) {
                                if (isPlaySoundThreadWorking)
                                    playRingtone(sound);
                            }
                            _lastTimeSound = System.currentTimeMillis();
                        }
                    }
                    // wait for new sounds or a stop request
                    _isInWait = true;
                    // The emptiness check happens while holding _soundQueMutix, so a notify from
                    // playSettingsRingtone cannot fall between the check and the wait.
                    synchronized (_soundQueMutix) {
                        try {
                            boolean isEmpty;
                            synchronized (_soundsToPlayMutex) {
                                isEmpty = (_soundsToPlay == null) || _soundsToPlay.isEmpty();
                            }
                            // The 10-second limit makes the worker recheck its flag and the queue
                            // even if no notify arrives.
                            if (isEmpty)
                                _soundQueMutix.wait(10000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    _isInWait = false;
                }
                // On exit the worker clears its own state so startPlaySoundThread can create a new
                // one.
                isPlaySoundThreadWorking =false;
                _playSoundThread =null;
            }
        });
        // Priority 3 is below Thread.NORM_PRIORITY (5), so the worker yields to normal-priority
        // threads.
        _playSoundThread.setPriority(3);
        _playSoundThread.start();
    }
    /**
     * Asks the worker to finish instead of interrupting it: the flag ends its loops, and a notify
     * cuts short a wait already in progress.
     */
    public void stopPlaySoundThread(){
        isPlaySoundThreadWorking =false;
        // If the worker is sleeping in its 200 ms poll rather than waiting, no notify is needed;
        // it sees the cleared flag at its next check.
        if (_isInWait){
            if (_isInWait)
            synchronized (_soundQueMutix) {
                _soundQueMutix.notify();
            }
        }
        // The reference is dropped at once, so a new start may create another worker while the old
        // one is still finishing.
        _playSoundThread =null;
    }

    /**
     * Both must hold: the flag alone can still be true for a thread whose reference has already
     * been dropped.
     */
    public boolean isPlaySoundThreadRun(){
        return isPlaySoundThreadWorking && _playSoundThread!=null;
    }

	/**
	 * Turns the scheme name into 0, 1 or 2; null or any other value is first reset to "1", so for
	 * example null gives 1 and "2" gives 2.
	 */
	public int getSchemeIndex()
	{
		// After this reset the string is always one of "0", "1" or "2", so the parse below cannot
		// fail.
		if (( _schemeName==null) || !_schemeName.equals("0") && !_schemeName.equals("1") && !_schemeName.equals("2") )
			_schemeName = "1";
		int ind = 0;
		try {
			ind = Integer.parseInt(_schemeName);
		} catch (NumberFormatException e) {

		}
		return ind;
	}

    /**
     * Reads the preference on each call rather than _schemeName, and reports true only for scheme
     * "2".
     */
    public boolean isVoice() {
        Context context= JavadActivity.getActiveContext();
        if (context == null)
            return false;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if(preferences==null)
            return false;
        if (_ringtonePreferenceKeys == null)
            return false;
        String schemeName = preferences.getString("General.schemeName", "123");
        boolean isVoice= (schemeName != null) && schemeName.equals("2");
        return isVoice;
    }


	/**
	 * Points every BEEPS key at its file in the notifications folder, assuming copySounds has
	 * already copied it. The scheme name is left unchanged.
	 */
	public boolean switchToBeepsScheme()
	{
		Context context = JavadActivity.getActiveContext();
        if (context == null)
            return false;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if(preferences==null)
            return false;

        File soundFolder= context.getExternalFilesDir(Environment.DIRECTORY_NOTIFICATIONS);
        if ( soundFolder == null)
            return false;
	    stopPlayingRingtone();
        {
            SoundFileItem[] sounds = BEEPS();
            for(SoundFileItem sound:sounds){
                File destFile = new File(soundFolder, sound.filename);
                // Keys shared with VOICES are overwritten; "General.screenLock" and the GENERAL
                // and navigation keys also get set or keep their paths.
                preferences.edit().putString( sound.preferenceKey, destFile.getAbsolutePath()).commit();
            }
        }
		// The cache is cleared so old ringtones are not reused; _ringtoneUris keeps the old paths
		// until updateFromPreferences runs again.
		_ringtones.clear();
		return true;
	}

    /**
     * Counterpart of switchToBeepsScheme for the language-specific voice files; keys missing from
     * VOICES, such as "General.screenLock", keep their current paths.
     */
    public boolean switchToVoicesScheme() {
        Context context= JavadActivity.getActiveContext();
        if (context == null)
            return false;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if(preferences==null)
            return false;

        File soundFolder= context.getExternalFilesDir(Environment.DIRECTORY_NOTIFICATIONS);
        if ( soundFolder == null)
            return false;
        stopPlayingRingtone();
        String language = getLanguage();
        {
            SoundFileItem[] sounds = VOICES();
            for(SoundFileItem soundItem:sounds){
                // Uses the same "_.mp3" to "_<language>.mp3" rule as copySounds, so the path
                // matches the file copied there for the current locale.
                String justFile = soundItem.filename.replace("_.mp3", "_" + language +".mp3");
                File destFile = new File(soundFolder, justFile);
                preferences.edit().putString(soundItem.preferenceKey, destFile.getAbsolutePath()).commit();
            }
        }
        // As with the beep switch, queued playback uses the new paths only after
        // updateFromPreferences rebuilds the URI map.
        _ringtones.clear();
        return true;
    }

    /**
     * Asset folder holding the bundled MP3 files.
     */
    private static String SOUNDS_DIR_MP3 = "jmtsoundsmp3";
    /**
     * Locale language code used to pick voice and navigation files.
     */
    public static String getLanguage() {

		String language = Locale.getDefault().getLanguage();
		// Only English, Russian and Polish files are chosen; any other locale, for example "de",
		// falls back to "en".
		boolean isSet = (language!=null) && (language.equals("en") || language.equals("ru") || language.equals("pl"));
		if (!isSet)
			language = "en";
		return language;
    }
}
