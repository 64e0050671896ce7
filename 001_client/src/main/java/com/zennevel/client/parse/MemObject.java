package com.zennevel.client.parse;

import java.util.Vector;

/**
 * In-memory representation of the photo gallery.
 * This is built by parsing the index file in the photo gallery
 * parser object.
 *
 * This representation is equivalent to the actual directory structure
 * in the file system but with additional properties that are loaded
 * from the index/information file.
 */
public class MemObject {
    protected MemObject m_parent;

    /**
     * Created on first use by getSubElements.
     */
    private Vector      m_subElements;

    /**
     * Parallel arrays: the value for m_keys[i] is m_values[i]. Both stay null until the first
     * attribute is set.
     */
    private String[]    m_keys   = null;
    private Object[]    m_values = null;

    public MemObject getParent() {
        return m_parent;
    }


    public Vector getSubElements() {
        if (m_subElements == null)
            m_subElements = new Vector();
        return m_subElements;
    }

    public void addSubElement(FileObject obj) {
        getSubElements().addElement(obj);
    }
    
    /**
     * Linear search. Returns null when the key was never set or no attributes exist.
     */
    public Object getAttribute(String key) {
        if (m_keys == null)
            return null;

        for (int i = 0; i < m_keys.length; i++) {
            if (m_keys[i].compareTo(key) == 0)
                return m_values[i];
        }
        return null;
    }

    /**
     * An existing key has its value replaced in place. A new key grows both arrays by one and
     * copies them, so keys stay unique and keep their insertion order.
     */
    public void setAttribute(String key, Object value) {
        if (m_keys == null) {
            m_keys = new String[1];
            m_values = new Object[1];
            m_keys[0] = key;
            m_values[0] = value;
            return;
        }

        for (int i = 0; i < m_keys.length; i++) {
            if (m_keys[i].compareTo(key) == 0) {
                m_values[i] = value;
                return;
            }
        }

        // Alocate room for the new key/value
        String[] newKeys = new String[m_keys.length + 1];
        Object[] newValues = new Object[m_values.length + 1];
        for (int i = 0; i < m_keys.length; i++) {
            newKeys[i] = m_keys[i];
            newValues[i] = m_values[i];
        }

        // And include the new key/value pair.
        m_keys = newKeys;
        m_values = newValues;
        m_keys[newKeys.length-1] = key;
        m_values[newValues.length-1] = value;
    }
}
