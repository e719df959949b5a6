/*
 * Builds one list_ts_jobs row per TSJobInfo, showing its name and translated control and
 * observation counts. A row's action button opens a dialog with four choices. Select job clicks
 * that row in listView1, so the host's item listener answers as for a normal tap. Delete job
 * removes the job from the total station, then from FindTSActivity._jobs and from this adapter.
 * The other choices only close the dialog.
 */
package com.eldenia.ts_bluetooth_exchange_lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.utils.internationalization.Internationalization;

import java.util.ArrayList;

public class TSJobAdapter extends ArrayAdapter<TSJobInfo> {
	public final Activity _context;
	
	public TSJobAdapter(Activity context, int layoutid,
			ArrayList<TSJobInfo> jis, Internationalization t) {
				super(context, layoutid, jis);
				_context = context;
				_t = t;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.list_ts_jobs, parent, false);
			
			TSJobInfo ji = getItem(position);
			
			TextView jobName = (TextView) rowView.findViewById(R.id.textJobName);
			TextView controls = (TextView) rowView.findViewById(R.id.textJobControlPointCount);
			TextView observs = (TextView) rowView.findViewById(R.id.textJobObservationBlockCount);

			jobName.setText(ji.name);
			// The label and count are joined directly, so "Controls:" with 12 gives "Controls:12".
			controls.setText(_t.__("Controls:")+ ji.control_point_count);
			observs.setText(_t.__("Observs:")+ ji.observation_count);
			
			ImageButton actionButton = (ImageButton) rowView.findViewById(R.id.buttonAction);

			// The layout may lack the button, and then the row has no action menu.
			if(actionButton != null){
				// The tag carries the row's job so the click handler knows which one was tapped.
				actionButton.setTag(ji);
				
				actionButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick (View v){
						//alert user on options
						_clicked_job = (TSJobInfo)v.getTag();
						if(_clicked_job == null)
							return;
						
						AlertDialog.Builder builder = new AlertDialog.Builder(_context);
						builder.setTitle(String.format(_t.__("What to do with %s?"),_clicked_job.name));
						CharSequence[] _items = {_t.__("Select job"), _t.__("Delete job"), _t.__("Create New Job"), _t.__("Close")};
						
						builder.setItems(_items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								// Selected job
								if (which == 0){
									// getPosition gives -1 if the job is no longer in the adapter,
									// and then nothing is clicked.
									int position = getPosition(_clicked_job);
									if(position >= 0){
										ListView list = (ListView) _context.findViewById(R.id.listView1);
										list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
									}
								}
								
								// Delete job
								else if(which == 1){								
									// The job is dropped from the lists only when the total
									// station reports a successful delete.
									if(FindTSActivity.getTotalStation().deleteJob(_clicked_job.index)){
										FindTSActivity._jobs.remove(_clicked_job);
										remove(_clicked_job);
									}								
								}
 
							}
						});
						
						Dialog dialog = builder.create();
						dialog.show();
					}
				});
			}
			return rowView;
	}
	
	/**
	 * Job whose action button was pressed last; the dialog callback reads it.
	 */
	public TSJobInfo _clicked_job;
	
	public Internationalization _t;
}
