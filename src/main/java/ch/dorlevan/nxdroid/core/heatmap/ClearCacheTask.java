/*
 * A Runnable that RefreshHandler posts to the main looper; it logs, then clears the attached
 * overlay's tile cache, and does nothing once the overlay has been detached.
 */
package ch.dorlevan.nxdroid.core.heatmap;

import ch.dorlevan.nxdroid.core.NxCore;

final class ClearCacheTask implements Runnable {
  final RefreshHandler owner;

  ClearCacheTask(RefreshHandler owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    NxCore.getInstance().config.logger.log("Clearing tile cache");
    if (owner.owner.tileOverlay == null) {
      return;
    }
    owner.owner.tileOverlay.clearTileCache();
  }
}
