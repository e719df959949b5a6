/*
 * Lets the user walk the coordinate-system tree and hands the chosen system to a preferences
 * fragment. onCreate picks one of three starts from the intent: the user CS editor for EditCSID,
 * the receiver reader for ReadFromReceiver, or the root group. _path is the stack of opened groups
 * and _items the children of its last group, whose positions match the list rows. Opening a
 * fragment hides the list and header and shows the fragment container; while the list is visible,
 * Back pops one group.
 */
package com.eldenia.csgui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Datum;
import com.eldenia.cs.Ellipsoid;
import com.eldenia.cs.Projection;
import com.eldenia.cs.ProjectionParameterValue;
import com.eldenia.cs.ReadCoordinateSystemInfoListener;
import com.eldenia.csrepository.CSRepository;
import com.eldenia.csrepository.ReceiverCSExtractor;
import com.eldenia.utils.JavadActivity;

import java.util.ArrayList;

/**
 * Browses the CS database group by group (CSRepository.enumerateCS). A picked system opens
 * CSPreferenceFragment; the user-defined grid, a CS read from the receiver (extra ReadFromReceiver)
 * and the edit of a user CS (extra EditCSID) open UserCSPreferenceFragment. The fragments return
 * AddedCS (and CloseScreen, ShouldUpdateJobAndRefFrame) to the caller.
 */
public class CSListActivity extends JavadActivity {

	/**
	 * Children of the group on display, in list order; a click maps its row position straight into
	 * this list.
	 */
	public ArrayList<CS> _items = new ArrayList<CS>();
	/**
	 * Groups from the root to the one on display; updateList reads its last element, so the list
	 * must not be empty when updateList runs.
	 */
	public ArrayList<CS> _path = new ArrayList<CS>();
	public boolean _shouldUpdateJobAndRefFrame = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_cslist);

		// Only the fragment built from a receiver CS receives this flag.
		_shouldUpdateJobAndRefFrame = getIntent().getBooleanExtra("ShouldUpdateJobAndRefFrame", false);
		ListView list = (ListView) findViewById(R.id.listView1);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onCSClicked(_items.get(position));
			}
		});

		// EditCSID takes precedence over ReadFromReceiver; in both of these cases _path stays
		// empty and no list is filled.
		if (getIntent().hasExtra("EditCSID")) {
			UserCSPreferenceFragment f = new UserCSPreferenceFragment();
			f.setCSID(new CSGUID(getIntent().getStringExtra("EditCSID")));
			showFragment(f);
		} else if (getIntent().getBooleanExtra("ReadFromReceiver", false)) {
			readFromReceiver();
		} else {
			_path.add(CSRepository.getInstance().getRootCS());
			updateList();
		}
	}

	public void updateList() {
		CS group = _path.get(_path.size() - 1);
		_items.clear();
		// The list is refilled even when enumeration fails; a result other than OK only adds a
		// toast.
		CSRepository.EnumerateResult res = CSRepository.getInstance().enumerateCS(group, null, _items);
		if (res != CSRepository.EnumerateResult.OK)
			showToastLong(__("No geodata: update the CS database"));
		((TextView) findViewById(R.id.textCSGroup)).setText(group.name);
		ArrayList<String> names = new ArrayList<String>();
		for (CS cs : _items)
			names.add(cs.name);
		((ListView) findViewById(R.id.listView1)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	public void onCSClicked(CS cs) {
		CSRepository repository = CSRepository.getInstance();
		// Groups open in place; the two special entries are matched by csid against the
		// repository's own entries, and every other system opens CSPreferenceFragment.
		if (cs.type == CS.CSType.GROUP) {
			_path.add(cs);
			updateList();
		} else if (cs.csid.equals(repository.getReadFromReceiverCS().csid)) {
			readFromReceiver();
		} else if (cs.csid.equals(repository.getUserDefinedCS().csid)) {
			showFragment(new UserCSPreferenceFragment());
		} else {
			CSPreferenceFragment f = new CSPreferenceFragment();
			f.setCS(cs);
			showFragment(f);
		}
	}

	public void readFromReceiver() {
		ReadCoordinateSystemInfoListener listener = CSRepository.getInstance().getReadCoordinateSystemInfoListener();
		// A missing listener or empty info closes the activity with a toast.
		String info = listener == null ? null : listener.getCoordinateSystemInfo();
		if (info == null || info.length() == 0) {
			showToastLong(__("Can't read CS from receiver"));
			finish();
			return;
		}
		ReceiverCSExtractor extractor = new ReceiverCSExtractor();
		Ellipsoid ellipsoid = extractor.ParseEllipsoidFromReceiver(info);
		Datum datum = extractor.ParseDatumReceiver(info);
		Projection projection = new Projection();
		ArrayList<ProjectionParameterValue> params = new ArrayList<ProjectionParameterValue>();
		// A projection that fails to parse is passed to the fragment as null.
		if (!extractor.ParseProjectionFromReceiver(info, projection, params))
			projection = null;
		UserCSPreferenceFragment f = new UserCSPreferenceFragment();
		f.setInformationFromReceiver(ReceiverCSExtractor.extractCSName(info), ellipsoid, datum, projection, params, null);
		f.setIsReadFromReceiver(true);
		f.setShouldUpdateJobAndRefFrame(_shouldUpdateJobAndRefFrame);
		showFragment(f);
	}

	public void showFragment(androidx.fragment.app.Fragment f) {
		// Nothing here shows the list again, so once a fragment is up, Back goes to the default
		// handling.
		findViewById(R.id.listView1).setVisibility(View.GONE);
		findViewById(R.id.textCSGroup).setVisibility(View.GONE);
		findViewById(R.id.layoutCSFragment).setVisibility(View.VISIBLE);
		// commitNow applies the replacement at once and replaces any fragment already in the
		// container.
		getSupportFragmentManager().beginTransaction().replace(R.id.layoutCSFragment, f).commitNow();
	}

	@Override
	public void onBackPressed() {
		// Back climbs the group path first, then closes the screen.
		if (findViewById(R.id.layoutCSFragment).getVisibility() != View.VISIBLE && _path.size() > 1) {
			// Dropping the last group and refreshing shows its parent; the size check keeps the
			// root on the path.
			_path.remove(_path.size() - 1);
			updateList();
			return;
		}
		super.onBackPressed();
	}
}
