/*
 * Listens for cache results. For each entry that has coordinates, a location provider other than
 * none, a horizontal accuracy of at most 200, and at least one of rxLevel, rscp or rsrp, it evicts
 * the provider's tiles around that spot. At most once per refresh interval, it also posts a
 * ClearCacheTask to the main looper.
 */
package ch.dorlevan.nxdroid.core.heatmap;

import android.os.Handler;
import android.os.SystemClock;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.stats.CacheEntry;
import ch.dorlevan.nxdroid.core.subscribers.CacheSubscriber;
import ch.dorlevan.nxdroid.core.types.LocationTypes.LocationProvider;

final class RefreshHandler extends Handler implements CacheSubscriber.Listener
{
	final HeatMapOverlay owner;

	private long lastRefresh;

	RefreshHandler(HeatMapOverlay owner)
	{
		this.lastRefresh = SystemClock.elapsedRealtime();
		this.owner = owner;
	}

	@Override
	public final void onCacheResult(final CacheEntry entry)
	{
		if (owner.provider == null) {
			return;
		}

		if ((entry.location.longitude != null) && (entry.location.latitude != null) &&
				(entry.location.provider != LocationProvider.none) &&
				(entry.location.horizontalAccuracy <= 200))
		{
			if ((entry.rxLevel != null) || (entry.rscp != null) || (entry.rsrp != null))
			{
				owner.provider.markRegion(entry.location.latitude, entry.location.longitude);

				long currentTime = SystemClock.elapsedRealtime();
				// With refreshSeconds at 60, the threshold is 60000 ms. lastRefresh starts at
				// construction, so the first clear waits a full interval. It also resets when no
				// task gets posted.
				if (currentTime - lastRefresh >= owner.refreshSeconds * 1000.0)
				{
					lastRefresh = currentTime;

					if ((owner.tileOverlay != null) && (owner.ready))
					{
						new Handler(NxCore.getInstance().appContext.getMainLooper()).post(new ClearCacheTask(this));
					}
				}
			}
		}
	}
}
