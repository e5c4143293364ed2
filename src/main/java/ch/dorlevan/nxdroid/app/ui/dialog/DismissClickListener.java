/*
 * Closes the dialog whatever button was pressed; EulaDialog uses it for its default OK button.
 */
package ch.dorlevan.nxdroid.app.ui.dialog;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
