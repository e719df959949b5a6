/*
 * Orders ListItem objects by one field, chosen through the Sort value held in _sort_type. Each _Up
 * constant sorts ascending, and each _Down constant swaps the two arguments to sort descending.
 * compare always places null items after non-null ones, and its string helpers do the same for
 * null strings. The distance orders measure each item's coordinate against the point and
 * calculator stored by setDistanceTo, so that call has to come before sorting by distance.
 * sortTypeToString and stringToSortType turn a Sort into its constant name and back, falling back
 * to Name_Up.
 */
package com.eldenia.maplist;

import com.eldenia.cs.Coordinate;
import com.eldenia.cs.IDistanceCalculator;
import com.eldenia.utils.list.ListItem;

import java.util.Comparator;

public class SortItemComparator implements Comparator<ListItem> {
	/**
	 * Set by the constructor and read by compare on every call, so changing it between sorts
	 * changes the order without a new comparator.
	 */
	public SortItemComparator.Sort _sort_type;
	/**
	 * Stays null until setDistanceTo is called; while this or _distance_to_c is null, every
	 * distance counts as 0.
	 */
	public IDistanceCalculator _distanceCalculator;
	public Coordinate _distance_to_c;
    public enum Sort {Name_Up, Name_Down, Type_Up, Type_Down,
    	Size_Up, Size_Down, Time_Up, Time_Down, CS_Up, CS_Down,
    	Code_Up, Code_Down, Comment_Up, Comment_Down, Distance_Up,
    	Distance_Down, Address_Up, Address_Down};
    public SortItemComparator(SortItemComparator.Sort sort) {
    	_sort_type = sort;
    }

