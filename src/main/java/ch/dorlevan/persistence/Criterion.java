/*
 * Builds single comparisons between a field key and a value and renders them as SQL text. Factory
 * methods such as equalTo return a new Criterion that shares this one's definition and leave the
 * receiver unchanged. toSql asks that definition for the column name of the left key.
 */
package ch.dorlevan.persistence;

import ch.dorlevan.util.StringUtils;

public final class Criterion {
	private Object left;
	private Object right;
	private String operator;
	private EntityDefinition definition;
	public Criterion(EntityDefinition entityDefinition) {
		definition = entityDefinition;
	}
	/**
	 * Called only on freshly created instances, by the factory methods.
	 */
	private void assign(Object field, String op, Object value)
	{
		left = field;
		operator = op;
		right = value;
	}

	/**
	 * The field argument must be a key the definition knows, since toSql resolves it through
	 * getColumnName.
	 */
	public final Criterion equalTo(Object field, Object value) {
		Criterion equalTo = new Criterion(definition);
		equalTo.assign(field, "=", value);
		return equalTo;
	}

	public final Object getLeft() {
		return left;
	}

	public final Criterion greaterThan(Object field, Object value) {
		Criterion greaterThan = new Criterion(definition);
		greaterThan.assign(field, ">", value);
		return greaterThan;
	}

	public final Object getRight() {
		return right;
	}

	public final Criterion greaterOrEqual(Object field, Object value) {
		Criterion greaterOrEqual = new Criterion(definition);
		greaterOrEqual.assign(field, ">=", value);
		return greaterOrEqual;
	}

	public final String getOperator() {
		return operator;
	}

	public final Criterion lessThan(Object field, Object value) {
		Criterion lessThan = new Criterion(definition);
		lessThan.assign(field, "<", value);
		return lessThan;
	}

	// Strings are quoted with embedded quotes doubled, booleans written as 1/0.
	public final String toSql() {
		String sql;
		// Example: the value "O'Neil" compared with = on column name gives name='O''Neil'; true
		// gives name=1; the Integer 5 with > gives name>5 through toString.
		if (right instanceof String)
			sql = StringUtils.format("%s%s'%s'",
					definition.getColumnName(left), operator, right.toString().replace("'", "''"));
		else
		if (right instanceof Boolean)
			sql = StringUtils.format("%s%s%d",
					definition.getColumnName(left), operator, Integer
							.valueOf(((Boolean) right).booleanValue() ? 1 : 0));
		else
			sql = StringUtils.format("%s%s%s",
					definition.getColumnName(left), operator, right.toString());

		return sql;
	}

	public final Criterion lessOrEqual(Object field, Object value) {
		Criterion lessOrEqual = new Criterion(definition);
		lessOrEqual.assign(field, "<=", value);
		return lessOrEqual;
	}

	public final Criterion notEqualTo(Object field, Object value) {
		Criterion notEqualTo = new Criterion(definition);
		
		notEqualTo.assign(field, "<>", value);
		return notEqualTo;
	}

}
