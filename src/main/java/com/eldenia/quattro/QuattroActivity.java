/*
 * Runs the attitude screen for a receiver that ReceiverModel reports as Quattro or Duo. onCreate
 * builds three tabs: orientation graphics, a Params info fragment and an Attitude settings
 * fragment. It turns on attitude data output, puts in the fragments for the receiver type and
 * starts a one-second Timer. Each tick is posted to the main thread, reads the model's QuattroData
 * and hands it to processEpoch or processDuoEpoch. These rotate the compass and level images, move
 * the PitchView and refresh the info fragment while its tab is shown. The options menu toggles
 * calibration, closeActivity turns data output off and onDestroy stops the timer.
 */
package com.eldenia.quattro;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.eldenia.communication.QuattroData;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.survey.R;
import com.eldenia.utils.JavadActivity;

import java.util.Timer;
import java.util.TimerTask;

public class QuattroActivity extends JavadActivity implements TabHost.OnTabChangeListener  {

    /**
     * Item id added in onCreateOptionsMenu and matched in onOptionsItemSelected.
     */
    public int ACTION_CALIBRATE = 1;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuItem  mi = menu.add(Menu.NONE, ACTION_CALIBRATE, 123, __("Calibrate"));
        mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The same item both starts and stops calibration; _isCalibrating records which one the
        // next press does.
        if(item.getItemId() == ACTION_CALIBRATE){
            ReceiverModel model = ReceiverModel.getInstance();

            // Selected again while titled stop: the calibration stops, attitude output comes back
            // on for this screen and the item is titled calibrate again.
            if(_isCalibrating){
                if(model.isQuattro())
                    model.stopQuattroCalibration();
                if(model.isDuo())
                    model.stopDuoCalibration();
                model.enableQuattroData();
                _isCalibrating = false;
                item.setTitle(__("Calibrate"));
                return super.onOptionsItemSelected(item);
            }
            // Quattro Calibration
            if(model.isQuattro() && model.isQuattroCalibrationRequired()){
                ReceiverModel.getInstance().startQuattroCalibration();
                item.setTitle(__("Stop Calibration"));
                _isCalibrating = true;
            }
            // Duo Calibration
            if(model.isDuo() && model.isDuoCalibrationRequired()){
                ReceiverModel.getInstance().startDuoCalibration();
                item.setTitle(__("Stop Calibration"));
                _isCalibrating = true;
            }

        }



        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState, R.layout.activity_quattro);

        TabHost tabs = (TabHost) findViewById(android.R.id.tabhost);

        // A TabHost found through findViewById needs setup() before tabs can be added.
        tabs.setup();

        TabHost.TabSpec spec;

        spec=tabs.newTabSpec("tag1");
        spec.setContent(R.id.tab1);
        spec.setIndicator(__("Orientation"));
        tabs.addTab(spec);

        spec=tabs.newTabSpec("tag2");
        spec.setContent(R.id.tab2);
        spec.setIndicator(__("Params"));
        tabs.addTab(spec);

        spec=tabs.newTabSpec("tag3");
        spec.setContent(R.id.tab3);
        spec.setIndicator(__("Attitude"));
        tabs.addTab(spec);

        // Tab indices used below: 0 is Orientation, 1 is Params (container tab2), 2 is Attitude
        // (container tab3).
        tabs.setCurrentTab(0);

        tabs.setOnTabChangedListener(this);

        ReceiverModel model = ReceiverModel.getInstance();

        // Receiver is Quattro
        if(model.isQuattro()) {
            // enable QuadroData from receiver
            model.enableQuattroData();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.tab2, new QuattroInfoPreferenceFragment())
                    .commit();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.tab3, new QuattroAttitudePreferenceFragment())
                    .commit();
        }
        // Receiver is Duo
        if(model.isDuo()){
            // For a Duo, HD mode is forced on each time the screen is created, before data output
            // is enabled.
            model.setDuoHDMode(true);
            model.enableQuattroData();
            // Fragments are later found again by their container ids, so tab2 always holds the
            // info fragment and tab3 the attitude fragment for the active receiver type.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.tab2, new DuoInfoPreferenceFragment())
                    .commit();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.tab3, new DuoAttitudePreferenceFragment())
                    .commit();
        }

        // Get Views
        ImageView lvlView = (ImageView) findViewById(R.id.lvlView);
        ImageView cmpView = (ImageView) findViewById(R.id.cmpView);

        // Init timer & handler
        if (_timer == null) {

            _time = 0;

            // Created in onCreate on the main thread, so the runnables posted to it may touch
            // views.
            _timerEpochHandler = new Handler();
            _timer = new Timer();
            // The timer thread only posts work to the handler; it starts at once and repeats every
            // EPOCH_UPDATE_TIME_MS.
            _timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (_timerEpochHandler != null) {
                        _timerEpochHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                // Backoff for slow ticks: while _time holds overrun, each tick
                                // takes one period off it and skips processing. A 3400 ms run
                                // leaves 2400, which becomes 1400, then 400, then 0, so three
                                // ticks are skipped before the next processing.
                                if(_time > 0) {
                                    _time -= EPOCH_UPDATE_TIME_MS;
                                    if(_time < 0)
                                        _time = 0;
                                    return;
                                }

                                long dt = System.currentTimeMillis();

                                // update UI
                                ReceiverModel model = ReceiverModel.getInstance();

                                if(model.isQuattro()) {
                                    QuattroData data = model.getQuadroData();
                                    processEpoch(data);
                                }
                                else if(model.isDuo()) {
                                    QuattroData data = model.getQuadroData();
                                    processDuoEpoch(data);
                                }
                                // Only time beyond one full period counts as overrun; a run of
                                // 1000 ms or less adds nothing.
                                dt = System.currentTimeMillis() - dt - EPOCH_UPDATE_TIME_MS;
                                if(dt > 0) {
                                    Log.d("Process Epoch", "dt=" + dt);
                                    _time += dt;
                                }
                            }
                        });
                    }
                }
            }, 0, EPOCH_UPDATE_TIME_MS);

        }

    }


    public void processEpoch(QuattroData data) {
        if(data == null)
            return;

        // get heading & roll (in degrees)
        float heading = data.heading;
        float roll = data.roll;


        // Paint Images
        ImageView cmpView = (ImageView) findViewById(R.id.cmpView);
        // Both images turn by the negated angle: heading 30 rotates the compass image to -30
        // degrees.
        cmpView.setRotation(-heading);
        TextView cmpValue = (TextView) findViewById(R.id.cmpValue);
        cmpValue.setText(String.format("%.2f", heading));


        ImageView lvlView = (ImageView) findViewById(R.id.lvlView);
        lvlView.setRotation(-roll);

        TextView levelValue = (TextView) findViewById(R.id.levelValue);
        levelValue.setText(String.format("%.2f", roll));


        PitchView pitchView = (PitchView) findViewById(R.id.pitchView);
        pitchView.setPitch(data.pitch);

        // update UI (fragment used for info)
        TabHost tabs = (TabHost) findViewById(android.R.id.tabhost);
        // The info fragment refreshes only while the Params tab is visible; the cast matches the
        // Quattro fragment placed in tab2 during onCreate.
        if(tabs.getCurrentTab() == 1){

            QuattroInfoPreferenceFragment infoPreferenceFragmen = null;
            infoPreferenceFragmen = (QuattroInfoPreferenceFragment) getSupportFragmentManager().findFragmentById(R.id.tab2);

            if(infoPreferenceFragmen != null)
                infoPreferenceFragmen.updateInfo();
        }

    }

    public void processDuoEpoch(final QuattroData data) {
        if(data == null)
            return;

        //get heading (in degrees)
        final ImageView cmpView = (ImageView) findViewById(R.id.cmpView);
        // The compass turns by the shortest arc. Going from rotation -350 to heading 10, the
        // target -10 gives diff 340, so it turns by -20 to -370, which looks the same as -10.
        // Rotation can therefore build up past ±360.
        float crntHead = cmpView.getRotation();
        float nextHead = -data.heading;
        float diff = nextHead - crntHead;

        if(diff > 180){
            cmpView.animate().setDuration(500).rotationBy(diff-360);
        }else if (diff < -180){
            cmpView.animate().setDuration(500).rotationBy(diff+360);
        }else{

            cmpView.animate().setDuration(500).rotation(-data.heading);
        }



        Log.d("Angle:", String.format("%f", -data.heading));

        final TextView cmpValue = (TextView) findViewById(R.id.cmpValue);
        cmpValue.setText(String.format("%.2f", data.heading));

        ImageView lvlView = (ImageView) findViewById(R.id.lvlView);
        // For a Duo the level image is hidden, and its text field shows pitch instead of roll.
        lvlView.setVisibility(View.INVISIBLE);

        TextView levelValue = (TextView) findViewById(R.id.levelValue);
        levelValue.setText(String.format("%.2f", data.pitch));

        final PitchView pitchView = (PitchView) findViewById(R.id.pitchView);

        // The pitch moves smoothly over 500 ms from the shown value to the new one, redrawing the
        // ladder on each frame; this is half the tick period, so it normally ends before the next
        // tick.
        ValueAnimator animation = ValueAnimator.ofFloat((float) pitchView.getPitch(), data.pitch);
        animation.setDuration(500);

        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator){
                float animatedValue = (Float) animator.getAnimatedValue();
                pitchView.setPitch(animatedValue);
            }
        });

        animation.start();

        // update UI (fragment used for info)
        TabHost tabs = (TabHost) findViewById(android.R.id.tabhost);
        if(tabs.getCurrentTab() == 1){
            DuoInfoPreferenceFragment infoPreferenceFragment = null;
            infoPreferenceFragment = (DuoInfoPreferenceFragment) getSupportFragmentManager().findFragmentById(R.id.tab2);
            if(infoPreferenceFragment != null)
                infoPreferenceFragment.updateInfo();
        }

    }

    @Override
    public void closeActivity() {
        ReceiverModel model = ReceiverModel.getInstance();
        // Undoes the enableQuattroData calls made in onCreate and after calibration stops.
        model.disableQuattroData();
    }

    @Override
    public void onDestroy() {
        if (_timer != null) {
            // Cancelling stops further ticks; clearing the field lets a later onCreate on this
            // instance start a new timer.
            _timer.cancel();
            _timer = null;
        }
        if (_timerEpochHandler != null) {
            // kept set: a tick running on the timer's thread may still read it
            _timerEpochHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onTabChanged(String tagId) {

        TabHost tabs = (TabHost) findViewById(android.R.id.tabhost);

        // Selecting a tab refreshes it right away. The Attitude fragment refreshes only here,
        // since ticks update only the Params tab.
        if(tabs.getCurrentTab() == 1){
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.tab2);
            // instanceof picks whichever receiver's fragment onCreate placed, and is false when
            // the container is empty.
            if (fragment instanceof QuattroInfoPreferenceFragment){
                QuattroInfoPreferenceFragment quattroInfoFragment = null;
                quattroInfoFragment = (QuattroInfoPreferenceFragment) getSupportFragmentManager().findFragmentById(R.id.tab2);
                if (quattroInfoFragment != null)
                    quattroInfoFragment.updateInfo();
            }
            if (fragment instanceof DuoInfoPreferenceFragment){
                DuoInfoPreferenceFragment duoInfoFragment = null;
                duoInfoFragment = (DuoInfoPreferenceFragment) getSupportFragmentManager().findFragmentById(R.id.tab2);
                if (duoInfoFragment != null)
                    duoInfoFragment.updateInfo();
            }
        }else if (tabs.getCurrentTab() == 2){
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.tab3);
            if (fragment instanceof QuattroAttitudePreferenceFragment){
                QuattroAttitudePreferenceFragment attitudeFragment = null;
                attitudeFragment = (QuattroAttitudePreferenceFragment) getSupportFragmentManager().findFragmentById(R.id.tab3);
                if (attitudeFragment != null)
                    attitudeFragment.updateInfo();
            }
            if (fragment instanceof DuoAttitudePreferenceFragment){
                DuoAttitudePreferenceFragment attitudeFragment = null;
                attitudeFragment = (DuoAttitudePreferenceFragment) getSupportFragmentManager().findFragmentById(R.id.tab3);
                if (attitudeFragment != null)
                    attitudeFragment.updateInfo();
            }
        }
    }

    /**
     * Milliseconds of processing overrun still to be worked off; while it is positive, ticks skip
     * processing.
     */
    public long _time;
    public boolean _isCalibrating = false;
    public Timer _timer;
    public Handler _timerEpochHandler;
    /**
     * Timer period, and the amount each skipped tick takes off _time.
     */
    public final int EPOCH_UPDATE_TIME_MS = 1000; // 1 second
}
