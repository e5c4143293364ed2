/*
 * Shows the state of an app update: installed and offered versions, a status line, a progress bar
 * and buttons whose meaning changes with the state. All display work is in handleIntent, which
 * reads the intent's action and extras and switches between offer, downloading, ready and failed
 * layouts. Three paths feed it: the launching intent once NxDroid initializes, later intents
 * delivered to onNewIntent, and service broadcasts caught by UpdateReceiver. Each button gets a
 * listener holding this activity and the values it needs, and those listeners close the screen
 * through the activity field.
 */
package ch.dorlevan.nxdroid.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import ch.dorlevan.nxdroid.lib.NxDroid;
import ch.dorlevan.nxdroid.lib.Settings;
import ch.dorlevan.nxdroid.lib.events.listener.InitializationListener;

import it.wind.windnet.R;

public class UpdateActivity extends Activity implements InitializationListener {
  
  private TextView statusText;

  private ProgressBar progressBar;
  
  private Button cancelButton;
  
  /**
   * Created and registered in onCreate and unregistered in onDestroy, so both calls use the same
   * receiver object.
   */
  private BroadcastReceiver updateReceiver;
  
  /**
   * Set to this in onCreate; every button listener finishes the screen through this field.
   */
  Activity activity;
  
  /**
   * Created in onCreate on the main thread, so runnables posted to it run there and may touch
   * views.
   */
  Handler handler;
  
  /**
   * Views are looked up on every call, so this must not run before setContentView in onCreate.
   * Size and progress extras are divided by 1024f before display; for example, 2097152 becomes
   * 2048.0. Missing int extras read as 0. An action matching no branch updates only the current
   * version text.
   */
  final void handleIntent( final Intent intent ) {
    final Bundle bundle = intent.getExtras();
    // A null action becomes a placeholder that matches no branch, so the equals calls below cannot
    // throw.
    String action = ( intent.getAction() != null ) ? intent.getAction() : "ACTION_UNKNOWN";

    TextView currentVersionView = ( TextView ) findViewById( R.id.CurrentVersion );
    currentVersionView.setText( Settings.getVersion() );
    
    TextView newVersionView = ( TextView ) findViewById( R.id.NewVersion );
    
    statusText = ( TextView ) findViewById( R.id.StatusText );

    ViewGroup choiceLayout = ( ViewGroup ) findViewById( R.id.ChoiceLayout );
    progressBar = ( ProgressBar ) findViewById( R.id.ProgressBar );
    cancelButton = ( Button ) findViewById( R.id.CancelButton );
    
    Button downloadButton = ( Button ) findViewById( R.id.DownloadButton );
    Button remindLaterButton = ( Button ) findViewById( R.id.LaterButton );
    Button skipButton = ( Button ) findViewById( R.id.SkipButton );
    
    // receiving new downloading progress values
    if ( "NxService.NXDROID_UPDATE_PROGRESS".equals( action ) ) {
      // The bar uses the same divided values truncated to int. Progress 1536 of size 4096 shows
      // 1.5 of 4.0 in the text but 1 of 4 on the bar.
      final float downloadSize = bundle.getInt( "UPDATE_SIZE" ) / 1024f;
      float downloadProgress = bundle.getInt( "UPDATE_PROGRESS" ) / 1024f;
      
      statusText.setText( String.format( getResources().getString( R.string.downloading_format ), downloadProgress, downloadSize ) );
      progressBar.setVisibility( View.VISIBLE );
      progressBar.setMax( ( int ) downloadSize );
      progressBar.setProgress( ( int ) downloadProgress );
      
    // an update is available
    } else if ( action.equals( "ACTION_UPDATE_AVAILABLE" ) ) {
      float downloadSize = bundle.getInt( "UPDATE_SIZE" ) / 1024f;
      final String versionName = bundle.getString( "VERSION_NAME" );
      final String downloadUrl = bundle.getString( "UPDATE_URL" );
      
      newVersionView.setText( versionName );
      statusText.setText( String.format( getResources().getString( R.string.download_size_format ), downloadSize ) );
      
      // show choice and setup buttons
      choiceLayout.setVisibility( View.VISIBLE );
      
      // hide download progress bar
      progressBar.setVisibility( View.INVISIBLE );
      // hide cancel button
      cancelButton.setVisibility( View.INVISIBLE );
      
      // Listeners are replaced on every offer, so each click uses the version name and URL from
      // the latest intent.
      downloadButton.setOnClickListener( new DownloadClickListener( this, versionName, downloadUrl ) );
      remindLaterButton.setOnClickListener( new RemindLaterClickListener( this ,versionName) );
      skipButton.setOnClickListener( new SkipVersionClickListener( this, versionName ) );
      
    // download is running
    } else if ( action.equals( "ACTION_UPDATE_DOWNLOADING" ) ) {
      final String versionName = bundle.getString( "VERSION_NAME" );
      final float downloadSize = bundle.getInt( "UPDATE_SIZE" ) / 1024f;
      float downloadProgress = bundle.getInt( "UPDATE_PROGRESS" ) / 1024f;
      
      newVersionView.setText( versionName );
      
      // if file size is unavailable show no size
      if ( downloadSize <  0 ) {
        // A negative size gets a fixed 0-of-100 range, so setMax never receives a negative value.
        statusText.setText( getResources().getString( R.string.downloading_no_format ) );
        progressBar.setMax( 100 );
        progressBar.setProgress( 0 );
      } else {
        statusText.setText( String.format( getResources().getString( R.string.downloading_format ), downloadProgress, downloadSize ) );
        progressBar.setMax( ( int ) downloadSize );
        progressBar.setProgress( ( int ) downloadProgress );
      }
      
      // hide choice
      choiceLayout.setVisibility( View.INVISIBLE);
      
      // show download progress bar
      progressBar.setVisibility( View.VISIBLE );
      
      // show cancel button and adapt text
      cancelButton.setVisibility( View.VISIBLE );
      cancelButton.setText( getResources().getString( R.string.cancel ) );
      // One button serves several states; its text and listener are replaced here so a click
      // cancels rather than installs or closes.
      cancelButton.setOnClickListener( new CancelDownloadClickListener( this ) );
      
    // when download was successful
    } else if ( ( action.equals( "ACTION_UPDATE_READY" ) ) || "NxService.NXDROID_UPDATE_READY".equals( action ) ) {
      final String versionName = bundle.getString( "VERSION_NAME" );
      final String downloadedFileName = bundle.getString( "UPDATE_FILENAME" );
      
      newVersionView.setText( versionName );
      statusText.setText( getResources().getString( R.string.ready_to_install ) );
      
      progressBar.setMax( 100 );
      progressBar.setProgress( 100 );
      
      // hide choice
      choiceLayout.setVisibility( View.INVISIBLE );
      // show download progressbar
      progressBar.setVisibility( View.VISIBLE );
      // show cancel button and adapt text
      cancelButton.setVisibility( View.VISIBLE );
      cancelButton.setText( getResources().getString( R.string.install ) );
      // The file name is handed on unchecked; InstallClickListener confirms it resolves inside the
      // files directory before launching the installer.
      cancelButton.setOnClickListener( new InstallClickListener( this, downloadedFileName ) );
      
    // if the download failed
    } else if ( ( action.equals( "ACTION_UPDATE_FAIL" ) ) || "NxService.NXDROID_UPDATE_FAILED".equals( action ) ) {
      final String versionName = bundle.getString( "VERSION_NAME" );
      
      newVersionView.setText( versionName );
      
      statusText.setText( getResources().getString( R.string.download_update_fail ) );
      
      // hide choice
      choiceLayout.setVisibility( View.INVISIBLE );
      // show download progress bar
      progressBar.setVisibility( View.VISIBLE );
      // show cancel button and adapt text
      cancelButton.setVisibility( View.VISIBLE );
      cancelButton.setText( getResources().getString( R.string.close ) );
      // On failure the shared button only removes the notification and closes the screen.
      cancelButton.setOnClickListener( new CloseClickListener( this ) );
    }
  }
  
