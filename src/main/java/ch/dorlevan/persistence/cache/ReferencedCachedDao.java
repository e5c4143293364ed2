/*
 * Wraps a SqliteTable in a CachedRepository. In keyed mode, lookups and stores check the cached
 * entity for the id before going to the delegate, and cache what the delegate holds or receives.
 * Related entities are answered from cached entities whose fields match the probe. If none match,
 * they are loaded from the delegate and replace the cache contents. In unkeyed mode, each
 * operation first flushes via flushAll and then uses the delegate. addPending flushes once the
 * cache or pending queue has reached capacity, and rejects an entity that conflicts with the
 * cached one for its id.
 */
package ch.dorlevan.persistence.cache;

import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ch.dorlevan.persistence.Criterion;
import ch.dorlevan.persistence.Entity;
import ch.dorlevan.persistence.EntityDefinition;
import ch.dorlevan.persistence.WhereClause;

/**
 * Reference cache with capacity fixed at 3. Only lookup by id, storing, listing related entities,
 * cacheEntry and flushing are supported; the other operations throw IllegalStateException.
 */
public class ReferencedCachedDao extends CachedRepository {
    public ReferencedCachedDao(DatabaseHelper database, EntityDefinition definition) {
        super(database, definition, new SqliteTable(database, definition), 3);
    }

    /**
     * Null fields in first act as wildcards, and every non-null field must equal the entity's
     * value at the same position. For example, {7, null, "a"} against {7, 3, "a"} gives total 2
     * and matched 2, so true. An all-null array matches every entity.
     */
    private boolean matchesKeys(Object[] first, Entity value) {
        int total = 0;
        int matched = 0;
        Object[] second = definition.copyValuesOf(value);
        for (int i = 0, length = first.length; i < length; i++) {
            if (first[i] != null) {
                ++total;
                if (first[i].equals(second[i]))
                    ++matched;
            }
        }
        return matched == total;
    }

    @Override
    public final Entity lookup(Entity key) {
        throw new IllegalStateException("Method not applicable");
    }

    @Override
    public final Entity lookupCached(Object key) {
        synchronized(lock) {
            // A cached entity is returned as is. On a miss the delegate is asked, and a found
            // entity is cached with putEntry.
            if (keyed) {
                Entity value = getKeyed(key);
                if (value == null) {
                    value = (Entity)delegate.findById(key);
                    if (value != null)
                        putEntry(value);
                    else
                        value = null;
                }
                return value;
            }
            else {
                // Pending writes are flushed first, so the delegate can find entities that were
                // only queued.
                flushAll();
                Entity value = (Entity)delegate.findById(key);
                return value;
            }
        }
    }

    @Override
    public final List findAll(WhereClause clause) {
        throw new IllegalStateException("Method not applicable");
    }

    @Override
    public final void storeAll(Entity key, List values) {
        throw new IllegalStateException("Method not applicable");
    }

    @Override
    public final void put(Object key, Object value) {
        storeEntry(key, (Entity)value);
    }

    @Override
    public final void putAll(Object key, List values) {
        storeAll((Entity)key, values);
    }

    @Override
    public final void storeEntry(Object key, Entity value) {
        synchronized(lock) {
            // If the id is already cached, nothing is written: neither the delegate nor the cache
            // changes. On a miss, the delegate stores the value and that same object is then
            // cached.
            if (keyed) {
                Entity cached = getKeyed(key);
                if (cached == null) {
                    delegate.put(key, value);
                    Entity newEntry = value;
                    putEntry(newEntry);
                }
            }
            else {
                flushAll();
                delegate.put(key, value);
            }
        }
    }

    @Override
    public final List listRelated(Entity value) {
        List result;
        synchronized(lock) {
            flushIfNeeded();
            if (keyed) {
                List matches = new LinkedList();
                // The probe's field values: null fields match anything in matchesKeys.
                Object[] values = definition.getValues(value);
                Iterator i = entities.values().iterator();
                while (i.hasNext()) {
                    Entity entry = (Entity)i.next();
                    if (matchesKeys(values, entry))
                        matches.add(entry);
                }
                if (matches.size() == 0) {
                    // The cast requires the delegate to return a LinkedList. Any other List type
                    // throws ClassCastException.
                    LinkedList entries = (LinkedList)delegate.loadFor(value);
                    
                    result = entries;
                    
                    // The cache is emptied before the loaded entities are put in, so it ends up
                    // holding only this result.
                    clearEntries();
                    Iterator k = entries.iterator();
                    while (k.hasNext()) {
                        Entity entry = (Entity)k.next();
                        putEntry(entry);
                    } 
                }
                else
                    result = matches;
            }
            else
                result = delegate.findRelated(value);
        }
        return result;
    }

    @Override
    public final void delete(WhereClause clause) {
        throw new IllegalStateException("Method not applicable");
    }

    @Override
    public final void addPending(Entity component) {
        synchronized(lock) {
            if (keyed) {
                // A full cache is flushed first. For example, with capacity 3, a fourth distinct
                // entity triggers flushAll.
                boolean flag = capacity <= entities.size();
                if (flag)
                    flushAll();
                Entity value = getKeyed(keyOf(component));
                if (value != null) {
                    Object[] v1 = definition.getValues(component);
                    Object[] cached = definition.getValues(value);
                    boolean matches = true;
                    // Every field is compared with null-safe equality. Any difference logs both
                    // versions and throws, while an identical entity leaves the cache unchanged.
                    for (int i = 0, length = v1.length; i < length; i++) {
                        Object v2 = v1[i];
                        Object v3 = cached[i];
                        if (!(v2 == null ? v3 == null : v2.equals(v3))) {
                            matches = false;
                            break;
                        }
                    }
                    if (!matches) {
                        Log.e("NxDroid", "ERROR: CachedReferencedDao");
                        Log.e("NxDroid", "ERROR: value: " + component);
                        Log.e("NxDroid", "ERROR: cached: " + value);
                        throw new IllegalStateException("References not match");
                    }
                }
                else
                    putEntry(component);
            }
            else {
                // The queue is flushed when it already holds capacity entries. For example, the
                // fourth add flushes three and then queues one, so at most three wait.
                boolean flag = pending.size() >= capacity;
                if (flag)
                    flushAll();
                pending.add(component);
            }
        }
    }

    @Override
    public final void cacheEntry(Object value) {
        addPending((Entity)value);
    }

    @Override
    public final List loadAll() {
        throw new IllegalStateException("Method not applicable");
    }

    @Override
    public final List findRelated(Object fr) {
        return listRelated((Entity)fr);
    }

    @Override
    public final Criterion createCriterion() {
        throw new IllegalStateException("Method not applicable");
    }

    @Override
    public final Object findById(Object key) {
        return lookupCached(key);
    }

    @Override
    public final Object getEntry(Object key) {
        return lookup((Entity)key);
    }

    @Override
    public final void flushAll() {
        // Defers to the superclass and makes the method final for subclasses.
        super.flushAll();
    }
}
