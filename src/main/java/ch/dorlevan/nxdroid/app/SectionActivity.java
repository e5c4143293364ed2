/*
 * Base class for the section screens, handling SDK readiness, server-error warnings and the idle
 * timer. A non-main screen that starts before the SDK is initialized sends the user to
 * MainActivity and closes itself. It passes a pending ACTION along, up to a retry limit. Every
 * pause starts the application idle timer and every resume cancels it, so moving between section
 * screens stops the timer. A subclass can set pendingErrorCheck, and the next onResumeFragments
 * then checks once whether to show a server error dialog.
 */
package ch.dorlevan.nxdroid.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import ch.dorlevan.nxdroid.app.ui.dialog.ButtonDialog;
import ch.dorlevan.nxdroid.app.ui.util.HttpResponseMessages;
import ch.dorlevan.nxdroid.lib.NxDroid;
import ch.dorlevan.nxdroid.lib.Settings;
import ch.dorlevan.nxdroid.lib.Types;

import it.wind.windnet.R;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The common super-class for all activity classes.
 * It specifies several common behaviors and attributes of the application activities.
 *
 */
public class SectionActivity extends ActionBarActivity {

	/**
	 * Used once: onResumeFragments clears it after the check. While it is set, onPause also
	 * dismisses the error dialog.
	 */
	protected boolean pendingErrorCheck = false; 

	private ButtonDialog errorDialog;
	private Context appContext;
	
	/**
	 * Only created in the non-redirecting branch of onCreate, so these accessors need that branch
	 * to have run.
	 */
	AtomicBoolean serverErrorShown;
	
	synchronized void showServerErrorIfNeeded() {
		try {
			NxDroid sdk = NxDroid.sharedInstance();
			NxDroidApp app = (NxDroidApp)this.getApplication();
			
			// This local shadows the field. It holds the app-wide prefs flag, while the field
			// records whether this activity has already shown the dialog.
			Boolean serverErrorShown = app.prefs.getBoolean("SERVER_ERROR_WARNING");
			
			if(!serverErrorShown) {
				app.prefs.putBoolean("SERVER_ERROR_WARNING", true);
			}
			
			boolean showServerErrorDescription = Settings.getShowServerErrorDescription();
			// Details are offered only if the prefs flag was already true before this call. If it
			// was false, this call only sets it, and a later call may show the dialog.
			boolean showDetailsOption = serverErrorShown && showServerErrorDescription;
			
			if(showDetailsOption && !this.serverErrorShown.get()) {
				Types.HttpResponse response = sdk.getServerConfiguration().getLastServerResponseCode();
				if(response != Types.HttpResponse.ResponseOk) {
					this.errorDialog = ButtonDialog.newInstance(HttpResponseMessages.getMessageResource(response).intValue(), Integer.valueOf(R.string.ok), null);
					this.errorDialog.setPositiveListener(new SectionClickListener(this));
					
					// Set before show, so a repeated check in this activity does not open a second
					// dialog.
					this.serverErrorShown.set(true);
					this.errorDialog.show(this.getSupportFragmentManager(), null);
				}
			}
		}
		catch(IllegalStateException e) {
			// NxDroid might not have been initialized yet, do nothing.
		}
	}
	
	public final void setServerErrorShown(boolean error) {
		this.serverErrorShown.set(error);
	}
	
	public final boolean isServerErrorShown() {
		return this.serverErrorShown.get();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// MainActivity is excluded because it is the screen that starts the SDK; redirecting it
		// would loop.
		if((this instanceof MainActivity) == false && ((NxDroidApp)this.getApplication()).sdkInitialized.get() == false) {
			
			Bundle retained = this.getIntent().getExtras();
			
			int action = -1; 
			int retries = 0;
			
			if(retained != null) {
				
				action = retained.getInt("ACTION"); 
				// A missing key reads as 0, so the first redirect has retries 1. With ACTION 1 and
				// ACTION_RETRIES 1, retries becomes 2 and is passed on; with ACTION_RETRIES 2 it
				// becomes 3 and the action is dropped.
				retries = retained.getInt("ACTION_RETRIES") + 1;
			}
			
			// Redirect to MainActivity, passing the pending action along.
			Intent mainActivity = new Intent(this, MainActivity.class);

			if(action == 1 && retries < 3) {
			    mainActivity.putExtra("ACTION", action);
			    mainActivity.putExtra("ACTION_RETRIES", retries);
			}

            // CLEAR_TOP removes any activities above an existing MainActivity instead of stacking
            // a new one on top.
            mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(mainActivity);
			
			this.finish();
			
		}
		else {
			this.appContext = this.getApplicationContext();
			this.serverErrorShown = new AtomicBoolean(false);
			
			NxDroidApp app = (NxDroidApp)this.getApplication();
			// Setting the flag here lets the first server-error check in this activity show the
			// dialog at once.
			app.prefs.putBoolean("SERVER_ERROR_WARNING", true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		if(this.pendingErrorCheck && this.errorDialog != null) {
			this.errorDialog.dismiss();
		}
		
		NxDroidApp app = (NxDroidApp)this.getApplication();
		// NxDroidApp schedules AppTimerTask two seconds later. The next section screen's onResume
		// cancels the most recently scheduled timer.
		app.startIdleTimer();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		NxDroidApp app = (NxDroidApp)this.getApplication();
		app.cancelIdleTimer();
	}
	
	@Override
	public void onResumeFragments() {
		super.onResumeFragments();
		
		if(this.pendingErrorCheck) {
			this.showServerErrorIfNeeded();
		}
		
		// Cleared even when no check ran, so each request triggers at most one check.
		this.pendingErrorCheck = false;
	}

}