	@Override
	public int compare(ListItem itemA, ListItem itemB) {
		// Null items compare after non-null ones whichever order is chosen, so they collect at the
		// end of the list.
		if (itemA == null && itemB == null) { return 0; }
		if (itemA == null && itemB != null) { return 1; }
		if (itemA != null && itemB == null) { return -1; }

		if (_sort_type == SortItemComparator.Sort.Name_Up) {
			// Names go through compareNameString rather than compareString; the descending branch
			// swaps the arguments, which also moves null names to the front.
			return compareNameString(itemA.getName(), itemB.getName());
		} else if (_sort_type == SortItemComparator.Sort.Name_Down) {
			return compareNameString(itemB.getName(), itemA.getName());
		} else if (_sort_type == SortItemComparator.Sort.Type_Up) {
			return itemA.getDbType() - itemB.getDbType();
		} else if (_sort_type == SortItemComparator.Sort.Type_Down) {
			return itemB.getDbType() - itemA.getDbType();
		} else if (_sort_type == SortItemComparator.Sort.Size_Up) {
			return (int)(itemA.getSize() - itemB.getSize());
		} else if (_sort_type == SortItemComparator.Sort.Size_Down) {
			return (int)(itemB.getSize() - itemA.getSize());
		} else if (_sort_type == SortItemComparator.Sort.Time_Up) {
			return compareString(itemA.getTime(), itemB.getTime());
		} else if (_sort_type == SortItemComparator.Sort.Time_Down) {
			return compareString(itemB.getTime(), itemA.getTime());
		} else if (_sort_type == SortItemComparator.Sort.CS_Up) {
			String g0 = "";
			String g1 = "";
			// An item with no coordinate or no csid compares as the empty string, which
			// compareToIgnoreCase puts before any non-empty guid, so such items come first
			// ascending and last descending.
			if (itemA.getCoordinateClone() != null && itemA.getCoordinateClone().csid != null) {
				g0 = itemA.getCoordinateClone().csid.guid;
			}
			if (itemB.getCoordinateClone() != null && itemB.getCoordinateClone().csid != null) {
				g1 = itemB.getCoordinateClone().csid.guid;
			}
			return compareString(g0, g1);
		} else if (_sort_type == SortItemComparator.Sort.CS_Down) {
			String g0 = "";
			String g1 = "";
			if (itemA.getCoordinateClone() != null && itemA.getCoordinateClone().csid != null) {
				g0 = itemA.getCoordinateClone().csid.guid;
			}
			if (itemB.getCoordinateClone() != null && itemB.getCoordinateClone().csid != null) {
				g1 = itemB.getCoordinateClone().csid.guid;
			}
			return compareString(g1, g0);
		} else if (_sort_type == SortItemComparator.Sort.Code_Up) {
			return compareString(itemA.getCode(), itemB.getCode());
		} else if (_sort_type == SortItemComparator.Sort.Code_Down) {
			return compareString(itemB.getCode(), itemA.getCode());
		} else if (_sort_type == SortItemComparator.Sort.Comment_Up) {
			return compareString(itemA.getComment(), itemB.getComment());
		} else if (_sort_type == SortItemComparator.Sort.Comment_Down) {
			return compareString(itemB.getComment(), itemA.getComment());
		} else if (_sort_type == SortItemComparator.Sort.Distance_Up) {
			double da = 0.0d;
			double db = 0.0d;
			Coordinate ca = itemA.getCoordinateClone();
			Coordinate cb = itemB.getCoordinateClone();
			// Both distances need the calculator and the point; with either missing, da and db
			// stay 0.0 and every pair compares as 0.
			if (_distanceCalculator != null && _distance_to_c != null) {
				da = _distanceCalculator.computeDistance(ca, _distance_to_c);
			}
			if (_distanceCalculator != null && _distance_to_c != null) {
				db = _distanceCalculator.computeDistance(cb, _distance_to_c);
			}
			// An explicit test rather than a subtraction, giving -1, 1 or 0; for example da 2.5
			// against db 7.0 gives -1, so the nearer item comes first.
			return da < db ? -1 : (da > db ? 1 : 0);
		} else if (_sort_type == SortItemComparator.Sort.Distance_Down) {
			double da = 0.0d;
			double db = 0.0d;
			Coordinate ca = itemA.getCoordinateClone();
			Coordinate cb = itemB.getCoordinateClone();
			if (_distanceCalculator != null && _distance_to_c != null) {
				da = _distanceCalculator.computeDistance(ca, _distance_to_c);
			}
			if (_distanceCalculator != null && _distance_to_c != null) {
				db = _distanceCalculator.computeDistance(cb, _distance_to_c);
			}
			// The same test with da and db swapped, so the farther item comes first.
			return db < da ? -1 : (db > da ? 1 : 0);
		} else if (_sort_type == SortItemComparator.Sort.Address_Up) {
			// The Address orders compare the same getCode values as the Code orders.
			return compareString(itemA.getCode(), itemB.getCode());
		} else if (_sort_type == SortItemComparator.Sort.Address_Down) {
			return compareString(itemB.getCode(), itemA.getCode());
		} else {
			// Reached only when _sort_type is null, since every Sort constant has its own branch;
			// it orders by name with compareString, not with the NaturalSort order used for
			// Name_Up.
			return compareString(itemA.getName(), itemB.getName());
		}
    }

	/**
	 * Case-insensitive order in which null sorts after any non-null string, and two nulls are
	 * equal.
	 */
	public int compareString(String a, String b) {
		if (a != null && b != null) {
			return a.compareToIgnoreCase(b);
		} else if (a == null && b != null) {
			return 1;
		} else if (a != null && b == null) {
			return -1;
		} else {
			return 0;
		}
	}

	/**
	 * Same null rule as compareString, but non-null names are ordered by
	 * NaturalSort.compareIgnoreCase.
	 */
	public int compareNameString(String a, String b) {
		if (a != null && b != null) {
			return NaturalSort.compareIgnoreCase(a, b);
		} else if (a == null && b != null) {
			return 1;
		} else if (a != null && b == null) {
			return -1;
		} else {
			return 0;
		}
	}

