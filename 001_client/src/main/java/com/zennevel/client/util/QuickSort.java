package com.zennevel.client.util;

import java.text.Collator;
import java.util.Vector;

/**
 * An implementation of the quick sort algorithm.  The QuickSort class sorts either a Vector or
 * an array of Objects using an ordering determined by a Comparator.  The Comparator may be supplied
 * by client code, a default comparator will be used for a text sort if no Comparator is supplied.
 *
 * Client code may call one of two publicly accessible sort() methods, one does a sort on the entire
 * range of the array and the other sorts a specified range of the array.
 *
 * By default this class supports Vectors and Object[]s as parameters to the sort() method.  Other
 * objects may be sorted by implementing the CollectionAccessor interface and passing one to the
 * sort(Object collection, int low, int high, CollectionAccessor accessor) method.
 *
 */
public class QuickSort {

	/**
	 * Set by every sort call and read by qsort and swap. One instance must therefore finish one
	 * sort before starting another.
	 */
	private Comparator m_comparator = null;
	private CollectionAccessor m_collectionAccessor = null;


	/**
	 * The comparator decides the order; a negative result means the first argument sorts earlier.
	 */
	public QuickSort(Comparator comparator) {
		this.m_comparator = comparator;
	}

	public QuickSort() {
		m_comparator = new DefaultComparator();
	}

	/**
	 * Performs a quicksort on the supplied array from the suppied low to the suppied high
	 * index.
	 *
	 * @param list The Object to sort, an array or a Vector.
	 * @param low The low end of the range of objects to sort.
	 * @param high The high end of the range of objects to sort.
	 */
	protected void qsort(Object list, int low, int high) {

		// nothing to sort in an empty or single-element range
		if (high <= low)
			return;

		int i = low;
		int j = high;
		// Uses the middle element as the pivot, e.g. low 0 and high 5 give index 2. The pivot
		// value is held in partition, not its index, because swaps may move that element.
		int pivot_index = (low+high)/2;
		Object partition = m_collectionAccessor.getElementAt(list, pivot_index);

		while(i <= j) {
			// The i < high and j > low bounds keep both scans inside the range even when the
			// comparator gives inconsistent results.
			while(i < high && m_comparator.compare(m_collectionAccessor.getElementAt(list, i), partition) < 0)
				i++;
			while(j > low && m_comparator.compare(m_collectionAccessor.getElementAt(list, j), partition) > 0)
				j--;
			// Elements equal to the pivot are swapped too, which keeps the partitions balanced on
			// repeated keys. Equal elements may end up in a different relative order, so the sort
			// is not stable.
			if(i <= j) {
				swap(list, i, j);
				i++;
				j--;
			}
		}
		// After the loop, low..j holds elements not above the pivot and i..high holds elements not
		// below it. Ranges of one element or fewer are not recursed into.
		if(low < j)
			qsort(list, low, j);
		if(i < high)
			qsort(list, i, high);
	}

	/**
	 * Moves the location of two references within the suppied list.
	 *
	 * @param list A reference to the list of object we are sorting, either a Vector or an array of
	 * Objects.
	 * @param index1 The location to move to index2
	 * @param index2 The location to move to index1
	 */
	protected void swap(Object list, int index1, int index2) {
		Object temp = m_collectionAccessor.getElementAt(list, index1);
		m_collectionAccessor.setElementAt(list, index1, m_collectionAccessor.getElementAt(list, index2));
		m_collectionAccessor.setElementAt(list, index2, temp);
	}

	/**
	 * Sorts an array or Vector of Objects.  If you want to sort any other collection you will
	 * need to write a CollectionAccessor and use the sort(Object, int, int, CollectionAccessor)
	 * method.  If the sort is successful the supplied parameter will be modified to be in sorted
	 * order.  The objects may only be rearranged within the Collection, if that Collection is not
	 * modifiable this method will not work.
	 *
	 * @param list The Collection to be sorted
	 * @throws RuntimeException If the Collection type is not an Object[] or a Vector.
	 */
	public void sort(Object list) {
		if (list instanceof Object[]) {
			// An empty array or Vector gives high = -1, which qsort returns from immediately.
			sort(list, 0, ((Object[])list).length-1);
		} else if (list instanceof Vector) {
			sort(list, 0, ((Vector)list).size()-1);
		} else {
			throw new RuntimeException("To use a collection other than Object[] or Vector, use the " +
					"sort() method that allows you to pass in the CollectionAccessor interface");
		}
	}

