/*
 * Shows the stream entries of a caster source table as a sortable, filterable table and returns
 * the one the user picks. onResume loads the table text from the file named by the SourceTableFile
 * extra and fixes the current position from the receiver's latest epoch. updateTable keeps only
 * lines starting with STR and sorts them through MountPointLine.compareTo under the shared
 * _sortType, and updateTable2 builds or refreshes one row per line. A row's name button writes the
 * mount point, correction type and GGA value into the static _server and returns the mount point
 * name as the activity result. The sort dialog and the search field change _sortType and
 * _filterStr, then redraw the table.
 */
package com.eldenia.survey;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenia.communication.ReceiverModel;
import com.eldenia.cs.Coordinate;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.list.SortImageButtonItem;
import com.eldenia.survey.ntripclient.NtripSettings;
import com.eldenia.survey.ntripclient.ServerSettings;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.TextFile;
import com.eldenia.utils.communication.UtilsEpoch;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class SourceTableActivity extends JavadActivity {
	public String _source_table_string; // if want to update table then replace this one
	/**
	 * Redraws the table from _source_table_string when it receives a message whose what is 1;
	 * closeActivity drops it.
	 */
	public Handler _update_table_handler;

	
	/**
	 * Recreated on every showSortDialog call and shared by all sort buttons of the dialog.
	 */
	public SortOnClickListener _sortClicker;
	/**
	 * Read by every MountPointLine comparison, so changing it changes the order only after the
	 * next sortLines call.
	 */
	public Sort _sortType = Sort.SORT_BY_NAME_UP;
	/**
	 * Wraps one raw STR line; the comparison splits it on semicolons each time, using field 1 as
	 * the name, field 3 as the format, field 8 as the country and fields 9 and 10 as latitude and
	 * longitude.
	 */
	public class MountPointLine implements Comparable<MountPointLine>
	{
		public String line;
		
		public MountPointLine(String l)
		{
			line = l;
		}

		@Override
		public int compareTo(MountPointLine l) {
			
			String[] a = line.split(";");
			String[] b = l.line.split(";");

			if (_sortType ==  Sort.SORT_BY_NAME_UP)
			{
				// A line too short to hold the field compares as an empty string, so it comes
				// first in ascending order and last in descending order.
				String aName = a.length >= 2 ? a[1] : "";
				String bName = b.length >= 2 ? b[1] : "";
				return aName.compareTo(bName);
			}
			else if (_sortType ==  Sort.SORT_BY_NAME_DOWN)
			{
				String aName = a.length >= 2 ? a[1] : "";
				String bName = b.length >= 2 ? b[1] : "";

				return bName.compareTo(aName);
			}
			else if (_sortType ==  Sort.SORT_BY_DISTANCE_UP)
			{
				double aDistance = distanceForLine(a);
				double bDistance = distanceForLine(b);
				
				// Double.compare keeps the order consistent for close distances; a NaN distance
				// sorts after all others.
				return Double.compare(aDistance, bDistance);
			}			
			else if (_sortType ==  Sort.SORT_BY_DISTANCE_DOWN)
			{
				double aDistance = distanceForLine(a);
				double bDistance = distanceForLine(b);

				return Double.compare(bDistance, aDistance);
			}
			else if (_sortType ==  Sort.SORT_BY_COUNTRY_UP)
			{
				String aCountry = a.length >= 9 ? a[8] : "";
				String bCountry = b.length >= 9 ? b[8] : "";
				
				return aCountry.compareTo(bCountry);
			}				
			else if (_sortType ==  Sort.SORT_BY_COUNTRY_DOWN)
			{
				String aCountry = a.length >= 9 ? a[8] : "";
				String bCountry = b.length >= 9 ? b[8] : "";

				return bCountry.compareTo(aCountry);
			}
			else if (_sortType ==  Sort.SORT_BY_FORMAT_UP)
			{
				String aFormat = a.length >= 4 ? a[3] : "";
				String bFormat = b.length >= 4 ? b[3] : "";
				
				return aFormat.compareTo(bFormat);
			}				
			else if (_sortType ==  Sort.SORT_BY_FORMAT_DOWN)
			{
				String aFormat = a.length >= 4 ? a[3] : "";
				String bFormat = b.length >= 4 ? b[3] : "";

				return bFormat.compareTo(aFormat);
			}
			else 
			{
				// Unreachable with the current enum values, but it falls back to plain text order
				// of the whole line.
				return line.compareTo(l.line);
			}		
		}		
	};
	
	/**
	 * Holds the sorted STR lines; row i of the table (after the header) shows _lines.get(i - 1)
	 * when the rows are reused.
	 */
	public ArrayList<MountPointLine> _lines;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState, R.layout.activity_source_table);
   }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu, R.menu.source_table);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if (item.getItemId() ==	R.id.action_sort)
		{
			showSortDialog();
			return true;
		}
		else if (item.getItemId() == R.id.action_search)
		{
			// Toggling off also clears the search text inside updateFilterEditTextStatus, which
			// makes all rows visible again.
			_isSearchFilterMode = !_isSearchFilterMode;
			updateFilterEditTextStatus();
			return true;
		}
		else if (item.getItemId() == R.id.action_refresh)
		{
			// The caller gets RESULT_OK with only this flag and no MOUNT_POINT, so it can tell a
			// refresh request from a selection.
			Intent data = new Intent();
			data.putExtra("REFRESH_SOURCE_TABLE", true);
			setResult(RESULT_OK, data);
			
			finish();
			
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		Intent curIntent = getIntent();
		
		// Reset on each resume so a missing extra or a failed read leaves an empty table rather
		// than stale text.
		_source_table_string = "";
		if (curIntent.hasExtra("SourceTableFile"))
		{
			String path = getIntent().getStringExtra("SourceTableFile");
			File st = new File(path);
			
			TextFile file = new TextFile();
			if (file.readTextFile(st))
			{
				_source_table_string = file.getString();
			}
		}
		// When there is no epoch, or it has neither a coordinate nor NEH, _cur_coordinate keeps
		// its earlier value, possibly null, and all distances then show as "---".
		UtilsEpoch e = ReceiverModel.getInstance().getCurrentEpoch();
		if (e != null)
		{
			ConvertAndFormat cws = ConvertAndFormat.getInstance();
			if (e.hasCoordinate)
			{
				// Height is set to 0 and the point is projected into the current grid so that
				// distanceForLine can subtract northings and eastings directly.
				_cur_coordinate = Coordinate.WGS84Coordinate(e.latitude, e.longitude, 0.0);
				cws.toCWSGrid(_cur_coordinate);
			}
			else if (e.hasNEH)
			{
				// NEH values are taken as already in the current coordinate system, so no
				// conversion is applied.
				_cur_coordinate = new Coordinate(cws.getCWS().csid, e.n, e.e, e.h);
			}
		}
		
		updateFilterEditTextStatus();

		// A new Handler replaces the old one on every resume.
		_update_table_handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1)
					updateTable(_source_table_string);
			}
		};

		updateTable(_source_table_string);
		
		EditText editCode = getFilterEditText();
		if (editCode != null)
		{
			// Removing the previous watcher keeps repeated resumes from stacking listeners that
			// would each redraw the table on every keystroke.
			if (_filterWatcher != null)
				editCode.removeTextChangedListener(_filterWatcher);
			editCode.addTextChangedListener(_filterWatcher = new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// Only re-filters the existing rows; the lines are not re-parsed or re-sorted.
					_filterStr = s.toString();
					updateTable2();
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});			
		}
	}
	
	@Override
	public void closeActivity()
	{
		// Messages posted after this point cannot reach the old handler through this field.
		_update_table_handler = null;
	}
	public EditText getFilterEditText()
	{
		return (EditText)findViewById(R.id.editSearch);	
	}
	public void updateTable(String source_str)
	{
		_lines = new ArrayList<MountPointLine>();
		// The regex is an escaped newline, so it splits on newline only; a trailing carriage
		// return stays at the end of each line's last field.
		for(String l : source_str.split("\\\n"))
		{
			// Only lines that start with STR are kept; caster and network records, and lines with
			// leading spaces, are skipped.
			if (l.indexOf("STR") == 0)
			{
				_lines.add(new MountPointLine(l));
			}
		}
		
		// With no stream lines the table views are left as they were and updateTable2 is not
		// called.
		if (_lines.size() == 0)
			return;
		
		_lines = sortLines(_lines);
		updateTable2();
	}
	
	
	public void updateTable2()
	{
		TableLayout tableLayout = (TableLayout)findViewById(R.id.tableSourceTable);		
		
		if (tableLayout == null)
			return;
		
		// Child 0 is always the header row, so a header plus 5 rows gives a count of 5.
		int rowsCount = tableLayout.getChildCount() - 1; // minus header
		// Rows are rebuilt whenever the count differs; because the rebuild adds only rows that
		// pass the filter, a filtered rebuild of 5 lines into 3 rows forces another rebuild on the
		// next call.
		if (rowsCount != _lines.size())
		{
			// clear all rows
			tableLayout.removeAllViews();

			boolean isBlackTheme = isBlackTheme();

			// create header view
			LayoutInflater inflator = LayoutInflater.from(this);
			int headerLayoutID = isBlackTheme? R.layout.source_table_row_header_dark : R.layout.source_table_row_header; 
			TableRow header = (TableRow)inflator.inflate(headerLayoutID, null, false);
			// add header view
			tableLayout.addView(header);
			
			for(int i = 0; i < _lines.size(); ++i)
			{
				String l = _lines.get(i).line;
				
			    //	create new view
				int rowLayoutID = isBlackTheme? R.layout.source_table_row_dark : R.layout.source_table_row;
				// Rows inflated with a null parent get their layout parameters when they are added
				// to the table.
				TableRow row = (TableRow)inflator.inflate(rowLayoutID, null, false);
				// update row		
				if (updateRowWithMountPoint(row, l))
					// add row view
					tableLayout.addView(row);
			}
		}
		else
		{
			// The reuse path assumes every line was added as a row in order, and it hides lines
			// that fail the filter with GONE instead of removing them.
			for(int i = 1; i < tableLayout.getChildCount(); ++i)
			{
				TableRow row = (TableRow)tableLayout.getChildAt(i);
				row.setVisibility(updateRowWithMountPoint(row, _lines.get(i-1).line) ? View.VISIBLE : View.GONE);
			}
		}
	}
	
	public ArrayList<MountPointLine> sortLines(ArrayList<MountPointLine> list)
	{
		// Sorts in place and returns the same list, so the returned reference and the argument are
		// one object.
		if (!list.isEmpty()) 
			Collections.sort(list);
		
		return list;
	}
	public boolean updateRowWithMountPoint(TableRow row, final String mount_point)
	{
		// Fields 0 to 16 must exist; 17 (bitrate) and 18 (misc) are optional and shown only when
		// present.
		final String[] delim = mount_point.split("\\;");
		
		// Returning false makes updateTable2 skip or hide the row, so malformed lines never
		// appear.
		if (delim.length < 17)
			return false;

		// Filtering happens here, so both the rebuild and the reuse path in updateTable2 apply the
		// search text.
		if (!filter(delim))
			return false;
        
		String distance = distanceStringForLine(delim);
		
		// Set mount point
		Button buttonName = (Button)row.findViewById(R.id.buttonName);
		if (buttonName != null)
		{
			// The whole raw line is stored on the button so the click handler can re-parse it
			// without holding onto the row's fields.
			buttonName.setTag(mount_point);
			buttonName.setText(delim[1]);
			buttonName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					String mount_point = (String)((Button)v).getTag();
					
					if (mount_point != null && mount_point.length() > 0)
					{
						final String[] delim = mount_point.split("\\;");
						// Same minimum of 17 fields as the row check above; a shorter tag falls
						// through to the error toast.
						if (delim.length > 16)
						{
							String mp = delim[1];
							String format = delim[3] != null ? delim[3].toLowerCase() : "";
							String format_messages = delim[4] != null ? delim[4].toLowerCase() : "";

							// An empty result leaves the server's existing correction type
							// unchanged.
							String type = SourceTableListAdapter.detectCorrectionFromSourceTable(format, format_messages);

							
							// _server is null when the activity was restored or started without one.
							if (_server != null)
							{
								if (_server._ntrip == null)
									_server._ntrip = new NtripSettings();
							
								_server._ntrip._mount_point = mp;

								if (type.length() > 0)
									_server._correction_type = type;
							
								try
								{
									// Field 11 is the GGA column; a non-numeric value keeps the
									// previous _gga setting.
									_server._ntrip._gga = Integer.parseInt(delim[11].trim());
								}
								catch (NumberFormatException e) {}
							}
							
							// Only the mount point name goes back through the result; the
							// correction type and GGA setting are written directly into the shared
							// _server, when there is one.
							Intent data = new Intent();
							data.putExtra("MOUNT_POINT", mp);
							setResult(RESULT_OK, data);
							
							finish();
							
							SourceTableActivity.this.finish();
							return;
						}
					}
					
					Toast.makeText(SourceTableActivity.this, 
							__("Can't parse source table info"), 
							Toast.LENGTH_LONG
						).show();
				}
				});			
		}
		
		// source
		TextView text;		
		text = (TextView)row.findViewById(R.id.textSource);
		if (text != null)
		{
			text.setText(delim[2]);
		}
		// format
		text = (TextView)row.findViewById(R.id.textFormat);
		if (text != null)
		{
			text.setText(delim[3]);
		}
		// format messages
		text = (TextView)row.findViewById(R.id.textFormatMessages);
		if (text != null)
		{
			text.setText(delim[4]);
		}
		// carrier
		text = (TextView)row.findViewById(R.id.textCarrier);
		if (text != null)
		{
			text.setText(delim[5]);
		}
		// nav system
		text = (TextView)row.findViewById(R.id.textNavSystem);
		if (text != null)
		{
			text.setText(delim[6]);
		}
		// network
		text = (TextView)row.findViewById(R.id.textNetwork);
		if (text != null)
		{
			text.setText(delim[7]);
		}
		// country
		text = (TextView)row.findViewById(R.id.textCountry);
		if (text != null)
		{
			text.setText(delim[8]);
		}
		// distance
		text = (TextView)row.findViewById(R.id.textDistance);
		if (text != null)
		{
			text.setText(distance);
		}
		// latitude
		text = (TextView)row.findViewById(R.id.textLatitude);
		if (text != null)
		{
			text.setText(delim[9]);
		}
		// longitude
		text = (TextView)row.findViewById(R.id.textLongitude);
		if (text != null)
		{
			text.setText(delim[10]);
		}
		// GGA
		text = (TextView)row.findViewById(R.id.textGGA);
		if (text != null)
		{
			text.setText(delim[11]);
		}
		// VRS
		text = (TextView)row.findViewById(R.id.textVRS);
		if (text != null)
		{
			text.setText(delim[12]);
		}
		// Generator
		text = (TextView)row.findViewById(R.id.textGenerator);
		if (text != null)
		{
			text.setText(delim[13]);
		}
		// compression
		text = (TextView)row.findViewById(R.id.textCompression);
		if (text != null)
		{
			text.setText(delim[14]);
		}
		// authentication
		text = (TextView)row.findViewById(R.id.textAuthentication);
		if (text != null)
		{
			text.setText(delim[15]);
		}
		// fee
		text = (TextView)row.findViewById(R.id.textFee);
		if (text != null)
		{
			text.setText(delim[16]);
		}
		// Lines with exactly 17 fields leave the bitrate and misc views with their layout text.
		if (delim.length > 17)
		{
			// bitrate
			text = (TextView)row.findViewById(R.id.textBitrate);
			if (text != null)
			{
				text.setText(delim[17]);
			}
		}
		if (delim.length > 18)
		{
			// misc
			text = (TextView)row.findViewById(R.id.textMisc);
			if (text != null)
			{
				text.setText(delim[18]);
			}
		}
		return true;
	}
	public String distanceStringForLine(String[] delim)
	{
		double distance = distanceForLine(delim);
		ConvertAndFormat cws = ConvertAndFormat.getInstance();

		// NaN means no current position or an unexpected error, which shows as "---"; a zero
		// distance is still formatted with units.
		return Double.isNaN(distance) ? "---" : 
			cws.distanceToStringWithUnits(distance);	
	}
	public double distanceForLine(String [] delim)
	{
		double res = Double.NaN;
		try
		{
			// Without a current position there is no reference point, so every line gets NaN.
			if (_cur_coordinate == null)
				return res;
			
			// Short lines get empty strings, which fail parsing and take the zero-distance branch
			// below.
			String latitude = delim.length >= 10 ? delim[9] : "";
			String longitude = delim.length >= 11 ? delim[10] : "";

			try
			{				
				Coordinate mount_point_cord = Coordinate.WGS84Coordinate(
						Double.parseDouble(latitude), 
						Double.parseDouble(longitude), 
						0.0);
				
				ConvertAndFormat cws = ConvertAndFormat.getInstance();
				cws.toCWSGrid(mount_point_cord);
				
				// The difference is taken in grid northing and easting after both points are
				// projected the same way.
				double n = mount_point_cord.n() - _cur_coordinate.n();
				double e = mount_point_cord.e() - _cur_coordinate.e();
				
				// Planar grid distance, ignoring height: a 300 northing and 400 easting difference
				// gives 500.
				res = Math.sqrt(n * n + e * e);
				
			}catch(java.lang.NumberFormatException e) {
				// unparsable coordinates count as zero distance
				res = 0.0;
			}
		}
		catch(Exception ex)
		{
			// Any other failure, such as a projection error, is printed and the result stays NaN.
			ex.printStackTrace();
		}
		return 	res;
	}
	
	public Dialog _sortDialog;
    public class SortOnClickListener implements Button.OnClickListener
    {
    	public SourceTableActivity _parent;
    	
    	public SortOnClickListener(SourceTableActivity parent)
    	{
    		_parent = parent;
    	}
		@Override
		public void onClick(View v) {
			
			// The tag is the Integer value of the pressed SortImageButtonItem, set in
			// setupSortButtons.
			Integer sort_type = (Integer)v.getTag();
			
			Sort sort = indexToSortType(sort_type);
			
			// Changes the order immediately; setSortType re-parses and re-sorts the whole source
			// table string.
			_parent.setSortType(sort);
			// Dropping the dialog makes the next showSortDialog build a new one, so the
			// highlighted icon follows the new sort type.
			if (_sortDialog != null)
			{
				_sortDialog.dismiss();
				_sortDialog = null;
			}
		}    	
    }

    public boolean _isSearchFilterMode = false;
    public boolean _isRestored = false;
    public String _filterStr;
    private TextWatcher _filterWatcher;
	public void setSortType(Sort type)
	{
		_sortType = type;
		// The lines are rebuilt from the raw string rather than re-sorting _lines, which also
		// applies any change to the table text.
		updateTable(_source_table_string);
	}
	public void showSortDialog()
	{
		_sortClicker = new SortOnClickListener(this);

		// The dialog is built only once until a sort button dismisses it; its onCreate runs on the
		// first show.
		if (_sortDialog == null)
		{
			_sortDialog = new Dialog(this, R.style.AppTheme)
			{
				@Override
				public void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					
					_isRestored = false;

					setContentView(R.layout.activity_sort_2);
					setTitle(__("Sort by"));
					
					int texts[] = 
					{ 
						R.id.textName, 
						R.id.textType,
						R.id.textSize,
						R.id.textTime,
						R.id.textCS,
						R.id.textCode,
						R.id.textComment,
					};

					int up[] = 
					{ 
						R.id.buttonSortNameUp, 
						R.id.buttonSortTypeUp,
						R.id.buttonSortSizeUp,
						R.id.buttonSortTimeUp,
						R.id.buttonSortCSUp,
						R.id.buttonSortCodeUp,
						R.id.buttonSortCommentUp,
					};

					int down[] = 
					{
						R.id.buttonSortNameDown, 
						R.id.buttonSortTypeDown,
						R.id.buttonSortSizeDown,
						R.id.buttonSortTimeDown,
						R.id.buttonSortCSDown,
						R.id.buttonSortCodeDown,
						R.id.buttonSortCommentDown,
					};
					
					// The layout has seven slots but only four sort kinds, so slots five to seven
					// are hidden by the else branch.
					setupSortButtons(up, texts, getSortUpImageButtonItems());	
					setupSortButtons(down, texts, getSortDownImageButtonItems());
				}
				
				public void setupSortButtons(int buttons[], int texts[], SortImageButtonItem[] items)
				{
					setCurSortImage(items);

					for(int i = 0; i < buttons.length; ++i)
					{
						int button_id = buttons[i];
						TextView curTextView = (TextView)findViewById(texts[i]);

						View curView = findViewById(button_id);
						
						if (curView != null && curTextView != null)
						{
							// Buttons and labels are paired by index, so texts[i] labels
							// buttons[i] and shows items[i].
							if (i < items.length)
							{
								SortImageButtonItem item = items[i]; 
								
								if (curView instanceof ImageButton)
									((ImageButton)curView).setImageResource(item.resource);
								else if (curView instanceof Button)
									((Button)curView).setCompoundDrawablesWithIntrinsicBounds(item.resource, 0, 0, 0);
								
								// attach sort type value																					
								curView.setOnClickListener(_sortClicker);
								curView.setTag(item.value);
								curTextView.setText(item.text_resource);
								
								curView.setVisibility(View.VISIBLE);
								curTextView.setVisibility(View.VISIBLE);
							}
							else
							{
								curView.setVisibility(View.GONE);
								curTextView.setVisibility(View.GONE);
							}
						}
					}
				}
			};
		}
		
		_sortDialog.show();
	}
	public SortImageButtonItem[] getSortUpImageButtonItems()
	{
		// Positive values mean ascending order and their magnitude picks the key: 1 name, 2
		// distance, 3 country, 4 format; indexToSortType decodes them.
		return new SortImageButtonItem[] {
				new SortImageButtonItem(
						R.string.string_name_sort,
						R.drawable.sort_name_up, 
						1),

				new SortImageButtonItem(
						R.string.string_distance_sort,
						R.drawable.sort_distance_up, 
						2),

				new SortImageButtonItem(
						R.string.string_country_sort,
						R.drawable.sort_country_up, 
						3),
						
				new SortImageButtonItem(
						R.string.string_format_sort,
						R.drawable.sort_format_up, 
						4),
			};
	}	
	public SortImageButtonItem[] getSortDownImageButtonItems()
	{
		return new SortImageButtonItem[] {
				new SortImageButtonItem(
						R.string.string_name_sort,
						R.drawable.sort_name_down, 
						-1),
						
				new SortImageButtonItem(
						R.string.string_distance_sort,
						R.drawable.sort_distance_down, 
						-2),

				new SortImageButtonItem(
						R.string.string_country_sort,
						R.drawable.sort_country_down, 
						-3),
						
				new SortImageButtonItem(
						R.string.string_format_sort,
						R.drawable.sort_format_down, 
						-4),		
			};
	}
	
	/**
	 * Any value outside plus or minus 1 to 4, including 0, falls back to ascending by name.
	 */
	public static Sort indexToSortType(int sort_type)
	{
		switch(sort_type)
		{
		case -1: return Sort.SORT_BY_NAME_DOWN;
		case -2: return Sort.SORT_BY_DISTANCE_DOWN;
		case -3: return Sort.SORT_BY_COUNTRY_DOWN;
		case -4: return Sort.SORT_BY_FORMAT_DOWN;
		case 1: return Sort.SORT_BY_NAME_UP;
		case 2: return Sort.SORT_BY_DISTANCE_UP;
		case 3: return Sort.SORT_BY_COUNTRY_UP;
		case 4: return Sort.SORT_BY_FORMAT_UP;
		default: return Sort.SORT_BY_NAME_UP;
		}
	}
	
	public void setCurSortImage(SortImageButtonItem[] items)
	{
		Sort sort = _sortType;
		// At most one item matches the current sort, since each value maps to a distinct Sort;
		// only that item gets the selected icon.
		for(SortImageButtonItem i : items)
		{
			Sort s = indexToSortType(i.value);
			
			if (s == sort)
			{
				i.resource = selectedSortResource(s);
				break;
			}
		}
	}
	
	public int selectedSortResource(Sort sort)
	{
		switch (sort)
		{
		case SORT_BY_NAME_UP: return R.drawable.sort_name_up_selected;
		case SORT_BY_NAME_DOWN: return R.drawable.sort_name_down_selected;
		case SORT_BY_DISTANCE_UP: return R.drawable.sort_distance_up_selected;
		case SORT_BY_DISTANCE_DOWN: return R.drawable.sort_distance_down_selected;
		case SORT_BY_COUNTRY_UP: return R.drawable.sort_country_up_selected;
		case SORT_BY_COUNTRY_DOWN: return R.drawable.sort_country_down_selected;
		case SORT_BY_FORMAT_UP: return R.drawable.sort_format_up_selected;
		case SORT_BY_FORMAT_DOWN: return R.drawable.sort_format_down_selected;
		}
		// The switch covers every enum value; this return only satisfies the compiler's need for a
		// result after the switch.
		return R.drawable.sort_name_up_selected;
	}
	/**
	 * Each direction pair is reached through indexToSortType from a signed button value.
	 */
	public enum Sort
	{
		SORT_BY_NAME_UP,
		SORT_BY_NAME_DOWN,
		
		SORT_BY_DISTANCE_UP,
		SORT_BY_DISTANCE_DOWN,
		
		SORT_BY_COUNTRY_UP,
		SORT_BY_COUNTRY_DOWN,
		
		SORT_BY_FORMAT_UP,
		SORT_BY_FORMAT_DOWN,
	};
	
	public void updateFilterEditTextStatus()
	{
		EditText editFilter = getFilterEditText();
		if (editFilter != null)
		{
			if (_isSearchFilterMode)
			{
				editFilter.setVisibility(View.VISIBLE);
				if (editFilter.requestFocus())
				{
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(editFilter, 2);										
					editFilter.requestFocus();
				}
			}
			else
			{
				// Clearing the text fires the watcher, which empties _filterStr and makes all rows
				// visible again before the field is hidden.
				editFilter.setText("");
				editFilter.setVisibility(View.GONE);
			}
		}
	}
	
	public boolean filter(String[] delim)
	{
		// The search text is ignored while the search field is hidden, even if _filterStr still
		// holds a value.
		if (!_isSearchFilterMode)
			return true;
		
		if (_filterStr == null || _filterStr.length() == 0)
			return true;
		
		// A case-sensitive substring match in any field passes the line, including field 0, so
		// searching "STR" matches every line.
		for(String str : delim)
		{
			if (str.indexOf(_filterStr) != -1)
				return true;
		}
		
		return false;
	}
	public static ServerSettings _server; // this is static and will be null on activity restore
	public Coordinate _cur_coordinate;

}
