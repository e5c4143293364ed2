/*
 * A sorted set of IndexEntry objects, ordered by value and then key. Each range query builds probe
 * entries with a null key, which sort before every stored entry of the same value, and copies the
 * matching view into a new HashSet.
 */
package ch.dorlevan.persistence.cache;

import java.util.HashSet;
import java.util.TreeSet;

public final class RangeIndex extends TreeSet {
    final IndexedDao owner;

    public RangeIndex(IndexedDao owner) { 
        super(new IndexEntryComparator(owner));
        this.owner = owner;
    }

    public final HashSet equalRange(Integer key) {
        HashSet result = new HashSet(); 
        IndexEntry search = new IndexEntry(owner, null, key);
        // For example, key 5 takes the subset from probe (5, null) inclusive up to probe (6, null)
        // exclusive, which is every entry with value 5.
        result.addAll(subSet(search, new IndexEntry(owner, null, key + 1)));
        return result;
    }

    public final HashSet greaterThan(Integer key) {
        HashSet result = new HashSet(); 
        IndexEntry search = new IndexEntry(owner, null, key + 1);
        result.addAll(tailSet(search));
        return result;
    }

    public final HashSet atLeast(Integer key) {
        HashSet result = new HashSet(); 
        IndexEntry search = new IndexEntry(owner, null, key);
        result.addAll(tailSet(search));
        return result;
    }

    public final HashSet lessThan(Integer key) {
        HashSet result = new HashSet(); 
        IndexEntry search = new IndexEntry(owner, null, key);
        result.addAll(headSet(search));
        return result;
    }

    public final HashSet atMost(Integer key) {
        HashSet result = new HashSet(); 
        // Entries below probe (key+1, null), so key 5 yields every value up to and including 5.
        IndexEntry search = new IndexEntry(owner, null, key + 1);
        result.addAll(headSet(search));
        return result;
    }
}
