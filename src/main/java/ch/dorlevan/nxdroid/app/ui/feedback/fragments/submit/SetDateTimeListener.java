/*
 * Confirms the time in the calendar dialog. A time later than now is refused with a toast and the
 * dialog stays open; otherwise it is stored in fragment.dateTime, the dialog closes, and Calendar
 * replaces Now as the highlighted option.
 */
package ch.dorlevan.nxdroid.app.ui.feedback.fragments.submit;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import ch.dorlevan.nxdroid.app.ui.widget.DateTimePicker;

import it.wind.windnet.R;

final class SetDateTimeListener implements View.OnClickListener {

	final FeedbackSendFormFragment fragment;

	final DateTimePicker picker;

	final Dialog dialog;

	SetDateTimeListener(FeedbackSendFormFragment fragment,
			DateTimePicker picker, Dialog dialog) {
		this.fragment = fragment;
		this.picker = picker;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		picker.clearFocus();
		final long pickedTime = picker.getTimeInMillis();

		// A time equal to the current millisecond is accepted; only strictly later times are
		// refused.
		if (pickedTime > System.currentTimeMillis()) {
			Toast.makeText(
					fragment.getActivity().getBaseContext(),
					fragment.getResources().getString(R.string.invalid_date_time),
					Toast.LENGTH_SHORT).show();
		} else {
			fragment.dateTime = pickedTime;
			dialog.dismiss();
			fragment.calendarOption.setSelected(true);
			fragment.nowOption.setSelected(false);
		}
	}

}
