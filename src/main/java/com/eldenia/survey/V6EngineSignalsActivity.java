/*
 * Edits the ordered signal priority list of one receiver engine, chosen by the "Engine" intent
 * extra (default 0). On create, the engine's current priorities are read from ReceiverModel,
 * stripped of braces and split on commas into _signalPriorities. closeActivity joins that list
 * back with commas and writes it to the same engine. updateTable rebuilds the whole table after
 * every change: first the used signals in order, each with move-up, move-down and remove buttons,
 * then each ALL_SIGNALS entry not in the list, each with an add button. Button tags hold the row
 * index their handler acts on, and they stay correct because every change rebuilds all rows.
 */
package com.eldenia.survey;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.utils.JavadActivity;

import java.util.ArrayList;

public class V6EngineSignalsActivity extends JavadActivity {

	/**
	 * Engine index from the intent; it also indexes the default table in setValuesToDefault.
	 */
	public int _engine = 0;
	public Handler _update_table_handler;
	/**
	 * Ordered used signals; the table is drawn from this list and the saved string is built from
	 * it.
	 */
	public ArrayList<String> _signalPriorities;
	/**
	 * Catalogue for the unused section; an add button's tag is an index into this array.
	 */
	public String[] ALL_SIGNALS = {
		"gps/ca","gps/p1","gps/p2","gps/l2c","gps/l5","gps/l1c",
		"glo/ca","glo/p1","glo/p2","glo/l2c",
		"gal/e1","gal/e2","gal/e1a","gal/e2a","gal/e5a","gal/e5b","gal/l2c",
		"bei/b1","bei/b2","bei/b1a","bei/b2a","bei/b1b","bei/b2b"
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_v6_signal_priority);

		Intent intent = getIntent();
		_engine = intent.getIntExtra("Engine", 0);

		ReceiverModel m = ReceiverModel.getInstance();
		String curPriority = m.getEnginePriorities(_engine);
		// For example, "{gps/ca,glo/ca}" becomes "gps/ca,glo/ca" and then the list [gps/ca,
		// glo/ca].
		curPriority = curPriority.replace("{", "");
		curPriority = curPriority.replace("}", "");
		setPrioretiesFromString(curPriority);

