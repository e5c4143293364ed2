/*
 * Forwards each update broadcast registered by UpdateActivity straight to its handleIntent, so
 * broadcasts and launch intents share one display path.
 */
package ch.dorlevan.nxdroid.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class UpdateReceiver extends BroadcastReceiver {
  final UpdateActivity activity;
  
  UpdateReceiver( final UpdateActivity activity ) {
    super();
    
    this.activity = activity;
  }
  
  @Override
  public final void onReceive( final Context context, final Intent intent ) {
    activity.handleIntent( intent );
  }
}
