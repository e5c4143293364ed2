/*
 * Starts downloading the offered update version from its URL through the shared NxDroid instance,
 * then closes the update screen.
 */
package ch.dorlevan.nxdroid.app;

import android.util.Log;
import android.view.View;

import ch.dorlevan.nxdroid.lib.NxDroid;

final class DownloadClickListener implements View.OnClickListener {
  final UpdateActivity activity;
  final String version;
  final String url;
  
  DownloadClickListener( final UpdateActivity activity, final String version, final String url ) {
    super();
    
    this.activity = activity;
    this.version = version;
    this.url = url;
  }
  
  @Override
  public final void onClick( final View v ) {
    final NxDroid nxDroid = NxDroid.sharedInstance();
    // Without a shared instance the click does nothing at all: no download, no finish and no log
    // line.
    if ( nxDroid != null ) {
      nxDroid.startDownloadingUpdate( activity.getApplicationContext(), version, url );
      activity.activity.finish();
      
      Log.d( "nxdroid", "Start download: '" + version + "'" );
    }
  }
}
