/*
 * Hosts the speed-test screen. onCreateView puts a job list in the test container, and startJob
 * replaces it with a JobExecutionFragment for a given job. A job view is opened in three ways:
 * from a job kept in the application store when nothing runs (onActivityCreated), from NxDroid's
 * running job (onStart), or through the HandlerJobExecutionListener registered in onStart when
 * NxDroid reports a new job. onDestroy writes the shown job back to the store so the next instance
 * can reopen it.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.dorlevan.nxdroid.app.AppSettings;
import ch.dorlevan.nxdroid.app.NxDroidApp;
import ch.dorlevan.nxdroid.app.ui.dialog.CheckBoxDialog;
import ch.dorlevan.nxdroid.app.ui.speedtest.results2.SpeedTestResults;
import ch.dorlevan.nxdroid.lib.NxDroid;
import ch.dorlevan.nxdroid.lib.test.Job;
import ch.dorlevan.nxdroid.lib.test.RunningJob;

import it.wind.windnet.R;

public final class JobTestFragment extends Fragment implements SpeedTestHost {

	private Job job;
	/**
	 * JobStartRunnable reads this to decide whether a newly started job should replace the view.
	 */
	JobExecutionFragment jobFragment;
	private HandlerJobExecutionListener jobListener;
	/**
	 * Set false in onCreateView; onStart registers a listener only while it is false.
	 */
	private boolean started = false;
	private Context context;

	/**
	 * Written by WarningNegativeListener from the dialog's check box and read by
	 * WarningPositiveListener.
	 */
	boolean warningAccepted = false;

	public static JobTestFragment newInstance(Context context) {
		JobTestFragment fragment = new JobTestFragment();
		fragment.context = context;
		return fragment;
	}

	public static String getAnalyticsScreenName() {
		return "Speed Test_Play";
	}

	/**
	 * Each call builds a new execution fragment and puts it in the container under the tag that
	 * onDestroy looks up. commitAllowingStateLoss lets this happen even after state has been
	 * saved.
	 */
	final void startJob(Job job, boolean animate) {
		this.job = job;
		this.jobFragment = JobExecutionFragment.newInstance(this, job, context);

		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.TestContainer, this.jobFragment,
				"JobExecutionFragment");

		if (animate)
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		SpeedTestResults speedTestStore = ((NxDroidApp) getActivity()
				.getApplication()).speedTestStore;

		NxDroid nxdroid = NxDroid.sharedInstance();

		boolean runningJob = nxdroid.getRunningJob() != null;

		if (!runningJob) {

			try {

				AppSettings appPrefs = AppSettings.getInstance(getActivity());

				// The data-use warning appears only when no job is running and the setting still
				// enables it.
				if (appPrefs.isDataWarningEnabled()) {

					NxDroidApp.trackScreen("Speed Test_Popup", getActivity());

					CheckBoxDialog dn = CheckBoxDialog.newInstance(
							R.string.warning_data_consumption, R.string.ok,
							R.string.warning_data_consumption_choice);
					dn.show(getActivity().getSupportFragmentManager(), null);
					dn.setPositiveListener(new WarningPositiveListener(this));
					dn.setCheckBoxListener(new WarningNegativeListener(this));
				}

				Job job = speedTestStore.getJob();
				boolean loadedJob = job != null;

				// A stored job is reopened only if its id is present and positive; e.g. an id of 0
				// leaves the job list in place.
				if (loadedJob)
					loadedJob = job.getJobId() != null;

				if (loadedJob)
					loadedJob = job.getJobId() > 0;

				if (loadedJob) {
					startJob(job, false);
				}

			} catch (Exception e) {
				// Any failure here is only logged, and the job list stays shown.
				Log.d("NxDroid", Log.getStackTraceString(e));
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		if (context == null) context = getActivity(); // a fragment re-created by the system has no context from newInstance

		View rootView = inflater.inflate(R.layout.main_test_fragment,
				container, false);

		this.started = false;
		FragmentActivity activity = getActivity();

		JobListFragment fragment = JobListFragment
				.newInstance(activity instanceof JobListHost ? ((JobListHost) activity)
						: null);

		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.TestContainer, fragment);
		transaction.commitAllowingStateLoss();

		return rootView;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		SpeedTestResults speedTestStore = ((NxDroidApp) getActivity()
				.getApplication()).speedTestStore;

		// The job is kept only while an execution fragment is attached, so the next instance's
		// onActivityCreated can reopen it.
		boolean fragmentFound = getChildFragmentManager().findFragmentByTag(
				"JobExecutionFragment") != null;

		if (fragmentFound) {
			speedTestStore.setJob(this.job);
		}

	}

	@Override
	public void onStart() {
		super.onStart();

		NxDroid nxdroid;
		Handler jobExecutionHandler;

		if (!this.started) {

			nxdroid = NxDroid.sharedInstance();

			// The handler is bound to the thread running onStart, which is where JobStartRunnable
			// later runs.
			jobExecutionHandler = new Handler();
			this.jobListener = new HandlerJobExecutionListener(this,
					jobExecutionHandler);

			nxdroid.addJobExecutionListener(this.jobListener);

			RunningJob runningJob = nxdroid.getRunningJob();

			// A job already running when the fragment starts gets its view at once, without the
			// fade.
			if (runningJob != null && runningJob.getJob() != null) {

				startJob(runningJob.getJob(), false);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		NxDroid nxdroid = NxDroid.sharedInstance();

		// The null check makes a second onStop do nothing.
		if (this.jobListener != null) {
			nxdroid.removeJobExecutionListener(this.jobListener);
			this.jobListener = null;
		}
	}

}
