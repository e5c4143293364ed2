/*
 * Places the signal bar and technology icon for one reading. The reading is clamped to [minRssi,
 * maxRssi], turned into a fraction of the screen width using the fragment's signalRange, and
 * applied as left margins on the FrameLayout params.
 */
package ch.dorlevan.nxdroid.app.ui;

import android.widget.FrameLayout;

final class SignalBarUpdater implements Runnable {
   final SignalMeterFragment fragment;
   final int rssi;
   final int maxRssi;
   final int minRssi;

   SignalBarUpdater(final SignalMeterFragment fragment, final int rssi, final int maxRssi, final int minRssi) {
      this.fragment = fragment;
      this.rssi = rssi;
      this.maxRssi = maxRssi;
      this.minRssi = minRssi;
   }

   @Override
   public void run() {

      int newRssi = rssi;
      if (newRssi > maxRssi) {
         newRssi = maxRssi;
      } else if (newRssi < minRssi) {
         newRssi = minRssi;
      }

      // Example: maxRssi -40, signalRange 60, rssi -70 gives dx 30 and rate 1 - 0.5 = 0.5, a left
      // margin of half the screen width. A reading at maxRssi gives a margin of the full width;
      // one at minRssi gives 0.
      final int dx = -(newRssi - maxRssi);
      float rate = (float) dx / (float) fragment.signalRange;
      rate = 1 - rate;
      final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fragment.signalBar.getLayoutParams();
      params.setMargins((int) (fragment.screenWidth * rate), 0, 0, 0);
      params.width = fragment.screenWidth;
      fragment.signalBar.setLayoutParams(params);

      // The icon width is 0 until layout has measured it, so it is read here on first use and read
      // again on later updates while still 0.
      if (fragment.iconWidth == 0) {
         fragment.iconWidth = fragment.technologyIcon.getWidth();
      }
      // Keeps the icon just left of the bar's edge, clamped at 0 so it never gets a negative
      // margin.
      float shift = (fragment.screenWidth * rate) - fragment.iconWidth;
      if (shift < 0) {
         shift = 0;
      }

      final FrameLayout.LayoutParams iconParams = (FrameLayout.LayoutParams) fragment.technologyIcon.getLayoutParams();
      iconParams.setMargins((int) shift, 0, 0, 0);
      fragment.technologyIcon.setLayoutParams(iconParams);
   }
}
