/*
 * LoadingTask calls fetchResult off the main thread, then passes its value to handleResult.
 */
package ch.dorlevan.nxdroid.app.ui.util;

public interface BooleanLoader {
   Boolean fetchResult();

   void handleResult(Boolean result);
}
