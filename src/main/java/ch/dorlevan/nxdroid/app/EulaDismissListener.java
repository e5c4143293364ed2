package ch.dorlevan.nxdroid.app;

import android.content.DialogInterface;

/**
 * Dismiss handling of the EULA dialog.
 */
final class EulaDismissListener implements DialogInterface.OnDismissListener {

	final EulaActivity activity;

	EulaDismissListener(final EulaActivity activity) {
		this.activity = activity;
	}

	@Override
	/** When the dialog is dismissed, we finish the host activity. */
	public final void onDismiss(final DialogInterface dialog) {
		activity.hostActivity.finish();
	}
}
