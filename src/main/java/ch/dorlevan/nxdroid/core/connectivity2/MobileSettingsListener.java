/*
 * Forwards each cache entry to the owning MobileSettingsTest's onEntry, so the test registers with
 * and leaves the cache subscriber through this object.
 */
package ch.dorlevan.nxdroid.core.connectivity2;

import ch.dorlevan.nxdroid.core.stats.CacheEntry;
import ch.dorlevan.nxdroid.core.subscribers.CacheSubscriber;

final class MobileSettingsListener implements CacheSubscriber.Listener {
    
    final MobileSettingsTest test;
    
    
    MobileSettingsListener(MobileSettingsTest test) {
        this.test = test;
    }
    
    @Override
    public final void onCacheResult(CacheEntry entry) {
        this.test.onEntry(entry);
    }
}
