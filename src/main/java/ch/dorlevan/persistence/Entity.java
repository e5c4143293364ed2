/*
 * Base for entity objects whose column values live in one positional array; get and set turn a
 * field key into an index through the attached EntityDefinition.
 */
package ch.dorlevan.persistence;

public class Entity {

	private Object values[];
	private EntityDefinition definition;
	/**
	 * Definition and values stay null until ReflectiveDefinition sets them after construction.
	 */
	protected Entity() {
	}

	protected <V> V get(Object field) {
		return (V) values[definition.indexOf(field)];
	}

	Object[] getValues() {
		return values;
	}

	protected void set(Object field, Object value) {
		values[definition.indexOf(field)] = value;
	}

	void setDefinition(EntityDefinition entityDefinition) {
		definition = entityDefinition;
	}

	void setValues(Object[] newValues) {
		values = newValues;
	}

	/**
	 * Prints one line per field, for example ID:(Long)id=7 for a primary key.
	 */
	public String toString() {
		StringBuilder builder = new StringBuilder();
		FieldDefinition fields[] = definition.getFields();
		for (int k = 0; k < fields.length; k++) {
			FieldDefinition field = fields[k];
			if (field.primaryKey)
				builder.append("ID:");
			builder.append("(").append(field.type).append(")");
			builder.append(field.columnName).append("=").append(values[k])
					.append("\n");
		}

		return builder.toString();
	}

}
