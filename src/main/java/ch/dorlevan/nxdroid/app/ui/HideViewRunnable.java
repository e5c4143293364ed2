/*
 * Runnable that sets the fragment's root view to GONE on the UI thread, so it also gives up its
 * layout space.
 */
package ch.dorlevan.nxdroid.app.ui;

import android.view.View;

final class HideViewRunnable implements Runnable {
   final WifiCacheListener listener;

   HideViewRunnable(final WifiCacheListener listener) {
      this.listener = listener;
   }

   @Override
   public void run() {
      listener.fragment.rootView.setVisibility(View.GONE);
   }
}
