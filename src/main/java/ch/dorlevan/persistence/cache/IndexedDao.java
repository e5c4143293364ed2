/*
 * Puts an in-memory write-back cache in front of a delegate DataAccess. The constructor picks one
 * of two modes. If the entity definition has exactly one id column, entities are kept in a
 * key-to-entity map, and each column given an index with createIndex gets a RangeIndex of its
 * Integer values. With several id columns, cacheEntry only queues entities in a pending list.
 * Before any operation that needs the delegate to hold current data, the cache is written out:
 * each cached entity goes to the delegate's cacheEntry between transaction.begin and commit, and
 * end runs in a finally. drainCache empties the cache after writing, while writeCacheThrough keeps
 * the map. All cache state is guarded by one lock, which is re-entered when, for example, findAll
 * calls drainCache.
 */
package ch.dorlevan.persistence.cache;

import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ch.dorlevan.persistence.Criterion;
import ch.dorlevan.persistence.DataAccess;
import ch.dorlevan.persistence.Entity;
import ch.dorlevan.persistence.EntityDefinition;
import ch.dorlevan.persistence.WhereClause;

public class IndexedDao implements DataAccess {
    private Object lock = new Object();
    /**
     * Key-to-entity map filled by cacheEntity, where the key is the value of the id column at
     * keyIndex.
     */
    private Map entries = new HashMap();
    /**
     * Entities queued by cacheEntry when the id spans several columns. drainCache writes them and
     * swaps in a new list.
     */
    private List pending = new LinkedList();
    /**
     * Column to RangeIndex. An index only changes when an entity enters or leaves the entries map.
     */
    private HashMap indexes = new HashMap();
    private boolean singleKeyIndex;
    private int keyIndex;
    private Transaction transaction;
    private EntityDefinition descriptor;
    private DataAccess dao;

    public IndexedDao(Transaction transaction, EntityDefinition descriptor, DataAccess dao) {
        
        // The mode is fixed here. For example, id indexes {2} give singleKeyIndex true and
        // keyIndex 2, while {0,1} give false and leave keyIndex at 0.
        if (descriptor.getIdIndexes().length == 1) {
            this.singleKeyIndex = true;
            this.keyIndex = descriptor.getIdIndexes()[0];
        }
        else {
            this.singleKeyIndex = false;
        }        
        
        this.transaction = transaction;
        this.descriptor = descriptor;
        this.dao = dao;
    }

    /**
     * Returns null when the column has no index or the operator is not one of =, >, >=, < and <=.
     * queryIndexed treats null as "no index result for this criterion". Otherwise the RangeIndex
     * returns a new HashSet, so the caller may change it freely.
     */
    private HashSet findInIndex(Object column, String operator, Integer value) {
        HashSet result = null;
        synchronized (lock) {
            RangeIndex index = (RangeIndex) indexes.get(column);
            if (index != null) {
                if (operator.equals("="))
                    result = index.equalRange(value);
                else if (operator.equals(">"))
                    result = index.greaterThan(value);
                else if (operator.equals(">="))
                    result = index.atLeast(value);
                else if (operator.equals("<"))
                    result = index.lessThan(value);
                else if (operator.equals("<="))
                    result = index.atMost(value);
            }
        }
        return result;
    }

    private List findLinked(Entity value) {
        // The cache is written through first, so the delegate's relation queries also see entities
        // that so far were only cached.
        writeCacheThrough();
        return dao.findRelated(value);
    }

    private List findReferenced(Entity value) {
        writeCacheThrough();
        return dao.loadFor(value);
    }

    private Entity lookupEntity(Object key) {
        Entity result;
        synchronized (lock) {
            // On a cache hit the delegate's getEntry for the cached entity is returned, not the
            // cached object itself. On a miss the entity is loaded by id, cached, and then
            // converted the same way. An id the delegate doesn't know gives null.
            if (singleKeyIndex) {
                Entity cached = findCached(key);
                if (cached != null)
                    result = (Entity)dao.getEntry(cached);
                else {
                    Entity valueFound = (Entity)dao.findById(key);
                    if (valueFound != null) {
                        cacheEntity(valueFound);
                        result = (Entity)dao.getEntry(valueFound);
                    }
                    else
                        result = null;
                }
            }
            else {
                // With a composite id there is no keyed cache, so queued writes are flushed and
                // the delegate answers directly.
                drainCache();
                result = (Entity)dao.findById(key);
            }
        }
        return result;
    }

