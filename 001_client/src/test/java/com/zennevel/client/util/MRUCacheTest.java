/*
 * Checks that MRUCache(2, 10) keeps at most two entries, evicting the least recently used, and
 * leaves out an item over 10 bytes.
 */
package com.zennevel.client.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MRUCacheTest {

    @Test
    public void evictsTheLeastRecentlyUsed() {
        MRUCache cache = new MRUCache(2, 10);
        cache.put("a", new byte[1]);
        cache.put("b", new byte[1]);
        cache.get("a");
        // Reading a, then putting b again, leaves a least recent, so adding c evicts a.
        cache.put("b", new byte[2]);
        cache.put("c", new byte[1]);
        assertNotNull(cache.get("b"));
        assertNull(cache.get("a"));
        assertNotNull(cache.get("c"));
    }

    @Test
    public void leavesOutItemsOverTheSizeLimit() {
        MRUCache cache = new MRUCache(2, 10);
        cache.put("big", new byte[11]);
        cache.put("fits", new byte[10]);
        assertNull(cache.get("big"));
        assertNotNull(cache.get("fits"));
    }
}
