/*
 * Checks SimpleArrayMap's storage by reading its package-private fields directly, with integer
 * keys mapped to "v" plus the key. Both static pools are emptied before each case, because they
 * outlive any one map and would otherwise carry arrays and counts from case to case.
 */
package android.support.v4.d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The array map's storage: growth and shrink sizes, the pools of recycled arrays, runs of equal hashes. */
public class ArrayMapStorageTest {

    @Before
    public void emptyPools() {
        SimpleArrayMap.b = null;
        SimpleArrayMap.c_2 = 0;
        SimpleArrayMap.d = null;
        SimpleArrayMap.e = 0;
    }

    private static SimpleArrayMap filled(int count) {
        SimpleArrayMap map = new SimpleArrayMap();
        for (int i = 0; i < count; i++) {
            map.put(i, "v" + i);
        }
        return map;
    }

    private static void assertEntries(SimpleArrayMap map, int... keys) {
        assertEquals(keys.length, map.size());
        for (int k : keys) {
            assertEquals("v" + k, map.get(k));
        }
        // Also checks the rule freeArrays relies on: every slot past 2*mSize is null.
        for (int i = map.mSize * 2; i < map.mArray.length; i++) {
            assertNull(map.mArray[i]);
        }
    }

    @Test
    public void growsAndShrinksToItsSizesKeepingTheEntries() {
        // Capacity after each put: the first gives 4, the 5th gives 8, the 9th gives 12 and the
        // 13th gives 18.
        int[] capacities = {4, 4, 4, 4, 8, 8, 8, 8, 12, 12, 12, 12, 18};
        SimpleArrayMap map = new SimpleArrayMap();
        for (int i = 0; i < capacities.length; i++) {
            map.put(i, "v" + i);
            assertEquals(capacities[i], map.mHashes.length);
        }
        map.ensureCapacity(30);
        assertEquals(30, map.mHashes.length);
        assertEntries(map, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);
        for (int i = 0; i < 5; i++) {
            // The fifth removal starts with 9 entries, below 30/3, so capacity becomes 9 + 9/2 =
            // 13.
            map.remove(i);
        }
        assertEquals(13, map.mHashes.length); // shrunk to 1.5 times the count when below a third full
        assertEntries(map, 5, 6, 7, 8, 9, 10, 11, 12);
        for (int i = 12; i > 6; i--) {
            // The removal that starts with 3 entries falls below 13/3 = 4 and shrinks to the floor
            // of 8.
            map.remove(i);
        }
        assertEquals(8, map.mHashes.length);
        assertEntries(map, 5, 6);
        map.remove(6);
        map.remove(5);
        assertSame(ContainerHelpers.EMPTY_INTS, map.mHashes);
        assertTrue(map.isEmpty());
    }

    @Test
    public void recycledArraysComeBackEmptyAndThePoolsStopAtTen() {
        // The 5th put grows 4 to 8 and pools the 4-array; the pool was empty, so its link slot is
        // null.
        SimpleArrayMap map = filled(5);
        Object[] small = SimpleArrayMap.b;
        assertEquals(1, SimpleArrayMap.c_2);
        assertNull(small[0]);
        assertEquals(4, ((int[]) small[1]).length);
        for (int i = 2; i < small.length; i++) {
            assertNull(small[i]);
        }
        assertEntries(map, 0, 1, 2, 3, 4);

        Object[] eight = map.mArray;
        map.clear();
        assertSame(eight, SimpleArrayMap.d);
        SimpleArrayMap other = new SimpleArrayMap();
        // A capacity of 8 takes the pooled 8-array, which comes back all null.
        other.ensureCapacity(8);
        assertSame(eight, other.mArray);
        assertEquals(0, SimpleArrayMap.e);
        assertArrayEquals(new Object[16], other.mArray);
        other.put("k", "v");
        // Key 0 is absent, so nothing from the cleared map survived in the reused array.
        assertNull(other.get(0));
        assertEquals(1, other.size());

        SimpleArrayMap[] maps = new SimpleArrayMap[12];
        for (int i = 0; i < maps.length; i++) {
            // Each map takes a 4-array, the first from the pool and the rest new; clear returns
            // them all, and the pool keeps 10 and drops the other 2.
            maps[i] = filled(3);
        }
        for (SimpleArrayMap each : maps) {
            each.clear();
        }
        assertEquals(10, SimpleArrayMap.c_2);
        filled(10).clear(); // takes and gives back a 4, frees its 8, drops its 12
        assertEquals(10, SimpleArrayMap.c_2);
        assertEquals(1, SimpleArrayMap.e);
    }

    @Test
    public void lookupsInARunOfEqualHashesFindOnlyTheirOwnKey() {
        SimpleArrayMap map = new SimpleArrayMap();
        // "" has hash 0 like the null key, and "Aa1" and "BB1" share a String hash, so these keys
        // form runs that the scans must walk.
        map.put("", "empty");
        // A hash-0 run that holds no null key answers a miss.
        assertNull(map.get(null));
        assertFalse(map.containsKey("BB1"));
        map.put(null, "null");
        map.put("Aa1", "a");
        map.put("Aa2", null);
        assertFalse(map.containsKey("BB1"));
        map.put("BB1", "b");
        assertEquals("null", map.get(null));
        assertEquals("empty", map.get(""));
        assertEquals("a", map.get("Aa1"));
        assertEquals("b", map.get("BB1"));
        assertTrue(map.containsValue(null));
        // "Aa2" is the only key mapped to null.
        assertEquals("Aa2", map.keyAt(map.indexOfValue(null)));
        // Removing null from the hash-0 run leaves "" still findable.
        assertEquals("null", map.remove(null));
        assertEquals("empty", map.get(""));
        assertFalse(map.containsKey(null));
    }
}