    private void cacheEntity(Entity value) {
        Object key = keyOf(value);
        synchronized (lock) {
            if (key instanceof String) {
                String sKey = (String) key;
                // For string keys containing these markers after the first character, the id
                // column is compared case-insensitively with the key. A mismatch is only logged,
                // and caching goes on.
                if (sKey.indexOf("/Active") > 0 || sKey.indexOf("/Passive") > 0) {
                    Object cached = descriptor.getValueAt(value, keyIndex);
                    if (cached instanceof String) {
                        String sCached = (String) cached;
                        if (!sKey.equalsIgnoreCase(sCached))
                            Log.e("NxDroid", "ERROR: cachePut: " + sKey + "->" + sCached);
                    }
                }
            }
            
            // Index entries are added only when put returns null, meaning the key was not cached
            // before. Re-caching an existing key replaces the map value but leaves the indexes as
            // they were. Columns whose value is not an Integer, including null, get no index
            // entry.
            if (entries.put(key, value) == null) {
                Iterator i = indexes.keySet().iterator();
                while (i.hasNext()) {
                    Object col = i.next();
                    RangeIndex index = (RangeIndex) indexes.get(col);
                    int idx = descriptor.indexOf(col);
                    Object item = descriptor.getValueAt(value, idx);
                    if (item instanceof Integer)
                        index.add(new IndexEntry(this, key, (Integer) item));
                }
            }
        }
    }

    private Entity findCached(Object key) {
        // keyOf lets callers pass either an entity or a plain key. A miss returns null, and the
        // marker check below only logs.
        Object k = keyOf(key);
        synchronized (lock) {
            if (k instanceof String) {
                String sk = (String)k;
                if (sk.indexOf("/Active") > 0 || sk.indexOf("/Passive") > 0) {
                    Entity tmp = (Entity) entries.get(k);
                    if (tmp != null) {
                        Object cached = descriptor.getValueAt(tmp, keyIndex);
                        if (cached instanceof String) {
                            String scached = (String) cached;
                            if (!sk.equalsIgnoreCase(scached))
                                Log.e("NxDroid", "ERROR: cacheGet: " + sk + "->" + scached);
                        }
                    }
                }
            }
            return (Entity) entries.get(k);
        }
    }

    private void drainCache() {
        synchronized (lock) {
            if (singleKeyIndex) {
                // The map is replaced before writing, so once this block runs the cache is empty,
                // even if a write throws. transaction.end runs in either case.
                transaction.begin();
                Map list = entries;
                entries = new HashMap();
                try {
                    Iterator i = list.values().iterator();
                    while (i.hasNext())
                        dao.cacheEntry(i.next());
                    transaction.commit();
                }
                finally {
                    transaction.end();
                }
                // Only reached after a successful commit. It empties the indexes to match the now
                // empty map.
                clearIndexes();
            }
            else {
                transaction.begin();
                List list = pending;
                pending = new LinkedList();
                try {
                    Iterator j = list.iterator();
                    while (j.hasNext())
                        dao.cacheEntry(j.next());
                    transaction.commit();
                }
                finally {
                    transaction.end();
                }
            }
        }
    }

    /**
     * Empties each RangeIndex but keeps it registered, so it fills again as entities are cached.
     */
    private void clearIndexes() {
        Iterator i = indexes.values().iterator();
        while (i.hasNext()) {
            RangeIndex index = (RangeIndex) i.next();
            index.clear();
        }
    }

    /**
     * Removes the entity from the map and then removes its entry from each index. The probe is
     * built from the removed entity's column value and the same key, so the comparator (value,
     * then key) locates the stored entry. Returns the removed entity, or null if the key was not
     * cached.
     */
    private Entity removeCached(Object key) {
        Object k = keyOf(key);
        Entity value;
        synchronized (lock) {
            value = (Entity) entries.remove(k);
            if (value != null) {
                Iterator i = indexes.keySet().iterator();
                while (i.hasNext()) {
                    Object col = i.next();
                    RangeIndex index = (RangeIndex) indexes.get(col);
                    int idx = descriptor.indexOf(col);
                    Object item = descriptor.getValueAt(value, idx);
                    if (item instanceof Integer)
                        index.remove(new IndexEntry(this, k, (Integer) item));
                }
            }
        }
        return value;
    }

