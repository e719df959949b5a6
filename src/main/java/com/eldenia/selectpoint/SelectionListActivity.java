/*
 * Lets the user build an ordered list of points by copying entries from a source table into a
 * result table. The source table shows survey or design points from the job database, as chosen
 * with the spinner. Tapping a source row appends that entry to the static resultArray, converted
 * to a coordinate if it is a ListItem, and redraws the result table. Tapping a result row stores
 * its index in resultIndex, enables the delete, up and down buttons and highlights the row in
 * blue. Because resultArray is static, the collected list carries over between instances of this
 * activity.
 */
package com.eldenia.selectpoint;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.storage.DesignPoint;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.SurveyPoint;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.list.ListItem;

import java.util.ArrayList;
import java.util.List;

public class SelectionListActivity extends JavadActivity {
	/**
	 * Index of the tapped row in the result table, or -1 when none is picked; the delete, up and
	 * down buttons act on it.
	 */
	public int resultIndex = -1;

	/**
	 * Last tapped source entry, already replaced by its coordinate if it was a ListItem; the add
	 * button appends it again.
	 */
	public Object selectedItem;
	/**
	 * Background taken from the most recently built row; it is used to clear the highlight of
	 * every row on a tap.
	 */
	public Drawable defaultDrawable;
	/**
	 * Static and created lazily on the first add, so all instances share it and it may be null
	 * when the activity opens; updateTable then leaves the result table as it is.
	 */
	public static ArrayList<Object> resultArray;


