/*
 * Shows each app's data use for one day, week or month, with neighbouring periods reached through
 * a strip of back and forward buttons. Creating the view or changing granularity starts a
 * UsageLoadTask inside a LoadingDialogFragment. The task fills the shared periods array and
 * appUsages, which UsageAdapter reads to draw rows. Back and forward rotate the known periods by
 * one slot, so only the newly exposed neighbour is built.
 */
package ch.dorlevan.nxdroid.app.ui.apps.datausage;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import ch.dorlevan.nxdroid.app.ui.util.LoadingDialogFragment;
import ch.dorlevan.nxdroid.lib.NxDroid;
import ch.dorlevan.nxdroid.lib.Settings;
import ch.dorlevan.nxdroid.pager.StripFragment;
import ch.dorlevan.nxdroid.pager.StripListener;

import it.wind.windnet.R;

import java.util.List;
import java.util.Date;

public final class DataUsageFragment extends ListFragment implements StripListener
{
    private final int maxRows = 25;
    
    StripFragment stripFragment;
    Context context;
    UsageAdapter adapter;
    /**
     * Apps of the current period with positive traffic, sorted largest first; UsageAdapter scales
     * every bar against index 0.
     */
    List appUsages;
    DisplayMetrics displayMetrics;
    Granularity granularity = null;
    /**
     * Slot 0 is the previous period, 1 the current and 2 the next; handleResult stores null in 0
     * or 2 when that neighbour has no data.
     */
    UsagePeriod[] periods = new UsagePeriod[3];
    /**
     * End of the last shown current period; the load task starts from it when the current slot is
     * empty, and pulls it back to now if it lies ahead.
     */
    Date lastRefresh = new Date();
    /**
     * This app's own uid, filled in onCreateView; buildPeriod drops its traffic unless
     * showNxDroidTraffic is set.
     */
    int uid = -1;
    boolean countUpload;
    boolean showNxDroidTraffic;
    View rootView;
    LayoutInflater layoutInflater;
    
    
    private static void log(String message)
    {
        Log.d("NxDroid", "[# DataUsageFragment]: " + message);
    }
    
    
    public static DataUsageFragment newInstance(Context context)
    {
        DataUsageFragment f = new DataUsageFragment();
        f.context = context;
        
        return f;
    }
    
    /**
     * Name sent to screen tracking for the selected granularity; DateFilterListener calls it after
     * each change.
     */
    public String getPageName() {
    	
    	String pageName;
    	switch (granularity) {
    		case DAY:
    			pageName = "Dispositivo&App_Uso dei dati_daily";
    			break;
    		case WEEK:
    			pageName = "Dispositivo&App_Uso dei dati_weekly";
    			break;
    		case MONTH:
    			pageName = "Dispositivo&App_Uso dei dati_montly";
    			break;
    		default:
    			pageName = "Dispositivo&App_Uso dei dati_daily";
    			break;
    	}
    	
    	return pageName;
    }
    
    @Override
    public void onBackClicked()
    {
        // The clone gives the load task its own array, so the fragment's slots change only when
        // handleResult publishes; e.g. back turns [A, B, C] into [null, A, B] and the task builds
        // the period before A.
        UsagePeriod[] newPeriods = periods.clone();
        newPeriods[2] = newPeriods[1];
        newPeriods[1] = newPeriods[0];
        newPeriods[0] = null;
        
        LoadingDialogFragment.newInstance(
            new UsageLoadTask(this, granularity, newPeriods), context).show(getChildFragmentManager(), "dialog");
    }
    
    
    @Override
    public void onForwardClicked()
    {
        // Forward turns [A, B, C] into [B, C, null]; the task rebuilds C if it has not ended yet,
        // then builds the period after it.
        UsagePeriod[] newPeriods = periods.clone();
        newPeriods[0] = newPeriods[1];
        newPeriods[1] = newPeriods[2];
        newPeriods[2] = null;
        
        LoadingDialogFragment.newInstance(
            new UsageLoadTask(this, granularity, newPeriods), context).show(getChildFragmentManager(), "dialog");
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        log("onCreateView");
        if (context == null) context = getActivity(); // a fragment re-created by the system has no context from newInstance
        
        rootView = inflater.inflate(R.layout.apps_data_usage_fragment, container, false);
        layoutInflater = inflater;
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        uid = getActivity().getApplicationContext().getApplicationInfo().uid;
        countUpload = Settings.getCountUploadInDataPlan();
		showNxDroidTraffic = NxDroid.sharedInstance().isShowNxDroidTraffic();
        adapter = new UsageAdapter(this);
        setListAdapter(adapter);
        
        RadioGroup dateFilter = (RadioGroup)rootView.findViewById(R.id.DateFilter);
        dateFilter.setOnCheckedChangeListener(new DateFilterListener(this));
        // Granularity follows whichever button is checked when the view is built; with none of the
        // three checked it keeps its previous value.
        switch(dateFilter.getCheckedRadioButtonId())
        {
            case R.id.Day:
                granularity = Granularity.DAY;
                break;
            case R.id.Week:
                granularity = Granularity.WEEK;
                break;
            case R.id.Month:
                granularity = Granularity.MONTH;
                break;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        stripFragment = new StripFragment();
        stripFragment.addListener(this);
        transaction.replace(R.id.DatePicker, stripFragment);
        transaction.commit();
        
        return rootView;
    }


    @Override
    public void onResume()
    {
        super.onResume();
        
        log("onResume");
        
        // Every resume reloads all three periods from an empty array, starting from lastRefresh.
        LoadingDialogFragment.newInstance(
            new UsageLoadTask(this, granularity, new UsagePeriod[3]), context).show(getChildFragmentManager(), "dialog");
    }
}
