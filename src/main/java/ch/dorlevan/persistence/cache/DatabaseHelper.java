package ch.dorlevan.persistence.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the app's databases: holds one SQLite handle that the tables work on, opens a database
 * file by name and brings it to a schema version, and serves as the transaction of the cached
 * tables built on it.
 */
public abstract class DatabaseHelper extends Transaction {

	private final Context context;
	public SQLiteDatabase db;

	public DatabaseHelper(final Context context) {
		this.context = context;
	}

	/**
	 * Creates the tables of a new database; db is already set.
	 */
	public abstract void onCreate(SQLiteDatabase db);

	/**
	 * Brings a database from oldVersion to newVersion; db is already set.
	 */
	public abstract void onUpgrade(SQLiteDatabase db, String name, int oldVersion, int newVersion);

	/**
	 * Opens (or creates) the database file name, under the app's database folder unless name is an
	 * absolute path. A database at version 0 is created with onCreate, one below version is
	 * upgraded with onUpgrade; version is then stored as the database's user_version.
	 */
	public final void upgrade(final String name, final int version) {
		db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(name), null);
		final int oldVersion = db.getVersion();
		if (oldVersion == 0)
			onCreate(db);
		else if (oldVersion < version)
			onUpgrade(db, name, oldVersion, version);
		if (oldVersion < version)
			db.setVersion(version);
	}

	public final boolean tableExists(final String tableName) {
		Cursor cursor = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { tableName });
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	public void close() {
		if (db != null)
			db.close();
		db = null;
	}

	@Override
	public final void begin() {
		db.beginTransaction();
	}

	@Override
	public final void commit() {
		if (db.inTransaction())
			db.setTransactionSuccessful();
	}

	@Override
	public final void end() {
		db.endTransaction();
	}
}
