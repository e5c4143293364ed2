/*
 * Reports a screen view to the app's analytics each time the user lands on a tab of the speed test
 * pager. The first tab uses the job test screen name and the second uses the history screen name.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest;

import android.support.v4.view.ViewPager;

import ch.dorlevan.nxdroid.app.NxDroidApp;
import ch.dorlevan.nxdroid.app.ui.speedtest.history.ResultsFragment;
import ch.dorlevan.nxdroid.app.ui.speedtest.fragment.JobTestFragment;

final class PageChangeListener implements ViewPager.OnPageChangeListener {
	final SpeedTestActivity activity;
	
	PageChangeListener(final SpeedTestActivity activity) { this.activity = activity; }

	@Override
	public final void onPageScrollStateChanged(int state) { }

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
	
	@Override
	public final void onPageSelected(int position) {
		// The adapter only has positions 0 and 1, so any other position is ignored.
		if (position == 0) {
			NxDroidApp.trackScreen(JobTestFragment.getAnalyticsScreenName(), activity);
		} else if (position == 1) {
			NxDroidApp.trackScreen(ResultsFragment.getScreenName(), activity);
		}
	}
}