    /**
     * An Entity is reduced to the value in its id column. Anything else is taken to be a key
     * already.
     */
    private Object keyOf(Object key) {
        if (key instanceof Entity)
            return descriptor.getValueAt((Entity) key, keyIndex);
        else
            return key;
    }

    @Override
    public final List findAll(WhereClause clause) {
        synchronized (lock) {
            // The cache is drained so the query sees all cached writes. Every returned entity is
            // then cached and indexed, which refills the emptied map.
            drainCache();
            List result = dao.findAll(clause);
            Iterator i = result.iterator();
            while (i.hasNext()) {
                Entity m = (Entity) i.next();
                cacheEntity(m);
            }
            return result;
        }
    }

    @Override
    public final void flush() {
        // Passed straight to the delegate. The cache is neither written nor cleared.
        dao.flush();
    }

    /**
     * A second call for the same column is silently ignored, because the exception is caught here.
     * A new index starts empty: entities already cached are not added, so it only gains entities
     * cached afterwards.
     */
    public final void createIndex(Object column) {
        try {
            if (indexes.containsKey(column))
                throw new IllegalStateException("Index exists");
            RangeIndex index = new RangeIndex(this);
            indexes.put(column, index);
        }
        catch (IllegalStateException ise) {
        }
    }

    /**
     * With a single key and an id that is already cached, the delegate is not written; only
     * descriptor.assignValues runs with the cached values and e. On a miss, e is written to the
     * delegate and the delegate's entry for it is cached.
     */
    @Override
    public final void put(Object key, Object value) {
        Entity e = (Entity) value;
        synchronized (lock) {
            if (singleKeyIndex) {
                Entity cached = findCached(key);
                if (cached != null)
                    descriptor.assignValues(descriptor.copyValuesOf(cached), e);
                else {
                    dao.put(key, e);
                    Object item = dao.getEntry(e);
                    cacheEntity((Entity)item);
                }
            }
            else {
                // Queued writes reach the delegate before this one, which keeps their order.
                drainCache();
                dao.put(key, e);
            }
        }
    }

    /**
     * writeCacheThrough writes the cache through but, unlike drainCache, keeps it.
     */
    @Override
    public final void putAll(Object keys, List values) {
        // The keys argument must be an Entity, otherwise this cast throws ClassCastException.
        Entity e = (Entity) keys;
        writeCacheThrough();
        dao.putAll(e, values);
    }

    @Override
    public final void reset() {
        dao.reset();
    }

    @Override
    public final void delete(WhereClause clause) {
        synchronized (lock) {
            // Cached entities are written first, so the delete clause also applies to rows that
            // were only cached.
            drainCache();
            dao.delete(clause);
        }
    }

    @Override
    public final void remove(Object key) {
        synchronized (lock) {
            if (singleKeyIndex) {
                // The entity leaves the map and indexes first. On a cache miss, cached is null and
                // prepare receives null.
                Entity cached = removeCached(key);
                dao.prepare(cached);
                // a key cached but not yet written through has no row to delete
                if (dao.findById(key) != null)
                    dao.remove(key);
            }
            else {
                drainCache();
                dao.remove(key);
            }
        }
    }

