/*
 * Marks Indoor as selected and Outdoor as not, and sets fragment.indoor, which SendButtonListener
 * passes into the feedback.
 */
package ch.dorlevan.nxdroid.app.ui.feedback.fragments.submit;

import android.view.View;

final class IndoorOptionListener implements View.OnClickListener {

	final FeedbackSendFormFragment fragment;

	IndoorOptionListener(FeedbackSendFormFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.indoorOption.setSelected(true);
		fragment.outdoorOption.setSelected(false);

		fragment.indoor = true;
	}

}
