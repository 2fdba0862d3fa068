/*
 * Drives SimpleArrayMap and a HashMap model with the same operations and compares every return
 * value. A key paired with the wrong value after the backing arrays resize shows up as a mismatch.
 */
package sk.belrator.cartracker.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.d.SimpleArrayMap;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** The array map keeps each key with its value through growth and shrinking. */
public class ArrayMapTest {

    /** Distinct keys: null and "" (both hash 0), integers, and pairs of strings with equal hashes ("Aa7", "BB7"). */
    private static Object key(int i) {
        // For example, i=4 gives "Aa2" and i=5 gives "BB2", which share a hash code, and i=6 gives
        // the Integer 6; all 120 keys differ.
        return i == 0 ? null : i == 1 ? "" : i % 3 == 0 ? (Object) i : (i % 2 == 0 ? "Aa" : "BB") + i / 2;
    }

    @Test
    public void putGetRemoveAndIndexKeepKeysWithTheirValues() {
        SimpleArrayMap map = new SimpleArrayMap();
        Map<Object, Object> model = new HashMap<>();
        for (int i = 0; i < 120; i++) {
            // Each key is new, so both puts return null.
            assertEquals(model.put(key(i), "v" + i), map.put(key(i), "v" + i));
        }
        assertTrue(map.equals(model));
        for (Object k : model.keySet()) {
            int index = map.indexOfKey(k);
            assertEquals(k, map.keyAt(index));
            assertEquals(model.get(k), map.valueAt(index));
            assertEquals(model.get(k), map.get(k));
        }
        // Removing keys 0 to 114 takes the map from 120 entries down to the five keys 115 to 119.
        for (int i = 0; i < 115; i++) {
            assertEquals(model.remove(key(i)), map.remove(key(i)));
        }
        assertTrue(map.toString(), map.equals(model));
        // key(118) is "Aa59"; removing it by index leaves four entries, and the null key, removed
        // earlier, now reads as null.
        assertEquals(model.get(key(118)), map.removeAt(map.indexOfKey(key(118))));
        model.remove(key(118));
        assertEquals(model.size(), map.size());
        assertTrue(map.equals(model));
        assertNull(map.get(key(0)));
    }
}
