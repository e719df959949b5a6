/*
 * Extends the point picker so the user can build an ordered list of several points. Picked points
 * are appended to a static selection, which is shown in a second list whose height grows to fit
 * all its rows. Tapping a row in that list offers to unselect the point or move it up or down.
 * Menu actions select all, clear or invert the selection, and every change refreshes both
 * adapters.
 */
package com.eldenia.selectpoint;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.storage.SelectPointDataSource;
import com.eldenia.storage.SelectedPoint;
import com.eldenia.utils.ListConverter;
import com.eldenia.utils.list.ListItem;

import java.util.ArrayList;
import java.util.List;

public class SelectMultiplePointsActivity extends SelectPoint2Activity {

	/**
	 * Static, so it is shared by all instances and outlives the activity. onCreate creates it only
	 * when it is null, which keeps an earlier selection or one set through setSelectedPoints.
	 */
	public static ArrayList<SelectedPoint> _selectedPoints;
	/**
	 * Adapter for the lower list of chosen points. It must be refreshed after any change to
	 * _selectedPoints.
	 */
	public SelectPoint2ListAdapter _selectedPointsAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_select_multi_point);

		// The data sources must exist before the spinner position below is matched to one of them.
		createDataSources();

		if (_selectedPoints == null)
			_selectedPoints = new ArrayList<>();

		ListView selectedPointListview = (ListView) findViewById(R.id.listView2);

		if (selectedPointListview != null) {
			Spinner spinnerCatalog = (Spinner) findViewById(R.id.spinnerCatalog);
			int spinnerValue = spinnerCatalog.getSelectedItemPosition();
			// Negative positions and positions past the end fall back to 0. A position equal to
			// the size passes this check but then gives a null data source below.
			if (spinnerValue < 0 || spinnerValue > _dataSources.size())
				spinnerValue = 0;
			ArrayList<SelectPointDataSource> dataSources = _dataSources;
			final SelectPointDataSource curDataSource = dataSources != null && spinnerValue < dataSources.size()
					? dataSources.get(spinnerValue) : null;

			List<ListItem> originalValues = ListConverter.convertToListItemArrayList(_selectedPoints);
			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each row's tag holds its item. The loop finds that item's index in
					// _selectedPoints by name, and the index stays -1 when no point matches.
					final ListItem item = (ListItem) v.getTag();
					int selectedItemPos = -1;

					// Set selected item position
					for (int pointPos = 0; pointPos < _selectedPoints.size(); pointPos++) {
						SelectedPoint selectedPoint = _selectedPoints.get(pointPos);
						if (item.getName().equals(selectedPoint.name)) {
							selectedItemPos = pointPos;
							break;
						}
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(SelectMultiplePointsActivity.this);
					builder.setTitle(__("Point ") + item.getName());

					// Set items all options including unselecting, moving up/down
					CharSequence[] dialogItems;
					// Index 0 gets Unselect, plus Down when another point follows, and inner items get
					// all three options. Every other index, including -1 and the last item, gets
					// Unselect and Up.
					if (selectedItemPos > 0 && selectedItemPos < _selectedPoints.size() - 1)
						dialogItems = new CharSequence[] { __("Unselect"), __("Up"), __("Down") };
					else if (selectedItemPos == 0)
						dialogItems = _selectedPoints.size() > 1
								? new CharSequence[] { __("Unselect"), __("Down") }
								: new CharSequence[] { __("Unselect") };
					else
						dialogItems = new CharSequence[] { __("Unselect"), __("Up") };

					// The meaning of a dialog index depends on the options shown: index 1 is Up
					// for inner and last points but Down for the first point, and index 2 only
					// appears as Down. For [A, B, C] with B tapped, choosing Up swaps indices 0
					// and 1 to give [B, A, C].
					final int selectedPointPos = selectedItemPos;
					builder.setItems(dialogItems, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							// For -1, or for a list that shrank while the dialog was open, nothing
							// changes, but the dialog still closes and both lists still refresh.
							if (selectedPointPos >= 0 && selectedPointPos < _selectedPoints.size()) {
								if (item == 0)
									_selectedPoints.remove(selectedPointPos);
								else if (item == 1) {
									if (selectedPointPos > 0) {
										// Move up
										SelectedPoint thisPoint = _selectedPoints.get(selectedPointPos);
										SelectedPoint prevPoint = _selectedPoints.get(selectedPointPos - 1);
										_selectedPoints.set(selectedPointPos, prevPoint);
										_selectedPoints.set(selectedPointPos - 1, thisPoint);
									} else {
										// Move down
										SelectedPoint thisPoint = _selectedPoints.get(selectedPointPos);
										SelectedPoint nextPoint = _selectedPoints.get(selectedPointPos + 1);
										_selectedPoints.set(selectedPointPos, nextPoint);
										_selectedPoints.set(selectedPointPos + 1, thisPoint);
									}
								} else if (item == 2) {
									SelectedPoint thisPoint = _selectedPoints.get(selectedPointPos);
									SelectedPoint nextPoint = _selectedPoints.get(selectedPointPos + 1);
									_selectedPoints.set(selectedPointPos, nextPoint);
									_selectedPoints.set(selectedPointPos + 1, thisPoint);
								}
							}
							dialog.dismiss();
							_adapter.notifyDataSetChanged();
							_selectedPointsAdapter.notifyDataSetChanged();
						}
					});
					builder.show();
				}
			};

			_selectedPointsAdapter = new SelectPoint2ListAdapter(this, originalValues, onClickListener, this,
					curDataSource);
			selectedPointListview.setAdapter(_selectedPointsAdapter);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu, R.menu.select_multiple_points);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Adds each main-list item that turns into a point with a coordinate and is not already
		// chosen, so repeating the action adds nothing.
		if (item.getItemId() == R.id.action_select_all) {
			if (_adapter != null && _selectedPointsAdapter != null) {
				if (_selectedPoints == null)
					_selectedPoints = new ArrayList<>();
				List<ListItem> items = getItems();
				for (ListItem listItem : items) {
					SelectedPoint p = makeSelectPointFromListItem(listItem);
					if (p != null && p.cooordinate != null && !isInSelected(p)) {
						p.selected = true;
						_selectedPoints.add(p);
					}
				}

				_adapter.notifyDataSetChanged();
				_selectedPointsAdapter.notifyDataSetChanged();
			}
			return true;
		}

		// Empties the selection in place, keeping the same list object.
		if (item.getItemId() == R.id.action_unselect_all) {
			if (_adapter != null && _selectedPointsAdapter != null) {
				if (_selectedPoints == null && _selectedPointsAdapter != null)
					_selectedPoints = new ArrayList<>();
				_selectedPoints.clear();
				_adapter.notifyDataSetChanged();
				_selectedPointsAdapter.notifyDataSetChanged();
			}
			return true;
		}

		// Builds a new list of the main-list points that were not selected and have a coordinate,
		// then makes it the selection. Only SelectedPoint items count: with items A, B and C and
		// selection [A], the result is [B, C].
		if (item.getItemId() == R.id.action_inverse_all) {
			if (_adapter != null && _selectedPointsAdapter != null) {
				if (_selectedPoints == null && _selectedPointsAdapter != null)
					_selectedPoints = new ArrayList<>();
				ArrayList<SelectedPoint> selectedPoints = new ArrayList<>();
				List<ListItem> items = getItems();
				for (ListItem listItem : items) {
					if (listItem instanceof SelectedPoint) {
						SelectedPoint originalValue = (SelectedPoint) listItem;
						boolean isSelected = false;
						// Check if selected or not
						for (ListItem selectedItem : _selectedPoints) {
							if (selectedItem.getName().equals(listItem.getName())
									&& selectedItem.getDbType() == listItem.getDbType()) {
								isSelected = true;
								break;
							}
						}
						if (!isSelected) {
							SelectedPoint p = makeSelectPointFromListItem(listItem);
							if (p != null && p.cooordinate != null)
								selectedPoints.add(p);
						}
					}
				}

				// Replaces the list object, whereas unselect all clears the existing one.
				_selectedPoints = selectedPoints;
				_adapter.notifyDataSetChanged();
				_selectedPointsAdapter.notifyDataSetChanged();
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * A match needs both the same name and the same db type, so the same name from another db type
	 * counts as a different point.
	 */
	public boolean isInSelected(SelectedPoint p) {
		boolean isSelected = false;
		for (SelectedPoint selectedItem : _selectedPoints) {
			if (selectedItem.getName().equals(p.getName()) && selectedItem.getDbType() == p.getDbType()) {
				isSelected = true;
				break;
			}
		}
		return isSelected;
	}

	@Override
	public View getListViewScroll() {
		return findViewById(R.id.scroolList);
	}

	@Override
	public ListView getListView() {
		return (ListView) findViewById(R.id.listView1);
	}

	@Override
	public void setAdapterForListView() {
		super.setAdapterForListView();
		ListView listView = getListView();
		if (listView != null)
			setListViewHeightBasedOnChildren(listView);
	}

	// Resize list view
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// Adds up each row's measured height plus the dividers between rows and sets that as the
		// list height, so every row is laid out. For three rows of 40 px with 2 px dividers, the
		// height is 3*40 + 2*2 = 124.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null)
			return;

		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		View view = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// The previous row view is passed back as convertView, so the adapter may reuse it
			// while measuring.
			view = listAdapter.getView(i, view, listView);
			if (i == 0)
				view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
			view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight += view.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Marks the point just picked in the main list and appends it to the end of the selection. It
	 * then refreshes both lists and regrows the lower list to fit the new row.
	 */
	@Override
	public void finishDialogOnPointSelection() {
		((SelectPoint2ListAdapter) _adapter).setSelected(SelectPoint2Activity._selected_point, true);
		_selectedPoints.add(SelectPoint2Activity._selected_point);
		_adapter.notifyDataSetChanged();
		ListView selectedPointListview = (ListView) findViewById(R.id.listView2);
		if (selectedPointListview != null) {
			_selectedPointsAdapter.notifyDataSetChanged();
			setListViewHeightBasedOnChildren(selectedPointListview);
		}
	}

	/**
	 * Matches by name only, ignoring db type. Any selected point with that name gives MARK, and
	 * otherwise the result is NOTHING.
	 */
	@Override
	public IsInUseAction isInUse(String name) {
		for (SelectedPoint selectedPoint : _selectedPoints) {
			String pointName = selectedPoint.name;
			if (pointName != null && pointName.equals(name))
				return IsInUseAction.MARK;
		}

		return IsInUseAction.NOTHING;
	}

	/**
	 * Clears the selected flag in the main adapter for every chosen point but keeps the selection
	 * list itself.
	 */
	@Override
	public void closeActivity() {
		if (_selectedPoints != null) {
			for (SelectedPoint selectPoint : _selectedPoints) {
				((SelectPoint2ListAdapter) _adapter).setSelected(selectPoint, false); // current selected point will
																						// set later in
																						// finishDialogOnPointSelection
			}
		}
	}

	public static ArrayList<SelectedPoint> getSelectedPoints() {
		return _selectedPoints;
	}

	/**
	 * The cast is unchecked, so elements are not checked here. An element of another type fails
	 * only when it is read as a SelectedPoint.
	 */
	public static void setSelectedPoints(ArrayList<?> points) {
		_selectedPoints = (ArrayList<SelectedPoint>) points;
	}

	/**
	 * Null items are ignored, and any other item is handed to selectPoint.
	 */
	@Override
	public void showInfoMenu(ListItem item) {
		if (item == null)
			return;
		selectPoint(item);
	}
}
