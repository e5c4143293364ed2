/*
 * Click listener that starts a fixed intent from the given activity and swallows any exception the
 * start throws, such as when no activity can handle the intent.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest;

import android.content.Intent;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

final class IntentLauncher implements android.view.View.OnClickListener {
	final ActionBarActivity activity;
	final Intent intent;
	
	IntentLauncher(final ActionBarActivity activity, final Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}
	
	@Override
	public final void onClick(View v) {
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			//Ignore
		}
	}	
}
