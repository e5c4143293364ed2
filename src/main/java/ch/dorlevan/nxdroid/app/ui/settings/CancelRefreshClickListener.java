/*
 * Click handler that asks the shared NxDroid instance to cancel a running configuration refresh;
 * SettingsActivity sets it as the loading dialog's cancel listener.
 */
package ch.dorlevan.nxdroid.app.ui.settings;

import android.view.View;

import ch.dorlevan.nxdroid.lib.NxDroid;

final class CancelRefreshClickListener implements View.OnClickListener {

	final SettingsActivity activity;

	CancelRefreshClickListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		NxDroid sdk = NxDroid.sharedInstance();
		sdk.cancelRefreshConfig();
	}

}
