package jps.gis.geometry.jgl;

/**
 * Position in a DList; nextElement returns the current element and advances, retreat steps back.
 */
public class DListIterator implements ForwardIterator {
	public DList m_list;
	public int m_pos;

	public DListIterator(DList list, int pos) {
		m_list = list;
		m_pos = pos;
	}

	public Object get() {
		return m_list.m_items.get(m_pos);
	}

	public boolean hasMoreElements() {
		return m_pos < m_list.size();
	}

	public Object nextElement() {
		return m_list.m_items.get(m_pos++);
	}

	public void advance(int jump) {
		m_pos += jump;
	}

	public void retreat() {
		m_pos--;
	}

	public boolean atBegin() {
		return m_pos == 0;
	}

	public boolean atEnd() {
		return m_pos == m_list.size();
	}
}
