/*
 * Runnable posted to the icon view so the technology icon is cleared on the UI thread.
 */
package ch.dorlevan.nxdroid.app.ui;

final class ClearIconRunnable implements Runnable {
   final WifiCacheListener listener;

   ClearIconRunnable(final WifiCacheListener listener) {
      this.listener = listener;
   }

   @Override
   public void run() {
      listener.fragment.technologyIcon.setImageDrawable(null);
   }
}
