/*
 * Click listener that finishes the given FeedbackSendFormActivity; it serves as the thank-you
 * dialog's positive button.
 */
package ch.dorlevan.nxdroid.app.ui.feedback;

import android.view.View;

final class FinishOnClickListener implements View.OnClickListener {

	final FeedbackSendFormActivity activity;

	FinishOnClickListener(FeedbackSendFormActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}

}
