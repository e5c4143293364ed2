/*
 * Pairs a map tile with its cache key: the x, y and zoom joined by dots, so 3, 5, 2 gives "3.5.2".
 */
package ch.dorlevan.nxdroid.core.heatmap;

import com.google.android.gms.maps.model.Tile;

public final class CachedTile
{
	private String key;
	private Tile tile;

	public CachedTile(int tileX, int tileY, int zoom, Tile tile)
	{
		this.tile = tile;
		this.key = tileX + "." + tileY + "." + zoom;
	}

	public final String getKey()
	{
		return key;
	}

	public final Tile getTile()
	{
		return tile;
	}
}
