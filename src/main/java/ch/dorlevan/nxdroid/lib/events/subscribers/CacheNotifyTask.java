/*
 * Delivers a cache event to each listener of the notifier under its lock and prints, then skips,
 * any listener failure. Once delivery ends, it hands the event's Cache back to CachePool.
 */
package ch.dorlevan.nxdroid.lib.events.subscribers;

import java.util.LinkedList;

import ch.dorlevan.nxdroid.lib.Cache;
import ch.dorlevan.nxdroid.lib.CachePool;
import ch.dorlevan.nxdroid.lib.events.Event;
import ch.dorlevan.nxdroid.lib.events.Listener;

final class CacheNotifyTask implements Runnable {

	final CacheEventNotifier notifier;
	final Event event;
	
	CacheNotifyTask(CacheEventNotifier notifier, Event event) {
		this.notifier = notifier;
		this.event = event;
	}

	@Override
	public final void run() {
		// The release below runs after the lock is dropped, and it also runs when a listener
		// throws, because each exception is caught inside the loop.
		synchronized(notifier) {
			for (Listener listener : ((LinkedList<Listener>)notifier.listeners)) {
				try {
					notifier.dispatch(listener, event);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Releasing the memory
		CachePool.release((Cache)event.getExtra("bucketKey"));
	}
}
