/*
 * Turns a list of JobInfo items into job rows, inflating a fresh row for each position and filling
 * it with name, coordinate system, address, size, date, comment, point counts and a preview or
 * icon. Selecting a job opens it through the JobDB singleton and moves it to the front of the item
 * list. A row whose job has a usable mean coordinate but no address starts a background geocoder
 * lookup, whose result is written into the JobInfo on the UI thread before the list is refreshed.
 * Those jobs wait in _jobInfosToUpdate until saveUpdatedJobInfos writes their addresses out and
 * empties the collection.
 */
package com.eldenia.storage.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.storage.JobDB;
import com.eldenia.storage.JobInfo;
import com.eldenia.storage.JobSettings;
import com.eldenia.storage.R;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.FileTimeAndSizeConversion;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.list.ListItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class JobListAdapter2 extends ListItemAdapter {
	public final JavadActivity _context;
	/**
	 * Jobs queued for an address lookup while rows were drawn, kept once per job name; written out
	 * and cleared by saveUpdatedJobInfos.
	 */
	public List<JobInfo> _jobInfosToUpdate;
	/**
	 * Holds the job of the row most recently built by getView.
	 */
	public JobInfo _lastJob = null;

	public JobListAdapter2(JavadActivity context, List<ListItem> items,
			View.OnClickListener itemClickListener) {
		super(context, R.layout.list_jobs2, items, itemClickListener);
		_context = context;
		_jobInfosToUpdate = new ArrayList<JobInfo>();
	}

	@Override
	public String getCurItemName() {
		// The current item is the job open in JobDB, the same name getView uses to mark a row with
		// the star.
		return JobDB.getInstance().getJobName();
	}

	@Override
	public boolean doDeleteItem(ListItem item) {
		JobInfo job = (JobInfo) item;
		// The cast assumes every item in this adapter is a JobInfo; the returned flag is JobDB's
		// own result for the deletion.
		return JobDB.getInstance().deleteJob(job);
	}

	/**
	 * Opens the job by name, removes the first item with the same name and reinserts the given
	 * object at index 0; if no name matches, the list grows by one.
	 */
	public void selectJob(JobInfo _job) {
		JobDB.getInstance().openJobWithProgress(_job.name);
		List<ListItem> items = getItems();
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getName().equals(_job.getName())) {
				items.remove(i);
				break;
			}
		}
		items.add(0, _job);// Put new selected job at the beginning and add it
							// to items
		notifyDataSetChanged();// This will do the invalidate
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View rowView = inflater.inflate(R.layout.list_jobs2, parent, false);

		// The row's job is taken from the item at this position, so every item must be a JobInfo.
		final JobInfo job = (JobInfo) getItem(position);
		_lastJob = job;

		ImageButton imageButton = (ImageButton) rowView
				.findViewById(R.id.buttonAction);
		if (imageButton != null) {
			imageButton.setTag(job);
			imageButton.setOnClickListener(_click_listener);
		}
		String opened_job_name = JobDB.getInstance().getJobName();
		File job_folder_file = FileFunctions.getJobsFolder();
		File job_file = new File(job_folder_file, job.name);
		// The preview is looked up as preview.png inside the job's folder under the jobs folder.
		File preview_file = new File(job_file, "preview.png");
		if (preview_file.exists()) {
			try {
				Bitmap bitmap = BitmapFactory.decodeFile(preview_file
						.getPath());
				// The opened job gets the star drawn over its preview; if either bitmap fails to
				// decode, the plain preview is shown, or nothing when the preview itself is null.
				if (opened_job_name !=null && job.name !=null && job.name.equals(opened_job_name)) {
					try {
						Bitmap bitmap_check_mark = BitmapFactory
								.decodeResource(_context.getResources(),
										android.R.drawable.star_big_on);
						if (bitmap != null && bitmap_check_mark != null) {
							Bitmap mergedBitmaps = mergeBitmaps(bitmap,
									bitmap_check_mark);
							bitmap = mergedBitmaps;// merged bitmap
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (bitmap != null) {
					imageButton.setImageBitmap(bitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			// Without a preview, the opened job shows the star alone and other jobs get an icon
			// chosen by storage location.
			if (opened_job_name!=null && job.name!=null && job.name.equals(opened_job_name)) {
				imageButton.setImageResource(android.R.drawable.star_big_on);
			} else {
				if (job.location == JobInfo.Location.DROPBOX) {
					imageButton
							.setImageResource(R.drawable.ic_dialog_map_dropbox);
				} else if (job.location == JobInfo.Location.GOOGLEDRIVE) {
					imageButton
							.setImageResource(R.drawable.ic_dialog_map_googledrive);
				} else
					imageButton.setImageResource(android.R.drawable.ic_dialog_map);
			}
		}

		CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.checkbox);
		if (checkBox != null) {

			// The checkbox appears only in check-mark mode; its tag carries the job so the
			// adapter, as click listener, can tell which row was clicked.
			checkBox.setVisibility(isCheckMark() ? View.VISIBLE : View.GONE);

			checkBox.setChecked(job.isSelected());
			checkBox.setTag(job);
			checkBox.setOnClickListener(this);
		}

		TextView textViewFileName = (TextView) rowView
				.findViewById(R.id.textFileName);
		TextView textViewCS = (TextView) rowView.findViewById(R.id.textCS);
		TextView textViewAddress = (TextView) rowView
				.findViewById(R.id.textAddress);
		TextView textViewFileSize = (TextView) rowView
				.findViewById(R.id.textFileSize);
		TextView textViewFileDate = (TextView) rowView
				.findViewById(R.id.textFileDate);
		TextView textViewPointCount = (TextView) rowView
				.findViewById(R.id.textPointCount);

		textViewFileName.setText(job.name);

		// Falls back to the WGS84 favourite when the job has no coordinate system or its guid
		// string is empty.
		CSGUID guid = null;
		if (job.cs != null && job.cs.guid.length() > 0)
			guid = job.cs;
		else
			guid = CSFavorite.WGS84GUID();
		textViewCS.setText(guid != null ? guid.toString() : "");

		String address = "";
		{
			Coordinate coordinate = job.getMeanCoordinate();
			// A coordinate counts only if neither part is NaN and at least one has magnitude above
			// 0.1, so a mean at 0,0 shows no address; lat 0.05 with lon -0.08 is skipped too.
			if (coordinate != null
					&& !Double.isNaN(coordinate.lat())
					&& !Double.isNaN(coordinate.lon())
					&& (Math.abs(coordinate.lat()) > 0.1 || Math.abs(coordinate
							.lon()) > 0.1))
			{
				// A copy is converted and handed to the lookup thread, so the object the job
				// returned is not passed on.
				coordinate = coordinate.clone();
				if (job.address == null || job.address.length() == 0) {
					boolean coordinate_convertable_to_WGS84 = ConvertAndFormat
							.getInstance().toWGS84(coordinate);
					// While a job is still in the queue, redrawing its row starts no second
					// lookup; the queue is emptied only by saveUpdatedJobInfos.
					if (coordinate_convertable_to_WGS84 && !_jobInfosToUpdate.contains(job))
					{
						// The geocoder may wait on the network, so it runs off the UI thread and the
						// row is drawn again once the address is known.
						final Coordinate wgs84 = coordinate;
						new Thread(new Runnable() {
							@Override
							public void run() {
								final String found = getAddress(wgs84.lat(), wgs84.lon());
								_context.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										job.address = found;
										notifyDataSetChanged();
									}
								});
							}
						}).start();
						// remember the job so its new address can be saved later
						int current_idx = -1;
						// Matches by name rather than by contains, replacing an entry with the
						// same name or else appending.
						for (int i = 0; i < _jobInfosToUpdate.size(); i++) {
							if (_jobInfosToUpdate.get(i).name.equals(job.name)) {
								current_idx = i;
								break;
							}
						}
						if (current_idx >= 0
								&& current_idx < _jobInfosToUpdate.size()) {
							_jobInfosToUpdate.set(current_idx, job);
						} else
							_jobInfosToUpdate.add(job);
					}
				}
				// If the conversion failed, or while the lookup runs, this may be null or empty; the
				// check below then hides the address view.
				address = job.address;
			}
		}

		// Empty or null address hides the view, including while a lookup is still running.
		if (address != null && address.length() > 0) {
			textViewAddress.setVisibility(View.VISIBLE);
			textViewAddress.setText(address);
		} else
			textViewAddress.setVisibility(View.GONE);
		String strFileSize = "";
		String strFileDate = "";
		String strFileTime = "";
		try {

			strFileSize = FileTimeAndSizeConversion.formatSizeString(job.filesize);
			String dateTime = job.fileCreateTime;
			// Splits the creation time on a single space; exactly two parts fill date and time,
			// any other count leaves both empty and the view then shows just a space.
			String[] parts = dateTime.split("\\ ");

			strFileDate = (parts.length == 2) ? parts[0] : "";
			strFileTime = (parts.length == 2) ? parts[1] : "";

		} catch (NumberFormatException e) {
			e.printStackTrace();

		}
		textViewFileSize.setText(strFileSize);
		textViewFileDate.setText(strFileDate + " " + strFileTime);

		TextView textViewComment = (TextView) rowView
				.findViewById(R.id.textComment);
		if (job.comment != null && job.comment.length() > 0) {
			textViewComment.setText(job.comment);
			textViewComment.setVisibility(View.VISIBLE);
		} else
			textViewComment.setVisibility(View.GONE);

		// The label depends on which counts are positive: none gives empty text; one kind positive
		// with the other two zero gives that count alone; no TS points gives survey and design;
		// anything else gives all three. For 5 survey, 2 design, 0 TS the text is the pair form
		// with 5 and 2.
		if (job.numberOfSurveyPoints <= 0 && job.numberOfDesignPoints <= 0
				&& job.numberOfTSPoints <= 0) {
			textViewPointCount.setText("");
		} else if (job.numberOfSurveyPoints > 0 && job.numberOfDesignPoints == 0
				&& job.numberOfTSPoints == 0) {
			textViewPointCount.setText(String.format(
					_context.__("%d survey points"), job.numberOfSurveyPoints));
		} else if (job.numberOfDesignPoints > 0
				&& job.numberOfSurveyPoints == 0 && job.numberOfTSPoints == 0) {
			textViewPointCount.setText(String.format(
					_context.__("%d design points"),
					job.numberOfDesignPoints));
		} else if (job.numberOfTSPoints > 0 && job.numberOfSurveyPoints == 0
				&& job.numberOfDesignPoints == 0) {
			textViewPointCount.setText(String.format(
					_context.__("%d design points"), job.numberOfTSPoints));
		} else if (job.numberOfTSPoints == 0) {
			textViewPointCount.setText(String.format(
					_context.__("%1$d survey, %2$d design"),
					job.numberOfSurveyPoints, job.numberOfDesignPoints));
		} else {
			textViewPointCount.setText(String.format(
					_context.__("%1$d survey, %2$d design, %3$d TS"),
					job.numberOfSurveyPoints, job.numberOfDesignPoints,
					job.numberOfTSPoints));
		}

		ImageButton imageButtonCloud = (ImageButton) rowView
				.findViewById(R.id.buttonCloud);
		// The cloud button is hidden only for jobs stored in main memory.
		imageButtonCloud.setVisibility(job.location == JobInfo.Location.MAIN_MEMORY ? View.GONE
				: View.VISIBLE);
		return rowView;
	}

	/**
	 * Asks the platform Geocoder for at most one result. An I/O or argument error, a null or empty
	 * list or a null first entry yields an empty string; otherwise the first address line is
	 * returned. getView calls this on a worker thread because the lookup can block.
	 */
	public String getAddress(double lat, double lon)
	{
		List<Address> list = null;
		Address a = null;
		String strResult = "";
		try {
			Geocoder gcd = new Geocoder(_context, Locale.getDefault());
			list = gcd.getFromLocation(lat, lon, 1);// returns null or a
			// list of Addresses
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		if (list != null && list.size() == 0)
			return strResult;
		if (list != null) {
			a = list.get(0);
			if (a == null)
				return strResult;
			strResult = a.getAddressLine(0);
		}
		return strResult;
	}

	/**
	 * Makes a new bitmap the size of bottom, draws bottom at the origin, then scales overlay into
	 * a top-left square whose side is one less than bottom's shorter side; a 200x120 preview gets
	 * the overlay in a 119x119 square.
	 */
	public Bitmap mergeBitmaps(Bitmap bottom, Bitmap overlay) {
		Bitmap bigger = bottom;
		Bitmap smaller = overlay;
		Bitmap bitmap = Bitmap.createBitmap(bigger.getWidth(), bigger.getHeight(),
				bigger.getConfig());
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect srcRect = new Rect(0, 0, smaller.getWidth() - 1,
				smaller.getHeight() - 1);
		int min_dim = (bigger.getWidth() < bigger.getHeight()) ? bigger
				.getWidth() : bigger.getHeight();
		min_dim--;
		Rect dstRect = new Rect(0, 0, min_dim, min_dim);
		canvas.drawBitmap(bigger, 0, 0, paint);
		canvas.drawBitmap(smaller, srcRect, dstRect, null);
		return bitmap;
	}

	/**
	 * Pushes the queued jobs into the job enumerator's list, then for each job loads its settings
	 * file, sets the address and writes the file back. A job whose lookup has not returned yet is
	 * saved with the address it holds at that moment. The queue is cleared last, so later redraws
	 * may queue lookups again.
	 */
	public void saveUpdatedJobInfos()
	{
		JobDB.getInstance().getJobEnumerator().updateJobInfosInJobList(_jobInfosToUpdate);
		for(JobInfo jobinfo: _jobInfosToUpdate){
			// store the address in the job's settings file
			JobSettings settings = new JobSettings(jobinfo.name, "", "", "", "", new CSGUID(""), false);
			File job_file_info_json = JobSettings.getJobInfoFileNameForJob(jobinfo.name);
			settings.loadLastJobSettingsFromFile(job_file_info_json);
			settings.setAddress(jobinfo.address);
			settings.saveSettingsToFile(job_file_info_json);
		}
		_jobInfosToUpdate.clear();
	}
	
	/**
	 * The same ConvertAndFormat singleton also does the WGS84 conversion in getView.
	 */
	@Override
	public IDistanceCalculator getDistanceCalculator() {
		 return ConvertAndFormat.getInstance();
	}

	@Override
	public String getSaveRestoreItemName() {
		// Key under which this list's items are saved and restored.
		return "JobInfo";
	}

	@Override
	public String getSortTypeKey() {
		// Key under which the sort type for this list is kept.
		return "Jobs";
	}
}
