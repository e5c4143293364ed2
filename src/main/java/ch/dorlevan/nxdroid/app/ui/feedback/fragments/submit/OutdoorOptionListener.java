/*
 * Mirror of IndoorOptionListener: selects Outdoor, clears Indoor and sets fragment.indoor to
 * false, the same state the form starts in.
 */
package ch.dorlevan.nxdroid.app.ui.feedback.fragments.submit;

import android.view.View;

final class OutdoorOptionListener implements View.OnClickListener {

	final FeedbackSendFormFragment fragment;

	OutdoorOptionListener(FeedbackSendFormFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.outdoorOption.setSelected(true);
		fragment.indoorOption.setSelected(false);

		fragment.indoor = false;
	}

}
