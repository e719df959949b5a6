/*
 * A status bar that shows a row of text cells, some of which can be edited through a
 * calculator-style popup or filled by rangefinder length readings. Each setter clears both the
 * strings row and the action row, then rebuilds them as TextViews; editable cells report back
 * through a ParamRunnable with the cell's index in its row and its new text.
 * setStatusString(action, listener) measures the last segment of a line in grid coordinates and
 * writes edited length or angle back into the action. The rangefinder listener slot is shared: an
 * open popup takes it, and this view takes it back on OK or dismiss.
 */
package com.eldenia.map.google;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.map.R;
import com.eldenia.utils.communication.RangefinderListener;
import com.eldenia.utils.communication.UtilsCommunication;
import com.eldenia.utils.map.PointMapItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class StatusView extends RelativeLayout implements RangefinderListener {

	/**
	 * Replaced by a new instance on each showPopup call.
	 */
	public CalcKeysPopup popup;

	/**
	 * Callback used by arrivedNewData; only setStatusStringsWithButtons assigns it, so the other
	 * setters leave the earlier value in place.
	 */
	public ParamRunnable m_completion = null;

	/**
	 * p is the cell's index within its row and s is the cell's text.
	 */
	public interface ParamRunnable {
		void run(int p, String s);
	}

	public interface CoordinateRunnable {
		void run(Coordinate c);
	}

	public StatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean arrivedNewData(DATATYPE dataType, float fl) {
		if (dataType != DATATYPE.LENGTH)
			return false;
		final LinearLayout layout = findViewById(R.id.stringsLayout);
		final String s = String.format(Locale.US, "%.3f", fl);
		for (int i = 0; i < layout.getChildCount(); i++) {
			final View v = layout.getChildAt(i);
			// Cells built by setStatusString have no click listener, so a plain text row never
			// takes a reading.
			if ((v instanceof TextView) && v.hasOnClickListeners()) {
				if (m_completion != null) {
					// Posting to the main looper keeps setText and the callback on the UI thread,
					// whichever thread delivers the reading.
					Handler hh = new Handler(getContext().getMainLooper());

					hh.post(new Runnable() {
						@Override
						public void run() {
							((TextView) v).setText(s);
							m_completion.run(layout.indexOfChild(v), s);
						}
					});
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses the last two vertices as the segment; fewer than two vertices, a null coordinate or a
	 * failed grid conversion leaves the bar unchanged.
	 */
	public void setStatusString(final AddLineAction action, final CoordinateRunnable listener) {
		ArrayList<PointMapItem> v = action.getVertices();
		if (v.size() < 2)
			return;
		Coordinate startCoord = v.get(v.size() - 2).getCoordinateClone();
		Coordinate endCoord = v.get(v.size() - 1).getCoordinateClone();

		if ((startCoord == null) || (endCoord == null))
			return;
		startCoord = startCoord.clone();
		endCoord = endCoord.clone();
		ConvertAndFormat cs = ConvertAndFormat.getInstance();
		if (cs.toCWSGrid(startCoord) && cs.toCWSGrid(endCoord)) {
			double dx = endCoord.c[0] - startCoord.c[0];
			double dy = endCoord.c[1] - startCoord.c[1];
			// Example: dx 3 and dy 4 give length 5 and atan2 of 0.927 rad, shown as "53.1"; the
			// angle runs from -180 to 180 degrees, counter-clockwise from the grid x axis.
			double l = Math.sqrt(dx * dx + dy * dy);
			double angle = Math.atan2(dy, dx);
			// Cell order fixes the indexes the callback checks: 1 is the length and 3 is the
			// angle, while 0 and 2 are labels. A cell is editable only if its text passes
			// isNumeric.
			List<String> strs = Arrays.asList("Segment Length:", String.format("%s", cs.coordinateToString(l)),
					" Angle:", String.format("%.1f", angle * 180 / Math.PI));
			setStatusStrings(strs, new ParamRunnable() {
				@Override
				public void run(int p, String s) {
					if (p == 1) {
						// The edited text is parsed with stringToHeight and becomes the new length
						// of the last segment.
						double ll = ConvertAndFormat.getInstance().stringToHeight(s);
						action.setLastSegmentLength(ll);
						// Read after the update so the listener receives the moved end point.
						final Coordinate c = action.getLastCoordinate();
						if (listener != null) {
							Handler hh = new Handler(getContext().getMainLooper());
							hh.post(new Runnable() {
								@Override
								public void run() {
									listener.run(c);
								}
							});
						}
					} else if (p == 3) {
						double ll = ConvertAndFormat.getInstance().stringToHeight(s);
						// Degrees typed by the user are turned into radians, so 90 becomes π/2.
						action.setLastSegmentAngle(ll * Math.PI / 180.0);
						final Coordinate c = action.getLastCoordinate();
						if (listener != null) {
							Handler hh = new Handler(getContext().getMainLooper());
							hh.post(new Runnable() {
								@Override
								public void run() {
									listener.run(c);
								}
							});
						}
					}
				}
			});
			setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Numeric cells get a white background and open the popup on click; the completion is called
	 * only from the popup's OK button. Neither visibility nor m_completion is changed here.
	 */
	public void setStatusStrings(List<String> strings, final ParamRunnable completion) {
		LinearLayout layout = findViewById(R.id.stringsLayout);
		layout.removeAllViews();
		LinearLayout actLayout = findViewById(R.id.actLayout);
		actLayout.removeAllViews();
		for (String s : strings) {
			final TextView tv = new TextView(getContext());
			LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(5, 5, 5, 5);
			tv.setText(s);
			if (isNumeric(s)) {
				tv.setBackgroundColor(Color.WHITE);
				tv.setClickable(true);
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						Activity act = scanForActivity(getContext());
						showPopup(tv, new Point(50, 150), completion);
					}
				});
			}
			layout.addView(tv, lay);
		}
	}

	/**
	 * An empty string leaves the current content as it is.
	 */
	public void setStatusString(String string) {
		if (string.equals(""))
			return;
		LinearLayout layout = findViewById(R.id.stringsLayout);
		layout.removeAllViews();
		LinearLayout actLayout = findViewById(R.id.actLayout);
		actLayout.removeAllViews();
		TextView tv = new TextView(getContext());
		LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(5, 5, 5, 5);
		tv.setText(string);
		layout.addView(tv, lay);
		setVisibility(View.VISIBLE);
	}

	/**
	 * interAct holds the indexes of interactive cells. Indexes come from strings.indexOf, the
	 * first match, so a repeated string shares the index of its first occurrence.
	 */
	public void setStatusStringsWithButtons(final List<String> strings, List<Integer> interAct, final ParamRunnable completion) {
		LinearLayout layout = findViewById(R.id.stringsLayout);
		layout.removeAllViews();
		LinearLayout actLayout = findViewById(R.id.actLayout);
		actLayout.removeAllViews();
		m_completion = null;

		m_completion = completion;
		for (final String s : strings) {
			final TextView tv = new TextView(getContext());
			LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(5, 5, 5, 5);
			tv.setText(s);
			if (interAct.contains(strings.indexOf(s))) {
				tv.setBackgroundColor(Color.argb(128, 42, 170, 253));
				tv.setPadding(10, 5, 10, 5);
				tv.setClickable(true);
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Every interactive cell first reports its index with empty text. Only
						// cells other than the last then open the popup.
						if (completion != null)
							completion.run(strings.indexOf(s), "");
						if (strings.indexOf(s) != strings.size() - 1)
							showPopup(tv, new Point(50, 150), completion);
					}
				});
			}
			// When the last string is interactive it becomes a filled button in the action row
			// rather than a cell in the strings row.
			if ((strings.indexOf(s) == strings.size() - 1) && interAct.contains(strings.size() - 1)) {
				RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				tv.setBackgroundColor(Color.rgb(42, 170, 253));
				tv.setTextColor(Color.WHITE);
				tv.setMinWidth(100);
				actLayout.addView(tv, l);
			} else {
				layout.addView(tv, lay);
			}

		}
		setVisibility(View.VISIBLE);
		// Makes arrivedNewData receive readings for the cells just built.
		UtilsCommunication.setRangefinderDataListener(this);

	}

	/**
	 * Walks the ContextWrapper chain down to an Activity and returns null if none is found.
	 */
	public final Activity scanForActivity(Context cont) {
		if (cont == null)
			return null;
		else if (cont instanceof Activity)
			return (Activity) cont;
		else if (cont instanceof ContextWrapper)
			return scanForActivity(((ContextWrapper) cont).getBaseContext());

		return null;
	}

	/**
	 * Reads only the strings row, so an action-row button is not included.
	 */
	public ArrayList<String> getStatusStrings() {
		LinearLayout layout = findViewById(R.id.stringsLayout);
		ArrayList<String> strings = new ArrayList<String>();
		for (int i = 0; i < layout.getChildCount(); i++) {
			View v = layout.getChildAt(i);
			if (v instanceof TextView)
				strings.add((String) ((TextView) v).getText());
		}
		return strings;
	}

	public static boolean isNumeric(String string) {
		// Accepts an optional minus sign and digits, optionally followed by '.' or ',' and more
		// digits: "12", "-3.5" and "4,25" match, while ".5", "5." and "+1" do not.
		return string.matches("-?\\d+([.,]?\\d+)?");
	}

	/**
	 * Opens a focusable 300 by 300 dp keypad over the activity to edit tv, so an Activity must be
	 * found from the context.
	 */
	public final void showPopup(final TextView tv, final Point p, final ParamRunnable completion) {
		Activity activity = scanForActivity(getContext());
		Resources resources = getResources();
		int OurWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, resources.getDisplayMetrics());
		int OurHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, resources.getDisplayMetrics());

		// Kept so that the first key press replaces the shown value instead of appending to it.
		final String initText = (String) tv.getText();
		LinearLayout rootParent = activity.findViewById(R.id.calckeys);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.map_calckeys, rootParent);

		popup = new CalcKeysPopup(activity);
		popup.setContentView(layout);
		// Set content width and height
		popup.setWidth(OurWidth);
		popup.setHeight(OurHeight);
		// Lets us interact with elements in popup
		popup.setFocusable(true);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				UtilsCommunication.setRangefinderDataListener(StatusView.this);
			}
		});

		// The point is shifted by 15 dp before the dp-to-pixel conversion, so (50, 150) lands at
		// 65 by 165 dp.
		int xD = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, p.x + 15, resources.getDisplayMetrics());
		int yD = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, p.y + 15, resources.getDisplayMetrics());
		popup.showAtLocation(layout, Gravity.NO_GRAVITY, xD, yD);

		// OK
		((Button) layout.findViewById(R.id.button8)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout parent = (LinearLayout) tv.getParent();
				// The completion receives the cell's index in its parent row and the edited text.
				if ((parent != null) & (completion != null)) {
					if (tv != null) {
						completion.run(parent.indexOfChild(tv), (String) tv.getText());
					}
				}
				UtilsCommunication.setRangefinderDataListener(StatusView.this);
				popup.dismiss();
			}
		});

		// appends the pressed key's text, replacing the initial value on first press
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				Button b = (Button) view;
				String thisText = (String) b.getText();
				String updateText = (String) tv.getText();
				// Example: with "12.5" shown, pressing "3" gives "3", then "." gives "3.", and a
				// second "." is ignored.
				if (updateText.equals(initText))
					updateText = "";
				if (!(thisText.equals(".") && updateText.contains(".")))
					tv.setText(String.format("%s%s", updateText, thisText));
			}
		};
		layout.findViewById(R.id.button9).setOnClickListener(listener);
		layout.findViewById(R.id.button10).setOnClickListener(listener);
		layout.findViewById(R.id.button11).setOnClickListener(listener);
		layout.findViewById(R.id.button13).setOnClickListener(listener);
		layout.findViewById(R.id.button14).setOnClickListener(listener);
		layout.findViewById(R.id.button15).setOnClickListener(listener);
		layout.findViewById(R.id.button1).setOnClickListener(listener);
		layout.findViewById(R.id.button2).setOnClickListener(listener);
		layout.findViewById(R.id.button3).setOnClickListener(listener);
		layout.findViewById(R.id.button5).setOnClickListener(listener);
		layout.findViewById(R.id.button7).setOnClickListener(listener);

		// clear
		layout.findViewById(R.id.button12).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				tv.setText("");
			}
		});

		// +,-
		layout.findViewById(R.id.button4).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Button b = (Button) view;
				String s = (String) tv.getText();
				// Toggles the sign by removing every minus sign or by putting one in front.
				if (s.contains("-"))
					s = s.replace("-", "");
				else
					s = new StringBuilder(s).insert(0, "-").toString();
				tv.setText(s);
			}
		});
		// <
		layout.findViewById(R.id.button16).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String s = (String) tv.getText();
				// Deletes the last character; on empty text it does nothing.
				if (s.length() > 0)
					s = s.substring(0, s.length() - 1);
				tv.setText(s);
			}
		});

		// While the popup is open, readings replace tv's text directly.
		popup.setRangeFinderReactor(new CalcKeysPopup.CalkKeysRunnable() {
			@Override
			public void run(String s) {
				tv.setText(s);
			}
		});
		// Registered last, so readings go to the popup instead of to arrivedNewData until OK or
		// dismiss hands the slot back.
		UtilsCommunication.setRangefinderDataListener(popup);

	}

}