	/**
	 * Backs the source table; row i of that table is mapped back to element i of this list.
	 */
	public List<?> sourceArray;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_select_list);

		sourceArray = JobDB.getInstance().getSurveyPoints();

		final TableLayout tableLayout = (TableLayout) findViewById(R.id.tableLayout);

		updateTable(tableLayout,sourceArray);
		final TableLayout tableLayout1 = (TableLayout) findViewById(R.id.tableLayout1);
		updateTable(tableLayout1, resultArray);

		final Spinner spinner = (Spinner) findViewById(R.id.spinner1);

		CharSequence[] items = new CharSequence[]{__("Survey Points"), __("Design Points")};
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(SelectionListActivity.this, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 shows survey points and position 1 design points; the source table is
				// rebuilt on each change.
				if (position ==0 ){
					sourceArray = JobDB.getInstance().getSurveyPoints();
					updateTable(tableLayout, sourceArray);
				} else if (position == 1) {
					sourceArray = JobDB.getInstance().getDesignPoints();
					updateTable(tableLayout, sourceArray);

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		final Button add = (Button) findViewById(R.id.button_add);
		final Button delete = (Button) findViewById(R.id.button_delete);
		final Button up = (Button) findViewById(R.id.button_up);
		final Button down = (Button) findViewById(R.id.button_down);

		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (resultArray == null) {
					resultArray = new ArrayList<>();
				}
				// Nothing is added until a source row has been tapped; the same entry can be added
				// more than once.
				if (selectedItem != null) {
					resultArray.add(selectedItem);
					final TableLayout tableLayout = (TableLayout) findViewById(R.id.tableLayout1);
					updateTable(tableLayout,resultArray);
				}
			}
		});

		delete.setEnabled(false);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (resultIndex >= 0) {
					resultArray.remove(resultIndex);
					// Resetting the index after removal drops the blue highlight, since no row
					// matches -1.
					resultIndex = -1;
					updateTable(tableLayout1,resultArray);
				}
			}
		});

		up.setEnabled(false);
		up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves the picked entry up one place and keeps it picked. For example, with
				// resultIndex 2 the element is removed, the index becomes 1 and the element is put
				// back at 1, so it swaps places with its former neighbour.
				if (resultIndex > 0) {
					Object obj = resultArray.get(resultIndex);
					resultArray.remove(resultIndex);
					resultIndex -=1;
					resultArray.add( resultIndex,obj);
					updateTable(tableLayout1,resultArray);
				}
			}
		});

		down.setEnabled(false);
		down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The last entry cannot move down; with three entries only indexes 0 and 1 pass
				// this check.
				if (resultIndex >= 0 && resultIndex < resultArray.size()-1) {
					Object obj = resultArray.get(resultIndex);
					resultArray.remove(resultIndex);
					resultIndex +=1;
					resultArray.add( resultIndex,obj);
					updateTable(tableLayout1,resultArray);
				}
			}
		});
	}

	/**
	 * Rebuilds a table from a list. A null list leaves the table as it was; otherwise all rows are
	 * removed and one row is added for each survey point, design point, Coordinate or
	 * CoordinateListItem, while other types get no row. The click handler of each row tells the
	 * two tables apart by their ids.
	 */
	public final void updateTable(final TableLayout tableLayout, final List<?> sourceArray) {
		if (sourceArray == null)
			return;

		TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		params.setMargins(2, 2, 2, 2);
		TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);

		tableLayout.removeAllViews();

		for (int i = 0; i < sourceArray.size(); i++) {
			final Object sourceObj = sourceArray.get(i);

			// The runnable runs at once on the calling thread. runOnUiThread also runs its action
			// at once when called on the UI thread, so rows are added in list order.
			Runnable add_thread = new Runnable() {
				@Override
				public void run() {
					final TableRow row = new TableRow(SelectionListActivity.this);
					// Gray is the normal row colour, and it is what defaultDrawable takes below.
					row.setBackgroundColor(Color.GRAY);
					row.setOnClickListener(new View.OnClickListener() {
						@SuppressLint("NewApi")
						@Override
						public void onClick(View v) {
							ViewGroup parent = (ViewGroup)v.getParent();
							// Every row of the tapped table is reset first; then only the row that
							// is the tapped view acts.
							for(int i = 0; i < parent.getChildCount(); i++) {
								parent.getChildAt(i).setBackground(defaultDrawable);
								if (parent.getId() == R.id.tableLayout && v == parent.getChildAt(i)) {
									// Relies on row i showing element i of sourceArray, which
									// holds as long as every element produced a row.
									selectedItem = SelectionListActivity.this.sourceArray.get(i);

									if (resultArray == null) {
										resultArray = new ArrayList<>();
									}

									// list items are stored by their coordinate
									if (selectedItem instanceof ListItem) {
										Coordinate coord = ((ListItem)selectedItem).getCoordinateClone();
										selectedItem = coord;
									}

									resultArray.add(selectedItem);

									final TableLayout tableLayout1 = (TableLayout) findViewById(R.id.tableLayout1);

									updateTable(tableLayout1, resultArray);
								}

								if (parent.getId() == R.id.tableLayout1 && v == parent.getChildAt(i)) {
									// Rebuilding the table after the index is stored is what
									// paints the picked row blue at the end of updateTable.
									resultIndex = i;
									Button delete = (Button) findViewById(R.id.button_delete);
									Button up = (Button) findViewById(R.id.button_up);
									Button down = (Button) findViewById(R.id.button_down);
									delete.setEnabled(true);
									up.setEnabled(true);
									down.setEnabled(true);

									final TableLayout tableLayout1 = (TableLayout) findViewById(R.id.tableLayout1);
									updateTable(tableLayout1, resultArray);
								}
							}
						}
					});
					if (sourceObj instanceof SurveyPoint) {
						SurveyPoint point = (SurveyPoint) sourceObj;
						final TextView name = new TextView(SelectionListActivity.this);
						name.setSingleLine(true);
						name.setText(point.name);
						name.setBackgroundColor(Color.TRANSPARENT);
						name.setTypeface(Typeface.MONOSPACE);
						row.addView(name, params);
						ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
						// Survey and design values are formatted as stored, without the grid
						// conversion that the list adapter applies.
						Coordinate CWSPointLocation = point.getCoordinate().clone();
						String[] str = convertAndFormat.coordinateToStrings(CWSPointLocation);
						final TextView nor = new TextView(SelectionListActivity.this);
						nor.setSingleLine(true);
						nor.setText(str[0]);
						nor.setBackgroundColor(Color.TRANSPARENT);
						nor.setTypeface(Typeface.MONOSPACE);
						row.addView(nor, params);
						final TextView east = new TextView(SelectionListActivity.this);
						east.setSingleLine(true);
						east.setText(str[1]);
						east.setBackgroundColor(Color.TRANSPARENT);
						east.setTypeface(Typeface.MONOSPACE);
						row.addView(east, params);
						final TextView up = new TextView(SelectionListActivity.this);
						up.setSingleLine(true);
						up.setText(str[2]);
						up.setBackgroundColor(Color.TRANSPARENT);
						up.setTypeface(Typeface.MONOSPACE);
						row.addView(up, params);

						row.setClickable(true);
						defaultDrawable = row.getBackground();

						runOnUiThread(new Runnable() {
							public void run() {
								tableLayout.addView(row, tableParams);
							}
						});
					} else if (sourceObj instanceof DesignPoint) {
						DesignPoint point = (DesignPoint) sourceObj;
						ConvertAndFormat convertAndFormat = ConvertAndFormat.getInstance();
						Coordinate CWSPointLocation = point.getCoordinate().clone();
						String[] str = convertAndFormat.coordinateToStrings(CWSPointLocation);
						final TextView name = new TextView(SelectionListActivity.this);
						name.setSingleLine(true);
						name.setText(point.name);
						name.setBackgroundColor(Color.TRANSPARENT);
						name.setTypeface(Typeface.MONOSPACE);
						row.addView(name, params);

						final TextView nor = new TextView(SelectionListActivity.this);
						nor.setSingleLine(true);
						nor.setText(str[0]);
						nor.setBackgroundColor(Color.TRANSPARENT);
						nor.setTypeface(Typeface.MONOSPACE);
						row.addView(nor, params);
						final TextView east = new TextView(SelectionListActivity.this);
						east.setSingleLine(true);
						east.setText(str[1]);
						east.setBackgroundColor(Color.TRANSPARENT);
						east.setTypeface(Typeface.MONOSPACE);
						row.addView(east, params);
						final TextView up = new TextView(SelectionListActivity.this);
						up.setSingleLine(true);
						up.setText(str[2]);
						up.setBackgroundColor(Color.TRANSPARENT);
						up.setTypeface(Typeface.MONOSPACE);
						row.addView(up, params);

						row.setClickable(true);
						defaultDrawable = row.getBackground();

						runOnUiThread(new Runnable() {
							public void run() {
								tableLayout.addView(row, tableParams);
							}
						});
					} else if (sourceObj instanceof Coordinate || sourceObj instanceof CoordinateListItem) {
						Coordinate point = null;
						if (sourceObj instanceof CoordinateListItem)
							point = ((CoordinateListItem) sourceObj).getCoordinate();
						else
							point = (Coordinate) sourceObj;

						final TextView name = new TextView(SelectionListActivity.this);
						name.setSingleLine(true);
						name.setText(__("Coordinate"));
						name.setBackgroundColor(Color.TRANSPARENT);
						name.setTypeface(Typeface.MONOSPACE);
						row.addView(name, params);

						final TextView nor = new TextView(SelectionListActivity.this);
						nor.setSingleLine(true);
						// Plain coordinates show latitude, longitude and altitude with three
						// decimals in the north, east and up columns.
						nor.setText(String.format("%.3f", point.lat()));
						nor.setBackgroundColor(Color.TRANSPARENT);
						nor.setTypeface(Typeface.MONOSPACE);
						row.addView(nor, params);
						final TextView east = new TextView(SelectionListActivity.this);
						east.setSingleLine(true);
						east.setText(String.format("%.3f", point.lon()));
						east.setBackgroundColor(Color.TRANSPARENT);
						east.setTypeface(Typeface.MONOSPACE);
						row.addView(east, params);
						final TextView up = new TextView(SelectionListActivity.this);
						up.setSingleLine(true);
						up.setText(String.format("%.3f", point.alt()));
						up.setBackgroundColor(Color.TRANSPARENT);
						up.setTypeface(Typeface.MONOSPACE);
						row.addView(up, params);

						row.setClickable(true);
						defaultDrawable = row.getBackground();

						runOnUiThread(new Runnable() {
							public void run() {
								tableLayout.addView(row, tableParams);
							}
						});
					}
				}
			};
			add_thread.run();
		}

		// Only the result table gets the blue highlight, and only when the stored index still has
		// a row.
		if (tableLayout.getId() == R.id.tableLayout1 && resultIndex >= 0 && tableLayout.getChildCount() > resultIndex)
			tableLayout.getChildAt(resultIndex).setBackgroundColor(Color.BLUE);
	}
}
