package ch.dorlevan.persistence;

import java.util.List;

/**
 * Storage operations for one entity type. CachedRepository implements this interface and forwards
 * calls to another DataAccess, so implementations can be stacked.
 */
public interface DataAccess
{
	public abstract List findAll(ch.dorlevan.persistence.WhereClause where);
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
	public abstract List loadAll();
	public abstract List loadFor(Object entity);
	public abstract List findRelated(Object entity);
	public abstract ch.dorlevan.persistence.Criterion createCriterion();
	public abstract Object findById(Object id);
	public abstract Object getEntry(Object entity);
	public abstract Object createEntity();
	public abstract Class getEntityClass();
}
