/*
 * Closes the date-time dialog on Cancel without touching the fragment, so the Now or Calendar
 * choice and any confirmed time stay as they were.
 */
package ch.dorlevan.nxdroid.app.ui.feedback.fragments.submit;

import android.app.Dialog;
import android.view.View;

final class CancelDialogListener implements View.OnClickListener {

	final FeedbackSendFormFragment fragment;

	final Dialog dialog;

	CancelDialogListener(FeedbackSendFormFragment vFeedbackSendFormFragment,
			Dialog dialog) {
		fragment = vFeedbackSendFormFragment;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.cancel();
	}

}
