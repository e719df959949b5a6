/*
 * Lists the user's coordinate systems from the favorites store and lets the user pick one, make it
 * the job's working system, edit it, inspect it or delete it. onResume reads the intent extras
 * into the flag fields and marks the current or initial CS in the adapter. The add button, the add
 * menu item and the edit action all start CSListActivity under ADD_ACTIVITY_CODE, and
 * onActivityResult acts on its answer. Setting a system goes through setCWS, which may ask whether
 * to recompute job points, and then through setCWS2. setCWS2 updates the job and the working CS
 * and, when _isCloseAfterAlertDialog is set, returns the added name to the caller and finishes.
 */
package com.eldenia.csgui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.cs.CS;
import com.eldenia.cs.CSGUID;
import com.eldenia.cws.CSFavorite;
import com.eldenia.cws.CSFavorites;
import com.eldenia.cws.ConvertAndFormat;
import com.eldenia.maplist.list.ListItemAdapter;
import com.eldenia.maplist.list.ListWithSortAndSearchActivity;
import com.eldenia.maplist.list.SortImageButtonItem;
import com.eldenia.storage.JobDB;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.list.ListItem;

import java.util.ArrayList;
import java.util.List;

public class CoordinateSystemsActivity extends ListWithSortAndSearchActivity {

	/**
	 * Set from the "fromHomeScreen" extra on each resume. It switches the first row action between
	 * picking a CS for the caller and changing the job CS.
	 */
	public boolean fromHomeScreen = false;
	/**
	 * Reset to false on every resume and then read from "isNewJob". When true, an added CS is
	 * handed straight back to the caller instead of being offered for the current job.
	 */
	public boolean isNewJob = true;
	/**
	 * While true, onResume immediately opens CSListActivity in receiver-reading mode.
	 */
	public boolean _isReadFromReceiverAndReturn = false;
	public boolean _shouldUpdateJobAndRefFrame = false;
	/**
	 * Makes setCWS2 finish with the added CS as its result. It is set on resume when either
	 * receiver extra is present, and in the reference-frame branch of onActivityResult.
	 */
	public boolean _isCloseAfterAlertDialog = false;
	/**
	 * Request code shared by every CSListActivity launch from this screen: add, edit and
	 * read-from-receiver.
	 */
	public final int ADD_ACTIVITY_CODE = 20;
	/**
	 * Copied from the "CloseScreen" result extra. It tells the confirm dialog handlers to finish
	 * after applying or declining the new CS.
	 */
	public boolean _shouldClose = false;
	public String _addedCSName;