	/**
	 * Sorts a subset of an array or Vector of Objects.  If you want to sort any other collection you will
	 * need to write a CollectionAccessor and use the sort(Object, int, int, CollectionAccessor)
	 * method.  If the sort is successful the supplied parameter will be modified to be in sorted
	 * order.  The objects may only be rearranged within the Collection, if that Collection is not
	 * modifiable this method will not work.
	 *
	 * @param list The Collection to be sorted
	 * @param low The index of the first element to be sorted
	 * @param high The last element of the range of objects to be sorted
	 * @throws RuntimeException If the Collection type is not an Object[] or a Vector.
	 */
	public void sort(Object list, int low, int high) {
		if (list instanceof Object[]) {
			// A new accessor replaces any earlier one, including one passed to the four-argument
			// sort.
			m_collectionAccessor = new ObjectArrayAccessor();
		} else if (list instanceof Vector) {
			m_collectionAccessor = new VectorAccessor();
		} else {
			throw new RuntimeException("To use a collection other than Object[] or Vector, use the " +
					"sort() method that allows you to pass in the CollectionAccessor interface");
		}
		qsort(list, low, high);
	}

	/**
	 * Sorts a subset of a non-standard type of Collection.  If the Collection type is standard the 
	 * the 3 parameter sort(Object, int, int) method will work.  If the Collection is of a non-standard
	 * type custom code must be written to provide the means to access the Collection elements in order
	 * to sort them.  If the sort is successful the supplied parameter will be modified to be in sorted
	 * order.  The objects may only be rearranged within the Collection, if that Collection is not
	 * modifiable this method will not work.
	 *
	 * @param list The Collection to be sorted
	 * @param low The index of the first element to be sorted
	 * @param high The last element of the range of objects to be sorted
	 * @param accessor The object that provides direct access to the underlying Collection.
	 */
	public void sort(Object list, int low, int high, CollectionAccessor accessor) {
		// The accessor is kept in the field and used by later calls until another sort replaces
		// it.
		this.m_collectionAccessor = accessor;
		qsort(list, low, high);
	}

	/**
	 * Used to access objects that reside in a Vector from the sort routine.
	 */
	private class VectorAccessor implements CollectionAccessor {
		public Object getElementAt(Object collection, int index) {
			return ((Vector)collection).elementAt(index);
		}
		public void setElementAt(Object collection, int index, Object value) {
			((Vector)collection).setElementAt(value, index);
		}
	}

	/**
	 * Used to access objects that reside in an Object[] from the sort routine.
	 */
	private class ObjectArrayAccessor implements CollectionAccessor {
		public Object getElementAt(Object collection, int index) {
			return (((Object[])collection)[index]);
		}
		public void setElementAt(Object collection, int index, Object value) {
			((Object[])collection)[index] = value;
		}
	}

	/**
	 * DefaultComparator is used if no other Comparator is supplied to the sort calls.
	 */
	private class DefaultComparator implements Comparator {
		/**
		 * Orders by the default locale's collation, so results can differ between locales.
		 * Elements that are not Strings throw ClassCastException.
		 */
		Collator m_collator = Collator.getInstance();
		public int compare(Object ob1, Object ob2) {
			String used1 = (String)ob1;
			String used2 = (String)ob2;

			return m_collator.compare(used1, used2);
		}
	}

	/**
	 * Defines convenience methods that can be used to modify the ordering of objects in a 
	 * Collection.  Implement custom implementations of this interface to sort non-standard 
	 * Collection objects.
	 */
	public static interface CollectionAccessor {
		/**
		 * Returns the Object at the specified index of the Collection.
		 * @param collection The Collection to return the element from
		 * @param index The index into the Collection of the Object we are to return
		 */
		public Object getElementAt(Object collection, int index);

		/**
		 * Modifies the element at the specified index of the Collection.
		 * @param collection The Collection to modify
		 * @param index The index into the Collection of the Object we are to set the value of.
		 */
		public void setElementAt(Object collection, int index, Object value);
	}

	/**
	 * Defines the means to compare two objects during a sort routine.  The Comparator should
	 * implement this interface and pass back a negative value if the first parameter is less than the
	 * second parameter, zero if they are equal, and positive if the first parameter is greater than
	 * the second parameter.
	 */
	public static interface Comparator {
		/**
		 * Compares two objects against one another, returns zero if they are equal, positive if the first 
		 * is greater than the second, and negative if the first is less than the second.
		 * @param arg1 The first object to be compared
		 * @param arg2 The second object to be compared
		 */
		public int compare(Object arg1, Object arg2);
	}
}
