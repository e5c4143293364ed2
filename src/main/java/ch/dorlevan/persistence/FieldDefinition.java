/*
 * Mutable metadata for one column, filled from its Column annotation by ReflectiveDefinition.
 */
package ch.dorlevan.persistence;

public final class FieldDefinition
{

	public boolean primaryKey;
	public FieldType type;
	public String columnName;
	public String defaultValue;
	public boolean indexColumn;
}
