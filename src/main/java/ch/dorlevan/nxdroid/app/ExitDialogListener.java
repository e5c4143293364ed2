/*
 * Dialog button handler that cancels the dialog and then finishes the main activity it was created
 * with.
 */
package ch.dorlevan.nxdroid.app;

import android.content.DialogInterface;

/** Finishes the activity */
final class ExitDialogListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	ExitDialogListener(final MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		activity.finish();
	}
}
