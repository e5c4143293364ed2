/*
 * Opens the feedback screen when the top menu's feedback panel is clicked. It works only if the
 * hosting activity implements Navigator; otherwise the click is ignored.
 */
package ch.dorlevan.nxdroid.app;

import android.view.View;

import ch.dorlevan.nxdroid.app.ui.feedback.FeedbackActivity;

final class FeedbackClickListener implements View.OnClickListener {
	final TopMenuFragment fragment;
	
	FeedbackClickListener(final TopMenuFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick( final View v ) {
		if (fragment.getActivity() instanceof Navigator) {
			((Navigator)fragment.getActivity()).navigateTo(FeedbackActivity.class);
		}
	}
}
