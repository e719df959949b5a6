/*
 * Records a microphone note as 3GP/AMR-NB into the path from "FilePathName". With
 * "IsRecordDisabled", it instead hides the record and play buttons and lists the point's notes for
 * playback. A recorder and a player never exist at once: recording and playing both call stopAll
 * first, which releases whichever exists and stops the chronometer. updateButtons derives the
 * enabled buttons from which of the two is non-null. The result is RESULT_OK once a recording has
 * started, otherwise RESULT_CANCELED.
 */
package com.eldenia.photoaudio.audio;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.ListView;

import com.eldenia.photoaudio.R;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Records an audio note (.3gp, AMR) into the file named by the extra "FilePathName" and plays it
 * back. With "IsRecordDisabled" it only lists and plays the notes of the point "PointName".
 */
public class AudioRecordingActivity extends JavadActivity implements MediaPlayer.OnCompletionListener {

    public String _filePathName;
    public String _pointName;
    public boolean _isRecordDisabled;

    public MediaRecorder _recorder;
    public MediaPlayer _player;
    public Chronometer _chronometer;
    public View _buttonRecord;
    public View _buttonStop;
    public View _buttonPlay;
    public ListView _listView;
    public ArrayList<File> _files = new ArrayList<File>();
    /**
     * Set after the recorder starts; it stays true after stopping and decides the result in
     * finish().
     */
    public boolean _isRecorded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_audio_recording);

        _filePathName = getIntent().getStringExtra("FilePathName");
        _pointName = getIntent().getStringExtra("PointName");
        _isRecordDisabled = getIntent().getBooleanExtra("IsRecordDisabled", false);

        _chronometer = (Chronometer) findViewById(R.id.chronometer);
        _buttonRecord = findViewById(R.id.buttonRecord);
        _buttonStop = findViewById(R.id.buttonStop);
        _buttonPlay = findViewById(R.id.buttonPlay);
        _listView = (ListView) findViewById(R.id.listView);

        _buttonRecord.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startRecording();
            }
        });
        _buttonStop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                stopAll();
            }
        });
        _buttonPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Replays the file at that path, whether just recorded or already there.
                if (_filePathName != null)
                    play(new File(_filePathName));
            }
        });

        if (_isRecordDisabled) {
            _buttonRecord.setVisibility(View.GONE);
            _buttonPlay.setVisibility(View.GONE);
            loadPointFiles();
        } else {
            // In record mode the list is hidden, and the play button alone replays the single
            // file.
            _listView.setVisibility(View.GONE);
        }
        updateButtons();
    }

    /** The notes of the point: files in the audio folder named <point>_....3gp. */
    public void loadPointFiles() {
        _files.clear();
        ArrayList<String> names = new ArrayList<String>();
        File[] all = FileFunctions.getAudioFolder().listFiles();
        if (all != null && _pointName != null) {
            for (File f : all) {
                // Example: point "P1" matches "P1_1.3gp" but not "P10_1.3gp", since the underscore
                // must follow the whole name.
                if (f.getName().startsWith(_pointName + "_") && f.getName().endsWith(".3gp")) {
                    _files.add(f);
                    names.add(f.getName());
                }
            }
        }
        setListViewAdapter(_listView, names);
        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes _files because the names were added in the same order.
                play(_files.get(position));
            }
        });
    }

    public void startRecording() {
        // With no path, or a recording already running, nothing happens.
        if (_filePathName == null || _recorder != null)
            return;
        // Releases a player that may be playing before the recorder takes over.
        stopAll();
        try {
            _recorder = new MediaRecorder();
            // MediaRecorder needs source, then format, then encoder, then output file, then
            // prepare, in this order, before start.
            _recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            _recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            _recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            _recorder.setOutputFile(_filePathName);
            _recorder.prepare();
            _recorder.start();
            _isRecorded = true;
            startChronometer();
        } catch (Exception e) {
            e.printStackTrace();
            _recorder.release();
            _recorder = null;
            showToastLong(__("Can't record audio"));
        }
        updateButtons();
    }

    public void play(File file) {
        // Stops a recording or an earlier playback first, so the new player replaces the old one.
        stopAll();
        try {
            _player = new MediaPlayer();
            _player.setDataSource(file.getAbsolutePath());
            // Playback end calls onCompletion, which releases the player and resets the buttons.
            _player.setOnCompletionListener(this);
            _player.prepare();
            _player.start();
            startChronometer();
        } catch (Exception e) {
            e.printStackTrace();
            _player.release();
            _player = null;
        }
        updateButtons();
    }

    public void stopAll() {
        if (_recorder != null) {
            try {
                // stop() throws when no valid audio was captured, for example right after start;
                // the recorder is released either way.
                _recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            _recorder.release();
            _recorder = null;
        }
        if (_player != null) {
            _player.release();
            _player = null;
        }
        // Stopping keeps the shown duration on screen until the next start.
        _chronometer.stop();
        updateButtons();
    }

    public void startChronometer() {
        // Counting from now resets the display to zero for each recording or playback.
        _chronometer.setBase(SystemClock.elapsedRealtime());
        _chronometer.start();
    }

    public void updateButtons() {
        boolean busy = _recorder != null || _player != null;
        _buttonRecord.setEnabled(!busy);
        _buttonStop.setEnabled(busy);
        // Play is enabled only for a non-empty file at the path, so a missing or zero-length file
        // keeps it disabled.
        _buttonPlay.setEnabled(!busy && _filePathName != null && new File(_filePathName).length() > 0);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopAll();
    }

    @Override
    public void onPause() {
        // Leaving the screen ends any recording or playback.
        stopAll();
        super.onPause();
    }

    @Override
    public void finish() {
        setResult(_isRecorded ? RESULT_OK : RESULT_CANCELED);
        super.finish();
    }
}
