/*
 * A ReferencedCachedDao built from a DatabaseHelper and entity definition, adding no behaviour.
 */
package ch.dorlevan.persistence.cache;

import ch.dorlevan.persistence.EntityDefinition;

public final class ReferencedCachedDaoImpl extends ReferencedCachedDao {
    public ReferencedCachedDaoImpl(DatabaseHelper database, EntityDefinition definition) {
        super(database, definition);
    }
}
