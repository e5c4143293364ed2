/*
 * Forwards each cache entry to the owning DataTransferTest's onEntry, so the test registers with
 * and leaves the cache subscriber through this object.
 */
package ch.dorlevan.nxdroid.core.connectivity2;

import ch.dorlevan.nxdroid.core.stats.CacheEntry;
import ch.dorlevan.nxdroid.core.subscribers.CacheSubscriber;

final class DataTransferListener implements CacheSubscriber.Listener {
    
    final DataTransferTest test;
    
    
    DataTransferListener(DataTransferTest test) {
        this.test = test;
    }
    
    @Override
    public final void onCacheResult(CacheEntry entry) {
        this.test.onEntry(entry);
    }    
}
