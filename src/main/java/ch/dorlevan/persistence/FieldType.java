/*
 * Column value types as stored in FieldDefinition.
 */
package ch.dorlevan.persistence;

public enum FieldType
{

	String, Integer, Long, Boolean, Double;

	/**
	 * Maps each Column.Type to the same-named constant; Double leaves the switch and reaches the
	 * final return.
	 */
	public static FieldType asType(Column column)
	{
		switch (column.type())
		{
			case String:
				return String;
			case Integer:
				return Integer;
			case Long:
				return Long;
			case Boolean:
				return Boolean;
			default:
				return String;
			case Double:
				break;
		}
		return Double;
	}
}
