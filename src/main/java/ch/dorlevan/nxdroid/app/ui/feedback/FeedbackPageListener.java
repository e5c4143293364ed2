package ch.dorlevan.nxdroid.app.ui.feedback;

import android.support.v4.view.df;

import ch.dorlevan.nxdroid.app.NxDroidApp;

final class FeedbackPageListener implements df {

	final FeedbackActivity activity;

	FeedbackPageListener(FeedbackActivity activity) {
		this.activity = activity;
	}

	// Called when a page gets selected: tracks the screen of the selected tab
	@Override
	public final void a(int position) {
		// Positions follow FeedbackPagerAdapter, and anything past 1 counts as the map tab.
		// Positions 0 and 1 throw if the adapter has not set their field.
		if (position == 0) {
			NxDroidApp.trackScreen(activity.submitFragment.getScreenName(), activity);
		} else if (position == 1) {
			NxDroidApp.trackScreen(activity.historyFragment.getTitle(), activity);
		} else {
			NxDroidApp.trackScreen(activity.mapFragment.getAnalyticsName(), activity);
		}
	}

	@Override
	public final void a(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public final void b(int state) {
	}

}
