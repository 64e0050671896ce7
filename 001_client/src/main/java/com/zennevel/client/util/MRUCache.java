/*
 * Caches byte buffers by title and holds at most m_maxSize of them. When a new title arrives while
 * full, the least recently used one is evicted. m_list orders titles from most to least recently
 * put or fetched, and m_cache holds the buffers. All public methods are synchronized.
 */
package com.zennevel.client.util;

import java.util.Hashtable;
import java.util.Vector;

public class MRUCache {

	private Hashtable m_cache = new Hashtable();
	private Vector m_list = new Vector();
	private int m_maxSize;
	private int m_maxItemSize;

	public MRUCache(int size, int maxItemSize) {
		m_maxSize = size;
		m_maxItemSize = maxItemSize;
	}

	public synchronized void put(String title, byte[] buf) {
		// Buffers longer than m_maxItemSize are dropped without being cached.
		if (buf.length > m_maxItemSize)
			return;

		Object res = m_cache.get(title);
		// An existing title is moved to the front and its buffer replaced, without evicting
		// anything.
		if (m_list.size() < m_maxSize || res != null) {
			if (res == null)
				m_list.insertElementAt(title, 0);
			else {
				m_list.removeElement(title);
				m_list.insertElementAt(title, 0);
			}
		} else {
			m_cache.remove(m_list.lastElement());
			m_list.removeElementAt(m_list.size() - 1);
			m_list.insertElementAt(title, 0);
		}
		m_cache.put(title, buf);
	}

	public synchronized byte[] get(String title) {
		byte[] buf = (byte[]) m_cache.get(title);

		if (buf != null) {
			m_list.removeElement(title);
			m_list.insertElementAt(title, 0);
		}

		return buf;
	}

	public synchronized void clear() {
		m_list.removeAllElements();
		m_cache.clear();
	}
}
