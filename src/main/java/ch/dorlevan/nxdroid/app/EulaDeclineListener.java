package ch.dorlevan.nxdroid.app;

import android.content.DialogInterface;

/**
 * Handles the decline button of the EULA dialog.
 */
final class EulaDeclineListener implements android.content.DialogInterface.OnClickListener {

	final EulaActivity activity;

	EulaDeclineListener(final EulaActivity activity) {
		this.activity = activity;
	}
	
	@Override
	/**
	 * If the user clicks the cancel button, we exit the whole host activity.
	 */
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
		activity.hostActivity.finish();
	}
}
