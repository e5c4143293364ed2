/*
 * Guards an LruCache of CachedTile objects with a read-write lock: lookups share the read lock,
 * while put, remove and clear take the write lock. Keys use CachedTile's x.y.zoom format.
 */
package ch.dorlevan.nxdroid.core.heatmap;

import ch.dorlevan.nxdroid.core.geo.LruCache;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class TileCache
{
	private LruCache map;
	private final ReadWriteLock lock;

	public TileCache()
	{
		lock = new ReentrantReadWriteLock();
		map = new LruCache();
	}

	public final CachedTile get(int tileX, int tileY, int zoom)
	{
		lock.readLock().lock();
		try
		{
			// A throwaway CachedTile with a null tile is built only to produce the key, so lookups
			// use exactly the same format as put.
			CachedTile cachedTile = new CachedTile(tileX, tileY, zoom, null);
			return (CachedTile) map.get(cachedTile.getKey());
		}
		finally
		{
			lock.readLock().unlock();
		}
	}

	public final void clear()
	{
		lock.writeLock().lock();
		try
		{
			map.clear();
		}
		finally
		{
			lock.writeLock().unlock();
		}
	}

	public final void put(final CachedTile tile)
	{
		// A null tile, such as a renderer returning null, is ignored instead of stored.
		if (tile != null)
		{
			lock.writeLock().lock();
			try
			{
				map.put(tile.getKey(), tile);
			}
			finally
			{
				lock.writeLock().unlock();
			}
		}
	}

	public final void remove(final int tileX, final int tileY, final int zoom)
	{
		lock.writeLock().lock();
		try
		{
			CachedTile cachedTile = new CachedTile(tileX, tileY, zoom, null);
			this.map.remove(cachedTile.getKey());
		}
		finally
		{
			lock.writeLock().unlock();
		}
	}
}
