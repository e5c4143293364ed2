/*
 * Routes the launch intent and closes itself in every case. The four update actions go to
 * UpdateActivity. Any other launch goes to EulaActivity until the EULA has been accepted, and to
 * MainActivity after that. The action and extras are copied onto the forwarded intent, and the
 * Back key is swallowed.
 */
package ch.dorlevan.nxdroid.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

public class SplashActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent launchIntent = getIntent();
		String action = launchIntent.getAction();
		Bundle extras = launchIntent.getExtras();
		
		// A null action counts as a normal launch.
		boolean isUpdate = action != null && (
				action.equals("ACTION_UPDATE_AVAILABLE") ||
				action.equals("ACTION_UPDATE_DOWNLOADING") ||
				action.equals("ACTION_UPDATE_READY") ||
				action.equals("ACTION_UPDATE_FAIL"));
				
		
		if(isUpdate) {
			Intent updateIntent = new Intent(this, UpdateActivity.class);
			
			if(action != null)
				updateIntent.setAction(action);
			if(extras != null)
				updateIntent.putExtras(extras);
			
			startActivity(updateIntent);
		}
		else
		{	
			if(AppSettings.getInstance(this).isEulaAccepted() == false) {
				Intent intent = new Intent(SplashActivity.this, EulaActivity.class);
				
				if(action != null)
					intent.setAction(action);
				// setFlags replaces all flags on the intent with CLEAR_TOP alone.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				if(extras != null)
					intent.putExtras(extras);
				
				startActivity(intent);
			}
			else {
				Intent intent = new Intent(SplashActivity.this, MainActivity.class);
				
				if(action != null)
					intent.setAction(action);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				if(extras != null)
					intent.putExtras(extras);
				
				startActivity(intent);
			}
		}
		
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Returning true consumes Back, so it is not passed to the default handling.
				return true;
	
			default:
				return super.onKeyDown(keyCode, event);
		}
	}
}
