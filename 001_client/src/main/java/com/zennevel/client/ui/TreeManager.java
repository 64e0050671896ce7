/*
 * Fills the Thinlet widget named DirectoryTree from a FileObject tree in one of two layouts, then
 * hands the files of the selected node to the ThumbManager. CATEGORY mode mirrors the directory
 * structure. Any other mode groups files into year, month and day nodes, using an index built on
 * the first date build and reused afterwards. Each node carries a "files" Vector and an
 * "m_comment" string as Thinlet properties, which nodeSelected and getFilesForSelectedNode read
 * back.
 */
package com.zennevel.client.ui;

import com.zennevel.client.PhotoViewer;
import com.zennevel.client.parse.FileObject;
import com.zennevel.client.util.QuickSort;

import java.text.Collator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import thinlet.Thinlet;

/**
 * Manages the directory tree List and contains methods to build and navigate it.
 *
 */
public class TreeManager {

	/**
	 * Mode values for build; any value other than CATEGORY produces the date layout.
	 */
	public static final int DATE = 0;
	public static final int CATEGORY = 1;

	private PhotoViewer m_thinlet;
	private Object m_tree;
	private ThumbManager m_thumbMgr;
	private FileObject m_root;
	private final QuickSort m_daySorter = new QuickSort();
	private final QuickSort m_monthSorter = new QuickSort();
	private final QuickSort m_yearSort = new QuickSort(new YearComparator());
	private final QuickSort m_fileSorter = new QuickSort(new FileComparator());
	/**
	 * Maps two-digit month keys, cut from a date string, to display names; an unknown key is shown
	 * as is.
	 */
	private final Hashtable m_moNames = new Hashtable();
	private final Vector m_empty = new Vector();

	/**
	 * Index of year to month to day to a Vector of files. It stays null until the first date-mode
	 * build, then is kept so later date builds skip the scan of m_root.
	 */
	private Hashtable m_years = null;
	private int m_mode = DATE;

	public TreeManager(PhotoViewer thinlet, ThumbManager thumbMgr, FileObject root) {
		m_thinlet = thinlet;
		m_root = root;
		m_tree = thinlet.find("DirectoryTree");
		m_thumbMgr = thumbMgr;

		m_moNames.put("01", "January");
		m_moNames.put("02", "February");
		m_moNames.put("03", "March");
		m_moNames.put("04", "April");
		m_moNames.put("05", "May");
		m_moNames.put("06", "June");
		m_moNames.put("07", "July");
		m_moNames.put("08", "August");
		m_moNames.put("09", "September");
		m_moNames.put("10", "October");
		m_moNames.put("11", "November");
		m_moNames.put("12", "December");

		// The tree's action event calls nodeSelected on this object, so a selection change reloads
		// the thumbnails.
		m_thinlet.setMethod(m_tree, "action", "nodeSelected", m_tree, this);
	}

	public void build(int mode) {
		m_mode = mode;
		// Clearing first makes a mode switch replace the old nodes rather than append to them.
		m_thinlet.removeAll(m_tree);

		if (mode == CATEGORY) {
			addNode(m_root);
		} else {
			if (m_years == null) {
				m_years = new Hashtable();
				buildDateSortedTree(m_root);
			}

			loadDateSortedTree();
		}
	}

	/**
	 * Walks the FileObject tree depth-first and files every non-directory object under its date.
	 * The date attribute needs year, month and day at fixed positions: "2004-07-15" yields "2004",
	 * "07" and "15". A string shorter than ten characters throws StringIndexOutOfBoundsException.
	 */
	private void buildDateSortedTree(FileObject root) {
		if (root.getType() == FileObject.DIRECTORY) {
			Enumeration e = root.getSubElements().elements();
			while (e.hasMoreElements()) {
				FileObject part = (FileObject) e.nextElement();
				buildDateSortedTree(part);
			}
		} else {
			String date = (String) root.getAttribute("date");
			String year = date.substring(0, 4).intern();
			String month = date.substring(5, 7).intern();
			String day = date.substring(8, 10).intern();

			Hashtable yearHash = (Hashtable) m_years.get(year);
			if (yearHash == null) {
				yearHash = new Hashtable();
				m_years.put(year, yearHash);
			}

			Hashtable monthHash = (Hashtable) yearHash.get(month);
			if (monthHash == null) {
				monthHash = new Hashtable();
				yearHash.put(month, monthHash);
			}

			// A day Vector is created only when a file is about to be added, so every stored
			// Vector has at least one element.
			Vector days = (Vector) monthHash.get(day);
			if (days == null) {
				days = new Vector();
				monthHash.put(day, days);
			}

			days.addElement(root);
		}
	}

