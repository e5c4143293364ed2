/*
 * Identifies a normalized tile by x, y and zoom. toKey renders it as x.y.zoom, so (250, 150, 10)
 * becomes "250.150.10", the key for stored records and pending downloads.
 */
package ch.dorlevan.nxdroid.core.heatmap.source.server;

public final class TileKey {
	final HeatMapTileProvider owner;

	public int tileX;

	public int tileY;

	public int zoom;

	public TileKey(final HeatMapTileProvider heatMapTileProvider,
			final int aX, final int aY, final int aZoom) {
		owner = heatMapTileProvider;
		tileX = aX;
		tileY = aY;
		zoom = aZoom;
	}

	public final String toKey() {
		return new StringBuilder().append(tileX).append(".").append(tileY)
				.append(".").append(zoom).toString();
	}

}
