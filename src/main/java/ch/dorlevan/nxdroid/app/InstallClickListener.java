/*
 * Launches the system package installer for a downloaded update file, then clears the update
 * notification and closes the update screen. The file name comes from the ready intent and is
 * resolved against the app's files directory. isInsideDirectory rejects any name that would land
 * outside that directory.
 */
package ch.dorlevan.nxdroid.app;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.IOException;

import ch.dorlevan.nxdroid.app.notifications.NxDroidNotifier;

final class InstallClickListener implements View.OnClickListener {
  final UpdateActivity activity;
  final String fileName;
  
  InstallClickListener( final UpdateActivity activity, final String fileName ) {
    super();
    
    this.activity = activity;
    this.fileName = fileName;
  }
  
  @Override
  public final void onClick( final View v ) {
    final Intent intent = new Intent();

    final File baseDir = activity.getFilesDir();
    // String.valueOf turns a null name into the text "null", so a missing name still yields a File
    // rather than throwing.
    final File apkFile = new File( baseDir, String.valueOf( fileName ) );
    if ( !isInsideDirectory( baseDir, apkFile ) ) {
      Log.w( "nxdroid", "Update file not found in files directory: " + fileName );
      return;
    }

    final String filePath = "file://" + apkFile.getAbsolutePath();
    Log.d( "nxdroid", "Installing: " + filePath );
    
    intent.setAction( Intent.ACTION_VIEW );
    intent.setDataAndType( Uri.parse( filePath ), "application/vnd.android.package-archive" );
    
    activity.startActivity( intent );
    
    NxDroidNotifier.getInstance( activity.getApplicationContext() ).cancelNotification();
    activity.activity.finish();
  }

  private static boolean isInsideDirectory( final File baseDir, final File file ) {
    try {
      final String basePath = baseDir.getCanonicalPath();
      final String path = file.getCanonicalPath();
      // Canonical paths resolve ".." first. With base /data/app/files, the name "../x.apk" gives
      // /data/app/x.apk, which fails the prefix test. The added separator stops a sibling such as
      // /data/app/files2 from matching. An IOException counts as outside.
      return path.startsWith( basePath.endsWith( File.separator ) ? basePath : basePath + File.separator );
    } catch ( final IOException e ) {
      return false;
    }
  }
}