	private void loadDateSortedTree() {
		Vector yearsIn = new Vector();
		Enumeration yearEnum = m_years.keys();
		while (yearEnum.hasMoreElements()) {
			yearsIn.addElement(yearEnum.nextElement());
		}

		// YearComparator puts the newest year first, e.g. "2005" before "2004", and only that
		// first year node is expanded.
		m_yearSort.sort(yearsIn);

		yearEnum = yearsIn.elements();
		int firstIndex = 0;
		Object firstYearNode = null;
		while (yearEnum.hasMoreElements()) {
			String year = (String) yearEnum.nextElement();

			Object yearNode = Thinlet.create("node");
			m_thinlet.add(m_tree, yearNode);
			m_thinlet.setString(yearNode, "text", year);
			if (firstIndex == 0)
				firstYearNode = yearNode;

			m_thinlet.setBoolean(yearNode, "expanded", firstIndex++ == 0);
			m_thinlet.setIcon(yearNode, "icon", ConstWidgets.getImage("Open16.gif"));

			Hashtable yearHash = (Hashtable) m_years.get(year);
			Vector monthsIn = new Vector();
			Enumeration monthsEnum = yearHash.keys();
			while (monthsEnum.hasMoreElements()) {
				monthsIn.addElement(monthsEnum.nextElement());
			}

			// Collator order on two-digit keys matches calendar order, "01" through "12".
			m_monthSorter.sort(monthsIn);

			monthsEnum = monthsIn.elements();
			while (monthsEnum.hasMoreElements()) {
				String month = (String) monthsEnum.nextElement();

				Object monthNode = Thinlet.create("node");
				m_thinlet.add(yearNode, monthNode);
				String monthName = (String) m_moNames.get(month);
				if (monthName == null)
					monthName = month;
				m_thinlet.setString(monthNode, "text", monthName);
				m_thinlet.setString(monthNode, "name", month);
				// Only the last month of the first, newest year is expanded and selected, so the
				// view opens on its latest month.
				m_thinlet.setBoolean(monthNode, "expanded",
					(yearNode == firstYearNode && !monthsEnum.hasMoreElements()));
				m_thinlet.setBoolean(monthNode, "selected",
					(yearNode == firstYearNode && !monthsEnum.hasMoreElements()));
				m_thinlet.setIcon(monthNode, "icon", ConstWidgets.getImage("Open16.gif"));

				Hashtable monthHash = (Hashtable) yearHash.get(month);
				Vector daysIn = new Vector();
				Enumeration daysEnum = monthHash.keys();
				while (daysEnum.hasMoreElements()) {
					daysIn.addElement(daysEnum.nextElement());
				}

				m_daySorter.sort(daysIn);

				daysEnum = daysIn.elements();
				while (daysEnum.hasMoreElements()) {
					String day = (String) daysEnum.nextElement();

					Object dayNode = Thinlet.create("node");
					m_thinlet.add(monthNode, dayNode);
					m_thinlet.setString(dayNode, "text", day);
					m_thinlet.setIcon(dayNode, "icon", ConstWidgets.getImage("Open16.gif"));

					Vector val = (Vector) monthHash.get(day);
					// Sorts the stored Vector in place by date, then name. The same object is
					// published as the node's files, so thumbnails appear in this order.
					m_fileSorter.sort(val);

					m_thinlet.putProperty(dayNode, "files", monthHash.get(day));
					// Element 0 always exists because day Vectors are never empty. The comment
					// comes from the directory holding the first file in sorted order.
					FileObject parent = (FileObject) ((FileObject) val.elementAt(0)).getParent();
					if (parent != null)
						m_thinlet.putProperty(dayNode, "m_comment", parent.getPrettyName());
				}
			}
		}
	}

	/**
	 * Adds a node for each directory in pre-order and skips plain files. Each node is stored on
	 * its FileObject as "_treenode", so children, handled after their parent, can attach to it.
	 * The root has no parent, so it goes directly under the tree and is the only node expanded.
	 */
	private void addNode(FileObject parent) {
		if (parent.getType() == FileObject.DIRECTORY) {
			Object node = Thinlet.create("node");
			m_thinlet.putProperty(node, "files", parent.getOnlyFileChildren());
			m_thinlet.putProperty(node, "m_comment", parent.getPrettyName());
			parent.setAttribute("_treenode", node);

			String name = (String) parent.getAttribute("name");
			m_thinlet.setString(node, "text", name);
			m_thinlet.setIcon(node, "icon", ConstWidgets.getImage("Open16.gif"));
			boolean expanded = false;
			if (parent.getParent() == null) {
				expanded = true;
				m_thinlet.add(m_tree, node);
			} else {
				m_thinlet.add(parent.getParent().getAttribute("_treenode"), node);
			}
			m_thinlet.setBoolean(node, "expanded", expanded);

			Enumeration e = parent.getSubElements().elements();
			while (e.hasMoreElements()) {
				addNode((FileObject) e.nextElement());
			}
		}
	}

	/**
	 * Returns the shared m_empty Vector when the node has no files, so changing the result would
	 * alter every later empty result.
	 */
	public Vector getFilesForSelectedNode() {
		Object node = m_thinlet.getSelectedItem(m_tree);
		Vector ret = (Vector) m_thinlet.getProperty(node, "files");

		if (ret == null)
			ret = m_empty;

		return ret;
	}

	public int getMode() {
		return m_mode;
	}

	/**
	 * Callback method called from thinlet when a node is selected
	 */
	public void nodeSelected() {
		Object node = m_thinlet.getSelectedItem(m_tree);
		Vector files = null;
		String comment = null;
		if (node != null) {
			files = (Vector) m_thinlet.getProperty(node, "files");
			comment = (String) m_thinlet.getProperty(node, "m_comment");
		}

		// Resets the thumbnail selection to the first entry before the new set is loaded.
		m_thinlet.setSelectedThumb(0);

		if (files == null)
			files = m_empty;

		m_thumbMgr.loadThumbs(files, comment, true);
	}

	private class FileComparator implements QuickSort.Comparator {
		Collator m_collator = Collator.getInstance();

		public int compare(Object o1, Object o2) {
			FileObject one = (FileObject) o1;
			FileObject two = (FileObject) o2;

			int res = m_collator.compare((String) one.getAttribute("date"), (String) two.getAttribute("date"));
			if (res == 0)
				res = m_collator.compare((String) one.getAttribute("name"), (String) two.getAttribute("name"));

			return res;
		}
	};

	/**
	 * Negating String order sorts years newest first.
	 */
	private class YearComparator implements QuickSort.Comparator {
		public int compare(Object ob1, Object ob2) {
			return -1 * ((String) ob1).compareTo((String) ob2);
		}
	}
};
