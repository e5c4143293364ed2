package ch.dorlevan.nxdroid.app.ui.speedtest.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ch.dorlevan.nxdroid.app.NxDroidApp;
import ch.dorlevan.nxdroid.app.ui.speedtest.SpeedTestActivity;
import ch.dorlevan.nxdroid.app.ui.speedtest.results2.SpeedTestResults;
import ch.dorlevan.nxdroid.core.types.Status;
import ch.dorlevan.nxdroid.lib.NxDroid;
import ch.dorlevan.nxdroid.lib.Types;
import ch.dorlevan.nxdroid.lib.reports.CycleReport;
import ch.dorlevan.nxdroid.lib.reports.TaskReport;

import it.wind.windnet.R;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.BackendServer;
import testsupport.CoreRule;
import testsupport.Sdk;

/** The speed test tab lists the backend's jobs; a tapped job runs with its results on screen. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {
	@Rule public CoreRule rule = new CoreRule();
	private SpeedTestActivity screen;

	/** Opens the speed test with the job list loaded and taps its only job; returns the execution view. */
	private JobExecutionFragment runOnlyJob(String name) throws Exception {
		ListView list = openWithOnlyJob().getListView();
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(name, ((TextView) row.findViewById(R.id.Title)).getText().toString());
		row.findViewById(R.id.RowContainer).performClick();
		return execution();
	}

	/** Opens the speed test once the backend's only job is loaded; returns its job list. */
	private JobListFragment openWithOnlyJob() throws Exception {
		Sdk.home(rule);
		CoreRule.await(new Callable<Boolean>() {
			public Boolean call() {
				rule.tick(1);
				Types.ConnectivityType type = NxDroid.sharedInstance().getLatestCache().getConnectivityType();
				return !NxDroid.sharedInstance().getClientJobs().isEmpty() && type != null && type != Types.ConnectivityType.Unknown;
			}
		});
		screen = Robolectric.buildActivity(SpeedTestActivity.class).setup().get();
		final JobListFragment jobs = (JobListFragment) find(JobListFragment.class);
		CoreRule.await(new Callable<Boolean>() {
			public Boolean call() {
				return jobs.getListAdapter().getCount() == 1;
			}
		});
		return jobs;
	}

	/** Waits for the started job's execution view. */
	private JobExecutionFragment execution() throws Exception {
		CoreRule.await(new Callable<Boolean>() {
			public Boolean call() {
				rule.tick(1);
				Fragment f = find(JobExecutionFragment.class);
				return f != null && f.getView() != null;
			}
		});
		return (JobExecutionFragment) find(JobExecutionFragment.class);
	}

	private Fragment find(Class<?> type) {
		for (Fragment tab : screen.getSupportFragmentManager().getFragments())
			if (tab instanceof JobTestFragment)
				for (Fragment f : tab.getChildFragmentManager().getFragments())
					if (type.isInstance(f))
						return f;
		return null;
	}

	@Test
	public void runShowsItsThroughputAndStoresTheResult() throws Exception {
		rule.backend.addJob(2, "download", "", BackendServer.httpTask(rule.backend.endpoint() + "/download/2000000", false, 0));
		final JobExecutionFragment run = runOnlyJob("download");
		CoreRule.await(new Callable<Boolean>() {
			public Boolean call() {
				rule.tick(1);
				return NxDroid.sharedInstance().getRunningJob() == null && run.jobProgressBar.getProgress() == 1000;
			}
		});
		SpeedTestResults stored = ((NxDroidApp) screen.getApplication()).speedTestStore;
		assertTrue(stored.hasHttpDownloadReport());
		TaskReport report = (TaskReport) stored.getReports().get(0);
		Integer throughput = report.getSustainedThroughput();
		if (throughput == null || throughput <= 0)
			throughput = report.getAverage(); // a transfer too short for a sustained rate shows its average
		TextView footer = (TextView) run.downloadBox.getView().findViewById(R.id.Footer);
		assertEquals(JobExecutionFragment.formatThroughput(run, throughput), footer.getText().toString());
	}

	@Test
	public void stopCancelsTheRunningJob() throws Exception {
		rule.backend.addJob(4, "browse", "", BackendServer.browsingTask(rule.backend.endpoint() + "/page"));
		JobExecutionFragment run = runOnlyJob("browse");
		assertTrue(NxDroid.sharedInstance().getRunningJob() != null);
		long clicked = System.currentTimeMillis();
		run.stopButton.performClick();
		CoreRule.await(new Callable<Boolean>() {
			public Boolean call() {
				rule.tick(1);
				return NxDroid.sharedInstance().getRunningJob() == null;
			}
		});
		assertTrue("ended by the stop, well before the task's 60 s timeout", System.currentTimeMillis() - clicked < 30000);
	}

	@Test
	public void historyTabListsTheFinishedRun() throws Exception {
		rule.backend.addJob(3, "download", "", BackendServer.httpTask(rule.backend.endpoint() + "/download/1000000", false, 0));
		runOnlyJob("download");
		((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(1);
		final ListFragment[] history = new ListFragment[1];
		CoreRule.await(new Callable<Boolean>() {
			public Boolean call() {
				rule.tick(1);
				for (Fragment tab : screen.getSupportFragmentManager().getFragments())
					if (tab instanceof ch.dorlevan.nxdroid.app.ui.speedtest.history.ResultsFragment)
						for (Fragment f : tab.getChildFragmentManager().getFragments())
							if (f instanceof ch.dorlevan.nxdroid.app.ui.speedtest.results.ResultsFragment)
								history[0] = (ListFragment) f;
				return history[0] != null && history[0].getListAdapter() != null && history[0].getListAdapter().getCount() == 1;
			}
		});
		ListView list = history[0].getListView();
		TextView down = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.Down);
		assertTrue(down.getText().toString(), down.getText().toString().matches("[0-9.,]+"));
	}

	@Test
	public void stopMarksTheRunningTaskAndStoresCancelledUser() throws Exception {
		rule.backend.addJob(5, "download", "", BackendServer.httpTask(rule.backend.endpoint() + "/download/2000000", false, 0));
		final JobExecutionFragment run = runOnlyJob("download");
		// the download's box spins; the task is stopped before the next tick lets it end
		CoreRule.await(new Callable<Boolean>() {
			public Boolean call() {
				View box = run.downloadBox.getView();
				if (box != null && box.findViewById(R.id.Image).getVisibility() == View.VISIBLE)
					return true;
				rule.tick(1);
				return false;
			}
		});
		run.stopButton.performClick();
		CoreRule.await(new Callable<Boolean>() {
			public Boolean call() {
				rule.tick(1);
				return NxDroid.sharedInstance().getRunningJob() == null && !CycleReport.findAll().isEmpty();
			}
		});
		// the subscribers' pool delivers the cancel on its own thread
		final View box = run.downloadBox.getView();
		CoreRule.await(() -> "---".equals(((TextView) box.findViewById(R.id.Footer)).getText().toString()));
		assertEquals(View.GONE, box.findViewById(R.id.Image).getVisibility());
		assertEquals(Types.CycleStatus.CancelledUser, ((CycleReport) CycleReport.findAll().get(0)).getCycleStatus());
	}

	@Test
	public void jobBarOfATwoTaskJobEndsFull() throws Exception {
		rule.backend.addJob(6, "two downloads", "", BackendServer.httpTask(rule.backend.endpoint() + "/download/500000", false, 0),
				BackendServer.httpTask(rule.backend.endpoint() + "/download/500000", false, 0));
		final JobExecutionFragment run = runOnlyJob("two downloads");
		CoreRule.await(new Callable<Boolean>() {
			public Boolean call() {
				rule.tick(1);
				return NxDroid.sharedInstance().getRunningJob() == null;
			}
		});
		// the last progress may still be on its way from the subscribers' pool
		CoreRule.await(() -> run.jobProgressBar.getProgress() == 1000);
	}

	@Test
	public void oneButtonRunsTheQoeJob() throws Exception {
		rule.backend.addJob("qoe", 7, "one button", "", BackendServer.httpTask(rule.backend.endpoint() + "/download/500000", false, 0));
		JobListFragment jobs = openWithOnlyJob();
		assertEquals(View.VISIBLE, jobs.oneButtonPanel.getVisibility());
		jobs.oneButtonPanel.findViewById(R.id.OneButtonTestButton).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(Status.Onebutton, rule.core.serviceComponents.jobExecutorAgent.getSessionTrigger());
		execution();
		final SpeedTestResults stored = ((NxDroidApp) screen.getApplication()).speedTestStore;
		CoreRule.await(new Callable<Boolean>() {
			public Boolean call() {
				rule.tick(1);
				return NxDroid.sharedInstance().getRunningJob() == null && stored.hasHttpDownloadReport();
			}
		});
	}
	@Test
	public void recreatedHistoryTabHoldsOneSummaryList() throws Exception {
		Sdk.home(rule);
		ActivityController<SpeedTestActivity> c = Robolectric.buildActivity(SpeedTestActivity.class).setup();
		((ViewPager) c.get().findViewById(R.id.viewpager)).setCurrentItem(1);
		ShadowLooper.idleMainLooper();
		c.recreate();
		ShadowLooper.idleMainLooper();
		int summaries = 0;
		for (Fragment tab : c.get().getSupportFragmentManager().getFragments())
			if (tab instanceof ch.dorlevan.nxdroid.app.ui.speedtest.history.ResultsFragment)
				for (Fragment f : tab.getChildFragmentManager().getFragments())
					if (f instanceof ch.dorlevan.nxdroid.app.ui.speedtest.results.ResultsFragment && f.isAdded())
						summaries++;
		assertEquals(1, summaries);
	}
}
