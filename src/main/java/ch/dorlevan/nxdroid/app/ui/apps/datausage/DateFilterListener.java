/*
 * Reacts to the day, week and month radio buttons by switching the fragment's granularity,
 * reporting the new screen name and reloading every period.
 */
package ch.dorlevan.nxdroid.app.ui.apps.datausage;

import android.widget.RadioGroup;

import ch.dorlevan.nxdroid.app.NxDroidApp;
import ch.dorlevan.nxdroid.app.ui.util.LoadingDialogFragment;

import it.wind.windnet.R;

final class DateFilterListener implements RadioGroup.OnCheckedChangeListener
{
    final DataUsageFragment fragment;


    DateFilterListener(DataUsageFragment fragment)
    {
        this.fragment = fragment;
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // The granularity update and the load start both run while holding the fragment's monitor.
        synchronized(fragment)
        {
            // An id other than the three buttons leaves granularity as it was but still triggers a
            // reload.
            switch(checkedId)
            {
                case R.id.Day:
                    fragment.granularity = Granularity.DAY;
                    break;
                case R.id.Week:
                    fragment.granularity = Granularity.WEEK;
                    break;
                case R.id.Month:
                    fragment.granularity = Granularity.MONTH;
                    break;
            }
            
            // track screen
            NxDroidApp.trackScreen(fragment.getPageName(), fragment.getActivity());
            // A fresh empty array makes the task rebuild previous, current and next for the new
            // granularity.
            LoadingDialogFragment.newInstance(
                new UsageLoadTask(fragment, fragment.granularity, new UsagePeriod[3]), 
                fragment.context).show(fragment.getChildFragmentManager(), "dialog");
        }
    }
}
