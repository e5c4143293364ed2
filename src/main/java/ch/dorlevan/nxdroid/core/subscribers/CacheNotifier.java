package ch.dorlevan.nxdroid.core.subscribers;

import ch.dorlevan.nxdroid.core.stats.CacheEntry;

/**
 * Runnable class that notifies the cache listeners of an entry
 */
final class CacheNotifier implements Runnable {
	
	final CacheSubscriber owner;
    private CacheEntry result;
	

	/**
	 * Constructor
	 * @param subscriber
	 * @param result
	 */
	public CacheNotifier(CacheSubscriber subscriber, CacheEntry result) {
		owner = subscriber;
		this.result = result;
	}
	

	@Override
	public final void run() {
		
		// Holds the subscriber's monitor, so notifiers running at once do not interleave their
		// callbacks.
		synchronized(owner)
		{
			// The result is recorded even when a listener throws; the exception still leaves run
			// afterwards.
			try {
				// Notify listeners
				for (Object listener : owner.listeners) 
				{
					((CacheSubscriber.Listener) listener).onCacheResult(result);
				}
			} finally {	
				// Record the result
				owner.core.monitor.record(result);
			}
		}
	}

	
}
