/*
 * The default pair for a heat map overlay: a database coverage source for NetworkType._3g and a
 * heat tile renderer using HeatColorMode.Db.
 */
package ch.dorlevan.nxdroid.core.heatmap;

import ch.dorlevan.nxdroid.core.heatmap.tiles.HeatColorMode;
import ch.dorlevan.nxdroid.core.heatmap.tiles.HeatTileRenderer;
import ch.dorlevan.nxdroid.core.coverage.DatabaseCoverageProvider;

final class DefaultProviderFactory implements ProviderFactory {
  @Override
  public final TileSource createSource() {
    return new DatabaseCoverageProvider(NetworkType._3g);
  }

  @Override
  public final TileFactory createFactory() {
    return new HeatTileRenderer(HeatColorMode.Db);
  }
}
