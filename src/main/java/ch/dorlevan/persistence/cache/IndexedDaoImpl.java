/*
 * Builds an IndexedDao over a SqliteTable, with the DatabaseHelper also acting as its Transaction.
 */
package ch.dorlevan.persistence.cache;

import ch.dorlevan.persistence.EntityDefinition;

public final class IndexedDaoImpl extends IndexedDao {
    public IndexedDaoImpl(DatabaseHelper db, EntityDefinition descriptor) {
        super(db, descriptor, new SqliteTable(db, descriptor));
    }
}
