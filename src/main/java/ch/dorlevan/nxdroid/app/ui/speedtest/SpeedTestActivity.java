/*
 * Hosts the speed test section: onCreate wires a toolbar, a two-page pager filled by
 * SpeedTestPagerAdapter, and a tab strip whose page selections are tracked for analytics. The
 * adapter stores the fragments it creates in the package-visible fields here, and this activity is
 * handed to the history tab as its ResultsListener. Two static checks let callers stop a test
 * early: each shows a dialog and returns true, one for missing connectivity and one for a job
 * without tasks.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;

import ch.dorlevan.nxdroid.app.NxDroidApp;
import ch.dorlevan.nxdroid.app.SectionActivity;
import ch.dorlevan.nxdroid.app.ui.dialog.ButtonDialog;
import ch.dorlevan.nxdroid.app.ui.speedtest.history.ResultsFragment;
import ch.dorlevan.nxdroid.app.ui.speedtest.history.ResultsListener;
import ch.dorlevan.nxdroid.app.ui.speedtest.fragment.JobListHost;
import ch.dorlevan.nxdroid.app.ui.speedtest.fragment.JobTestFragment;
import ch.dorlevan.nxdroid.app.ui.util.NetworkUtils;
import ch.dorlevan.nxdroid.lib.NxDroid;
import ch.dorlevan.nxdroid.lib.Types;
import ch.dorlevan.nxdroid.lib.test.Job;
import ch.dorlevan.nxdroid.views.tabs.CustomViewPager;
import ch.dorlevan.nxdroid.views.tabs.SlidingTabLayout;

import it.wind.windnet.R;

import java.util.List;

/**
 * Speed test section with two tabs: running a speed test and its history.
 */
public class SpeedTestActivity extends SectionActivity implements ResultsListener, JobListHost {

	private CustomViewPager pager;
	private SpeedTestPagerAdapter pagerAdapter;
	private SlidingTabLayout tabs;
	
	/**
	 * Set by SpeedTestPagerAdapter.getItem, and null until the pager first builds each page.
	 */
	ResultsFragment resultsFragment;
	JobTestFragment speedTestFragment;
	
	/**
	 * Returns true after showing a dialog when the library has no cached network state or its
	 * connectivity type is Unknown; callers take true as a reason to stop.
	 */
	public static boolean checkConnectivity(ActionBarActivity activity) {
		Types.ConnectivityType type = NxDroid.sharedInstance().getLatestCache() == null ? null
				: NxDroid.sharedInstance().getLatestCache().getConnectivityType();

		boolean ret = type == null || type == Types.ConnectivityType.Unknown;
		if (ret) {
			FragmentManager fm = activity.getSupportFragmentManager();
			Intent in = NetworkUtils.getDataRoamingIntent(activity);
			
			// Defaults to one continue button and no negative button, which is used when
			// NetworkUtils gives no roaming intent.
			int positive = R.string.continue_;
			Integer negative = null;
			
			if (in != null) {
				//an intent is available, so offer a yes/no choice to launch it
				positive = R.string.yes;
				negative = R.string.no;
			}
			
			ButtonDialog dialog = ButtonDialog.newInstance(R.string.no_internet_access_available_with_question, positive, negative);

			if (in != null) {
				//there is an intent so add click listener
				dialog.setPositiveListener(new IntentLauncher(activity, in));
			}
			dialog.show(fm, null);
		}
		return ret;
	}
	
	/**
	 * Returns true and shows an OK dialog when the job's task list is null or empty; the job
	 * itself must not be null, since getTaskList is called on it unchecked.
	 */
	public static boolean checkJobTasks(ActionBarActivity activity, Job job) {
		List taskList = job.getTaskList();
		boolean ret = taskList == null || taskList.size() == 0;
		if (ret) {
			ButtonDialog dialog = ButtonDialog.newInstance(R.string.empty_job_description, R.string.ok, null);
			dialog.show(activity.getSupportFragmentManager(), null);
		}
		return ret;
	}
	
	/**
	 * Forwards to the pager, so onCreate must have run first, because pager is only assigned
	 * there.
	 */
	public final void setPagingEnabled(final boolean enabled) { pager.setPagingEnabled(enabled); }
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speedtest_view);

		final Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.topbar_goback);
		
		// The adapter is set before pager.init and tabs.setViewPager, so both see a pager that
		// already has its two pages.
		pager = (CustomViewPager) findViewById(R.id.viewpager);
		pagerAdapter = new SpeedTestPagerAdapter(this, getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		pager.init();

		tabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		tabs.distributeEvenly();
		tabs.hideScrollbar();
		tabs.setCustomTabColorizer(new TabColors(this));
		tabs.setViewPager(pager);
		pager.setPagingEnabled(true);
		
		// The first page is tracked here by hand because a ViewPager does not report selection of
		// its initial page; later switches go through PageChangeListener.
		NxDroidApp.trackScreen("Speed Test_Play", this);
		tabs.setOnPageChangeListener(new PageChangeListener(this));
	}
}
