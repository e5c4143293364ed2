/*
 * Owns the heat map tile provider and links it to a map tile overlay. attach stores the overlay,
 * sets a 60-second refresh interval and registers a single RefreshHandler with the cache
 * subscriber. detach drops the overlay, raises the interval to Integer.MAX_VALUE so the
 * elapsed-time check in practice never passes, and unregisters the handler. updateProvider swaps
 * in a new source and renderer.
 */
package ch.dorlevan.nxdroid.core.heatmap;

import ch.dorlevan.nxdroid.core.NxCore;

public final class HeatMapOverlay
{
	HeatMapTileProvider provider;
	com.google.android.gms.maps.model.TileOverlay tileOverlay;
	int refreshSeconds;
	/**
	 * Set only by updateProvider, so it stays false until then, and RefreshHandler posts no cache
	 * clear before that.
	 */
	boolean ready;

	private RefreshHandler refreshListener;

	public HeatMapOverlay()
	{
		this(new DefaultProviderFactory());
		this.refreshSeconds = Integer.MAX_VALUE;
	}

	private HeatMapOverlay(ProviderFactory providerFactory)
	{
		this.provider = new HeatMapTileProvider(providerFactory.createSource(), providerFactory.createFactory());
	}

	public final com.google.android.gms.maps.model.TileProvider getTileProvider()
	{
		return provider;
	}

	public final void updateProvider(ProviderFactory providerFactory)
	{
		TileSource source = providerFactory.createSource();
		ready = source.isReady();
		this.provider.replaceSource(source, providerFactory.createFactory());
	}

	public final void attach(com.google.android.gms.maps.model.TileOverlay tileOverlay)
	{
		this.tileOverlay = tileOverlay;
		this.refreshSeconds = 60;

		// The null check stops repeated attach calls from registering a second listener.
		if (refreshListener == null)
		{
			refreshListener = new RefreshHandler(this);
			NxCore.getInstance().subscribers.cacheSubscriber.addListener(refreshListener);
		}
	}

	public final void detach()
	{
		this.tileOverlay = null;
		this.refreshSeconds = Integer.MAX_VALUE;

		if (refreshListener != null)
		{
			NxCore.getInstance().subscribers.cacheSubscriber.removeListener(refreshListener);
			refreshListener = null;
		}
	}
}
