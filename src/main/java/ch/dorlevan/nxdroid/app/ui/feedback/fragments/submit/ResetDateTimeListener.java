/*
 * Moves the open dialog's picker back to the current time; nothing is stored in the fragment until
 * Set is pressed.
 */
package ch.dorlevan.nxdroid.app.ui.feedback.fragments.submit;

import android.view.View;

import ch.dorlevan.nxdroid.app.ui.widget.DateTimePicker;

final class ResetDateTimeListener implements View.OnClickListener {

	final FeedbackSendFormFragment fragment;

	final DateTimePicker picker;

	ResetDateTimeListener(FeedbackSendFormFragment fragment,
			DateTimePicker picker) {
		this.fragment = fragment;
		this.picker = picker;
	}

	@Override
	public void onClick(View v) {
		picker.syncPickersToNow();
	}

}
