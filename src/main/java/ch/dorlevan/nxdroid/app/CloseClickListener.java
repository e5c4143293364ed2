/*
 * Removes the update notification and then finishes the update screen. UpdateActivity puts this on
 * its button when a download has failed.
 */
package ch.dorlevan.nxdroid.app;

import android.view.View;

import ch.dorlevan.nxdroid.app.notifications.NxDroidNotifier;

final class CloseClickListener implements View.OnClickListener {
  final UpdateActivity activity;
  
  CloseClickListener( final UpdateActivity activity ) {
    super();
    
    this.activity = activity;
  }
  
  @Override
  public final void onClick( final View v ) {
    NxDroidNotifier.getInstance(activity.getApplicationContext()).cancelNotification();
    activity.activity.finish();
  }
}
