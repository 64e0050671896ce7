/*
 * Sorts a Vector of strings by default, an array range with a given comparator, and any other
 * collection reached through a CollectionAccessor; an ArrayList sorted without an accessor throws.
 */
package com.zennevel.client.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import org.junit.Test;

public class QuickSortTest {

    private static final String[] WORDS = {"pear", "apple", "fig", "apple", "kiwi", "banana", "fig"};
    private static final String[] SORTED = {"apple", "apple", "banana", "fig", "fig", "kiwi", "pear"};

    @Test
    public void sortsAVectorByText() {
        Vector list = new Vector(Arrays.asList(WORDS));
        new QuickSort().sort(list);
        assertEquals(Arrays.asList(SORTED), list);
    }

    @Test
    public void sortsAnArrayRangeWithAComparator() {
        Integer[] numbers = {9, 5, 7, 1, 3, 0};
        new QuickSort(new QuickSort.Comparator() {
            public int compare(Object a, Object b) {
                // Subtracting a from b orders the largest first.
                return ((Integer) b).intValue() - ((Integer) a).intValue();
            }
        }).sort(numbers, 1, 4);
        assertArrayEquals(new Integer[] {9, 7, 5, 3, 1, 0}, numbers);
    }

    @Test
    public void sortsOtherCollectionsThroughAnAccessor() {
        ArrayList list = new ArrayList(Arrays.asList(WORDS));
        // The last index is size - 1, again inclusive.
        new QuickSort().sort(list, 0, list.size() - 1, new QuickSort.CollectionAccessor() {
            public Object getElementAt(Object collection, int index) {
                return ((ArrayList) collection).get(index);
            }

            public void setElementAt(Object collection, int index, Object value) {
                ((ArrayList) collection).set(index, value);
            }
        });
        assertEquals(Arrays.asList(SORTED), list);
        try {
            new QuickSort().sort(list);
            fail("sorted an ArrayList without an accessor");
        } catch (RuntimeException e) {
            assertEquals(Arrays.asList(SORTED), list);
        }
    }
}
