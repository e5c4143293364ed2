/*
 * Maps entities to positional Object[] value arrays and back, resolves field keys to indexes and
 * column names, and reports which indexes form the id. Entity, Criterion and CachedRepository use
 * it, and ReflectiveDefinition implements it over Entity subclasses.
 */
package ch.dorlevan.persistence;

public interface EntityDefinition {
	public abstract Object getValueAt(Object entity, int index);
	public abstract Object createEntity(Object[] values);
	public abstract void copyFrom(Object target, Object source);
	public abstract void assignValues(Object[] values, Object entity);
	public abstract int[] getIdIndexes();
	public abstract Object[] copyValuesOf(Object entity);
	public abstract Object newEntity();
	public abstract Object createEntityFromValues(Object[] values);
	public abstract void setValues(Object[] values, Object entity);
	public abstract Object[] getValues(Object entity);
	public abstract String getSimpleName();
	public abstract Object[] valuesFor(Object entityOrId);
	public abstract int indexOf(Object field);
	public abstract FieldDefinition[] getFields();
	public abstract Class getEntityClass();
	public abstract void resetValues(Object entity);
	public abstract String getColumnName(Object field);
}
