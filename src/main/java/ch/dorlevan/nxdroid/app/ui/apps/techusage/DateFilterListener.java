/*
 * Reacts to the day, week and month radio buttons. It stores the chosen granularity on the
 * fragment, reports the new page name to tracking and starts a fresh load behind a loading dialog.
 */
package ch.dorlevan.nxdroid.app.ui.apps.techusage;

import android.widget.RadioGroup;

import ch.dorlevan.nxdroid.app.NxDroidApp;
import ch.dorlevan.nxdroid.app.ui.util.LoadingDialogFragment;

import it.wind.windnet.R;

final class DateFilterListener implements RadioGroup.OnCheckedChangeListener {
	final TechUsageFragment f;
	
	DateFilterListener(TechUsageFragment f) {
		this.f = f;
	}
	
	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId) {
		// The switch and the load run while holding the fragment's monitor; an id other than the
		// three buttons leaves period as it was.
		synchronized (f) {
			switch (checkedId) {
				case R.id.Day:
					f.period = Granularity.DAY;
					break;
				case R.id.Week:
					f.period = Granularity.WEEK;
					break;
				case R.id.Month:
					f.period = Granularity.MONTH;
					break;
			}
			
			NxDroidApp.trackScreen(f.getPageName(), f.getActivity());
			
			// An all-null array makes the loader rebuild all three periods around the fragment's
			// currentDate.
			LoadingDialogFragment.newInstance(new UsageLoadCallback(f, f.period, new UsagePeriod[3]), f.context).show(f.getChildFragmentManager(), "dialog");
		}
	}
}
