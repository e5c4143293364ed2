/*
 * Receives RSSI change broadcasts for the Wi-Fi meter and posts a SignalBarUpdater with fixed -40
 * to -100 bounds. registered tracks whether it is currently registered, and both the fragment and
 * WifiCacheListener read and update it.
 */
package ch.dorlevan.nxdroid.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class WifiRssiReceiver extends BroadcastReceiver {
   final SignalMeterFragment fragment;

   public boolean registered = false;

   WifiRssiReceiver(final SignalMeterFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onReceive(final Context context, final Intent intent) {
      if (intent.getAction().equals("android.net.wifi.RSSI_CHANGED")) {
         // A missing newRssi extra defaults to 0, which SignalBarUpdater clamps to -40.
         final int rssi = intent.getIntExtra("newRssi", 0);
         fragment.technologyIcon.post(new SignalBarUpdater(fragment, rssi, -40, -100));
      }
   }
}
