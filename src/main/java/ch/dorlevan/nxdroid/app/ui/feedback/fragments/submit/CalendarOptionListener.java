/*
 * Opens a dialog with a date-time picker when the Calendar option is tapped, and wires its three
 * buttons: Set hands the picker and dialog to SetDateTimeListener, Cancel closes the dialog, and
 * Reset moves the picker back to the current time. A new dialog and layout are built on each tap,
 * so no picker state carries over between openings.
 */
package ch.dorlevan.nxdroid.app.ui.feedback.fragments.submit;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import ch.dorlevan.nxdroid.app.ui.widget.DateTimePicker;

import it.wind.windnet.R;

final class CalendarOptionListener implements View.OnClickListener {

	final FeedbackSendFormFragment fragment;

	CalendarOptionListener(FeedbackSendFormFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		final Dialog dialog = new Dialog(fragment.getActivity());

		final RelativeLayout linearLayout = (RelativeLayout) fragment.getActivity()
				.getLayoutInflater().inflate(R.layout.date_time_dialog, null);
		
		final DateTimePicker mDateTimePicker = (DateTimePicker) linearLayout
				.findViewById(R.id.DateTimePicker);
		// use the system's 12/24 hour setting
		final String strTimeFormat = android.provider.Settings.System.getString(
				fragment.getActivity().getContentResolver(),
				android.provider.Settings.System.TIME_12_24);
		// Null or "12" gives a 12-hour picker, and any other value, such as "24", gives a 24-hour
		// one, because || binds tighter than ?:.
		final boolean is24HourFormat = strTimeFormat == null
				|| strTimeFormat.equals("12") ? false : true;

		Button setDateTime = (Button) linearLayout
				.findViewById(R.id.SetDateTime);
		
		setDateTime.setOnClickListener(new SetDateTimeListener(fragment,
				mDateTimePicker, dialog));
		
		Button cancel = (Button) linearLayout.findViewById(R.id.CancelDialog);
		
		cancel.setOnClickListener(new CancelDialogListener(fragment, dialog));

		Button resetDateTime = (Button) linearLayout
				.findViewById(R.id.ResetDateTime);
		
		resetDateTime.setOnClickListener(new ResetDateTimeListener(fragment,
				mDateTimePicker));

		mDateTimePicker.set24HourView(is24HourFormat);
		// Each opening starts from the current time, not from a time confirmed earlier.
		mDateTimePicker.syncPickersToNow();

		dialog.setContentView(linearLayout);
		dialog.setTitle(fragment.getResources().getString(R.string.select_date_time));

		dialog.show();

	}

}
