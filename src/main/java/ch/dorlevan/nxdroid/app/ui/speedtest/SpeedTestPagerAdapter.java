/*
 * Supplies the two pages of the speed test pager, with the job test page at position 0 and the
 * history page at any other position, and gives them upper-cased titles from string resources.
 * Each created fragment is also stored on the activity so the activity can reach it.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ch.dorlevan.nxdroid.app.ui.speedtest.history.ResultsFragment;
import ch.dorlevan.nxdroid.app.ui.speedtest.fragment.JobTestFragment;

import it.wind.windnet.R;

import java.util.Locale;

final class SpeedTestPagerAdapter extends FragmentPagerAdapter {
	final SpeedTestActivity activity;
	
	public SpeedTestPagerAdapter(SpeedTestActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}
    
	@Override
	public final int getCount() { return 2; }
 
    /**
     * FragmentPagerAdapter calls this only when the fragment manager holds no fragment for the
     * position yet, so the activity fields are refreshed only on those calls.
     */
    @Override
    public final Fragment getItem(final int position) {
 
        Fragment fragment;
        if (position == 0) {
            activity.speedTestFragment = JobTestFragment.newInstance(activity);
            fragment = activity.speedTestFragment; 
        } else {
        	activity.resultsFragment = ResultsFragment.newInstance(activity, activity);
            fragment = activity.resultsFragment;
        }
        return fragment;
    }
    
    @Override
    public final CharSequence getPageTitle(int position) {
    	// Titles are upper-cased with the default locale; positions beyond 1 get null.
    	if (position == 0) {
    		return activity.getString(R.string.speed_test).toUpperCase(Locale.getDefault());
    	} else if (position == 1) {
    		return activity.getString(R.string.speed_test_history).toUpperCase(Locale.getDefault());
    	}
    	return null;
    }
}
