/*
 * Buffers entities in front of another DataAccess and writes them out in batches through
 * delegate.cacheEntry, each batch between transactions.begin and end. With exactly one id column
 * it keeps a map from id value to entity, which also serves id lookups; otherwise it keeps a plain
 * pending list. Queries first push buffered entities to the delegate so it sees them, and the
 * buffer is flushed whenever it reaches capacity. A single lock object guards the buffer, and
 * because Java monitors are reentrant, the nested synchronized calls do not block.
 */
package ch.dorlevan.persistence.cache;

import ch.dorlevan.persistence.Criterion;
import ch.dorlevan.persistence.DataAccess;
import ch.dorlevan.persistence.Entity;
import ch.dorlevan.persistence.EntityDefinition;
import ch.dorlevan.persistence.WhereClause;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CachedRepository<T> implements DataAccess<T>
{

	protected Object lock;
	protected DataAccess delegate;
	protected EntityDefinition definition;
	protected int keyIndex;
	protected boolean keyed;
	protected Transaction transactions;
	/**
	 * Keyed mode only: id value to cached entity; flushAll replaces the map rather than clearing
	 * it.
	 */
	protected Map entities;
	/**
	 * Non-keyed mode only: entities waiting to be written, in arrival order.
	 */
	protected List pending;
	protected int capacity;

	public CachedRepository(Transaction transaction,
			EntityDefinition definition, DataAccess delegate, int capacity)
	{
		lock = new Object();
		entities = new HashMap();
		pending = new LinkedList();
		// Entities are cached by key only when there is exactly one id column
		if (definition.getIdIndexes().length == 1)
		{
			keyed = true;
			keyIndex = definition.getIdIndexes()[0];
		} else
		{
			keyed = false;
		}
		transactions = transaction;
		this.definition = definition;
		this.delegate = delegate;
		this.capacity = capacity;
	}

	private List loadRelated(Entity entity)
	{
		flushIfNeeded();
		return delegate.loadFor(entity);
	}

	private Entity removeEntry(Object key)
	{
		Object mapKey = keyOf(key);
		Entity entity;
		synchronized (lock)
		{
			entity = (Entity) entities.remove(mapKey);
		}
		return entity;
	}

	public Entity lookup(Entity entity)
	{
		return (Entity) delegate.getEntry(entity);
	}

	/**
	 * Keyed: a cache hit, or else a delegate load that is then cached, is returned through
	 * delegate.getEntry. Non-keyed: pending entities are written first so that findById can see
	 * them.
	 */
	public T lookupCached(Object id)
	{
		Entity entity;
		synchronized (lock)
		{
			if (keyed)
			{
				Entity cached = getKeyed(id);
				if (cached != null)
				{
					entity = (Entity) delegate.getEntry(cached);
				} else
				{
					Entity loaded = (Entity) delegate.findById(id);
					if (loaded != null)
					{
						putEntry(loaded);
						entity = (Entity) delegate.getEntry(loaded);
					} else
					{
						entity = null;
					}
				}
			} else
			{
				flushAll();
				entity = (Entity) delegate.findById(id);
			}
		}
		return (T) entity;
	}

	/**
	 * Pushes buffered entities first so the delegate's query sees them.
	 */
	public List findAll(WhereClause where)
	{
		List list;
		synchronized (lock)
		{
			flushIfNeeded();
			list = delegate.findAll(where);
		}
		return list;
	}

	public final void flush()
	{
		flushAll();
		delegate.flush();
	}

	public void storeAll(Entity entity, List list)
	{
		flushIfNeeded();
		delegate.putAll(entity, list);
	}

	/**
	 * Keyed with a cached entry: the cached values are copied into the given entity and nothing is
	 * sent to the delegate. Otherwise the delegate stores the entity and its stored entry is
	 * cached.
	 */
	public void storeEntry(Object key, Entity entity)
	{
		synchronized (lock)
		{
			if (keyed)
			{
				Entity cached = getKeyed(key);
				if (cached != null)
				{
					definition.assignValues(definition.copyValuesOf(cached),
							entity);
				} else
				{
					delegate.put(key, entity);
					putEntry((Entity) delegate.getEntry(entity));
				}
			} else
			{
				flushAll();
				delegate.put(key, entity);
			}
		}
	}

	public void put(Object key, Object entity)
	{
		storeEntry(key, (Entity) entity);
	}

	public void putAll(Object entity, List list)
	{
		storeAll((Entity) entity, list);
	}

	public List listRelated(Entity entity)
	{
		flushIfNeeded();
		return delegate.findRelated(entity);
	}

	public final void reset()
	{
		clearEntries();
		delegate.reset();
	}

	public void delete(WhereClause where)
	{
		synchronized (lock)
		{
			flushAll();
			delegate.delete(where);
		}
	}

	/**
	 * Keyed: the entity is dropped from the cache without being flushed, then the delegate's
	 * prepare and remove run.
	 */
	public final void remove(Object key)
	{
		synchronized (lock)
		{
			if (keyed)
			{
				Entity entity = removeEntry(key);
				delegate.prepare(entity);
				delegate.remove(key);
			} else
			{
				flushAll();
				delegate.remove(key);
			}
		}
	}

	protected final Entity getKeyed(Object key)
	{
		Object mapKey = keyOf(key);
		Entity entity;
		synchronized (lock)
		{
			entity = (Entity) entities.get(mapKey);
		}
		return entity;
	}

	public final void clearCache()
	{
		clearEntries();
		delegate.clearCache();
	}

	// Flushes the cache first once it has reached its capacity
	public void addPending(Entity entity)
	{
		boolean full = true;
		synchronized (lock)
		{
			if (keyed)
			{
				// Example: with capacity 2 and two cached entries, both are flushed and then the
				// new one is added, leaving one. The check runs before the insert, so replacing an
				// existing key at capacity also flushes.
				if (capacity > entities.size())
					full = false;
				if (full)
					flushAll();
				putEntry(entity);
			} else
			{
				if (pending.size() < capacity)
					full = false;
				if (full)
					flushAll();
				pending.add(entity);
			}
		}
	}

	/**
	 * An Entity yields its id column value; anything else is taken as the id itself.
	 */
	protected final Object keyOf(Object entityOrKey)
	{
		return entityOrKey instanceof Entity ? definition.getValueAt((Entity) entityOrKey,
				keyIndex) : entityOrKey;
	}

	public final void discard()
	{
		clearEntries();
		delegate.discard();
	}

	protected final void putEntry(Entity entity)
	{
		Object key = keyOf(entity);
		synchronized (lock)
		{
			entities.put(key, entity);
		}
	}

	public final void commit()
	{
		flushAll();
		delegate.commit();
	}

	public final void prepare(Object entity)
	{
		boolean isKeyed = keyed;
	}

	public final T newEntity()
	{
		return (T) delegate.createEntity();
	}

	public void cacheEntry(Object entity)
	{
		addPending((Entity) entity);
	}

	public List loadAll()
	{
		flushIfNeeded();
		return delegate.loadAll();
	}

	public final List loadFor(Object entity)
	{
		return loadRelated((Entity) entity);
	}

	public List findRelated(Object entity)
	{
		return listRelated((Entity) entity);
	}

	public final void verifyMode()
	{
		boolean isKeyed = keyed;
	}

	public Criterion createCriterion()
	{
		return delegate.createCriterion();
	}

	public T findById(Object id)
	{
		return lookupCached(id);
	}

	public T getEntry(Object entity)
	{
		return (T) lookup((Entity) entity);
	}

	// Writes all cached entries to the delegate in one transaction and empties the cache
	public void flushAll()
	{
		synchronized (lock)
		{
			if (keyed)
			{
				transactions.begin();
				// The buffer is swapped for an empty one before writing, so entries from a failing
				// write are not put back; end runs in the finally block either way.
				Map map = entities;
				entities = new HashMap();
				try
				{
					for (Iterator iterator = map.values().iterator(); iterator
							.hasNext();)
					{
						Entity entity = (Entity) iterator.next();
						delegate.cacheEntry(entity);
					}

					transactions.commit();
				} finally
				{
					transactions.end();
				}
			} else
			{
				transactions.begin();
				List list = pending;
				pending = new LinkedList();
				try
				{
					for (Iterator iterator = list.iterator(); iterator
							.hasNext();)
					{
						Entity entity = (Entity) iterator.next();
						delegate.cacheEntry(entity);
					}

					transactions.commit();
				} finally
				{
					transactions.end();
				}
			}
		}
	}

	// Writes keyed entries through but keeps them cached
	public final void flushIfNeeded()
	{
		synchronized (lock)
		{
			if (keyed)
			{
				transactions.begin();
				try
				{
					// Iterates a snapshot of the values. The map keeps its entries, so each
					// flushIfNeeded writes all of them again.
					for (Iterator iterator = (new LinkedList(entities.values())).iterator(); iterator
							.hasNext();)
					{
						Entity entity = (Entity) iterator.next();
						delegate.cacheEntry(entity);
					}

					transactions.commit();
				} finally
				{
					transactions.end();
				}
			} else
			{
				flushAll();
			}
		}
	}

	/**
	 * Drops buffered entities without writing them; reset, clearCache and discard call it before
	 * the delegate's own method.
	 */
	public final void clearEntries()
	{
		synchronized (lock)
		{
			if (keyed)
				entities = new HashMap();
			else
				pending = new LinkedList();
		}
	}

	public final Class getEntityClass()
	{
		return definition.getEntityClass();
	}

	public final T createEntity()
	{
		return newEntity();
	}

}
