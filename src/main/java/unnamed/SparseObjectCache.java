/*
 * Returns the CacheEntry stored under an int key, creating and storing an empty one on first
 * lookup. map must be assigned before use, since nothing here creates it.
 */
package unnamed;

import android.util.SparseArray;

import java.util.Set;

public final class SparseObjectCache {
    public SparseArray map;
    public Set keys;
    public int capacity;

    public final CacheEntry getOrCreate(int key) {
        SparseArray array = this.map;
        CacheEntry entry = (CacheEntry) array.get(key);
        if (entry == null) {
            entry = new CacheEntry();
            array.put(key, entry);
        }
        return entry;
    }
}
