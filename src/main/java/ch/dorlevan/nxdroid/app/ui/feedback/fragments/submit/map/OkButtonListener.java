/*
 * Confirms the map picker and reports the last tapped point, or null if none was tapped.
 */
package ch.dorlevan.nxdroid.app.ui.feedback.fragments.submit.map;

import android.view.View;

final class OkButtonListener implements View.OnClickListener {

	final PositionPickerDialogFragment dialog;

	OkButtonListener(PositionPickerDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.confirmSelection();
	}
}
