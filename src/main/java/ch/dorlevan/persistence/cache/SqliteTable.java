/*
 * Maps entities described by an EntityDefinition onto one SQLite table named after the
 * definition's simple name, using the db handle of the DatabaseHelper. Reads run a query, convert
 * each cursor row into an array of boxed values in field order (readRow by position, readRowByName
 * by column name), and turn each array into an Entity. That entity is either taken from the
 * LruCache pool and overwritten, or newly built by the descriptor. WHERE text for ids and
 * prototypes is built as literal SQL, and writes use replaceOrThrow. flush creates the table and
 * its indexes, clearCache drops it, and commit rebuilds it through a "_tmp" copy when the stored
 * columns no longer match the fields. Within this class the pool is only filled by prepare, so
 * recycled entities are always objects that callers handed back.
 */
package ch.dorlevan.persistence.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ch.dorlevan.persistence.Criterion;
import ch.dorlevan.persistence.DataAccess;
import ch.dorlevan.persistence.Entity;
import ch.dorlevan.persistence.EntityDefinition;
import ch.dorlevan.persistence.FieldDefinition;
import ch.dorlevan.persistence.FieldType;
import ch.dorlevan.persistence.WhereClause;
import ch.dorlevan.util.LruCache;
import ch.dorlevan.util.StringUtils;

public final class SqliteTable<T> implements DataAccess<T> {

	private DatabaseHelper database;
	private EntityDefinition descriptor;
	private String tableName;
	/**
	 * Pool of entities handed back through prepare; its capacity is Integer.MAX_VALUE, so no
	 * returned entity is turned away for size, and any entity it hands out has its old values
	 * overwritten or reset before use.
	 */
	private LruCache cache = new LruCache(Integer.MAX_VALUE);

	public SqliteTable(DatabaseHelper database, EntityDefinition descriptor) {
		this.descriptor = descriptor;
		// The name is used unquoted in most statements but quoted in commit, so it must be a plain
		// SQL identifier.
		this.tableName = descriptor.getSimpleName();
		this.database = database;
	}

	@Override
	public final Class getEntityClass() {
		return descriptor.getEntityClass();
	}

	/**
	 * Integer, Long and Boolean all become INTEGER columns, with Boolean stored as 0 or 1 and read
	 * back as non-zero; any other field type gets the declared type NULL.
	 */
	private static String sqlType(FieldDefinition field) {
		return (field.type == FieldType.String ? "TEXT" : (field.type == FieldType.Integer ? "INTEGER" : 
			(field.type == FieldType.Long ? "INTEGER" : (field.type == FieldType.Boolean ? "INTEGER" : 
				(field.type == FieldType.Double ? "DOUBLE" : "NULL")))));
	}

	/**
	 * Lists the id columns in field-definition order, each followed by DESC when descending. For
	 * example, id indexes {0, 2} on columns a, b, c with ascending false give "a DESC, c DESC"; a
	 * definition without id columns gives an empty string.
	 */
	private String orderClause(boolean ascending) {
		int[] keys = descriptor.getIdIndexes();
		FieldDefinition[] fields = descriptor.getFields();
		StringBuilder buffer = new StringBuilder();
		for (int i : keys) {
			if (buffer.length() > 0) {
				buffer.append(", ");
			}
			buffer.append(fields[i].columnName);
			if (!ascending) {
				buffer.append(" DESC");
			}
		}
		return buffer.toString();
	}

