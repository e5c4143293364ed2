/*
 * Renders fetched data for one tile coordinate into a cacheable tile.
 */
package ch.dorlevan.nxdroid.core.heatmap;

import java.util.List;

public interface TileFactory
{
	CachedTile buildTile(List data, int tileX, int tileY, int zoom);
}
