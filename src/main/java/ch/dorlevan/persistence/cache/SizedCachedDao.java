/*
 * A CachedRepository over a SqliteTable of the given database, with the cache capacity chosen by
 * the caller.
 */
package ch.dorlevan.persistence.cache;

import ch.dorlevan.persistence.EntityDefinition;

public final class SizedCachedDao<T> extends CachedRepository<T> {
    public SizedCachedDao(DatabaseHelper database, EntityDefinition descriptor, int maxCacheSize) {
        super(database, descriptor, new SqliteTable(database, descriptor), maxCacheSize);
    }
}
