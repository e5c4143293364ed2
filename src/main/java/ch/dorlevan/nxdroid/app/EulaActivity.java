/*
 * Shows the licence agreement, but only when the network check reports SIMCARD_WIND; in airplane
 * mode or with another SIM it shows an error dialog instead and sets no layout. For the allowed
 * SIM, it reads the raw eula resource into one string and passes it to EulaDialog with accept,
 * decline and dismiss listeners, each built on this activity. The static helpers take the activity
 * as an argument: one records acceptance and turns on background monitoring, the other opens
 * MainActivity and closes this screen.
 */
package ch.dorlevan.nxdroid.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import ch.dorlevan.nxdroid.app.ui.dialog.EulaDialog;
import ch.dorlevan.nxdroid.app.ui.util.NetworkState;
import ch.dorlevan.nxdroid.app.ui.util.NetworkUtils;
import ch.dorlevan.nxdroid.lib.Settings;

import it.wind.windnet.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class EulaActivity extends FragmentActivity {

	/**
	 * Set to this in onCreate; startMainActivity uses it, so onCreate must have run before that
	 * helper is called.
	 */
	Activity hostActivity;
	
	/**
	 * Stores the EULA acceptance and enables background monitoring.
	 */
	static void acceptEula(EulaActivity activity) {
		AppSettings.getInstance(activity).acceptEula();
		Settings.setBackgroundMonitoring(true, activity.getApplicationContext());
	}
	
	/**
	 * Opens the main activity and closes the EULA screen.
	 */
	static void startMainActivity(EulaActivity activity) {
		Intent intent = new Intent(activity.hostActivity, MainActivity.class);
		// With SINGLE_TOP, a MainActivity already on top of the stack gets the intent through
		// onNewIntent instead of being created again.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.hostActivity.startActivity(intent);
		activity.hostActivity.finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		hostActivity = this;
		
		NetworkState state = NetworkUtils.getNetworkState(this);
		switch(state) {
			case AIRPLANE_MODE:
				NetworkUtils.showErrorDialog(Integer.valueOf(R.string.sim_card_not_detected_wind), this);
				break;
				
			case SIMCARD_NO_WIND:
				NetworkUtils.showErrorDialog(Integer.valueOf(R.string.sim_card_not_allowed), this);
				break;
				
			case SIMCARD_WIND:
				setContentView(R.layout.eula_view);
				
				EulaAcceptListener acceptListener = new EulaAcceptListener(this);
				EulaDeclineListener declineListener = new EulaDeclineListener(this);
				EulaDismissListener dismissListener = new EulaDismissListener(this);
				
				// Stays null if the read fails with an IOException, and that null is what
				// EulaDialog then receives.
				String eulaText = null;
				BufferedReader reader = null;
				
				try {
					InputStream inputStream = getResources().openRawResource(R.raw.eula);
					reader = new BufferedReader(new InputStreamReader(inputStream));
					StringBuilder builder = new StringBuilder();
					String line;
			    	// readLine strips every line ending, so '\n' is appended to each line;
			    	// "a\r\nb" becomes "a\nb\n".
			    	while ((line = reader.readLine()) != null) {
			    		builder.append(line).append('\n');
			    	}
			    	eulaText = builder.toString();
				} catch ( IOException e ) {
				} finally {
					// Errors while closing are ignored, because the text, if any, has already been
					// built.
					if (reader != null) {
						try { reader.close(); } catch ( IOException e ) { }
					}
				}
				
				// Show the Eula.
				EulaDialog.show(
						this,
						eulaText,
						getString(R.string.accept),
						acceptListener,
						getString(R.string.decline),
						declineListener,
						dismissListener);
				break;
				
			default:
				break;
		}
    }
}
