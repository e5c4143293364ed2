/*
 * LinkedHashMap in access order, so reads move an entry to the end and the eldest is the least
 * recently used one. When an insertion pushes the size past 20, removeEldestEntry removes that key
 * itself and returns false.
 */
package ch.dorlevan.nxdroid.core.geo;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruCache extends LinkedHashMap
{
    private int maxEntries;
    
    public LruCache() {
        super(22, 0.1f, true);
        this.maxEntries = 20;
    }
    
    @Override
    protected final boolean removeEldestEntry(final Map.Entry entry) {
        if (this.size() > this.maxEntries) {
            this.remove(entry.getKey());
        }
        return false;
    }
}
