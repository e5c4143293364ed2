/*
 * Runnable that makes the fragment's root view visible on the UI thread, undoing HideViewRunnable.
 */
package ch.dorlevan.nxdroid.app.ui;

import android.view.View;

final class ShowViewRunnable implements Runnable {
   final WifiCacheListener listener;

   ShowViewRunnable(final WifiCacheListener listener) {
      this.listener = listener;
   }

   @Override
   public void run() {
      listener.fragment.rootView.setVisibility(View.VISIBLE);
   }
}
