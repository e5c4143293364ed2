/*
 * Handles the skip choice for an offered update. It stores the version with the shared NxDroid
 * instance as one to skip, then removes the update notification and closes the update screen.
 */
package ch.dorlevan.nxdroid.app;

import android.util.Log;
import android.view.View;

import ch.dorlevan.nxdroid.app.notifications.NxDroidNotifier;
import ch.dorlevan.nxdroid.lib.NxDroid;

final class SkipVersionClickListener implements View.OnClickListener {
  final UpdateActivity activity;
  final String version;
  
  SkipVersionClickListener( final UpdateActivity activity, final String version ) {
    super();
    
    this.activity = activity;
    this.version = version;
  }
  
  @Override
  public final void onClick( final View v ) {
    final NxDroid nxDroid = NxDroid.sharedInstance();
    // With no shared instance the version is not stored, yet the screen still closes and the skip
    // is still logged.
    if ( nxDroid != null ) {
      nxDroid.setSkipUpdate( version );
    }
    
    NxDroidNotifier.getInstance( activity.getApplicationContext() ).cancelNotification();
    
    activity.activity.finish();
    
    Log.d( "nxdroid", "Skip version: '" + version + "'" );
  }
}
