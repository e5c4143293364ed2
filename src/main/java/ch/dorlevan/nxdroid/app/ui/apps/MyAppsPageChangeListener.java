package ch.dorlevan.nxdroid.app.ui.apps;

import android.support.v4.view.ViewPager;

import ch.dorlevan.nxdroid.app.NxDroidApp;

final class MyAppsPageChangeListener implements ViewPager.OnPageChangeListener {
	final MyAppsActivity activity;
	
	MyAppsPageChangeListener(MyAppsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}
	
	/**
	 * Tracks the selected page's screen name. Positions follow MyAppsPagerAdapter: 0 is data usage
	 * and 1 is tech usage. Tracking is skipped while the adapter has not set the fragment field.
	 */
	@Override
	public final void onPageSelected(int position) {
		if (position == 0 && activity.dataUsageFragment != null)
			NxDroidApp.trackScreen(activity.dataUsageFragment.getPageName(), activity);
		else if (position == 1 && activity.techUsageFragment != null)
			NxDroidApp.trackScreen(activity.techUsageFragment.getPageName(), activity);

	}
	@Override
	public final void onPageScrollStateChanged(int state) {

	}

}