	/**
	 * Returns the constant's own name; a null argument falls through to "Name_Up".
	 */
	static public String sortTypeToString(SortItemComparator.Sort sort) {
		if (sort == SortItemComparator.Sort.Name_Up) {
			return "Name_Up";
		} else if (sort == SortItemComparator.Sort.Name_Down) {
			return "Name_Down";
		} else if (sort == SortItemComparator.Sort.Type_Up) {
			return "Type_Up";
		} else if (sort == SortItemComparator.Sort.Type_Down) {
			return "Type_Down";
		} else if (sort == SortItemComparator.Sort.Size_Up) {
			return "Size_Up";
		} else if (sort == SortItemComparator.Sort.Size_Down) {
			return "Size_Down";
		} else if (sort == SortItemComparator.Sort.Time_Up) {
			return "Time_Up";
		} else if (sort == SortItemComparator.Sort.Time_Down) {
			return "Time_Down";
		} else if (sort == SortItemComparator.Sort.CS_Up) {
			return "CS_Up";
		} else if (sort == SortItemComparator.Sort.CS_Down) {
			return "CS_Down";
		} else if (sort == SortItemComparator.Sort.Code_Up) {
			return "Code_Up";
		} else if (sort == SortItemComparator.Sort.Code_Down) {
			return "Code_Down";
		} else if (sort == SortItemComparator.Sort.Comment_Up) {
			return "Comment_Up";
		} else if (sort == SortItemComparator.Sort.Comment_Down) {
			return "Comment_Down";
		} else if (sort == SortItemComparator.Sort.Distance_Up) {
			return "Distance_Up";
		} else if (sort == SortItemComparator.Sort.Distance_Down) {
			return "Distance_Down";
		} else if (sort == SortItemComparator.Sort.Address_Up) {
			return "Address_Up";
		} else if (sort == SortItemComparator.Sort.Address_Down) {
			return "Address_Down";
		} else {
			return "Name_Up";
		}
	}

	/**
	 * Inverse of sortTypeToString; the match is exact and case-sensitive, unknown text gives
	 * Name_Up, and s must not be null because s.equals is called on it.
	 */
	static public SortItemComparator.Sort stringToSortType(String s) {
		if (s.equals("Name_Up")) {
			return SortItemComparator.Sort.Name_Up;
		} else if (s.equals("Name_Down")) {
			return SortItemComparator.Sort.Name_Down;
		} else if (s.equals("Type_Up")) {
			return SortItemComparator.Sort.Type_Up;
		} else if (s.equals("Type_Down")) {
			return SortItemComparator.Sort.Type_Down;
		} else if (s.equals("Size_Up")) {
			return SortItemComparator.Sort.Size_Up;
		} else if (s.equals("Size_Down")) {
			return SortItemComparator.Sort.Size_Down;
		} else if (s.equals("Time_Up")) {
			return SortItemComparator.Sort.Time_Up;
		} else if (s.equals("Time_Down")) {
			return SortItemComparator.Sort.Time_Down;
		} else if (s.equals("CS_Up")) {
			return SortItemComparator.Sort.CS_Up;
		} else if (s.equals("CS_Down")) {
			return SortItemComparator.Sort.CS_Down;
		} else if (s.equals("Code_Up")) {
			return SortItemComparator.Sort.Code_Up;
		} else if (s.equals("Code_Down")) {
			return SortItemComparator.Sort.Code_Down;
		} else if (s.equals("Comment_Up")) {
			return SortItemComparator.Sort.Comment_Up;
		} else if (s.equals("Comment_Down")) {
			return SortItemComparator.Sort.Comment_Down;
		} else if (s.equals("Distance_Up")) {
			return SortItemComparator.Sort.Distance_Up;
		} else if (s.equals("Distance_Down")) {
			return SortItemComparator.Sort.Distance_Down;
		} else if (s.equals("Address_Up")) {
			return SortItemComparator.Sort.Address_Up;
		} else if (s.equals("Address_Down")) {
			return SortItemComparator.Sort.Address_Down;
		} else {
			return SortItemComparator.Sort.Name_Up;
		}
	}

	/**
	 * Stores the point and calculator read by the two distance orders; call it before sorting by
	 * distance.
	 */
	public void setDistanceTo(Coordinate c, IDistanceCalculator calc) {
		_distance_to_c = c;
		_distanceCalculator = calc;
	}
}