    /**
     * The indexes are used only when every criterion compares with an Integer and at least one of
     * them has an index; otherwise the cache is written through and the delegate answers. Criteria are ANDed by intersecting key sets,
     * e.g. a=1 gives {k1,k2} and b>5 gives {k2,k3}, so the result is {k2}. An empty clause gives
     * an empty list.
     */
    @SuppressWarnings("unused")
    public final List queryIndexed(WhereClause clause) {
        List result;
        List criteria = clause.getConditions();
        // Set as soon as any criterion's right side is not an Integer, and that sends the whole
        // clause to the delegate.
        boolean flag = false;
        Iterator c = criteria.iterator();
        while (c.hasNext()) {
            Criterion crit = (Criterion) c.next();
            if (!(crit.getRight() instanceof Integer)) {
                flag = true;
                break;
            }
        }
        
        if (flag) {
            writeCacheThrough();
            result = dao.findAll(clause);
        }
        else {
            // Stays null until the first criterion that has an index. A criterion whose column has
            // no index, or whose operator is not recognised, adds no set and does not narrow
            // found.
            HashSet found = null;
            Iterator j = criteria.iterator();
            while (j.hasNext()) {
                Criterion crit = (Criterion) j.next();
                Object colName = crit.getLeft();
                Object rightSide = crit.getRight();
                HashSet index = findInIndex(colName, crit.getOperator(), (Integer) rightSide);
                if (index != null) {
                    if (found == null) {
                        found = index;
                    }
                    else {                    
                        int zz1 = found.size();
                        int zz2 = index.size();
                        
                        Iterator k = found.iterator();
                        HashSet merged = new HashSet();
                        while (k.hasNext()) {
                            IndexEntry entry = (IndexEntry) k.next();
                            // contains uses the key's hash and key identity. cacheEntity stores
                            // the same key object in every column's IndexEntry, so one entity's
                            // entries from two indexes are equal here.
                            if (index.contains(entry))
                                merged.add(entry);
                        }
                        found = merged;
                    }
                }
            }
            result = new LinkedList();
            if (found == null && !criteria.isEmpty()) {
                writeCacheThrough();
                result = dao.findAll(clause);
            }
            else if (found != null) {
                Iterator l = found.iterator();
                while (l.hasNext()) {
                    IndexEntry item = (IndexEntry) l.next();
                    // Each key is resolved through lookupEntity, so the result holds the
                    // delegate's getEntry objects. Keys that resolve to null are dropped.
                    Entity m = lookupEntity(item.key);
                    if (m != null)
                        result.add(m);
                }
            }
        }
        return result;
    }

    @Override
    public final void clearCache() {
        // The cache is written and emptied before the delegate clears its own cache.
        drainCache();
        dao.clearCache();
    }

    @Override
    public final void discard() {
        // Cached changes are pushed to the delegate before it discards.
        drainCache();
        dao.discard();
    }

    @Override
    public final void commit() {
        // The delegate's commit covers every entity that was only cached until now.
        drainCache();
        dao.commit();
    }

    @Override
    public final void prepare(Object target) {
        // Has no effect: the delegate's prepare is not called.
        boolean flag = singleKeyIndex;
    }

    public final void writeCacheThrough() {
        synchronized (lock) {
            if (singleKeyIndex) {
                transaction.begin();
                try {
                    // Writes a snapshot of the cached values. The map and indexes are kept, so
                    // later lookups still hit the cache.
                    List list = new LinkedList(entries.values());
                    Iterator i = list.iterator();
                    while (i.hasNext())
                        dao.cacheEntry(i.next());
                    transaction.commit();
                }
                finally {
                    transaction.end();
                }
            }
            else
                drainCache();
        }
    }

    @Override
    public final void cacheEntry(Object value) {
        Entity e = (Entity) value;
        synchronized (lock) {
            // Nothing reaches the delegate here. A single id goes into the map and indexes, and a
            // composite id waits in pending until the next drain.
            if (singleKeyIndex)
                cacheEntity(e);
            else
                pending.add(e);
        }
    }

    @Override
    public final List loadAll() {
        // Written through first, so the full load includes entities that were only cached.
        writeCacheThrough();
        return dao.loadAll();
    }

    @Override
    public final List loadFor(Object value) {
        return findReferenced((Entity) value);
    }

    @Override
    public final List findRelated(Object value) {
        return findLinked((Entity) value);
    }

    @Override
    public final Criterion createCriterion() {
        return dao.createCriterion();
    }

    @Override
    public final Object findById(Object key) {
        // Cache-first lookup: see lookupEntity.
        return lookupEntity(key);
    }

    @Override
    public final Object getEntry(Object value) {
        Entity e = (Entity) value;
        // Goes straight to the delegate without consulting the cache.
        return dao.getEntry(e);
    }

    @Override
    public final Class getEntityClass() {
        return descriptor.getEntityClass();
    }

    @Override
    public final Object createEntity() {
        return dao.createEntity();
    }
}
