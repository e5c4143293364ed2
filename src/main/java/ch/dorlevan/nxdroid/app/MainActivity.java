/*
 * Home screen, which gates on the same network check in onCreate and again on every onResume. With
 * the allowed SIM, onCreate starts the NxDroid SDK unless the application flag says it is already
 * running, in which case it adds the top menu fragment at once. The SDK reports back through the
 * InitializationListener callbacks: success is handed to a SimCheckRunnable on the handler, and
 * failure shows a dialog that cannot be cancelled. The options menu is cut down to a single
 * settings item, and onStart and onStop report to the analytics helpers in NxDroidApp.
 */
package ch.dorlevan.nxdroid.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import ch.dorlevan.nxdroid.app.ui.settings.SettingsActivity;
import ch.dorlevan.nxdroid.app.ui.util.NetworkState;
import ch.dorlevan.nxdroid.app.ui.util.NetworkUtils;
import ch.dorlevan.nxdroid.lib.NxDroid;
import ch.dorlevan.nxdroid.lib.events.listener.InitializationListener;

import it.wind.windnet.R;

public class MainActivity extends SectionActivity implements Navigator, InitializationListener {
	
	private MainActivity selfActivity;
	/**
	 * Only created in the SIMCARD_WIND branch of onCreate, the same branch that calls
	 * NxDroid.initialize. It is bound to the main thread's looper, so posted work runs on the UI
	 * thread.
	 */
	Handler handler;

	private static void handleIntentExtras(Intent intent) {
		if(intent != null)
		{
			Bundle extras = intent.getExtras();
			if(extras != null)
			{
				int action = extras.getInt("ACTION");
				int actionRetries = extras.getInt("ACTION_RETRIES");
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.selfActivity = this;

		NetworkState state = NetworkUtils.getNetworkState(this);
		switch(state) {
			case AIRPLANE_MODE:
				NetworkUtils.showErrorDialog(Integer.valueOf(R.string.sim_card_not_detected_wind), this);
				break;
				
			case SIMCARD_NO_WIND:
				NetworkUtils.showErrorDialog(Integer.valueOf(R.string.sim_card_not_allowed), this);
				break;
				
			case SIMCARD_WIND:
				handler = new Handler();
					
				setContentView(R.layout.main_activity);
				
				NxDroidApp app = (NxDroidApp)getApplication();
				// The SDK gets this activity as both its context and its initialization listener.
				if(!app.sdkInitialized.get()) {
					NxDroid.initialize(this, this);
				}
				else {
					this.showTopMenu();
				}
				
				Toolbar toolbar = (Toolbar)findViewById(R.id.Toolbar);
				
		        // A one-space title leaves the text area blank next to the logo.
		        toolbar.setTitle(" ");
				toolbar.setLogo(R.drawable.topbar_wind_logo);
				
				this.setSupportActionBar(toolbar);
				
				handleIntentExtras(this.getIntent());
				break;
				
			default:
				break;
		}
	}

	/**
	 * Set in onDestroy; showTopMenu checks it so that a late callback adds no fragment to a
	 * destroyed activity.
	 */
	public boolean destroyed = false;
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		this.destroyed = true;
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntentExtras(intent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		NetworkState state = NetworkUtils.getNetworkState(this);
		switch(state) {
			case AIRPLANE_MODE:
				NetworkUtils.showErrorDialog(Integer.valueOf(R.string.sim_card_not_detected_wind), this);
				break;
				
			case SIMCARD_NO_WIND:
				NetworkUtils.showErrorDialog(Integer.valueOf(R.string.sim_card_not_allowed), this);
				break;
				
			case SIMCARD_WIND:
				// Only forwarded to the SDK when the SIM check passes; the other states show their
				// error dialog again on each resume.
				NxDroid.onResume();
				break;
				
			default:
				break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
	
		// Replace the inherited menu entries with a single settings action.
		menu.removeItem(1);
		// Removing id 10 first keeps the settings item from being doubled when the menu is
		// rebuilt.
		menu.removeItem(10);
		// Menu.NONE is group 0, so this runs before the add; otherwise it would also remove the
		// new settings item.
		menu.removeGroup(0);
		
		// Id 10 must match the case in onOptionsItemSelected.
		MenuItem mi = menu.add(Menu.NONE, 10, Menu.NONE, getString(R.string.settings));
		mi.setIcon(R.drawable.topbar_config);
		MenuItemCompat.setShowAsAction(mi, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
	
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem selection) {
		boolean result;
		
		switch(selection.getItemId()) {
			case 10:
				navigateTo(SettingsActivity.class);
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(selection);
		}
		
		return result;
	}
	
	///////////////////////////////////////////////////////////////////////////
	// INITIALIZATION
	///////////////////////////////////////////////////////////////////////////
	
    @Override
	public void onSuccessfulInitialization(NxDroid sdk) {
		// The post defers the SIM check to the UI thread, whichever thread the SDK calls back on.
		handler.post(new SimCheckRunnable(this, sdk));
	}

	@Override
	public void onFailedInitialization() {
		Log.d("NxDroid", "NxDroid initialization failed");
		
		String message = getString(R.string.could_not_start_service);
		
		ExitDialogListener dialogListener = new ExitDialogListener(this);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		// With cancelling off, the only way out is the close button and its ExitDialogListener.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.close, dialogListener);
		  
		AlertDialog alert = builder.create();
        alert.show();
	}

	@Override
	public void navigateTo(Class activityClass) {
		Intent intent = new Intent(this, activityClass);
		startActivityForResult(intent, 0);
		// Must follow the start call to take effect; it replaces the default animation for this
		// transition.
		overridePendingTransition(R.anim.fade_in, R.anim.to_top_transition);
	}
	
	final void showTopMenu() {
		if(this.destroyed == false) {
			
			TopMenuFragment topMenuFrag = new TopMenuFragment();
			
			FragmentTransaction fragTransaction = this.getSupportFragmentManager().beginTransaction();
			fragTransaction.add(R.id.MainContainer, topMenuFrag);
			
			try {
				// Committing with state loss allowed avoids an IllegalStateException when this
				// runs after the state was saved; any other exception is printed and ignored.
				fragTransaction.commitAllowingStateLoss();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	    NxDroidApp.trackScreen("Home Page", this);
	}

	@Override
	public void onStop() {
		super.onStop();
		NxDroidApp.endSession();
	}
	
}
