/*
 * Highlights Here and clears Map; only the highlight changes, and fragment.position keeps any
 * point picked earlier.
 */
package ch.dorlevan.nxdroid.app.ui.feedback.fragments.submit;

import android.view.View;

final class HereOptionListener implements View.OnClickListener {

	final FeedbackSendFormFragment fragment;

	HereOptionListener(FeedbackSendFormFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.hereOption.setSelected(true);
		fragment.mapOption.setSelected(false);
	}

}
