package ch.dorlevan.persistence.cache;

import java.util.Comparator;

/**
 * Orders by value, then by id. Entries with the same value but different ids never compare as 0,
 * so all of them are kept in the set.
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
        // A lookup probe has a null key and sorts before every entry of its value.
        else if (i1.key == null)
            return -1;
        else if (i2.key == null)
            return 1;
        // Entries of one value are ordered by id, so an equal id finds the stored entry.
        else if (i1.key instanceof Comparable && i1.key.getClass() == i2.key.getClass())
            return ((Comparable) i1.key).compareTo(i2.key);
        else {
            int h1 = System.identityHashCode(i1.key);
            int h2 = System.identityHashCode(i2.key);
            return h1 < h2 ? -1 : (h1 > h2 ? 1 : 0);
        }
    }
}
