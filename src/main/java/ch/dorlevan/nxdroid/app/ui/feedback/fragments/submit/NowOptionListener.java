package ch.dorlevan.nxdroid.app.ui.feedback.fragments.submit;

import android.view.View;

/**
 * Selects Now and clears Calendar, so only one of the pair is highlighted, and drops a time
 * confirmed earlier, so that the feedback is sent with the current time.
 */
final class NowOptionListener implements View.OnClickListener {

	final FeedbackSendFormFragment fragment;

	NowOptionListener(FeedbackSendFormFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.nowOption.setSelected(true);
		fragment.calendarOption.setSelected(false);
		fragment.dateTime = null;
	}

}
