package ch.dorlevan.nxdroid.app.ui.speedtest.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ch.dorlevan.nxdroid.app.NxDroidApp;
import ch.dorlevan.nxdroid.app.ui.speedtest.SpeedTestActivity;
import ch.dorlevan.nxdroid.app.ui.speedtest.results2.SpeedTestResults;
import ch.dorlevan.nxdroid.lib.NxDroid;
import ch.dorlevan.nxdroid.lib.Types;
import ch.dorlevan.nxdroid.lib.reports.TaskReport;

import it.wind.windnet.R;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
		ListView list = jobs.getListView();
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(name, ((TextView) row.findViewById(R.id.Title)).getText().toString());
		row.findViewById(R.id.RowContainer).performClick();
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
}
