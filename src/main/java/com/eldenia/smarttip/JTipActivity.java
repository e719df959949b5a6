/*
 * Holds the J-Tip in a static field that must be set before the screen opens, and is cleared and
 * disconnected by closeActivity. While the screen is resumed, a main-looper Handler runs _update
 * every 100 ms. Each run reads the tip's normalized measure, feeds the first magnetometer's x, y,
 * z to a calibration if one is collecting, and passes the vector length to the signal view.
 * onResume posts the loop and onPause removes it, so polling runs only while the screen is in the
 * foreground.
 */
package com.eldenia.smarttip;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.eldenia.communication.jtip.JTip;
import com.eldenia.communication.jtip.MeasureMessage;
import com.eldenia.communication.jtip.SmartTipCalibrationData;
import com.eldenia.utils.JavadActivity;

/**
 * Shows the magnetic signal of the J-Tip handed over by FindJTipActivity (setSmartTip) with
 * DrawJTipSignal; "Calibrate" collects the first magnetometer's readings while pressed once and computes the
 * calibration with SmartTipCalibration when pressed again.
 */
public class JTipActivity extends JavadActivity
{
	/**
	 * Static, so the tip handed over before the activity starts is shared by the polling runnable
	 * and both buttons.
	 */
	public static JTip _smartTip;

	public static void setSmartTip(JTip tip)
	{
		_smartTip = tip;
	}

	public DrawJTipSignal _signal;
	public SmartTipCalibration _calibration;
	public Handler _handler = new Handler(Looper.getMainLooper());

	public final Runnable _update = new Runnable()
	{
		public void run()
		{
			JTip tip = _smartTip;
			// Read once into a local, so the null check and the call use the same reference; with
			// no tip, the loop keeps rescheduling without drawing.
			MeasureMessage m = tip != null ? tip.getNormilizedMeasure() : null;
			if (m != null)
			{
				if (_calibration != null)
					_calibration.addValue(m.mag1_x, m.mag1_y, m.mag1_z);
				// Length of the magnetometer vector, computed in double; for example (3, 4, 0)
				// gives 5.
				_signal.setMag(Math.sqrt((double) m.mag1_x * m.mag1_x + (double) m.mag1_y * m.mag1_y + (double) m.mag1_z * m.mag1_z));
			}
			// Reschedules itself, so the loop only ends through removeCallbacks in onPause.
			_handler.postDelayed(this, 100);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		_signal = new DrawJTipSignal(this);
		// The view's magnitude limits are set only when a tip has been handed over.
		if (_smartTip != null)
			_signal.setMags(_smartTip.get0Mag(), _smartTip.get0Mag(), _smartTip.getMinMag(), _smartTip.getMaxMag());
		layout.addView(_signal, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		final Button calibrate = new Button(this);
		calibrate.setText(__("Calibrate"));
		calibrate.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// A null _calibration means no collection is running, so this press starts one and
				// the next press finishes it.
				if (_calibration == null)
				{
					_calibration = new SmartTipCalibration();
					_calibration.startCalibration();
					calibrate.setText(__("Stop Calibration"));
					return;
				}
				SmartTipCalibrationData data = _calibration.doCalibration();
				// Cleared right away, so the polling runnable stops adding values to the finished
				// calibration.
				_calibration = null;
				calibrate.setText(__("Calibrate"));
				if (data != null && _smartTip != null)
					_smartTip.setCalibrations(data, _smartTip._calibrationMag2);
				Toast.makeText(JTipActivity.this, data != null ? __("Calibrated") : __("Calibration failed"), Toast.LENGTH_LONG).show();
			}
		});
		layout.addView(calibrate);

		Button reset = new Button(this);
		reset.setText(__("Reset"));
		reset.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				_signal.resetMag();
			}
		});
		layout.addView(reset);
		setContentView(layout);
		setTitle(_smartTip != null ? _smartTip.getName() : __("J-Tip"));
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Starts polling at once; it must be paired with removeCallbacks in onPause, or the loop
		// would keep running after the screen leaves.
		_handler.post(_update);
	}

	@Override
	public void onPause()
	{
		_handler.removeCallbacks(_update);
		super.onPause();
	}

	@Override
	public void closeActivity()
	{
		if (_smartTip != null)
			_smartTip.disconnect();
		// Cleared, so a later start without setSmartTip shows no tip instead of a disconnected
		// one.
		_smartTip = null;
	}
}
