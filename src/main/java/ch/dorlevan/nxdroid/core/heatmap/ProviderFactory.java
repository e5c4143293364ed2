/*
 * Creates a matching tile source and tile renderer for HeatMapTileProvider.
 */
package ch.dorlevan.nxdroid.core.heatmap;

public interface ProviderFactory
{
	TileSource createSource();

	TileFactory createFactory();
}
