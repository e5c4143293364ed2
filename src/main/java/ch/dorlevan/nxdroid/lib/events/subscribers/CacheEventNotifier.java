/*
 * Turns each core cache result into a MSG_CACHE_NEW_BUCKET event holding a pooled Cache. It
 * delivers that Cache to every CacheListener on the dispatcher thread, and CacheNotifyTask then
 * returns it to the pool.
 */
package ch.dorlevan.nxdroid.lib.events.subscribers;

import ch.dorlevan.nxdroid.core.stats.CacheEntry;
import ch.dorlevan.nxdroid.core.subscribers.CacheSubscriber;
import ch.dorlevan.nxdroid.lib.Cache;
import ch.dorlevan.nxdroid.lib.CachePool;
import ch.dorlevan.nxdroid.lib.events.Event;
import ch.dorlevan.nxdroid.lib.events.EventDispatcher;
import ch.dorlevan.nxdroid.lib.events.Listener;
import ch.dorlevan.nxdroid.lib.events.listener.CacheListener;

/**
 * Cache subscription, maintains its own list of listeners 
 * 
 *
 */

public final class CacheEventNotifier extends EventDispatcher implements CacheSubscriber.Listener {

	@Override
	public final void onCacheResult(CacheEntry ce) {
		Event e = new Event(CacheEventType.MSG_CACHE_NEW_BUCKET);
		// The Cache obtained from CachePool is released by CacheNotifyTask after all listeners
		// have run.
		e.putExtra("bucketKey", CachePool.obtain(ce));
		post(e);
	}

	@Override
	public final void dispatch(Listener l, Event e) {
		// Every registered listener must implement CacheListener, or this cast throws and the task
		// prints the exception.
		CacheListener h = (CacheListener)l;
		if (e.getType() == CacheEventType.MSG_CACHE_NEW_BUCKET)
			h.onCachePublished((Cache)e.getExtra("bucketKey"));
	}
	
	@Override
	public final void post(Event event) {
		// Overridden so each delivery runs in a CacheNotifyTask, which releases the pooled Cache
		// afterwards.
		executor.execute(new CacheNotifyTask(this, event));
	}
}
