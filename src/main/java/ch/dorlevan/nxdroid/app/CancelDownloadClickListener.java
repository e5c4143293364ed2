/*
 * Cancels a running update download when the cancel button is clicked, then removes the update
 * notification and closes the update screen.
 */
package ch.dorlevan.nxdroid.app;

import android.view.View;

import ch.dorlevan.nxdroid.app.notifications.NxDroidNotifier;
import ch.dorlevan.nxdroid.lib.NxDroid;

final class CancelDownloadClickListener implements View.OnClickListener {
  final UpdateActivity activity;
  
  CancelDownloadClickListener( final UpdateActivity activity ) {
    super();
    
    this.activity = activity;
  }
  
  @Override
  public final void onClick( final View v ) {
    NxDroid nxDroid = NxDroid.sharedInstance();
    // Without a shared instance no download is cancelled, but the notification and screen are
    // still closed.
    if ( nxDroid != null ) {
      nxDroid.cancelUpdateDownload();
    }
    
    NxDroidNotifier.getInstance( activity.getApplicationContext() ).cancelNotification();
    activity.activity.finish();
  }
}
