/*
 * Supplies the two pages and their tab titles, creating each fragment on request and recording it
 * in the owning activity's fields.
 */
package ch.dorlevan.nxdroid.app.ui.apps;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;

import ch.dorlevan.nxdroid.app.ui.apps.datausage.DataUsageFragment;
import ch.dorlevan.nxdroid.app.ui.apps.techusage.TechUsageFragment;

import it.wind.windnet.R;

import java.util.Locale;

final class MyAppsPagerAdapter extends FragmentPagerAdapter {
	final MyAppsActivity activity;
	
	
	public MyAppsPagerAdapter(MyAppsActivity activity, FragmentManager fragmentManager) {
		super(fragmentManager);
		this.activity = activity;
	}

	@Override
	public final int getCount() {
		return 2;
	}

	@Override
	public final Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when the fragment manager has no fragment for the
		// position, so after a restore the activity's fields can stay null; any position other
		// than 0 builds tech usage.
		ListFragment fragment = null;
		if(position == 0) {
			activity.dataUsageFragment = DataUsageFragment.newInstance(activity);
			fragment = activity.dataUsageFragment;
		} else {
			activity.techUsageFragment = TechUsageFragment.newInstance(activity);
			fragment = activity.techUsageFragment;
		}

		return fragment;
	}

	@Override
	public final CharSequence getPageTitle(int position) {
		// Titles are upper-cased with the default locale; getCount limits positions to 0 and 1, so
		// null is not reached from the pager.
		if(position == 0) {
			return activity.getString(R.string.data_usage).toUpperCase(Locale.getDefault());
		} else if(position == 1) {
			return activity.getString(R.string.tech_usage).toUpperCase(Locale.getDefault());
		}
		return null;
	}
}
