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
		// A tab is not tracked if the adapter has not set its field.
		if (position == 0) {
			if (activity.submitFragment != null) {
				NxDroidApp.trackScreen(activity.submitFragment.getScreenName(), activity);
			}
		} else if (position == 1) {
			if (activity.historyFragment != null) {
				NxDroidApp.trackScreen(activity.historyFragment.getTitle(), activity);
			}
		} else if (activity.mapFragment != null) {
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
