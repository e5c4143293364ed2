/*
 * Closes the map picker and reports no position: setting positionPicked first makes
 * confirmSelection send null instead of the map's point.
 */
package ch.dorlevan.nxdroid.app.ui.feedback.fragments.submit.map;

import android.view.View;

final class CancelButtonListener implements View.OnClickListener {

	final PositionPickerDialogFragment dialog;

	CancelButtonListener(PositionPickerDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.positionPicked = true;
		dialog.confirmSelection();
	}
}
