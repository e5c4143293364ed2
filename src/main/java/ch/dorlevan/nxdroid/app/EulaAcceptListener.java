package ch.dorlevan.nxdroid.app;

import android.content.DialogInterface;

/**
 * Handles the accept button of the EULA dialog.
 */
final class EulaAcceptListener implements android.content.DialogInterface.OnClickListener {

	final EulaActivity activity;

	EulaAcceptListener(final EulaActivity activity) {
		this.activity = activity;
	}
	
	@Override
	/**
	 * If the user clicks the accept button, the next checks are performed.
	 */
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
		
		EulaActivity.acceptEula(activity);
		EulaActivity.startMainActivity(activity);
	}
}
