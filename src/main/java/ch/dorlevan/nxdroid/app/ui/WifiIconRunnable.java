/*
 * Runnable that sets the Wi-Fi band icon on the UI thread, posted by WifiCacheListener when Wi-Fi
 * connects.
 */
package ch.dorlevan.nxdroid.app.ui;

import it.wind.windnet.R;

final class WifiIconRunnable implements Runnable {
   final WifiCacheListener listener;

   WifiIconRunnable(final WifiCacheListener listener) {
      this.listener = listener;
   }

   @Override
   public void run() {
      listener.fragment.technologyIcon.setImageResource(R.drawable.signalmeter_band_icon_wifi);
   }
}
