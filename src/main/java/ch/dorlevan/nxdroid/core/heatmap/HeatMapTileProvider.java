/*
 * Serves heat map tiles. getTile answers from a TileCache; otherwise it asks the TileSource for
 * data, which loadTiles renders with the TileFactory and caches. A version counter tags each
 * fetch. replaceSource bumps it and clears the cache under the write lock, and loadTiles drops
 * results carrying an older tag. Data that a source delivers later through TileCallback passes the
 * same check. markRegion evicts tiles around a new measurement so that they get rebuilt.
 */
package ch.dorlevan.nxdroid.core.heatmap;

import android.graphics.Point;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.geo.TileCoord;
import ch.dorlevan.nxdroid.core.geo.TileMath;

import com.google.android.gms.maps.model.Tile;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class HeatMapTileProvider implements com.google.android.gms.maps.model.TileProvider
{
	private NxCore appContext = NxCore.getInstance();
	private TileCache cache;
	private TileFactory factory;
	private TileSource source;
	private AtomicLong version;
	/**
	 * A fair read-write lock. loadTiles holds the read lock across its version check and cache
	 * put, so several loads can run together. replaceSource's write lock waits for them and blocks
	 * new ones, which makes check-and-put atomic with respect to a source swap.
	 */
	private ReentrantReadWriteLock lock;

	public HeatMapTileProvider(TileSource source, TileFactory factory)
	{
		this.source = source;
		this.cache = new TileCache();
		this.factory = factory;
		this.version = new AtomicLong(0);
		this.lock = new ReentrantReadWriteLock(true);
	}

	final CachedTile loadTiles(List tiles, int tileX, int tileY, int zoom, long time) throws InterruptedException
	{
		// The tile is built before the lock so slow rendering does not hold up replaceSource; the
		// interrupt check after it keeps a cancelled request from caching its tile.
		CachedTile tile = factory.buildTile(tiles, tileX, tileY, zoom);

		if (Thread.currentThread().isInterrupted())
		{
			throw new InterruptedException();
		}

		try
		{
			lock.readLock().lock();
			long currentTime = this.version.get();
			// Example: a fetch tagged with version 3 that finishes after replaceSource has raised
			// the counter to 4 is dropped, and null is returned.
			if (time < currentTime)
			{
				appContext.config.logger.log("Discarded tiles! currentTime: " + currentTime + " time: " + time);
				return null;
			}
			this.cache.put(tile);
		}
		finally
		{
			lock.readLock().unlock();
		}

		return tile;
	}

	public final void markRegion(double lat, double lon)
	{
		if ((source != null) && (source.isReady()))
		{
			HashSet<TileCoord> results = new HashSet<TileCoord>();
			HashSet<TileCoord> lastResult = new HashSet<TileCoord>();
			HashSet<TileCoord> resultTiles = new HashSet<TileCoord>();

			// The corners of a box 0.0005 degrees on each side of the point are mapped to tiles;
			// the set merges corners that fall in the same tile.
			Point topRightCoord = TileMath.toPoint(lat + 0.0005, lon + 0.0005);
			Point topLeftCoord = TileMath.toPoint(lat + 0.0005, lon - 0.0005);
			Point bottomRightCoord = TileMath.toPoint(lat - 0.0005, lon + 0.0005);
			Point bottomLeftCoord = TileMath.toPoint(lat - 0.0005, lon - 0.0005);

			lastResult.add(new TileCoord(topRightCoord));
			lastResult.add(new TileCoord(topLeftCoord));
			lastResult.add(new TileCoord(bottomRightCoord));
			lastResult.add(new TileCoord(bottomLeftCoord));

			resultTiles.addAll(lastResult);
			results.addAll(lastResult);
			// collect the parent tiles on every lower zoom level down to zoom 0
			while (!lastResult.isEmpty())
			{
				lastResult.clear();
				for (TileCoord right : resultTiles)
				{
					if (right.zoom > 0)
					{
						// Example: tile (5, 7) at zoom 3 adds (2, 3) at zoom 2, then (1, 1) at
						// zoom 1, then (0, 0) at zoom 0; the loop ends once a pass adds nothing.
						lastResult.add(new TileCoord(right.tileX / 2, right.tileY / 2, right.zoom - 1));
					}
				}
				results.addAll(lastResult);
				resultTiles.clear();
				resultTiles.addAll(lastResult);
			}

			for (TileCoord result : results)
			{
				cache.remove(result.tileX, result.tileY, result.zoom);
			}
		}
	}

	public final void replaceSource(TileSource source, TileFactory factory)
	{
		try
		{
			lock.writeLock().lock();
			if (this.source != null)
			{
				this.source.reset();
			}
			this.version.incrementAndGet();
			this.source = source;
			this.factory = factory;
			this.cache.clear();
		}
		finally
		{
			lock.writeLock().unlock();
		}
	}

	@Override
	public final Tile getTile(int tileX, int tileY, int zoom)
	{
		Tile tile = null;

		try
		{
			// Start and end are sent as a pair because the end message sits in finally, so it goes
			// out even on a cache hit or an exception.
			appContext.subscribers.serverHeatMapsSubscriber.handleLoadMessage(ch.dorlevan.nxdroid.core.subscribers.ServerHeatMapsSubscriber.Message.MSG_LOAD_START);

			CachedTile cache = this.cache.get(tileX, tileY, zoom);

			if (cache != null)
			{
				tile = cache.getTile();
			}
			else
			{
				// Read before fetching, so the data is tagged with the source version it was
				// requested from.
				long currentTime = this.version.get();

				List tiles = source.fetchTiles(tileX, tileY, zoom, currentTime, new TileCallback(this));

				tile = null;
				if (tiles != null)
				{
					cache = loadTiles(tiles, tileX, tileY, zoom, currentTime);

					if (cache != null)
					{
						tile = cache.getTile();
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any exception, including InterruptedException from loadTiles, is logged, and the
			// tile stays null.
			NxCore.getInstance().config.errorLog.log(e);
		}
		finally
		{
			appContext.subscribers.serverHeatMapsSubscriber.handleLoadMessage(ch.dorlevan.nxdroid.core.subscribers.ServerHeatMapsSubscriber.Message.MSG_LOAD_END);
		}
		return tile;
	}
}
