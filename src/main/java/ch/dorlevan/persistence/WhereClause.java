/*
 * Collects Criterion objects in an AND list and an OR list and renders them as SQL condition text
 * without the WHERE keyword. The key and the enabled flag are stored for callers, and toSql reads
 * neither.
 */
package ch.dorlevan.persistence;

import java.util.LinkedList;
import java.util.List;

public final class WhereClause {
	private Integer key;
	private boolean enabled = true;
	private LinkedList andConditions = new LinkedList();
	private LinkedList orConditions = new LinkedList();
	/**
	 * Returns a new list with the AND conditions first, so changes to it do not affect the clause.
	 */
	public final List getConditions()
	{
		LinkedList l = new LinkedList(andConditions);
		l.addAll(orConditions);
		return l;
	}
	final public void setKey(int i)
	{
		key = i;
	}
	public final void addAnd(Criterion c)
	{
		andConditions.add(c);
	}

	// And-conditions are joined with AND; the or-conditions form one OR group appended to them.
	public final String toSql()
	{
		String extra;
		boolean AND = false;
		StringBuilder builder = new StringBuilder();
		// Example: ANDs a and b with ORs c and d give (a) AND (b) AND ( (c) OR (d) ). ORs alone
		// give (c) OR (d) with no outer group, and an empty clause gives an empty string.
		final int nAndConditions = andConditions.size();
		for (int j = 0; j < nAndConditions; j++)
		{
			Criterion c = (Criterion)andConditions.get(j);
			if (j != 0)
				builder.append(" AND ");
			builder.append("(").append(c.toSql()).append(")");
			AND = true;
		}
		final int nOrConditions = orConditions.size();
		if (nOrConditions > 0)
		{
			if (AND)
				builder.append(" AND ( ");
			extra = (AND ? " )"  : "");
			for (int i = 0; i < nOrConditions; i++)
			{
				Criterion criterion = (Criterion)orConditions.get(i);
				if (i != 0)
					builder.append(" OR ");
				builder.append("(").append(criterion.toSql()).append(")");
			}

			builder.append(extra);
		}
		return builder.toString();
	}

	public final void addOr(Criterion c)
	{
		orConditions.add(c);
	}

	public final void disable()
	{
		enabled = false;
	}

	public final void enable()
	{
		enabled = true;
	}

	public final boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * @uml.property name="key"
	 */
	public final Integer getKey()
	{
		return key;
	}
}
