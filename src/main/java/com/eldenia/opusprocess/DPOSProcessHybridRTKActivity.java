/*
 * Runs Hybrid RTK processing for the item list from the extra "FileNames" and shows the "BaseFile"
 * name. The process button shows a non-cancelable progress dialog and runs processItems on a
 * worker thread. Each selected item with a matching service is sent on its own, and its report
 * JSON is added to one array text. The item's first processed point then fills its coordinate, fix
 * flag and sigmas. Back on the main thread, the dialog closes and the results screen opens with
 * the items and that text under request code 114; its result is passed on to this activity's
 * caller.
 */
package com.eldenia.opusprocess;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenia.app.generated.JvdUserCenter.DPOS.DposServiceConfigDto;
import com.eldenia.app.generated.jvd.soa.dpos.solution.MeasuredPoint;
import com.eldenia.app.generated.jvd.soa.dpos.solution.Report;
import com.eldenia.app.generated.jvd.soa.dpos.solution.SolutionType;
import com.eldenia.app.generated.web.api.dpos.project.Service;
import com.eldenia.cs.Coordinate;
import com.eldenia.utils.JavadActivity;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Hybrid RTK: sends each selected raw file of the list to DPOS with its own antenna settings, takes the
 * point the report gives (coordinate, sigmas, fixed or not), then shows the results screen.
 */
public class DPOSProcessHybridRTKActivity extends JavadActivity implements OpusProcessListener {

	/**
	 * Replaced in onCreate by the intent's list when "FileNames" is present; otherwise it stays
	 * empty, and startProcess only shows a toast.
	 */
	public ArrayList<HybridRTKItem> _items = new ArrayList<HybridRTKItem>();
	public String _baseFile;
	public ProgressDialog _progress;
	/**
	 * Read by processItems and returned by isCanceled(); startProcess resets it to false before
	 * each run.
	 */
	public boolean _isCanceled;
	public Handler _handler;

