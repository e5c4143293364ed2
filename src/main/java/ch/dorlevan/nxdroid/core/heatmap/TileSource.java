/*
 * Supplies per-tile heat data, either at once or later through the callback; reset runs when the
 * source is replaced.
 */
package ch.dorlevan.nxdroid.core.heatmap;

import java.util.List;

public interface TileSource
{
	List fetchTiles(int tileX, int tileY, int zoom, long currentTime, TileCallback callback);

	void reset();

	boolean isReady();
}
