/*
 * Shows a two-level menu of CoGo tasks in one ListView. onCreate builds the tree once into _root,
 * installs a click handler and shows the top level. Clicking a group row calls showGroup, which
 * swaps in an adapter for that group's tasks and sets the action-bar title. Clicking a task row
 * starts the task's activity with its title string as the Title extra. _currentGroup records the
 * level on display, and onBackPressed reads it to decide between going up and closing.
 */
package com.eldenia.cogo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldenia.utils.JavadActivity;

/**
 * CoGo menu opened by the CoGo tile: a tree of task groups. A group opens its tasks in the same
 * list, a task starts its activity, and Back returns from a group to the top level.
 */
public class CoGoHomeActivity2 extends JavadActivity {

	/**
	 * Top-level items, built once in onCreate; showGroup(null) displays them.
	 */
	public CoGoTreeItem[] _root;
	/**
	 * Group on display, or null at the top level; Back always returns straight to the top level,
	 * whatever group is shown.
	 */
	public CoGoTreeItem _currentGroup = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_cogo_home2);

		_root = createTree();

		ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's item at the clicked position is the tree item itself, so its type
				// decides between opening a group and starting a task.
				CoGoTreeItem item = (CoGoTreeItem) parent.getItemAtPosition(position);
				if (item.type == CoGoTreeItem.Type.GROUP) {
					showGroup(item);
				} else {
					// The Title extra carries the resolved string, not the resource id.
					Intent intent = new Intent(CoGoHomeActivity2.this, item.taskActivityClass);
					intent.putExtra("Title", getString(item.titleId));
					startActivity(intent);
				}
			}
		});
		// Starting at the top level also sets the action-bar title.
		showGroup(null);
	}

	/**
	 * The task tree: groups of the CoGo tasks.
	 */
	public CoGoTreeItem[] createTree() {
		// Six groups with three to six tasks each; the order here is the row order on screen.
		return new CoGoTreeItem[] {
			new CoGoTreeItem(R.drawable.group_basic_green, R.string.title_basic, R.string.description_basic, new CoGoTreeItem[] {
				new CoGoTreeItem(R.drawable.direct, R.string.title_direct, R.string.description_direct, CoGoDirectActivity.class),
				new CoGoTreeItem(R.drawable.inverse, R.string.title_inverse, R.string.description_inverse, CoGoInverseActivity.class),
				new CoGoTreeItem(R.drawable.traverse, R.string.title_traverse, R.string.description_traverse, CoGoTraverseActivity.class),
				new CoGoTreeItem(R.drawable.average, R.string.title_average, R.string.description_average, CoGoAverageActivity.class),
			}),
			new CoGoTreeItem(R.drawable.group_offsets_green, R.string.title_offsets, R.string.description_offsets, new CoGoTreeItem[] {
				new CoGoTreeItem(R.drawable.offset2, R.string.title_offset, R.string.description_offset, CoGoOffsetActivity.class),
				new CoGoTreeItem(R.drawable.along_line, R.string.title_along_line, R.string.description_along_line, CoGoAlongLineActivity.class),
				new CoGoTreeItem(R.drawable.offsetinv_72, R.string.title_inverse_offset, R.string.description_inverse_offset, CoGoInverseOffsetActivity.class),
				new CoGoTreeItem(R.drawable.line_offsets, R.string.title_line_offsets, R.string.description_line_offsets, CoGoLineOffsetActivity.class),
			}),
			new CoGoTreeItem(R.drawable.group_intersections_green, R.string.title_intersections, R.string.description_intersections, new CoGoTreeItem[] {
				new CoGoTreeItem(R.drawable.intersection_lines, R.string.title_intersection_lines, R.string.description_intersection_lines, CoGoIntersectionLineActivity.class),
				new CoGoTreeItem(R.drawable.intersection_d_d, R.string.title_intersection_dd, R.string.description_intersection_dd, CoGoIntersectionDDActivity.class),
				new CoGoTreeItem(R.drawable.diagonals, R.string.title_diagonals, R.string.description_diagonals, CoGoDiagonalsActivity.class),
				new CoGoTreeItem(R.drawable.resection, R.string.title_resection, R.string.description_resection, CoGoResectionActivity.class),
			}),
			new CoGoTreeItem(R.drawable.group_stakes_green, R.string.title_stakes, R.string.description_stakes, new CoGoTreeItem[] {
				new CoGoTreeItem(R.drawable.divide_line, R.string.title_divide_line, R.string.description_divide_line, CoGoDivideLineActivity.class),
				new CoGoTreeItem(R.drawable.stake_curve, R.string.title_stakeout_curve, R.string.description_stakeout_curve, CoGoStakeoutCurveActivity.class),
				new CoGoTreeItem(R.drawable.points3_arc, R.string.title_points3_arc, R.string.description_points3_arc, CoGoPoints3ArcActivity.class),
			}),
			new CoGoTreeItem(R.drawable.group_areas_green, R.string.title_areas, R.string.description_areas, new CoGoTreeItem[] {
				new CoGoTreeItem(R.drawable.triangle, R.string.title_triangle, R.string.description_triangle, CoGoTriangleActivity.class),
				new CoGoTreeItem(R.drawable.area_perimeter, R.string.title_area_perimeter, R.string.description_area_perimeter, CoGoAreaPerimeterActivity.class),
				new CoGoTreeItem(R.drawable.hinge, R.string.title_hinge, R.string.description_hinge, CoGoHingeActivity.class),
				new CoGoTreeItem(R.drawable.parallel, R.string.title_parallel, R.string.description_parallel, CoGoParallelActivity.class),
				new CoGoTreeItem(R.drawable.volume, R.string.title_volume, R.string.description_volume, CoGoVolumeActivity.class),
				new CoGoTreeItem(R.drawable.isolines, R.string.title_isolines, R.string.description_isolines, CoGoIsolinesActivity.class),
			}),
			new CoGoTreeItem(R.drawable.group_transform_green, R.string.title_transform, R.string.description_transform, new CoGoTreeItem[] {
				new CoGoTreeItem(R.drawable.move, R.string.title_move, R.string.description_move, CoGoMoveActivity.class),
				new CoGoTreeItem(R.drawable.rotate, R.string.title_rotate, R.string.description_rotate, CoGoRotateActivity.class),
				new CoGoTreeItem(R.drawable.shift, R.string.title_shift, R.string.description_shift, CoGoShiftActivity.class),
			}),
		};
	}

	/**
	 * Shows the items of a group, or the top level for null.
	 */
	public void showGroup(CoGoTreeItem group) {
		// Set before the adapter changes, so onBackPressed sees the level on display.
		_currentGroup = group;
		CoGoTreeItem[] items = group == null ? _root : group.groupTasks;
		ListView listView = (ListView) findViewById(R.id.listView1);
		// Each level gets a new adapter that replaces the list's rows; nothing carries over from
		// the previous level.
		listView.setAdapter(new CoGoTreeAdapter(this, items));
		if (group == null) setTitleActionBar(getString(R.string.home_title_cogo));
		else setTitleActionBar(getString(group.titleId));
	}

	@Override
	public void onBackPressed() {
		// At a group level Back shows the top level and is consumed; at the top level it closes
		// the activity as usual.
		if (_currentGroup != null) {
			showGroup(null);
			return;
		}
		super.onBackPressed();
	}

	/**
	 * Rows of one tree level in the cogo_list_item layout.
	 */
	public static class CoGoTreeAdapter extends ArrayAdapter<CoGoTreeItem> {

		public CoGoTreeAdapter(Context context, CoGoTreeItem[] items) {
			// cogo_list_item is passed as the row resource, but getView inflates it itself and
			// fills in the three views.
			super(context, R.layout.cogo_list_item, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// imageId, titleId and descriptionId are resource ids; the intValue calls below select
			// TextView.setText(int), which looks up the string.
			CoGoTreeItem item = getItem(position);
			// A recycled row is reused, and all three views are set again, so nothing from its
			// previous item stays.
			if (null == convertView) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.cogo_list_item, parent, false);
			}
			((ImageView) convertView.findViewById(R.id.list_item_image)).setImageResource(item.imageId);
			((TextView) convertView.findViewById(R.id.list_item_title)).setText(item.titleId.intValue());
			((TextView) convertView.findViewById(R.id.list_item_description)).setText(item.descriptionId.intValue());
			return convertView;
		}
	}
}
