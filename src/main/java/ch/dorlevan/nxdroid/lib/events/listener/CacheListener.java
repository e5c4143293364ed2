package ch.dorlevan.nxdroid.lib.events.listener;

import ch.dorlevan.nxdroid.lib.Cache;
import ch.dorlevan.nxdroid.lib.events.Listener;

/**
 * Receives each measurement cache the core publishes. The cache is pooled: it is valid only
 * until onCachePublished returns.
 */
public abstract class CacheListener implements Listener {

	/**
	 * Called with the latest published cache.
	 */
	public abstract void onCachePublished(Cache cache);

}
