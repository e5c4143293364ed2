/*
 * Transaction hooks: IndexedDao calls begin, then commit, and runs end in a finally.
 */
package ch.dorlevan.persistence.cache;

public abstract class Transaction {
    public abstract void begin();
    
    public abstract void end();

    public abstract void commit();
}
