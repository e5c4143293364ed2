package ch.dorlevan.nxdroid.app.ui.feedback;

import android.support.v4.view.ViewPager;

import ch.dorlevan.nxdroid.app.NxDroidApp;

final class FeedbackPageListener implements ViewPager.OnPageChangeListener {

	final FeedbackActivity activity;

	FeedbackPageListener(FeedbackActivity activity) {
		this.activity = activity;
	}

	// Called when a page gets selected: tracks the screen of the selected tab
	@Override
	public final void onPageSelected(int position) {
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
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

}
