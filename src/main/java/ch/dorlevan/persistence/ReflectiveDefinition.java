/*
 * Implements EntityDefinition by reflection. The constructor reads each Column-annotated field's
 * static value as a field key, gives it a dense index, and builds the matching FieldDefinitions
 * and the list of id indexes. Entities are Entity subclass instances whose value arrays follow
 * that index order. The other methods create them, copy arrays between them, and turn keys or ids
 * into indexes, column names and value arrays.
 */
package ch.dorlevan.persistence;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Builds column metadata from the Column-annotated fields of an entity class and of its entity
 * superclasses, the class's own first, each in the order getDeclaredFields returns them. Java does
 * not specify that order. A key that a subclass annotates again takes the subclass's column.
 */
public final class ReflectiveDefinition<T> implements EntityDefinition
{

	/**
	 * Field key (the annotated static field's value) to its Integer column index.
	 */
	private HashMap indexMap;
	private Class entityClass;
	private FieldDefinition fields[];
	/**
	 * All-null array of column-count length, copied whenever a blank value array is needed.
	 */
	private Object emptyValues[];
	private int idIndexes[];

	public ReflectiveDefinition(Class type)
	{
		indexMap = new HashMap();
		try
		{
			entityClass = type;
			LinkedList columns = new LinkedList();
			LinkedList idList = new LinkedList();
			LinkedList hierarchyFields = new LinkedList();
			// Stops before Entity so that Entity's own fields are not scanned; subclass fields are
			// added before superclass fields.
			for (Class c = type; c != null && c != Entity.class; c = c.getSuperclass())
				hierarchyFields.addAll(Arrays.asList(c.getDeclaredFields()));
			Field declaredFields[] = (Field[]) hierarchyFields.toArray(new Field[hierarchyFields.size()]);
			int i = 0;
			int k = declaredFields.length;
			for (int l = 0; l < k; l++)
			{
				Field field = declaredFields[l];
				field.setAccessible(true);
				Column column = field.getAnnotation(ch.dorlevan.persistence.Column.class);
				// field.get(null) reads a static value, so every annotated field must be static;
				// otherwise the call throws and the constructor rethrows the error wrapped. A key
				// that is already registered is skipped, so the first field seen keeps it.
				if (column == null || indexMap.containsKey(field.get(null)))
					continue;
				indexMap.put(field.get(null), Integer.valueOf(i));
				columns.add(column);
				if (column.primary())
					idList.add(Integer.valueOf(i));
				// i grows only for accepted columns, so indexes run from 0 to n-1 in the same
				// order as columns. Three annotated fields with one duplicate key give indexes 0
				// and 1.
				i++;
			}

			fields = new FieldDefinition[columns.size()];
			for (int index = 0; index < columns.size(); index++)
			{
				FieldDefinition fieldDefinition = new FieldDefinition();
				fieldDefinition.primaryKey = ((Column)columns.get(index)).primary();
				fieldDefinition.type = FieldType.asType((Column)columns.get(index));
				fieldDefinition.columnName = ((Column)columns.get(index)).name();
				fieldDefinition.defaultValue = ((Column)columns.get(index)).defaultValue();
				fieldDefinition.indexColumn = ((Column)columns.get(index)).setToIndexColumn();
				fields[index] = fieldDefinition;
			}

			emptyValues = new Object[indexMap.size()];
			idIndexes = new int[idList.size()];
			for (int index = 0; index < idIndexes.length; index++)
				idIndexes[index] = ((Integer)idList.get(index)).intValue();

			return;
		} catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	private static void assignEntityValues(Object[] values, Entity entity)
	{
		entity.setValues(copyValues(values));
	}

	/**
	 * Copies the array first, so later changes to the caller's array do not reach the entity; null
	 * values give a null entity.
	 */
	private Entity copyEntity(Object values[])
	{
		Entity entity;
		if (values == null)
		{
			entity = null;
		} else
		{
			Entity created;
			try
			{
				 created = (Entity)entityClass.newInstance();
			} catch (Exception e)
			{
				throw new RuntimeException(e);
			}
			entity = created;
			entity.setDefinition(this);
			entity.setValues(copyValues(values));
		}
		return entity;
	}

	/**
	 * Unlike copyEntity, the entity keeps the caller's array itself.
	 */
	private Entity wrapEntity(Object values[])
	{
		Entity entity;
		if (values == null)
		{
			entity = null;
		} else
		{
			Entity created;
			try
			{
				created = (Entity)entityClass.newInstance();
			} catch (Exception e)
			{
				throw new RuntimeException(e);
			}
			entity = created;
			entity.setDefinition(this);
			entity.setValues(values);
		}
		return entity;
	}

	/**
	 * Shallow copy: the element objects are shared.
	 */
	private static Object[] copyValues(Object values[])
	{
		Object copy[] = new Object[values.length];
		int i = 0;
		for (int j = values.length; i < j; i++)
			copy[i] = values[i];

		return copy;
	}

	private Entity newEmptyEntity()
	{
		Entity entity;
		try
		{
			 entity = (Entity)entityClass.newInstance();
		} catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		entity.setDefinition(this);
		entity.setValues(copyValues(emptyValues));
		return entity;
	}

	/**
	 * Reads the entity's array directly; the entity must be an Entity built for this definition.
	 */
	@Override
	public final Object getValueAt(Object entity, int i)
	{
		return ((Entity)entity).getValues()[i];
	}

	@Override
	public final Object createEntity(Object values[])
	{
		return copyEntity(values);
	}

	@Override
	public final void copyFrom(Object target, Object source)
	{
		Object values[] = copyValues(((Entity)source).getValues());
		((Entity)target).setValues(values);
	}

	@Override
	public final void assignValues(Object values[], Object entity)
	{
		assignEntityValues(values, (Entity)entity);
	}

	/**
	 * Returns the internal array, so callers must not change it.
	 */
	@Override
	public final int[] getIdIndexes()
	{
		return idIndexes;
	}

	@Override
	public final Object[] copyValuesOf(Object entity)
	{
		return copyValues(((Entity)entity).getValues());
	}

	@Override
	public final Object newEntity()
	{
		return newEmptyEntity();
	}

	@Override
	public final Object createEntityFromValues(Object values[])
	{
		return wrapEntity(values);
	}

	/**
	 * Shares the given array with the entity, unlike assignValues, which copies it.
	 */
	@Override
	public final void setValues(Object values[], Object target)
	{
		Entity entity = (Entity)target;
		entity.setValues(values);
	}

	@Override
	public final Object[] getValues(Object entity)
	{
		return ((Entity)entity).getValues();
	}

	@Override
	public final String getSimpleName()
	{
		return entityClass.getSimpleName();
	}

	/**
	 * Only an object whose class is exactly entityClass counts as an entity; a subclass instance
	 * is treated as an id. An id needs exactly one id column: with idIndexes {0} and three
	 * columns, valuesFor(42L) gives [42, null, null].
	 */
	@Override
	public final Object[] valuesFor(Object entityOrId)
	{
		Object values[];
		if (entityOrId.getClass() == entityClass)
		{
			values = copyValues(((Entity)entityOrId).getValues());
		} else
		{
			if (idIndexes.length != 1)
				throw new IllegalArgumentException((new StringBuilder(
						"Invalid id object: ")).append(entityOrId.toString())
						.toString());
			values = new Object[indexMap.size()];
			values[idIndexes[0]] = entityOrId;
		}
		return values;
	}

	/**
	 * An unknown key makes indexMap.get return null, and the unboxing then throws
	 * NullPointerException.
	 */
	@Override
	public final int indexOf(Object field)
	{
		return ((Integer)indexMap.get(field)).intValue();
	}

	@Override
	public final FieldDefinition[] getFields()
	{
		return fields;
	}

	@Override
	public final Class getEntityClass()
	{
		return entityClass;
	}

	/**
	 * Gives the entity a fresh all-null array, not the shared emptyValues.
	 */
	@Override
	public final void resetValues(Object target)
	{
		Entity entity = (Entity)target;
		assignEntityValues(emptyValues, entity);
	}

	@Override
	public final String getColumnName(Object field)
	{
		int i = ((Integer)indexMap.get(field)).intValue();
		return fields[i].columnName;
	}

}
