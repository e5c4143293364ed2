package ch.dorlevan.persistence.cache;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ch.dorlevan.persistence.Column;
import ch.dorlevan.persistence.Entity;
import ch.dorlevan.persistence.ReflectiveDefinition;

/**
 * A table without a primary key keeps its rows when commit rebuilds it for an added column.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KeylessCommitTest {

	public static final class Old {
		public static final class Loose extends Entity {
			@Column(name = "a", type = Column.Type.Integer)
			static final Object A = "a";
			@Column(name = "b", type = Column.Type.String)
			static final Object B = "b";

			public Loose() {
			}
		}

		public static final class Scored extends Entity {
			@Column(name = "id", type = Column.Type.Integer, primary = true)
			static final Object ID = "id";
			@Column(name = "score", type = Column.Type.Integer, setToIndexColumn = true)
			static final Object SCORE = "score";

			public Scored() {
			}
		}
	}

	public static final class New {
		public static final class Loose extends Entity {
			@Column(name = "a", type = Column.Type.Integer)
			static final Object A = "a";
			@Column(name = "b", type = Column.Type.String)
			static final Object B = "b";
			@Column(name = "c", type = Column.Type.Long)
			static final Object C = "c";

			public Loose() {
			}

			String b() {
				return get(B);
			}
		}

		public static final class Scored extends Entity {
			@Column(name = "id", type = Column.Type.Integer, primary = true)
			static final Object ID = "id";
			@Column(name = "score", type = Column.Type.Integer, setToIndexColumn = true)
			static final Object SCORE = "score";
			@Column(name = "name", type = Column.Type.String)
			static final Object NAME = "name";

			public Scored() {
			}

			Integer score() {
				return get(SCORE);
			}
		}
	}

	static final class Db extends DatabaseHelper {
		Db() {
			super(RuntimeEnvironment.getApplication());
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, String name, int oldVersion, int newVersion) {
		}
	}

	@Test
	public void commitKeepsTheRowsOfATableWithoutKey() {
		Db db = new Db();
		db.upgrade("keyless-test.sqlite", 1);
		try {
			SqliteTable<Old.Loose> old = new SqliteTable<Old.Loose>(db, new ReflectiveDefinition<Old.Loose>(Old.Loose.class));
			old.reset();
			db.db.execSQL("INSERT INTO Loose (a, b) VALUES (?, ?)", new Object[] { 1, "kept" });

			SqliteTable<New.Loose> table = new SqliteTable<New.Loose>(db, new ReflectiveDefinition<New.Loose>(New.Loose.class));
			table.commit();

			List<New.Loose> rows = table.loadAll();
			assertEquals(1, rows.size());
			assertEquals("kept", rows.get(0).b());
		} finally {
			db.close();
		}
	}
	@Test
	public void commitKeepsTheRowsOfAnIndexedTableWhenAColumnIsAdded() {
		Db db = new Db();
		db.upgrade("indexed-commit-test.sqlite", 1);
		try {
			SqliteTable<Old.Scored> old = new SqliteTable<Old.Scored>(db, new ReflectiveDefinition<Old.Scored>(Old.Scored.class));
			old.reset();
			db.db.execSQL("INSERT INTO Scored (id, score) VALUES (?, ?)", new Object[] { 1, 42 });

			SqliteTable<New.Scored> table = new SqliteTable<New.Scored>(db, new ReflectiveDefinition<New.Scored>(New.Scored.class));
			table.commit();

			List<New.Scored> rows = table.loadAll();
			assertEquals(1, rows.size());
			assertEquals(Integer.valueOf(42), rows.get(0).score());
		} finally {
			db.close();
		}
	}
}
