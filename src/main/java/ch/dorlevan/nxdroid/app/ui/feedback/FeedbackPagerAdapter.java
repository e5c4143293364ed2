/*
 * Supplies the three feedback tabs, creating each fragment on demand and recording it in the
 * matching FeedbackActivity field so the page listener can read it.
 */
package ch.dorlevan.nxdroid.app.ui.feedback;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ch.dorlevan.nxdroid.app.ui.feedback.fragments.history.HistoryFragment;
import ch.dorlevan.nxdroid.app.ui.feedback.fragments.map.FeedbackMapFragment;
import ch.dorlevan.nxdroid.app.ui.feedback.fragments.submit.FeedbackSubmitFragment;

import it.wind.windnet.R;

import java.util.Locale;

final class FeedbackPagerAdapter extends FragmentPagerAdapter {

	final FeedbackActivity activity;

	public FeedbackPagerAdapter(FeedbackActivity activity, FragmentManager fm) {
		super(fm);

		this.activity = activity;
	}

	@Override
	public final int getCount() {
		// Must match the branches in getItem and getPageTitle, which cover positions 0 to 2.
		return 3;
	}

	@Override
	public final Fragment getItem(int position) {
		Fragment result;

		if (position == 0) {
			activity.submitFragment = FeedbackSubmitFragment.newInstance(activity);
			result = activity.submitFragment;
		} else if (position == 1) {
			activity.historyFragment = HistoryFragment.newInstance(activity);
			result = activity.historyFragment;
		} else {
			activity.mapFragment = FeedbackMapFragment.newInstance(activity);
			result = activity.mapFragment;
		}

		return result;
	}

	@Override
	public final CharSequence getPageTitle(int position) {
		// Titles are upper-cased in the default locale; a position outside 0 to 2 returns null.
		String result = null;

		if (position == 0) {
			result = activity.getString(R.string.submit_feedback).toUpperCase(Locale.getDefault());
		} else if (position == 1) {
			result = activity.getString(R.string.feedback_history).toUpperCase(Locale.getDefault());
		} else if (position == 2) {
			result = activity.getString(R.string.map).toUpperCase(Locale.getDefault());
		}

		return result;
	}

}
