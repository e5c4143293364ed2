package ch.dorlevan.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class InheritedColumnsTest {

	public static class Base extends Entity {
		@Column(name = "t", type = Column.Type.Integer, setToIndexColumn = true)
		static final Object T = "t";
		@Column(name = "name", type = Column.Type.String)
		static final Object NAME = "name";
	}

	public static final class Keyed extends Base {
		@Column(name = "t", type = Column.Type.Integer, primary = true)
		private static final Object T_KEY = T;
		@Column(name = "lat", type = Column.Type.Double)
		static final Object LAT = "lat";
	}

	@Test
	public void subclassHasParentColumnsAndItsOwnKeyColumn() {
		Map<String, FieldDefinition> byName = new HashMap<String, FieldDefinition>();
		for (FieldDefinition f : new ReflectiveDefinition<Keyed>(Keyed.class).getFields())
			byName.put(f.columnName, f);

		assertEquals(3, byName.size());
		assertTrue(byName.get("t").primaryKey);
		assertFalse(byName.get("name").primaryKey);
		assertTrue(byName.containsKey("lat"));
	}
}
