/*
 * Cache listener for the mobile-network meter. Each published Cache is wrapped in a
 * NetworkUpdateRunnable and posted to the icon view, so the update runs on the UI thread whichever
 * thread publishes it.
 */
package ch.dorlevan.nxdroid.app.ui;

import ch.dorlevan.nxdroid.lib.Cache;
import ch.dorlevan.nxdroid.lib.events.listener.CacheListener;

final class NetworkCacheListener extends CacheListener {
   final SignalMeterFragment fragment;

   NetworkCacheListener(final SignalMeterFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onCachePublished(final Cache cache) {
      fragment.technologyIcon.post(new NetworkUpdateRunnable(this, cache));
   }
}
