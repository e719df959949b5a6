package jps.gis.geometry.jgl;

import java.util.ArrayList;

/**
 * A doubly linked list of objects in the JGL style: add appends, begin() points at the first
 * element, end() just past the last.
 */
public class DList implements Container {
	public ArrayList<Object> m_items = new ArrayList<Object>();

	public void add(Object o) {
		m_items.add(o);
	}

	public int size() {
		return m_items.size();
	}

	public DListIterator begin() {
		return new DListIterator(this, 0);
	}

	public DListIterator end() {
		return new DListIterator(this, m_items.size());
	}

	public ForwardIterator start() {
		return begin();
	}
}
