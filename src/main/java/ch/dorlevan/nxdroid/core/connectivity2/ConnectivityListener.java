/*
 * Forwards each cache result delivered by the cache subscriber to its owning SignalLevelTest,
 * which stores it as a sample.
 */
package ch.dorlevan.nxdroid.core.connectivity2;

import ch.dorlevan.nxdroid.core.stats.CacheEntry;
import ch.dorlevan.nxdroid.core.subscribers.CacheSubscriber;

final class ConnectivityListener implements CacheSubscriber.Listener {
	final SignalLevelTest outer;

	ConnectivityListener(SignalLevelTest outer) {
		this.outer = outer;
	}

	@Override
	public final void onCacheResult(CacheEntry e) {
		this.outer.addSample(e);
	}
}
