/*
 * Lets a TileSource hand over data after fetchTiles has returned. deliver runs the owner's
 * loadTiles, which drops data fetched under an older source version.
 */
package ch.dorlevan.nxdroid.core.heatmap;

import java.util.List;

public final class TileCallback
{
	final HeatMapTileProvider owner;

	public TileCallback(HeatMapTileProvider owner)
	{
		this.owner = owner;
	}

	public final void deliver(final List tiles, final int tileX, final int tileY, final int zoom, final long currentTime) throws InterruptedException
	{
		owner.loadTiles(tiles, tileX, tileY, zoom, currentTime);
	}
}