	@Override
	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_process_hybrid_rtk);
		// Bound to the main looper so the worker thread's results and progress texts reach the
		// dialog and start activities on the UI thread.
		_handler = new Handler(Looper.getMainLooper());
		Intent intent = getIntent();
		if (intent.hasExtra("FileNames"))
			_items = (ArrayList<HybridRTKItem>) intent.getSerializableExtra("FileNames");
		_baseFile = intent.getStringExtra("BaseFile");

		((TextView) findViewById(R.id.textBaseFile)).setText(_baseFile != null ? _baseFile : "");
		((ListView) findViewById(R.id.listView1)).setAdapter(new HybridRTKItemListAdapter(this, _items));

		((Button) findViewById(R.id.buttonProcess)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startProcess();
			}
		});
		((Button) findViewById(R.id.buttonCancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
	}

	public void startProcess() {
		if (_items.isEmpty()) {
			Toast.makeText(this, __("No files for Hybrid RTK found!"), Toast.LENGTH_LONG).show();
			return;
		}
		_isCanceled = false;
		_progress = new ProgressDialog(this);
		_progress.setMessage(__("Processing..."));
		_progress.setCancelable(false);
		_progress.show();
		// Loaded on the UI thread before the worker starts; only its isDebug and engine fields are
		// used, to pick the server and the service.
		final DPOSProcessSettings saved = new DPOSProcessSettings();
		saved.loadSettingsFromFile();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Keeps the network work off the UI thread and returns once every selected item
				// has been tried.
				final String json = processItems(saved);
				_handler.post(new Runnable() {
					@Override
					public void run() {
						if (_progress != null)
							_progress.dismiss();
						_progress = null;
						Intent intent = new Intent(DPOSProcessHybridRTKActivity.this, DPOSProcessHybridRTKResultActivity.class);
						// The same item objects, now carrying coordinate, fix flag, sigmas and
						// report text, go to the results screen.
						intent.putExtra("FileNames", _items);
						intent.putExtra("Result", json);
						startActivityForResult(intent, 114);
					}
				});
			}
		}).start();
	}

	/**
	 * Processes the selected items one by one; returns the report JSONs as one JSON array text.
	 */
	public String processItems(DPOSProcessSettings saved) {
		StringBuilder json = new StringBuilder("[");
		for (HybridRTKItem item : _items) {
			// Unselected items are skipped, and after a cancel so is every remaining item, so the
			// array holds only the items already processed.
			if (!item.isSelected() || _isCanceled)
				continue;
			// A clone, so the per-item overrides below leave the item's stored settings unchanged.
			DPOSProcessSettings settings = item.settings.clone();
			settings.file = item.fullName;
			settings.projectName = item.point_name;
			settings.DPOSServer = saved.isDebug ? DPOS.DEBUG_SERVER : DPOS.MAIN_SERVER;
			settings.isDebug = saved.isDebug;
			settings.shouldDeleteProjectAfterprocess = true;

			DPOS dpos = new DPOS(null);
			dpos.setInternationalization(this);
			// Asks for the services available at the item's position; the first one matching the
			// saved engine and debug state supplies Backend and System.
			DposServiceConfigDto services = dpos.getDPOSServicesForLatLon(item.latitude, item.longitude, null, saved.isDebug);
			if (services != null && services.getServices() != null) {
				for (Service service : services.getServices()) {
					boolean giodis = "GIODIS".equals(service.getEngineType());
					// Matches when both the service and the saved engine are GIODIS, or neither
					// is; a service with no staging flag fits either server, otherwise its flag
					// must equal isDebug. Example: engine GIODIS, isDebug false: a GIODIS service
					// with staging true is skipped, one with staging null is taken.
					if (giodis == "GIODIS".equals(saved.engine) && (service.getStaging() == null || service.getStaging() == saved.isDebug)) {
						settings.Backend = service.getServiceId();
						settings.System = service.getSystemName();
						break;
					}
				}
			}
			// If no service set Backend and the item's settings had none, the item is not sent.
			if (settings.Backend == null)
				continue;
			// Returns an error text or null; on success the report is read from _lastDetails.
			String error = dpos.sendToDPOS2(settings, this);
			if (error != null || dpos._lastDetails == null || dpos._lastDetails.getResult() == null)
				continue;
			item.report = dpos._lastDetails.getResult().getText();
			String itemJson = dpos._lastDetails.getResult().getJson();
			if (itemJson == null)
				continue;
			// A comma goes before every element but the first, since length 1 means only "[" is
			// written: reports A and B give "[A,B]", none gives "[]".
			if (json.length() > 1)
				json.append(",");
			json.append(itemJson);
			// The raw text is already in the array, so an item whose report has no usable point
			// still appears there.
			Report report = new Gson().fromJson(itemJson, Report.class);
			MeasuredPoint[] points = report != null ? report.getProcessedPoints() : null;
			if (points == null || points.length == 0 || points[0].getIgS08() == null)
				continue;
			MeasuredPoint point = points[0];
			item.coordinate = Coordinate.WGS84Coordinate(point.getIgS08().getLat().doubleValue(),
					point.getIgS08().getLon().doubleValue(), point.getIgS08().getHgt().doubleValue());
			// Any solution type other than Fix marks the item as not fixed.
			item.isFixed = point.getSolutionType() == SolutionType.Fix;
			// hasRMS is set only when the N sigma is present.
			if (point.getSigmas() != null && point.getSigmas().getN() != null) {
				item.rms_n = point.getSigmas().getN().doubleValue();
				item.rms_e = point.getSigmas().getE().doubleValue();
				item.rms_h = point.getSigmas().getU().doubleValue();
				item.hasRMS = true;
			}
		}
		return json.append("]").toString();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the results screen's answer is forwarded, with its code and data unchanged.
		if (requestCode == 114) {
			setResult(resultCode, data);
			finish();
		}
	}

	@Override
	public void progressPercent(long percent) {
	}

	@Override
	public void progressText(final String text) {
		// May be called from the worker thread; posted to the main thread and dropped once the
		// dialog is gone.
		_handler.post(new Runnable() {
			@Override
			public void run() {
				if (_progress != null)
					_progress.setMessage(text);
			}
		});
	}

	@Override
	public void progressMax(long max) {
	}

	@Override
	public boolean isCanceled() {
		return _isCanceled;
	}
}
