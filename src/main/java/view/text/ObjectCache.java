/*
 * Holds one shared, size-bounded cache of Composition objects keyed by string. A null key is
 * ignored by put and treated as a miss by get.
 */
package view.text;

import model.Composition;

public class ObjectCache {
    private static final ObjectCache INSTANCE = new ObjectCache();

    /**
     * Capacity 20 with the default per-entry size of 1, so adding a 21st key evicts the least
     * recently used entry.
     */
    private final androidx.collection.LruCache<String, Composition> cache =
            new androidx.collection.LruCache<>(20);

    ObjectCache() {
    }

    public static ObjectCache getInstance() {
        return INSTANCE;
    }

    public Composition get(String key) {
        if (key == null) {
            return null;
        }
        return cache.get(key);
    }

    public void put(String key, Composition value) {
        if (key == null) {
            return;
        }
        cache.put(key, value);
    }

}
