package ch.dorlevan.persistence.cache;

import java.util.Comparator;

/**
 * Orders by value. Entries with the same value but different key objects never compare as 0, so
 * all of them are kept in the set.
 */
final class IndexEntryComparator implements Comparator {
    final IndexedDao owner;

    IndexEntryComparator(IndexedDao owner) {
        this.owner = owner;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        IndexEntry i1 = (IndexEntry) o1;
        IndexEntry i2 = (IndexEntry) o2;
        
        if (i1.value < i2.value)
            return -1;
        else if (i1.value > i2.value)
            return 1;
        else if (i1.key == i2.key)
            return 0;
        else
            return -1;
    }
}
