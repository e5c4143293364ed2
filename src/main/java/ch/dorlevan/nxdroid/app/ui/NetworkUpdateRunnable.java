/*
 * Applies one published Cache to the network meter on the UI thread. It chooses the 2G, 3G or 4G
 * icon from the cache's radio access type, then passes the cache's signal strength to a
 * SignalBarUpdater with the Settings bounds.
 */
package ch.dorlevan.nxdroid.app.ui;

import ch.dorlevan.nxdroid.lib.Cache;
import ch.dorlevan.nxdroid.lib.Settings;

import it.wind.windnet.R;

final class NetworkUpdateRunnable implements Runnable {
   final NetworkCacheListener listener;
   final Cache cache;

   NetworkUpdateRunnable(final NetworkCacheListener listener, final Cache cache) {
      this.listener = listener;
      this.cache = cache;

   }

   @Override
   public void run() {
      // Starts at the configured minimum, so a missing strength, a Wi-Fi meter or a null RAT all
      // draw the bar at its weakest position.
      int cacheSignalStrength = Settings.getMinSignalStrengthValue();
      // For a Wi-Fi meter or a cache without a RAT, the icon is cleared and the strength keeps its
      // minimum default.
      if ((listener.fragment.technology != SignalTechnology.TECHNOLOGY_NETWORK) || (cache.getRat() == null)) {
         listener.fragment.technologyIcon.setImageDrawable(null);
      } else {
         if (cache.getSignalStrength() != null) {
            cacheSignalStrength = cache.getSignalStrength();
         }
         // An unrecognised RAT also clears the icon, but its strength is still applied to the bar.
         switch (cache.getRat()) {
            case _2g:
               // Update Technology
               listener.fragment.technologyIcon.setImageResource(R.drawable.signalmeter_band_icon_2g);
               break;
            case _3g:
               listener.fragment.technologyIcon.setImageResource(R.drawable.signalmeter_band_icon_3g);
               break;
            case _4g:
               listener.fragment.technologyIcon.setImageResource(R.drawable.signalmeter_band_icon_4g);
               break;
            default:
               listener.fragment.technologyIcon.setImageDrawable(null);
               break;
         }
      }
      // Update strength
      listener.fragment.technologyIcon.post(new SignalBarUpdater(listener.fragment, cacheSignalStrength, Settings.getMaxSignalStrengthValue(), Settings.getMinSignalStrengthValue()));
   }
}
