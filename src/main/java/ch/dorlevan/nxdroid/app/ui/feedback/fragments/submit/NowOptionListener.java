package ch.dorlevan.nxdroid.app.ui.feedback.fragments.submit;

import android.view.View;

/**
 * Selects Now and clears Calendar, so only one of the pair is highlighted.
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
	}

}