		setTitle(String.format(__("Signal Priorietis for Engine %d"), Integer.valueOf(_engine)));
	}

	/**
	 * Replaces the list with a new one in string order; duplicates are kept, and "gps/ca,,glo/ca"
	 * yields two entries.
	 */
	public void setPrioretiesFromString(String str) {
		// An empty string yields one empty entry from split, so empty entries are skipped.
		String[] arr = str.split("\\,");
		_signalPriorities = new ArrayList<String>();
		for(String s : arr) if (!s.isEmpty()) _signalPriorities.add(s);
	}

	@Override
	public void onResume() {
		super.onResume();

		((Button) findViewById(R.id.buttonDefault)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				askToSetToDefault();
			}
		});

		// Redraws the table only for message code 1; other codes are ignored. A new handler is
		// created on every resume.
		_update_table_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 1) {
					updateTable(_signalPriorities);
				}
			}
		};

		updateTable(_signalPriorities);
	}

	/**
	 * Clears and recreates every row, which keeps each button tag equal to its row's current
	 * position.
	 */
	public void updateTable(ArrayList<String> signals) {
		TableLayout table = (TableLayout)findViewById(R.id.tableSignals);
		if (table == null) {
			return;
		}
		table.removeAllViews();

		TextView tv = new TextView(this);
		tv.setText(__("Used signal priorities"));
		table.addView(tv);

		LayoutInflater inflater = LayoutInflater.from(this);

		for (int nSignals = 0; nSignals < signals.size(); nSignals++) {
			String signalName = signals.get(nSignals);
			TableRow t = (TableRow)inflater.inflate(R.layout.v6_signal_used, null, false);
			updateRowWithUsedSignal(t, signalName, nSignals);
			table.addView(t);
		}

		tv = new TextView(this);
		tv.setText(__("UnUsed signals"));
		table.addView(tv);

		for (int nSignals = 0; nSignals < ALL_SIGNALS.length; nSignals++) {
			String signalName = ALL_SIGNALS[nSignals];
			TableRow t = (TableRow)inflater.inflate(R.layout.v6_signal_unused, null, false);
			// The inflated row is dropped when the signal is already in the priority list.
			if (updateRowWithUnusedSignal(t, signalName, nSignals))
				table.addView(t);
		}

	}

	/**
	 * Picks a flag from the first of gps, glo, gal or bei found in the name and leaves the image
	 * unchanged if none matches. It shows "gps/l2c" as "GPS L2C" and wires the row's buttons. It
	 * always returns true.
	 */
	public boolean updateRowWithUsedSignal(TableRow tr, String signalName, int line) {
		
		ImageView i = (ImageView)tr.findViewById(R.id.imageViewSystem);
		int res = -1;
		if (signalName.indexOf("gps") != -1)
			res = R.drawable.flag_gps;
		else if (signalName.indexOf("glo") != -1)
			res = R.drawable.flag_glo;
		else if (signalName.indexOf("gal") != -1)
			res = R.drawable.flag_gal;
		else if (signalName.indexOf("bei") != -1)
			res = R.drawable.flag_bdu;
		if (res != -1)
			i.setImageResource(res);

		String text = signalName.replace("/", " ").toUpperCase();
		((TextView)tr.findViewById(R.id.textName)).setText(text);

		ImageButton butUp = (ImageButton)tr.findViewById(R.id.buttonUpper);
		butUp.setTag(Integer.valueOf(line));
		butUp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Swaps the entry with the one above, so pos 2 in [a,b,c] gives [a,c,b]; Up is
				// disabled on row 0, so pos - 1 is never negative.
				int pos = ((Integer)v.getTag()).intValue();
				String s = _signalPriorities.get(pos - 1);
				_signalPriorities.set(pos - 1, _signalPriorities.get(pos));
				_signalPriorities.set(pos, s);
				updateTable(_signalPriorities);
			}
		});
		if (line == 0)
			butUp.setEnabled(false);
		else
			butUp.setEnabled(_signalPriorities.size() > 0);
		
		ImageButton butDn = (ImageButton)tr.findViewById(R.id.buttonDowner);
		butDn.setTag(Integer.valueOf(line));
		butDn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Swaps the entry with the one below; Down is disabled on the last row, so pos + 1
				// stays in range.
				int pos = ((Integer)v.getTag()).intValue();
				String s = _signalPriorities.get(pos + 1);
				_signalPriorities.set(pos + 1, _signalPriorities.get(pos));
				_signalPriorities.set(pos, s);
				updateTable(_signalPriorities);
			}
		});
		if (line == _signalPriorities.size() - 1)
			butDn.setEnabled(false);
		else
			butDn.setEnabled(_signalPriorities.size() > 0);

		ImageButton butDel = (ImageButton)tr.findViewById(R.id.buttonRemove);
		butDel.setTag(Integer.valueOf(line));
		butDel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int pos = ((Integer)v.getTag()).intValue();
				// Guards against a tag that no longer matches the list size.
				if (pos >= 0 && pos < _signalPriorities.size()) {
					_signalPriorities.remove(pos);
					updateTable(_signalPriorities);
				}
			}
		});
		butDel.setEnabled(_signalPriorities.size() > 0);

		return true;
	}

	/**
	 * Returns false without filling the row when signalName exactly matches a used entry;
	 * otherwise it sets the flag, label and add button.
	 */
	public boolean updateRowWithUnusedSignal(TableRow tr, String signalName, int line) {

		for (String s : _signalPriorities)
			if (s.equals(signalName)) return false;
		ImageView i = (ImageView)tr.findViewById(R.id.imageViewSystem);
		int res = -1;
		if (signalName.indexOf("gps") != -1)
			res = R.drawable.flag_gps;
		else if (signalName.indexOf("glo") != -1)
			res = R.drawable.flag_glo;
		else if (signalName.indexOf("gal") != -1)
			res = R.drawable.flag_gal;
		else if (signalName.indexOf("bei") != -1)
			res = R.drawable.flag_bdu;
		i.setImageResource(res);

		String text = signalName.replace("/", " ").toUpperCase();
		((TextView)tr.findViewById(R.id.textName)).setText(text);

		ImageButton b = (ImageButton)tr.findViewById(R.id.buttonAdd);
		b.setTag(Integer.valueOf(line));
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int pos = ((Integer)v.getTag()).intValue();
				if (pos >= 0 && pos < ALL_SIGNALS.length) {
					// Appended at the end, so a newly added signal gets the lowest priority.
					_signalPriorities.add(ALL_SIGNALS[pos]);
					updateTable(_signalPriorities);
				}
			}
		});

		return true;
	}

	/**
	 * Only the positive button applies the defaults; the negative button just closes the dialog.
	 */
	public void askToSetToDefault() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(__("Set to default"));
		builder.setMessage(__("Do you want to set engine priorites to default values?\nYour settings will be replaced by the default values!"));
		builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				setValuesToDefault();			
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {			
			}
		});
		builder.show();
	}

	public void setValuesToDefault() {
		String _defaultPriority[] = {
				"gps/ca,gps/l2c,gal/e1,gal/e5b,gal/e5a,glo/ca,glo/l2c,bei/b2,bei/b2a,bei/b2b",
				"gps/ca,gps/l2c,gal/e1,gal/e5b,gal/e5a,glo/ca,glo/l2c,bei/b2,bei/b2a,bei/b2b",
				"gps/ca,gps/l2c,gal/e1,gal/e5b,gal/e5a,glo/ca,glo/l2c,bei/b2,bei/b2a,bei/b2b",
				"gps/ca,gps/l2c,gal/e1,gal/e5b,gal/e5a,glo/ca,glo/l2c,bei/b2,bei/b2a,bei/b2b",
				"gps/ca,gps/l2c,gal/e1,gal/e5b,gal/e5a,glo/ca,glo/l2c,bei/b2,bei/b2a,bei/b2b",
				"gps/ca,gps/l2c,gal/e1,gal/e5b,gal/e5a,glo/ca,glo/l2c,bei/b2,bei/b2a,bei/b2b",
		};
		// There is one default string per engine index 0 to 5, and all six are identical.
		String priority = _defaultPriority[_engine];
		setPrioretiesFromString(priority);	
		updateTable(_signalPriorities);
	}

	@Override
	public void closeActivity() {
		// Cleared first so no later message refreshes the table.
		_update_table_handler = null;
		ReceiverModel m = ReceiverModel.getInstance();
		String priority = "";
		// Joins with commas and no braces: [gps/ca, glo/ca] gives "gps/ca,glo/ca", and an empty
		// list gives "".
		for (int i = 0; i < _signalPriorities.size(); i++) {
			if (i > 0) priority += ",";
			priority += _signalPriorities.get(i);
		}
		m.setEnginePriorities(_engine, priority);
	}

}
