/*
 * Shows per-app traffic, split between mobile and Wi-Fi, for one day, week or month, with a strip
 * to step to neighbouring periods. onCreateView reads the settings and wires up the adapter, the
 * radio listener and the StripFragment. onResume, radio changes and strip clicks each start a
 * UsageLoadCallback behind a LoadingDialogFragment. Its handleResult fills the shared periods
 * array, and UsageAdapter builds rows from slot 1.
 */
package ch.dorlevan.nxdroid.app.ui.apps.techusage;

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

import java.util.Date;

public final class TechUsageFragment extends ListFragment implements StripListener {
	
	private static void log(String payload) {
		Log.d("NxDroid", "[# TechUsageFragment]: " + payload);
	}

	private final int maxRows = 25;
	Context context;
	StripFragment datePicker;
	View rootView;
	LayoutInflater inflater;
	DisplayMetrics displayMetrics;
	UsageAdapter adapter;
	Granularity period = null;
	/**
	 * Slot 0 is the previous period, 1 the displayed one and 2 the next; handleResult stores null
	 * in slots 0 and 2 when they have no data.
	 */
	UsagePeriod[] periods = new UsagePeriod[3];
	/**
	 * Reference date for loads that start from an empty array; handleResult sets it to the end of
	 * the displayed period, and fetchResult pulls it back to now if it lies in the future.
	 */
	Date currentDate = new Date();
	/**
	 * Lets the loader drop this app's own traffic unless showNxDroidTraffic is set.
	 */
	int appUid = -1;
    boolean countUploadInDataPlan;
    boolean showNxDroidTraffic;
	

	public static TechUsageFragment newInstance(Context context) {
		TechUsageFragment f = new TechUsageFragment();
		f.context = context;
		return f;
	}
	
	public final String getPageName() {
		String ret;
		switch (period) {
			case DAY:
				ret = "Dispositivo&App_Tecnologia_daily";
				break;
			case WEEK:
				ret = "Dispositivo&App_Tecnologia_weekly";
				break;
			case MONTH:
				ret = "Dispositivo&App_Tecnologia_montly";
				break;
			default:
				ret = "Dispositivo&App_Tecnologia_daily";
		}
		return ret;
	}
	

	@Override	
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		log("onCreateView");
		if (context == null) context = getActivity(); // a fragment re-created by the system has no context from newInstance
		rootView = inflater.inflate(R.layout.apps_tech_usage_fragment, container, false);
		
		this.inflater = inflater;
		this.displayMetrics = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		appUid = getActivity().getApplicationContext().getApplicationInfo().uid;
	    countUploadInDataPlan = Settings.getCountUploadInDataPlan();
	    showNxDroidTraffic = NxDroid.sharedInstance().isShowNxDroidTraffic();

		adapter = new UsageAdapter(this);
		this.setListAdapter(adapter);
		
		final RadioGroup periodSelector = (RadioGroup) rootView.findViewById(R.id.DateFilter);
		periodSelector.setOnCheckedChangeListener(new DateFilterListener(this));
		// Starts period from the button checked in the inflated layout, so the load in onResume
		// uses that granularity.
		switch (periodSelector.getCheckedRadioButtonId()) {
			case R.id.Day:
				period = Granularity.DAY;
				break;
			case R.id.Week:
				period = Granularity.WEEK;
				break;
			case R.id.Month:
				period = Granularity.MONTH;
				break;
		}
		
		// The strip is a child fragment in the DatePicker container, and this fragment registers
		// as its listener to receive back and forward clicks.
		final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		datePicker = new StripFragment(); 
		datePicker.addListener(this);
		transaction.replace(R.id.DatePicker, datePicker);
		transaction.commit();

	   appUid = getActivity().getApplicationContext().getApplicationInfo().uid;
		
		return rootView;
    }


	@Override
    public final void onResume() {
		super.onResume();		
		log("onResume");
		// Each resume reloads from an empty array, so all periods are fetched again around
		// currentDate.
		LoadingDialogFragment.newInstance(new UsageLoadCallback(this, period, new UsagePeriod[3]), this.context).show(getChildFragmentManager(), "dialog");
	}
	
	
	


	@Override
	public final void onBackClicked() {
		// Shifts the cached periods one slot right, so the previous period becomes current and the
		// loader fetches only the cleared slot 0. For example, [A,B,C] becomes [null,A,B]. The
		// clone leaves periods untouched until handleResult writes it.
		final UsagePeriod[] usagePeriods = periods.clone();
		usagePeriods[2] = usagePeriods[1];
		usagePeriods[1] = usagePeriods[0];
		usagePeriods[0] = null;
		LoadingDialogFragment.newInstance(new UsageLoadCallback(TechUsageFragment.this, period, usagePeriods), this.context).show(getChildFragmentManager(), "dialog");
	}


	@Override
	public final void onForwardClicked() {
		// Mirror of onBackClicked: [A,B,C] becomes [B,C,null], and the loader fetches the new next
		// period.
		final UsagePeriod[] usagePeriods = periods.clone();
		usagePeriods[0] = usagePeriods[1];
		usagePeriods[1] = usagePeriods[2];
		usagePeriods[2] = null;
		LoadingDialogFragment.newInstance(new UsageLoadCallback(TechUsageFragment.this, period, usagePeriods), this.context).show(getChildFragmentManager(), "dialog");
	}
}
