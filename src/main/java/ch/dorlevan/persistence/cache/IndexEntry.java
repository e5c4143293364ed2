/*
 * Pairs an entity key with an Integer column value for a RangeIndex. Hashing and equals use only
 * the key, and equals compares keys by identity.
 */
package ch.dorlevan.persistence.cache;

public final class IndexEntry {
    final IndexedDao owner;
    public Object key;
    public Integer value;

    public IndexEntry(IndexedDao owner, Object key, Integer value) {
        this.owner = owner;
        this.key = key;
        this.value = value;
    }

    @Override
    public final boolean equals(Object o) {
        return key == ((IndexEntry)o).key;
    }

    @Override
    public final int hashCode() {
        return key.hashCode();
    }
}
