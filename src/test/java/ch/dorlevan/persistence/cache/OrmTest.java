package ch.dorlevan.persistence.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ch.dorlevan.persistence.Column;
import ch.dorlevan.persistence.Criterion;
import ch.dorlevan.persistence.Entity;
import ch.dorlevan.persistence.ReflectiveDefinition;
import ch.dorlevan.persistence.WhereClause;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OrmTest {

	public static final class Row extends Entity {
		@Column(name = "id", type = Column.Type.Integer, primary = true)
		static final Object ID = "id";
		@Column(name = "name", type = Column.Type.String)
		static final Object NAME = "name";
		@Column(name = "score", type = Column.Type.Integer, setToIndexColumn = true)
		static final Object SCORE = "score";

		public Row() {
		}

		Integer id() {
			return get(ID);
		}

		String name() {
			return get(NAME);
		}

		Row fill(Integer id, String name, Integer score) {
			set(ID, id);
			set(NAME, name);
			set(SCORE, score);
			return this;
		}
	}

	static final ReflectiveDefinition<Row> DEF = new ReflectiveDefinition<Row>(Row.class);

	static final class TestDb extends DatabaseHelper {
		final SqliteTable<Row> rows = new SqliteTable<Row>(this, DEF);

		TestDb() {
			super(RuntimeEnvironment.getApplication());
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			rows.reset();
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, String name, int oldVersion, int newVersion) {
		}
	}

	static final class CountingTransaction extends Transaction {
		final DatabaseHelper db;
		int begins, commits;

		CountingTransaction(DatabaseHelper db) {
			this.db = db;
		}

		public void begin() {
			begins++;
			db.begin();
		}

		public void commit() {
			commits++;
			db.commit();
		}

		public void end() {
			db.end();
		}
	}

	private TestDb db;

	@Before
	public void open() {
		db = new TestDb();
		db.upgrade("orm-test.sqlite", 1);
	}

	@After
	public void close() {
		db.close();
	}

	private void insert(int id, String name, int score) {
		db.rows.cacheEntry(db.rows.createEntity().fill(id, name, score));
	}

	private static List<Integer> ids(List rows) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Object row : rows)
			ids.add(((Row) row).id());
		return ids;
	}

	private String schema(String type) {
		Cursor c = db.db.rawQuery("SELECT sql FROM sqlite_master WHERE type = ? AND tbl_name = 'Row'", new String[] { type });
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	@Test
	public void tableIsCreatedFromTheColumnFieldsWithKeyAndIndex() {
		String table = schema("table");
		assertTrue(table, table.contains("id INTEGER NOT NULL") && table.contains("name TEXT")
				&& table.contains("PRIMARY KEY ( id"));
		assertTrue(schema("index").contains("(score)"));
	}

	@Test
	public void rowsReadBackByIdAndByExample() {
		insert(1, "a", 10);
		insert(2, "b", 20);
		insert(3, "a", 30);
		assertEquals("b", db.rows.findById(2).name());
		Row example = db.rows.createEntity().fill(null, "a", null);
		assertEquals(java.util.Arrays.asList(1, 3), ids(db.rows.findRelated(example)));
	}

	@Test
	public void whereClauseJoinsAndWithOrGroupAndOrdersDescendingWithLimit() {
		for (int i = 1; i <= 5; i++)
			insert(i, i % 2 == 1 ? "a" : "b", i * 10);
		Criterion c = db.rows.createCriterion();
		WhereClause where = new WhereClause();
		where.addAnd(c.equalTo(Row.NAME, "a"));
		where.addOr(c.lessThan(Row.SCORE, 20));
		where.addOr(c.greaterThan(Row.SCORE, 40));
		where.disable();
		assertEquals(java.util.Arrays.asList(5, 1), ids(db.rows.findAll(where)));
		where.setKey(1);
		assertEquals(java.util.Arrays.asList(5), ids(db.rows.findAll(where)));
	}

	@Test
	public void cachedRepositoryWritesAFullCacheInOneTransaction() {
		CountingTransaction tx = new CountingTransaction(db);
		CachedRepository<Row> cached = new CachedRepository<Row>(tx, DEF, db.rows, 2);
		cached.cacheEntry(cached.newEntity().fill(1, "a", 10));
		cached.cacheEntry(cached.newEntity().fill(2, "b", 20));
		assertNull(db.rows.findById(1));
		cached.cacheEntry(cached.newEntity().fill(3, "c", 30));
		assertNotNull(db.rows.findById(1));
		assertNotNull(db.rows.findById(2));
		assertNull(db.rows.findById(3));
		assertEquals(1, tx.begins);
		assertEquals(1, tx.commits);
	}

	@Test
	public void putLoadsTheStoredRowIntoTheGivenEntity() {
		insert(7, "x", 70);
		Row row = db.rows.createEntity();
		db.rows.put(7, row);
		assertEquals("x", row.name());
	}

	@Test
	public void referencedCacheWritesItsEntriesOnceFull() {
		ReferencedCachedDaoImpl refs = new ReferencedCachedDaoImpl(db, DEF);
		for (int i = 1; i <= 4; i++)
			refs.cacheEntry(((Row) refs.createEntity()).fill(i, "r", i));
		assertEquals(java.util.Arrays.asList(1, 2, 3), sorted(db.rows.loadAll()));
	}

	private IndexedDaoImpl indexedScores() {
		IndexedDaoImpl dao = new IndexedDaoImpl(db, DEF);
		dao.createIndex(Row.SCORE);
		for (int i = 1; i <= 4; i++)
			dao.cacheEntry(((Row) dao.createEntity()).fill(i, "n", i * 10));
		return dao;
	}

	private static List<Integer> sorted(List rows) {
		List<Integer> ids = ids(rows);
		java.util.Collections.sort(ids);
		return ids;
	}

	@Test
	public void rangeIndexAnswersRangeQueries() {
		IndexedDaoImpl dao = indexedScores();
		Criterion c = dao.createCriterion();
		WhereClause where = new WhereClause();
		where.addAnd(c.greaterOrEqual(Row.SCORE, 20));
		where.addAnd(c.lessThan(Row.SCORE, 40));
		assertEquals(java.util.Arrays.asList(2, 3), sorted(dao.queryIndexed(where)));
	}

	@Test
	public void rangeIndexFindsEqualValues() {
		IndexedDaoImpl dao = indexedScores();
		WhereClause where = new WhereClause();
		where.addAnd(dao.createCriterion().equalTo(Row.SCORE, 30));
		assertEquals(java.util.Arrays.asList(3), sorted(dao.queryIndexed(where)));
	}

	@Test
	public void rangeIndexAndStaysEmptyOnceACriterionMatchesNothing() {
		IndexedDaoImpl dao = indexedScores();
		Criterion c = dao.createCriterion();
		WhereClause where = new WhereClause();
		where.addAnd(c.equalTo(Row.SCORE, 35));
		where.addAnd(c.greaterThan(Row.SCORE, 10));
		assertEquals(0, dao.queryIndexed(where).size());
	}
	@SuppressWarnings("deprecation")
	@Test
	public void rangeIndexFindsARowLoadedAgainOnce() {
		IndexedDaoImpl dao = new IndexedDaoImpl(db, DEF);
		dao.createIndex(Row.SCORE);
		for (int i = 1; i <= 6; i++)
			dao.cacheEntry(((Row) dao.createEntity()).fill(new Integer(1000 + i), "n", 10));
		// as the coverage loader does: each row is loaded again as a fresh entity with a fresh id object
		for (int i = 1; i <= 6; i++) {
			Row again = ((Row) dao.createEntity()).fill(new Integer(1000 + i), "m", 10);
			dao.remove(again);
			dao.cacheEntry(again);
		}
		WhereClause where = new WhereClause();
		where.addAnd(dao.createCriterion().equalTo(Row.SCORE, 10));
		assertEquals(java.util.Arrays.asList(1001, 1002, 1003, 1004, 1005, 1006), sorted(dao.queryIndexed(where)));
	}
}
