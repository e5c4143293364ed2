/*
 * Handles the remind-later choice for an offered update. It removes the update notification and
 * closes the update screen. Unlike the skip choice, it passes nothing to NxDroid, so the version
 * is not stored here.
 */
package ch.dorlevan.nxdroid.app;

import android.util.Log;
import android.view.View;

import ch.dorlevan.nxdroid.app.notifications.NxDroidNotifier;

final class RemindLaterClickListener implements View.OnClickListener {
  final UpdateActivity activity;
  final String version;
  
  RemindLaterClickListener( final UpdateActivity activity, final String version ) {
    super();
    
    this.activity = activity;
    this.version = version;
  }
  
  @Override
  public final void onClick( final View v ) {
    final NxDroidNotifier notifier = NxDroidNotifier.getInstance( activity.getApplicationContext() );
    notifier.cancelNotification();
    
    activity.activity.finish();
    
    Log.d( "nxdroid", "Remind me later: '" + version + "'" );
  }
}