  @Override
  public void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    // Listeners finish the screen through this field, so it must be set before any intent can be
    // handled.
    activity = this;
    handler = new Handler();
    setContentView( R.layout.update_view );
    // The result arrives through onSuccessfulInitialization or onFailedInitialization. The
    // launching intent is displayed only after success.
    NxDroid.initialize( this, this );
    
    IntentFilter updateFilter = new IntentFilter();
    updateFilter.addAction( "NxService.NXDROID_UPDATE_PROGRESS" );
    updateFilter.addAction( "NxService.NXDROID_UPDATE_READY" );
    updateFilter.addAction( "NxService.NXDROID_UPDATE_FAILED" );
    
    updateReceiver = new UpdateReceiver( this );
    // From API 33 the export flag can be passed; RECEIVER_NOT_EXPORTED accepts these actions only
    // from this app.
    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ) {
      registerReceiver( updateReceiver, updateFilter, Context.RECEIVER_NOT_EXPORTED );
    } else {
      registerReceiver( updateReceiver, updateFilter );
    }
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    unregisterReceiver( updateReceiver );
  }
  
  @Override
  public void onFailedInitialization() {
    Log.d( "NxDroid", "NxDroid initialization failed" );
    
    // finish this activity
    finish();
  }
  
  @Override
  public void onNewIntent( final Intent intent ) {
    // if the update view is opened again by the notification intent handle the intent again
    super.onNewIntent( intent );
    
    // The new intent is not stored with setIntent, so a later IntentRefreshRunnable still rereads
    // the launching intent.
    handleIntent( intent );
  }

  @Override
  public void onResume() {
    super.onResume();
    
    NxDroid.onResume();
  }
  
  @Override
  public void onSuccessfulInitialization( NxDroid instance ) {
    // Posting moves the refresh onto the handler's main thread, where views may be changed; the
    // runnable rereads getIntent().
    handler.post( new IntentRefreshRunnable( this ) );
  }
}