	/**
	 * Returns the raw rows matching the non-null values of the prototype
	 */
	private LinkedList selectMatching(Entity prototype) {
		LinkedList records = new LinkedList();
		String where = whereForEntity(prototype);
		String orderBy = orderClause(true);
		Cursor cursor = null;
		try {
			cursor = database.db.query(tableName, null, where, null, null, null, orderBy);
			if (cursor.getCount() > 0) {
				FieldDefinition[] fields = descriptor.getFields();
				// readRow reads by position, so the table's columns must be in the same order as
				// the fields array; only the count is checked here, before any row is read.
				if (fields.length != cursor.getColumnCount()) {
					throw new IllegalStateException("Columns not match");
				}
				cursor.moveToFirst();
				do {
					records.add(readRow(cursor, fields));
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();	
			}
		}
		return records;
	}

	/**
	 * The value for column i is converted with the type of fields[i]. SQL NULL stays null, and a
	 * field whose type is none of the five handled ones also stays null.
	 */
	private static Object[] readRow(Cursor cursor, Object[] fields) {
		final int length = fields.length;
		Object[] rec = new Object[length];
		for (int i = 0; i < length; i++) {
			if (cursor.isNull(i)) {
				rec[i] = null;
				continue;
			}
			FieldDefinition field = (FieldDefinition) fields[i];
			if (field.type == FieldType.String) {
				rec[i] = cursor.getString(i);
			} else if (field.type == FieldType.Integer) {
				rec[i] = Integer.valueOf(cursor.getInt(i));
			} else if (field.type == FieldType.Long) {
				rec[i] = Long.valueOf(cursor.getLong(i));
			} else if (field.type == FieldType.Boolean) {
				rec[i] = Boolean.valueOf(cursor.getInt(i) != 0);
			} else if (field.type == FieldType.Double) {
				rec[i] = Double.valueOf(cursor.getDouble(i));
			}
		}
		return rec;
	}	

	/**
	 * Returns null when no row matches and throws when more than one does. Because keyWhere skips
	 * null key parts, an id with some parts null can match several rows and end in the duplicate
	 * error.
	 */
	private Object[] selectRowById(Object id) {
		Object[] row = null;
		String where = keyWhere(id);
		Cursor cursor = null;
		try {
			cursor = database.db.query(tableName, null, where, null, null, null, null);
			if (cursor.getCount() > 1) {
				throw new IllegalStateException("Duplicated id");
			} else if (cursor.getCount() == 1) {
				FieldDefinition[] fields = descriptor.getFields();
				if (fields.length != cursor.getColumnCount()) {
					throw new IllegalStateException("Columns not match");
				}
				cursor.moveToFirst();
				row = readRow(cursor, fields);
			}
		} finally {
			if (cursor != null) {
				cursor.close();			
			}
		}
		return row;
	}

	/**
	 * Every non-null value of the entity, key or not, becomes an equality term, and the terms are
	 * joined with AND. For example, name "O'Neil" and age 3 give "name='O''Neil' AND age=3". A
	 * Double is written through toString with any comma turned into a dot, and a non-null value of
	 * another type is written as "col=null".
	 */
	private String whereForEntity(Entity entity) {
		Object[] keyValues = descriptor.copyValuesOf(entity);
		FieldDefinition[] fields = descriptor.getFields();
		final StringBuilder where = new StringBuilder();
		for (int i = 0, a = keyValues.length; i < a; i++) {
			if (keyValues[i] != null) {
				if (where.length() > 0) {
					where.append(" AND ");
				}
				FieldDefinition field = fields[i];
				if (field.type == FieldType.String) {
					// Quotes are doubled so the value stays inside the SQL string literal
					where.append(StringUtils.format("%s='%s'", field.columnName, ((String) keyValues[i]).replace("'", "''")));
				} else if (field.type == FieldType.Integer) {
					where.append(StringUtils.format("%s=%d", field.columnName, ((Integer)keyValues[i]).intValue()));
				} else if (field.type == FieldType.Long) {
					where.append(StringUtils.format("%s=%d", field.columnName, ((Long)keyValues[i]).longValue()));
				} else if (field.type == FieldType.Boolean) {
					where.append(StringUtils.format("%s=%d", field.columnName,  Integer.valueOf(((Boolean)keyValues[i]).booleanValue() ? 1 : 0)));
				} else if (field.type == FieldType.Double) {
					where.append(StringUtils.format("%s=%s", field.columnName, ((Double)keyValues[i]).toString().replace(',', '.')));
				} else {
					where.append(StringUtils.format("%s=null", field.columnName));
				}
			}
		}
		return where.toString();
	}

	/**
	 * Matches columns by name rather than by position, so the table may hold extra columns or a
	 * different order, and a field whose column is absent gets null. Each value is read as text
	 * and then parsed, so a stored text that is not a number for an Integer, Long or Boolean field
	 * throws NumberFormatException.
	 */
	private static Object[] readRowByName(Cursor cursor, Object[] fields) {
		final int aFields = fields.length;
		Object[] rs = new Object[aFields];
		final HashMap content = new HashMap(aFields);
		for (int i = 0, aCursor = cursor.getColumnCount(); i < aCursor; i++) {
			if (!cursor.isNull(i)) {
				content.put(cursor.getColumnName(i), cursor.getString(i));
			}
		}
		for (int i = 0; i < aFields; i++) {
			FieldDefinition field = (FieldDefinition) fields[i];
			Object value = content.get(field.columnName);
			if (value != null) {
				if (field.type == FieldType.String) {
					rs[i] = (String) value;
				} else if (field.type == FieldType.Integer) {
					rs[i] = Integer.valueOf((String) value);
				} else if (field.type == FieldType.Long) {
					rs[i] = Long.valueOf((String) value);
				} else if (field.type == FieldType.Boolean) {
					rs[i] = Boolean.valueOf(Integer.valueOf((String) value).intValue() != 0);
				} else if (field.type == FieldType.Double) {
					rs[i] = Double.valueOf((String) value);
				}
			} else {
				rs[i] = null;
			}
		}
		return rs;
	}

	/**
	 * Uses only the id fields. valuesFor must return an array indexed like the full field list,
	 * because it is read at the key's field positions. Null key parts are skipped, so an id whose
	 * parts are all null yields an empty string.
	 */
	private String keyWhere(Object forId) {
		int[] keys = descriptor.getIdIndexes();
		Object[] keyValues = descriptor.valuesFor(forId);
		FieldDefinition[] fields = descriptor.getFields();
		final StringBuilder keyWhere = new StringBuilder();
		for (int i : keys) {
			if (keyValues[i] == null) {
				continue;	
			}
			if (keyWhere.length() > 0) {
				keyWhere.append(" AND ");
			}
			FieldDefinition field = fields[i];
			if (field.type == FieldType.String) {
				// Quotes are doubled so the value stays inside the SQL string literal
				keyWhere.append(StringUtils.format("%s='%s'", field.columnName, ((String) keyValues[i]).replace("'", "''")));
			} else if (field.type == FieldType.Integer) {
				keyWhere.append(StringUtils.format("%s=%d", field.columnName, ((Integer)keyValues[i]).intValue()));
			} else if (field.type == FieldType.Long) {
				keyWhere.append(StringUtils.format("%s=%d", field.columnName, ((Long)keyValues[i]).longValue()));
			} else if (field.type == FieldType.Boolean) {
				keyWhere.append(StringUtils.format("%s=%d", field.columnName,  Integer.valueOf(((Boolean)keyValues[i]).booleanValue() ? 1 : 0)));
			} else if (field.type == FieldType.Double) {
				keyWhere.append(StringUtils.format("%s=%s", field.columnName, ((Double)keyValues[i]).toString().replace(',', '.')));
			} else {
				keyWhere.append(StringUtils.format("%s=null", field.columnName));
			}
		}
		return keyWhere.toString();
	}

	@Override
	public final List findAll(WhereClause where) {
		// where.isEnabled() picks the sort direction (true means ascending by key), and a non-null
		// getKey() is appended as a row limit. For example, key 10 with id column "id" gives "id
		// LIMIT 10".
		String sqlWhere = where.toSql();
		String orderBy = orderClause(where.isEnabled());
		if (where.getKey() != null) {
			orderBy += " LIMIT " + where.getKey();
		}
		LinkedList records = new LinkedList();
		Cursor cursor = null;
		try {
			cursor = database.db.query(tableName, null, sqlWhere, null, null, null, orderBy);
			if (cursor.getCount() > 0) {
				FieldDefinition[] fields = descriptor.getFields();
				if (fields.length != cursor.getColumnCount()) {
					throw new IllegalStateException("Columns not match");
				}
				cursor.moveToFirst();
				do {
					Object[] rec = readRow(cursor, fields);
					// A pooled entity is overwritten with the row; only when the pool yields null
					// is a new entity created.
					Entity entity = (Entity) cache.get();
					if (entity != null) {
						descriptor.assignValues(rec, entity);
					} else {
						entity = (Entity) descriptor.createEntity(rec);
					}
					records.add(entity);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();	
			}
		}
		return records;
	}

	@Override
	public final void flush() {
		// Creates the table only when it is absent; calling this on an existing table throws,
		// which reset relies on.
		if (database.tableExists(tableName)) {
			throw new IllegalStateException("Table already exists");
		}
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE " + tableName + " ( ");
		FieldDefinition[] fields = descriptor.getFields();
		int a = fields.length;
		Map indexed = new HashMap();
		for (int i = 0; i < a; i++) {
			FieldDefinition field = fields[i];
			if (i > 0) {
				sql.append(", ");
			}
			// Index names of the field, separated by ';'
			if (field.defaultValue != null && !field.defaultValue.equals("")) {
				// For example, field a with "ix1;ix2" and field b with "ix1" give index ix1 on (a,
				// b) and index ix2 on (a), each keeping the order of the fields.
				String[] indexes = field.defaultValue.split(";");
				for (String indexName : indexes) {
					List fldList = (List) indexed.get(indexName);
					if (fldList == null) {
						fldList = new ArrayList();
					}
					fldList.add(field.columnName);
					indexed.put(indexName, fldList);						
				}
			}
			// Columns marked setToIndexColumn share one more index, listed under ";", a name
			// that the split above cannot give.
			if (field.indexColumn) {
				List fldList = (List) indexed.get(";");
				if (fldList == null) {
					fldList = new ArrayList();
				}
				fldList.add(field.columnName);
				indexed.put(";", fldList);
			}
			// Key columns are declared NOT NULL in addition to being part of the PRIMARY KEY
			// clause below.
			if (field.primaryKey) {
				sql.append(StringUtils.format("%s %s NOT NULL", field.columnName, sqlType(field)));
			} else {
				sql.append(StringUtils.format("%s %s", field.columnName, sqlType(field)));
			}
		}
		if (descriptor.getIdIndexes().length > 0) {
			sql.append(", PRIMARY KEY ( ");
			int[] keyIndexes = descriptor.getIdIndexes();
			for (int i = 0, b = keyIndexes.length; i < b; i++) { 
				// The separator is placed after every column except the last, so ids a and b give
				// "PRIMARY KEY ( a , b  )".
				sql.append(StringUtils.format("%s %s", fields[keyIndexes[i]].columnName, ((i == b-1) ? "" : ", ")));
			}
			sql.append(" )");
		}
		sql.append(" );");
		// The table must exist before the CREATE INDEX statements below can refer to it.
		database.db.execSQL(sql.toString());
		// Indexes are named after the table plus a running counter in HashMap iteration order, so
		// which group gets which number is not fixed; commit drops these names from the renamed
		// table before calling flush again so the numbers can be reused.
		int i = 0;
		for (Iterator it = indexed.values().iterator(); it.hasNext();) {
			List indexColumns = (List) it.next();
			if (!indexColumns.isEmpty()) {
				sql = new StringBuilder();
				sql.append("CREATE INDEX " + tableName + (i++) + " ON " + tableName + "(");
				for (int i2 = 0, a2 = indexColumns.size(); i2 < a2; i2++) {
					sql.append((String) indexColumns.get(i2));
					if (i2 < indexColumns.size() - 1) {
						sql.append(", ");
					}
				}
				sql.append(")");
				database.db.execSQL(sql.toString());
			}
		}
	}

	/**
	 * Copies the stored row with the given id into the given entity
	 */
	@Override
	public final void put(Object id, Object result) {
		Entity entity = (Entity)result;
		// selectRowById also throws if the id matches more than one row.
		Object[] rec = selectRowById(id);
		if (rec != null) {
			descriptor.assignValues(rec, entity);
		} else {
			throw new IllegalStateException("fillById row not found");
		}
	}

	/**
	 * Copy values into a list of new instances recycled from cache
	 * Result is not cached
	 */
	@Override
	public final void putAll(Object prototype, List result) {
		// Rows come ascending by key and are appended to the caller's list, which is not cleared
		// first.
		LinkedList records = selectMatching((Entity)prototype);
		for (Iterator it = records.iterator(); it.hasNext();) {
			Object[] rec = (Object[])it.next();
			Entity entity = (Entity)cache.get();
			if (entity != null) {
				descriptor.assignValues(rec, entity);
			} else {
				entity = (Entity)descriptor.createEntity(rec);
			}
			result.add(entity);
		}
	}

	@Override
	public final void reset() {
		// Only IllegalStateException from an existing table is swallowed, so this creates the
		// table when missing; SQL errors still propagate.
		try {
			flush();
		} catch (IllegalStateException e) {
			;//Nop
		}
	}

	@Override
	public final void delete(WhereClause where) {
		String sqlWhere = where.toSql();
		// The number of deleted rows is not checked, so a clause matching nothing is not an error.
		database.db.delete(tableName, sqlWhere, null);
	}

	@Override
	public final void remove(Object id) {
		String where = keyWhere(id);
		// Exactly one row must go. If the key has null parts and matches several rows, they are
		// all deleted before the SQLException is thrown.
		if (database.db.delete(tableName, where.toString(), null) != 1) {
			throw new SQLException("Delete error");
		}
	}

	@Override
	public final void clearCache() {
		// Drops the whole table, data and indexes; discard calls this and ignores the
		// missing-table case.
		if (!database.tableExists(tableName)) {
			throw new IllegalStateException("Table does not exists");
		}
		database.db.execSQL("DROP TABLE " + tableName);
	}

	@Override
	public final void discard() {
		try {
			clearCache();
		} catch (IllegalStateException e) {
			;//Nop
		}
	}
	
	/**
	 * Gives the entity back to the pool, so a later cache.get may hand it out again.
	 */
	@Override
	public final void prepare(Object id) {
		// The parameter holds the entity itself, and null is ignored. A caller must not keep using
		// the entity afterwards, because any later read or createEntity may overwrite it.
		Entity entity = (Entity) id;
		if (entity != null) {
			this.cache.put(entity);
		}
	}
	
	/**
	 * Reads every row in the order the query returns them, converting by column name, so unlike
	 * the other loaders it skips the column-count check and still works on a table whose columns
	 * differ from the fields.
	 */
	public final List selectAll() {
		LinkedList records = new LinkedList();
		Cursor cursor = null;
		try {
			cursor = database.db.query(tableName, null, null, null, null, null, null);
			if (cursor.getCount() > 0) {
				FieldDefinition[] fields = descriptor.getFields();
				cursor.moveToFirst();
				do {
					Object[] rec = readRowByName(cursor, fields);
					Entity entity = (Entity) cache.get();
					if (entity != null) {
						descriptor.assignValues(rec, entity);
					} else {
						entity = (Entity) descriptor.createEntity(rec);
					}
					records.add(entity);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();	
			}
		}
		return records;
	}	

	/**
	 * Writes every field of the entity as one row. Null values and types outside the five known
	 * ones are put as explicit NULL, so a replaced row does not keep old values. replaceOrThrow
	 * replaces a row with the same primary key and throws SQLException on failure.
	 */
	@Override
	public final void cacheEntry(Object id) {
		Entity entity = (Entity)id;
		ContentValues values = new ContentValues();
		Object[] rec = descriptor.copyValuesOf(entity);
		FieldDefinition[] fields = descriptor.getFields();
		for (int i = 0, a = rec.length; i < a; i++) {
			FieldDefinition field = fields[i];
			if (rec[i] != null) {
				if (field.type == FieldType.String) {
					values.put(field.columnName, (String) rec[i]);
				} else if (field.type == FieldType.Integer) {
					values.put(field.columnName, ((Integer)rec[i]).intValue());
				} else if (field.type == FieldType.Long) {
					values.put(field.columnName, ((Long)rec[i]).longValue());
				} else if (field.type == FieldType.Boolean) {
					values.put(field.columnName, ((Boolean)rec[i]).booleanValue());
				} else if (field.type == FieldType.Double) {
					values.put(field.columnName, ((Double)rec[i]).doubleValue());
				} else {
					values.putNull(field.columnName);
				}
			} else {
				values.putNull(field.columnName);
			}
		}
		database.db.replaceOrThrow(tableName, null, values);
	}

	/**
	 * Drops the explicitly created indexes of the given table.
	 */
	private void dropIndexes(String table) {
		List names = new ArrayList();
		// Automatic indexes, such as the one behind a PRIMARY KEY, have null sql in sqlite_master
		// and are left alone.
		Cursor cursor = database.db.query("sqlite_master", new String[]{"name"}, StringUtils.format("type = 'index' AND tbl_name = '%s' AND sql IS NOT NULL", table), null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				names.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		// Names are collected and the cursor closed before any index is dropped.
		for (Iterator it = names.iterator(); it.hasNext();) {
			database.db.execSQL(StringUtils.format("DROP INDEX \"%s\"", (String) it.next()));
		}
	}

	/**
	 * Rebuilds the table when its stored schema differs from the field definitions,
	 * keeping the data of the columns that are still defined
	 */
	@Override
	public final void commit() {
		// Nothing happens when the table does not exist. The stored CREATE statement is read from
		// sqlite_master and compared in two passes: stored columns that have no field, and fields
		// that have no stored column.
		if (database.tableExists(tableName)) {
			Cursor cursor = null;
			String where = StringUtils.format("name = '%s'", tableName);
            String[] columns = new String[]{"sql"};
			LinkedList keepCols = new LinkedList();
			int droppedCols = 0;
			try {
				cursor = database.db.query("sqlite_master", columns, where, null, null, null, null);
				if (cursor.getCount() != 1) {
					throw new IllegalStateException("Table structure not found");
				}
				FieldDefinition[] fields = descriptor.getFields();
				int a = fields.length;
				cursor.moveToFirst();
				String sqlCol = cursor.getString(0);
				// For the statement flush writes, "( a TEXT, b INTEGER NOT NULL, PRIMARY KEY ( b
				// ) );", the substring is " a TEXT, b INTEGER NOT NULL,". Splitting by commas and
				// taking the first word of each piece that has more than one word yields the
				// columns a and b.
				int startCol = sqlCol.indexOf("(");
				int endCol = sqlCol.indexOf("PRIMARY KEY");
				// A table without a key lists its columns up to the closing parenthesis.
				if (endCol < 0)
					endCol = sqlCol.lastIndexOf(")");
				if ( (startCol > 0) && (endCol > 0) ) {
					sqlCol = sqlCol.substring(startCol + 1, endCol - 1);
					String[] sqlColArr = sqlCol.split(",");
					for (int i = 0, a2 = sqlColArr.length; i < a2; i++) {
						String sqlColValue = sqlColArr[i].trim();
						String[] colValArr = sqlColValue.split(" ");
						if (colValArr.length > 1) {
							String colName = colValArr[0];
							boolean column_found = false;
							for (int j = 0; j < a; j++) {
								FieldDefinition field = fields[j];
								if (colName.equalsIgnoreCase(field.columnName)) {
									column_found = true;
									break;
								}
							}
							// Columns are compared case-insensitively; a stored column with no
							// field counts as dropped, while every matching one is copied back
							// during a rebuild.
							if (!column_found) {
								droppedCols++;
							} else {
								keepCols.add(colName);
							}
						}
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			StringBuilder keepColsBuff = new StringBuilder();
			for (int i = 0, a = keepCols.size(); i < a; i++) {
				keepColsBuff.append(StringUtils.format("\"%s\"", (String) keepCols.get(i)));
				if (i < a - 1) {
					keepColsBuff.append(",");
				}
			}
			String keepColsStr = keepColsBuff.toString();
			if (droppedCols > 0) {
				String srcTable = StringUtils.format("%s_tmp", tableName);
				// A leftover "_tmp" table from an earlier run is dropped first, and the error when
				// none exists is ignored.
				try {
					database.db.execSQL(StringUtils.format("DROP TABLE \"%s\"", srcTable));
				} catch (SQLiteException e) {
					;
				}
				database.db.execSQL(StringUtils.format("ALTER TABLE \"%s\" RENAME TO \"%s\"", tableName, srcTable));
				// After the rename the old indexes still carry the names flush is about to reuse,
				// so they are dropped first; flush then creates the table from the current fields,
				// because the old name is now free.
				dropIndexes(srcTable);
				this.flush();
				try {
					// Copies only the kept columns. Rows that break the new table's key or NOT
					// NULL rules are skipped by OR IGNORE instead of aborting the copy, and then
					// the temporary table is dropped.
					String reInsertSql = StringUtils.format("INSERT OR IGNORE INTO \"%s\" (%s) SELECT %s FROM \"%s\"", tableName, keepColsStr, keepColsStr, srcTable);
					database.db.execSQL(reInsertSql);
				} catch (SQLiteConstraintException e) {
					//That's ok
				}
				database.db.execSQL(StringUtils.format("DROP TABLE \"%s\"", srcTable));
			} else {
				// No stored column was dropped, so this pass looks for fields missing from the
				// stored SQL; that cursor is closed in the finally below.
				cursor = database.db.query("sqlite_master", columns, where, null, null, null, null);
				try {
					if (cursor.getCount() != 1) {
						throw new IllegalStateException("Table structure not found");
					}
					FieldDefinition[] fields = descriptor.getFields();
					int a = fields.length;
					cursor.moveToFirst();
					String sqlCol = cursor.getString(0);
					int fieldsNotfound = 0;
					for (int j = 0; j < a; j ++) {
						FieldDefinition field = fields[j];
						// A field counts as present when its name appears with a space on both
						// sides, as flush writes "name TYPE". For example, a new field c absent
						// from " a TEXT, b INTEGER" forces the same rebuild as above.
						if (sqlCol.indexOf(" " + field.columnName + " ") < 0) {
							fieldsNotfound++;
						}
					}
					if (fieldsNotfound > 0) {
						String srcTable = StringUtils.format("%s_tmp", tableName);
						try {
							database.db.execSQL(StringUtils.format("DROP TABLE \"%s\"", srcTable));
						} catch (SQLiteException e) {
							;
						}
						database.db.execSQL(StringUtils.format("ALTER TABLE \"%s\" RENAME TO \"%s\"", tableName, srcTable));
						dropIndexes(srcTable);
						this.flush();
						try {
							String reInsertSql = StringUtils.format("INSERT OR IGNORE INTO \"%s\" (%s) SELECT %s FROM \"%s\"", tableName, keepColsStr, keepColsStr, srcTable);
							database.db.execSQL(reInsertSql);
						} catch (SQLiteConstraintException e) {
							//That's ok
						}
						database.db.execSQL(StringUtils.format("DROP TABLE \"%s\"", srcTable));
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}
	}
	
	@Override
	public final List loadAll() {
		String sqlWhere = null;
		String orderBy = orderClause(true);
		LinkedList records = new LinkedList();
		Cursor cursor = null;
		try {
			cursor = database.db.query(tableName, null, sqlWhere, null, null, null, orderBy);
			if (cursor.getCount() > 0) {
				FieldDefinition[] fields = descriptor.getFields();
				if (fields.length != cursor.getColumnCount()) {
					throw new IllegalStateException("Columns not match");
				}
				cursor.moveToFirst();
				do {
					Object[] rec = readRow(cursor, fields);
					Entity entity = (Entity) cache.get();
					if (entity != null) {
						descriptor.assignValues(rec, entity);
					} else {
						entity = (Entity) descriptor.createEntity(rec);
					}
					records.add(entity);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();	
			}
		}
		return records;
	}

	/**
	 * Copy values into a list of new instances recycled from cache
	 */
	@Override
	public final List loadFor(Object prototype) {
		// Rows match the prototype's non-null values. Unlike findRelated, values are applied with
		// setValues or createEntityFromValues of the descriptor.
		LinkedList result = new LinkedList();
		LinkedList records = selectMatching((Entity)prototype);
		for (Iterator it = records.iterator(); it.hasNext();) {
			Object[] rec = (Object[])it.next();
			Entity entity = (Entity)cache.get();
			if (entity != null) {
				descriptor.setValues(rec, entity);
			} else {
				entity = (Entity)descriptor.createEntityFromValues(rec);
			}
			result.add(entity);
		}
		return result;
	}
	
	@Override
	public final List findRelated(Object prototype) {
		LinkedList result = new LinkedList();
		LinkedList records = selectMatching((Entity)prototype);
		for (Iterator it = records.iterator(); it.hasNext();) {
			Object[] rec = (Object[])it.next();
			Entity entity = (Entity)cache.get();
			if (entity != null) {
				descriptor.assignValues(rec, entity);
			} else {
				entity = (Entity)descriptor.createEntity(rec);
			}
			result.add(entity);
		}
		return result;
	}

	@Override
	public final Criterion createCriterion() {
		return new Criterion(descriptor);
	}

	@Override
	public final T findById(Object id) {
		// Returns null when no row has the id; a pooled entity is only taken when a row exists.
		Object[] rec = selectRowById(id);
		Entity entity = null;
		if (rec != null) {
			entity = (Entity)cache.get();
			if (entity != null) {
				descriptor.assignValues(rec, entity);
			} else {
				entity = (Entity)descriptor.createEntity(rec);
			}
		}
		return (T) entity;
	}

	@Override
	public final T getEntry(Object prototype) {
		// Makes a copy of the prototype without touching the database, either by filling a pooled
		// entity with copyFrom or by building one from the prototype's copied values.
		Entity entity = (Entity)prototype;
		Entity copy = (Entity)cache.get();
		if (copy != null) {
			descriptor.copyFrom(copy, entity);
		} else {
			copy = (Entity)descriptor.createEntity(descriptor.copyValuesOf(entity));
		}
		return (T) copy;
	}
	
	@Override
	public final T createEntity() {
		// A pooled entity is cleared with resetValues before it is returned; otherwise the
		// descriptor builds a new one.
		Entity entity = (Entity)cache.get();
		if (entity != null) {
			descriptor.resetValues(entity);
		} else {
			entity = (Entity)descriptor.newEntity();
		}
		return (T) entity;
	}		
}
