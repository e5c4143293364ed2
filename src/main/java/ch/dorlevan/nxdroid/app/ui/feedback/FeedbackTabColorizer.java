/*
 * Colors the feedback tabs: every tab gets the same indicator color from resources and a divider
 * color of 0, which as an ARGB value is fully transparent.
 */
package ch.dorlevan.nxdroid.app.ui.feedback;

import ch.dorlevan.nxdroid.views.tabs.TabColorizer;

import it.wind.windnet.R;

final class FeedbackTabColorizer implements TabColorizer {

	final FeedbackActivity activity;

	FeedbackTabColorizer(FeedbackActivity activity) {
		this.activity = activity;
	}

	@Override
	public final int getIndicatorColor(int position) {
		return activity.getResources().getColor(R.color.orange_a);
	}

	@Override
	public final int getDividerColor(int position) {
		return 0;
	}

}
