package ch.dorlevan.nxdroid.core.subscribers;

import ch.dorlevan.nxdroid.core.stats.CacheEntry;

/**
 * Subscriber to cache events
 */
public class CacheSubscriber extends Subscriber {
	
	/**
	 * Listener for Cache events
	 */
	public static interface Listener {
		/**
		 * Callback with a new cache entry
		 * @param entry
		 */
		void onCacheResult(CacheEntry entry);
	}

	/**
	 * Used to make the notifier thread-safe
	 */
	private Object lock = new Object();
	
	/**
	 * Notify the current CacheEntry to the listeners
	 */
	public final void notifyListeners()
	{
		// The lock only serializes submission of notifiers.
		synchronized(lock)
		{
			// The entry is read now, so the notifier carries the entry current at submission, not
			// when it runs.
			executor.execute(new CacheNotifier(this, core.monitor.state));
		}
		
		
	}

	
}