	/**
	 * Only set when the caller passes "initialCS" together with "isNewJob".
	 */
	public CSGUID _initialCS;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_cses);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu, R.menu.cses);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Both flags are cleared first, so values from an earlier intent never linger when the
		// extras are absent.
		fromHomeScreen = false;
		_isCloseAfterAlertDialog = false;
		
		if (getIntent().hasExtra("fromHomeScreen"))
			fromHomeScreen = getIntent().getBooleanExtra("fromHomeScreen", false);

		if (getIntent().hasExtra("ReadFromReceiverAndReturn")) {
			_isCloseAfterAlertDialog = true;
			_isReadFromReceiverAndReturn = getIntent().getBooleanExtra("ReadFromReceiverAndReturn", false);
			// Overwriting the extra with false keeps the key in the intent but makes a later
			// resume, such as on return from CSListActivity, read false and not launch the
			// receiver screen again. Because hasExtra still holds, _isCloseAfterAlertDialog stays
			// set.
			getIntent().putExtra("ReadFromReceiverAndReturn", false);
		}

		if (getIntent().hasExtra("ShouldUpdateJobAndRefFrame")) {
			_isCloseAfterAlertDialog = true;
			_shouldUpdateJobAndRefFrame = getIntent().getBooleanExtra("ShouldUpdateJobAndRefFrame", false);
			getIntent().putExtra("ShouldUpdateJobAndRefFrame", false);
		}

		isNewJob  = false;
		if (getIntent().hasExtra("isNewJob")) {
			isNewJob = getIntent().getBooleanExtra("isNewJob", false);
			if (getIntent().hasExtra("initialCS")) {
				String initialCSGuid = getIntent().getStringExtra("initialCS");
				// A null or empty guid falls back to the current working CS, so the adapter always
				// gets a selection.
				if (initialCSGuid==null || initialCSGuid.length() <=0){
					initialCSGuid = ConvertAndFormat.getInstance().getCWS().csid.guid;
				}
				_initialCS = new CSGUID(initialCSGuid);
				CoordinateSystemListAdapter.setSelectedCS(_initialCS);
			} else {
				CoordinateSystemListAdapter.setSelectedCS(ConvertAndFormat.getInstance().getCWS().csid);
			}
		} else {
			CoordinateSystemListAdapter.setSelectedCS(ConvertAndFormat.getInstance().getCWS().csid);
		}

		// Runs on each resume while the flag is true; the extra reset above makes the next resume
		// read false.
		if (_isReadFromReceiverAndReturn){
			Intent intent = new Intent(this, CSListActivity.class);
			intent.putExtra("ReadFromReceiver", true);
			intent.putExtra("ShouldUpdateJobAndRefFrame", _shouldUpdateJobAndRefFrame);
			startActivityForResult( intent, ADD_ACTIVITY_CODE);
		}

		// The add button may be absent from the layout; without it, adding is reached only through
		// the menu item.
		View btnAdd = findViewById(com.eldenia.storage.R.id.buttonAddFab);
		if (btnAdd!=null ) btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CoordinateSystemsActivity.this.onAddCS();
			}

		});


	}

	@Override
	public SortImageButtonItem[] getSortUpImageButtonItems(){
		return new SortImageButtonItem[] {
				new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_up, 1),
				new SortImageButtonItem(R.string.string_comment_sort,R.drawable.image_sort_comment_up, 7)
		};
	}
	@Override
	public SortImageButtonItem[] getSortDownImageButtonItems(){
		return new SortImageButtonItem[] {
				new SortImageButtonItem(R.string.string_name_sort, R.drawable.image_sort_name_down, -1),
				new SortImageButtonItem(R.string.string_comment_sort,R.drawable.image_sort_comment_down, -7)
		};
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == R.id.action_add) {
			onAddCS();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onAddCS() {
		startActivityForResult(new Intent(this, CSListActivity.class), ADD_ACTIVITY_CODE);
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only ADD_ACTIVITY_CODE is handled here; every request code has already been passed to
		// the base class.
		switch (requestCode) {
			case ADD_ACTIVITY_CODE:
				if (resultCode == RESULT_OK) {
					// Expects a non-null result intent whenever the child returns RESULT_OK. Both
					// flags become false when their extra is absent.
					_shouldClose = data.hasExtra("CloseScreen") && data.getBooleanExtra("CloseScreen", false);
					_shouldUpdateJobAndRefFrame = data.hasExtra("ShouldUpdateJobAndRefFrame") && data.getBooleanExtra("ShouldUpdateJobAndRefFrame", false);
					if (data.hasExtra("AddedCS")) {
						final String result = data.getStringExtra("AddedCS");
						if (result != null) {
							_addedCSName = result;


							// finish() does not leave this method, so return right after it to
							// skip the confirm dialog and the reference-frame branch below.
							if(isNewJob) {
								//return the new CS to the caller
								Intent intentNew = new Intent();
								intentNew.putExtra("AddedCS", _addedCSName);
								//and set cs selected instead of previous
								intentNew.putExtra("selectedCS", _addedCSName);
								setResult(RESULT_OK, intentNew);
								finish();
								return;
							}

							// Without the update request, the user is asked whether the new CS
							// should become the job's CS. Either answer refreshes the list, and
							// _shouldClose decides whether the screen then returns the name and
							// closes.
							if ( !_shouldUpdateJobAndRefFrame ) {
								final String job = JobDB.getInstance().getJobName();
								AlertDialog.Builder builder = new AlertDialog.Builder(this);
								builder.setTitle(__("Confirm"));
								builder.setMessage(String.format(__("Do you want to set the new CS '%1$s' for current job '%2$s'?"), result, job));
								builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										CSGUID csid = new CSGUID(_addedCSName);
										CoordinateSystemsActivity.this.setCWS(csid);
										doRefresh(); //first refresh
										if (_shouldClose) {//then finish (with 'AddedCS')!
											Intent intent = new Intent();
											intent.putExtra("AddedCS", _addedCSName);
											setResult(RESULT_OK, intent);
											finish();//close after Alert dialog!
										}
									}
								});
								builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										doRefresh();//only refresh
										if (_shouldClose) {//close after Alert dialog if requested
											Intent intent = new Intent();
											intent.putExtra("AddedCS", _addedCSName);
											setResult(RESULT_OK, intent);
											finish();//close after Alert dialog!
										}
									}
								});

								builder.setIcon(android.R.drawable.ic_dialog_alert);
								builder.show();
							} else {//reset the reference frame and set the new CS as cws
								// Named refFrame, but it is the added CS that becomes the working
								// system here.
								CSGUID refFrame = new CSGUID(_addedCSName);
								ConvertAndFormat convert = ConvertAndFormat.getInstance();
								
								final CSGUID refFrameID = convert.getReferenceFrame();
								final CSGUID rtcm3ID = convert.getRTCM3CSID();
								// The reference frame and the RTCM3 id are cleared and then set
								// again to the values saved just before.
								convert.setRefFrame(null, null);
								convert.setRefFrame(refFrameID,rtcm3ID);
								
								// Makes setCWS2 return the added name and finish once the CS is
								// applied, whether or not the recompute dialog appears.
								_isCloseAfterAlertDialog  = true;								
								setCWS(refFrame);
							}
						}
					} else	if (_shouldClose) {//close if requested
						finish();
					}

				} else	if (resultCode == 1 ) {//close form
					finish();
				}
				break;
		}
	}



	/**
	 * Applies csid as the job's working system and returns false only when no favorite can be
	 * found or created. With no design points and no TS points it applies the CS at once without
	 * recomputing. Otherwise it shows a three-way choice and returns true immediately, before the
	 * user answers, so the return value does not reflect that choice.
	 */
	public boolean setCWS(final CSGUID csid) {
		CSFavorite cf = CSFavorites.getInstance().findOrAddCSFavorite(csid);
        if(cf == null){
        	showToastLong(__("Can't create coordinate system!"));
        	return false;
        }

		JobDB job = JobDB.getInstance();
		if(job.getDesignPoints().size() <= 0 && job.getTSPoints().size() <= 0)
		{//job is empty - no reason for recompute
			return setCWS2(csid, false);
		} else {//have a question!
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(com.eldenia.storage.R.string.job_cs_changed);
			builder.setItems(new CharSequence[]
							{getResources().getString(com.eldenia.storage.R.string.change_cs_id_only),
									getResources().getString(com.eldenia.storage.R.string.recompute_job_coordinates),
									getResources().getString(android.R.string.cancel)},
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							switch (which)
							{
								case 0:
								case 1:
									// Choice 0 changes only the CS id, while choice 1 also
									// transforms the job points because which==1. Cancel does
									// nothing.
									CoordinateSystemsActivity.this.setCWS2(csid, which==1);
									CoordinateSystemsActivity.this.doRefresh(); //first refresh
									break;
								case 2:
							}
						}
					});
			builder.show();

			return true;
		}
	}
	
	/**
	 * Changes the job CS through the favorite entry, transforming the points only when asked, then
	 * switches the working CS in ConvertAndFormat and returns that call's result. With
	 * _isCloseAfterAlertDialog set, it also finishes with both "AddedCS" and "selectedCS" carrying
	 * _addedCSName.
	 */
	public boolean setCWS2(final CSGUID csid, boolean shouldTransformPoints) {
		CSFavorite cf = CSFavorites.getInstance().findOrAddCSFavorite(csid);
		JobDB job = JobDB.getInstance();
		job.changeJobCoordinateSystem(cf, shouldTransformPoints);

		boolean res = ConvertAndFormat.getInstance().setCWS(csid);
		if (_isCloseAfterAlertDialog){
			Intent intent = new Intent();
			intent.putExtra("AddedCS", _addedCSName);
			//and set cs selected instead of previous
			intent.putExtra("selectedCS", _addedCSName);
			setResult(RESULT_OK, intent);
			finish();//close after Alert dialog!
		}
		return res;
	}


	@Override
	public List<ListItem> updateItemList() {
		// Rebuilds the rows from the user CS list in the favorites store, wrapping each CS in a
		// CSMapListItem.
		ArrayList<CS> list = CSFavorites.getInstance().getUserCSList();
		ArrayList<CSMapListItem> mlist = new ArrayList<CSMapListItem>();
		for (CS item : list) {	mlist.add(new CSMapListItem(item));	}
		return ListConverter.convertToListItemArrayList(mlist);
	}

	@Override
	public String getItemName() {
		return __("CS");
	}

	@Override
	public String getItemsName() {
		return __("CSes");
	}

	@Override
	public ListItemAdapter createItemAdapter(List<ListItem> items) {
		return new CoordinateSystemListAdapter(this, items, (ListWithSortAndSearchActivity) this);
	}

	@Override
	public ListView getListView() {
		return (ListView) findViewById(R.id.listView1);
	}

	@Override
	public View getListViewScroll() {
		return null;
	}

	@Override
	public EditText getFilterEditText() {
		return (EditText) findViewById(R.id.inputSearch);
	}

	/**
	 * Builds the item menu in order, with ids that match the cases in doMenuActionClicked. For
	 * example, with 10 CSes, a filter showing 4 and 2 checked, it adds the select or change row,
	 * then edit, info and, for a CS that is neither WGS84 nor active, a single delete. It then
	 * adds "Delete 4 filtered CSes (of 10)", "Delete 2 selected CSes (of 10)" and Close.
	 */
	@Override
	public void createActionNamesAndIds(ListItem item,
			ArrayList<CharSequence> action_names, ArrayList<Integer> action_ids) {

		if(!fromHomeScreen) {
			action_names.add(__("Select CS"));
			action_ids.add(1);
		}
		else
		{
			action_names.add(__("Change job CS"));
			action_ids.add(8);
		}
		action_names.add(__("Edit user CS"));
		action_ids.add(9);// edit user CS

		action_names.add(__("View CS Info"));
		action_ids.add(2);

		CS cws = ((CSMapListItem)item).getCS();
		CSGUID cwsActiveId = ConvertAndFormat.getInstance().getCWS().csid;

		// WGS84 is matched by guid string, and the active CS by CSGUID equality.
		if (cws.csid.guid.equals(CSGUID.WGS84GUID())  || cws.csid.equals(cwsActiveId))
		{// can't delete WGS84 or active CS
		} else {
			action_names.add(String.format(__("Delete CS %s"),item.getName()));
			action_ids.add(3);
		}
		int ii = _adapter.getAllItems().size();
		int chd = _adapter.getItems().size();
		// The filtered-delete entry appears only when the search filter hides some rows.
		if (ii != chd) {
			action_names.add(String.format(__("Delete %1$d filtered CSes (of %2$d)"), chd, ii));
			action_ids.add(5);//"Delete filtered CSes" -> deleted action
		}

		if (_adapter.isCheckMark())
		{
			int cks = _adapter.getSelectedItems().size();
			if (cks > 0) {
				action_names.add(String.format(__("Delete %1$d selected CSes (of %2$d)"), cks, ii));
				action_ids.add(6);//"Delete selected CSes" -> deleted action
			}
		}
		action_names.add(__("Close"));
		action_ids.add(7);//"Close" -> cancelled action

	}

	@Override
	public void doMenuActionClicked(int which, ListItem item) {
		final CS cws = ((CSMapListItem)item).getCS();
		switch (which) {
			case 1:
				// Returns the chosen guid as "selectedCS" and closes without changing the job.
				CoordinateSystemListAdapter.setSelectedCS(cws.csid);

					Intent intentNew = new Intent();
					intentNew.putExtra("selectedCS", cws.csid.guid);
					setResult(RESULT_OK, intentNew);

				finish();

				break;
			case 2:
				Intent intent = new Intent(this, CoordinateSystemInfoActivity.class);
				intent.putExtra("CSID", cws.csid.guid);
				startActivity(intent);
				break;
			case 3:
				askToDeleteOneItem(item);
				break;
			case 5:
				askToDeleteAllFiltered();
				break;
			case 6:
				askToDeleteAllSelected();
				break;
			case 7://close
				break;
			case 8:
				// Marks the row and applies it as the job CS. setCWS may still be waiting on its
				// dialog when doRefresh runs.
				CoordinateSystemListAdapter.setSelectedCS(cws.csid);
				setCWS(cws.csid);
				doRefresh();
				break;
			case 9:// активность edit
				editUserCS(cws);
				break;
		}
	}

	/**
	 * Only CSes that pass isUserCS are opened in CSListActivity for editing. The result comes back
	 * through onActivityResult under ADD_ACTIVITY_CODE.
	 */
	public void editUserCS(CS cws) {
		if (!isUserCS(cws)) {
			showToastLong(String.format(__("CS %s is not user CS!"), cws.csid.guid));
			return;
		}
		Intent intent = new Intent(this, CSListActivity.class);
		intent.putExtra("EditCSID", cws.csid.guid);
		startActivityForResult(intent, ADD_ACTIVITY_CODE);
	}


	/**
	 * True only when the CS has a favorite entry whose XML contains all three markers: the GRID
	 * type tag, the 7-parameter position-vector element and a selected="true" attribute. For
	 * example, XML with the first two markers but no selected attribute gives false, and null XML
	 * gives false.
	 */
	public boolean isUserCS(CS cws) {
		CSFavorite cf = CSFavorites.getInstance().findCSFavorite(cws.csid);
		boolean rv = cf != null;
		if (!rv) return false;
		boolean isGrid = false;
		boolean isPV= false;//position vector 7 param
		boolean isActiveXML = false;


		if (cf.xml!=null) {
			isGrid = cf.xml!=null && cf.xml.indexOf("<type>GRID</type>")!=-1;
			isPV = cf.xml!=null && cf.xml.indexOf("<MDL_POSITION_VECTOR_7_PARAM_TRANSFORMATION")!=-1;
			isActiveXML = cf.xml!=null && cf.xml.indexOf("selected=\"true\"")!=-1;
		}
		rv = rv && (
				isGrid &&
						isPV &&
						isActiveXML
		);

		return rv;
	}


}
