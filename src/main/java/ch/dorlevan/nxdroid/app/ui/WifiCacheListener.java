/*
 * Shows or hides the Wi-Fi meter when published caches report a change of connectivity type. On a
 * switch to Wi-Fi it posts runnables that show the view and set the Wi-Fi icon, and registers the
 * fragment's RSSI receiver. On a switch away it hides the view, clears the icon, resets the bar
 * and unregisters the receiver.
 */
package ch.dorlevan.nxdroid.app.ui;

import android.content.IntentFilter;

import ch.dorlevan.nxdroid.lib.Cache;
import ch.dorlevan.nxdroid.lib.Types;
import ch.dorlevan.nxdroid.lib.events.listener.CacheListener;

final class WifiCacheListener extends CacheListener {
   /**
    * Last connectivity type seen; null at first, so the first cache with a non-null type triggers
    * a show or hide.
    */
   private Types.ConnectivityType connectivityType;
   final SignalMeterFragment fragment;

   WifiCacheListener(final SignalMeterFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onCachePublished(final Cache cache) {
      // Update icons based on cache type
      final Types.ConnectivityType type = cache.getConnectivityType();
      // Acting only on a change keeps repeated caches of one type from re-posting UI work or
      // touching the receiver again.
      if (type != connectivityType) {
         if (type == Types.ConnectivityType.Wifi) {
            // Show
            fragment.rootView.post(new ShowViewRunnable(this));
            fragment.technologyIcon.post(new WifiIconRunnable(this));

            if (!fragment.wifiReceiver.registered) {
               fragment.getActivity().registerReceiver(fragment.wifiReceiver, new IntentFilter("android.net.wifi.RSSI_CHANGED"));
               fragment.wifiReceiver.registered = true;
            }
         } else {
            // Hide
            fragment.rootView.post(new HideViewRunnable(this));
            fragment.technologyIcon.post(new ClearIconRunnable(this));
            // Resets the bar: -100 with max -40 over the Wi-Fi span of 60 gives dx 60 and rate 0,
            // so the bar's margin is 0.
            fragment.technologyIcon.post(new SignalBarUpdater(fragment, -100, -40, -100));

            if (fragment.wifiReceiver.registered) {
               fragment.getActivity().unregisterReceiver(fragment.wifiReceiver);
               fragment.wifiReceiver.registered = false;
            }
         }
      }
      connectivityType = type;
   }
}
