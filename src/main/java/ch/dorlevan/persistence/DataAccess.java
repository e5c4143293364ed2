/*
 * Contract for a store of entities of type T: lookups by id, where clause or related entity,
 * writes and removals, cache control, and flush, commit and discard steps. CachedRepository
 * implements it by buffering entities and forwarding to another DataAccess.
 */
package ch.dorlevan.persistence;

import java.util.List;

public interface DataAccess<T>
{
	public abstract List<T> findAll(ch.dorlevan.persistence.WhereClause where);
	public abstract void flush();
	public abstract void put(Object key, Object entity);
	public abstract void putAll(Object entity, List list);
	public abstract void reset();
	public abstract void delete(ch.dorlevan.persistence.WhereClause where);
	public abstract void remove(Object key);
	public abstract void clearCache();
	public abstract void discard();
	public abstract void commit();
	public abstract void prepare(Object entity);
	public abstract void cacheEntry(Object entity);
	public abstract List<T> loadAll();
	public abstract List<T> loadFor(Object entity);
	public abstract List<T> findRelated(Object entity);
	public abstract ch.dorlevan.persistence.Criterion createCriterion();
	public abstract T findById(Object id);
	public abstract T getEntry(Object entity);
	public abstract T createEntity();
	public abstract Class getEntityClass();
}
