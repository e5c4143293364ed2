/*
 * Pairs a database coverage source for the given network type with a heat-tile renderer in Db
 * colour mode, so a layer built from this factory draws stored coverage data.
 */
package ch.dorlevan.nxdroid.lib;

import ch.dorlevan.nxdroid.core.heatmap.NetworkType;
import ch.dorlevan.nxdroid.core.heatmap.ProviderFactory;
import ch.dorlevan.nxdroid.core.heatmap.TileFactory;
import ch.dorlevan.nxdroid.core.heatmap.TileSource;
import ch.dorlevan.nxdroid.core.heatmap.tiles.HeatColorMode;
import ch.dorlevan.nxdroid.core.heatmap.tiles.HeatTileRenderer;
import ch.dorlevan.nxdroid.core.coverage.DatabaseCoverageProvider;

final class DbEncoderFactory implements ProviderFactory {
	final NxDroid droid;
	final NetworkType listener;
	
	DbEncoderFactory(NxDroid droid, NetworkType listener) {
		this.droid = droid;
		this.listener = listener;
	}
	
	@Override
	public final TileSource createSource() {
		// Each call returns a new provider bound to the network type passed at construction.
		return new DatabaseCoverageProvider(listener);
	}

	@Override
	public final TileFactory createFactory() {
		// A new renderer is made per call, and nothing is cached between calls.
		HeatTileRenderer encoder = new HeatTileRenderer(HeatColorMode.Db);
		return encoder;
	}
}
