/*
 * Pairs a server-backed heat-map tile provider for the given network type with a heat-tile
 * renderer in Rgb colour mode. It differs from the database factory only in its source and colour
 * mode.
 */
package ch.dorlevan.nxdroid.lib;

import ch.dorlevan.nxdroid.core.heatmap.NetworkType;
import ch.dorlevan.nxdroid.core.heatmap.ProviderFactory;
import ch.dorlevan.nxdroid.core.heatmap.TileFactory;
import ch.dorlevan.nxdroid.core.heatmap.TileSource;
import ch.dorlevan.nxdroid.core.heatmap.tiles.HeatColorMode;
import ch.dorlevan.nxdroid.core.heatmap.tiles.HeatTileRenderer;
import ch.dorlevan.nxdroid.core.heatmap.source.server.HeatMapTileProvider;

final class RgbEncoderFactory implements ProviderFactory {
	final NxDroid droid;
	final NetworkType listener;
	
	RgbEncoderFactory(NxDroid droid, NetworkType listener) {
		this.droid = droid;
		this.listener = listener;
	}
	
	@Override
	public final TileSource createSource() {
		return new HeatMapTileProvider(listener);
	}

	@Override
	public final TileFactory createFactory() {
		// Each call makes a new renderer, so separate layers share no rendering state.
		HeatTileRenderer encoder = new HeatTileRenderer(HeatColorMode.Rgb);
		return encoder;
	}
}
