package ch.dorlevan.nxdroid.core.connectivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Bundle;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.subscribers.ConnectivityTestSubscriber;
import ch.dorlevan.nxdroid.core.types.ConnectivityType;
import testsupport.CoreRule;

/** The connectivity test runs its checks on the ticks of the service and reports each one. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityTestRunTest {

	@Rule public CoreRule rule = new CoreRule();

	@Test
	public void runReportsEachCheckAndStopsAtTheFirstError() throws Exception {
		NxCore core = rule.start();
		final List<String> report = new CopyOnWriteArrayList<String>();
		core.subscribers.connectivityTestSubscriber.addListener(new ConnectivityTestSubscriber.Listener() {
			public void onStart(ConnectivityType initialStatus) { report.add("start " + initialStatus); }
			public void onTaskStart(TestType type) { report.add("task " + type); }
			public void onTaskEnd(TestType type, List warnings, List errors, Bundle bundle) { report.add("end " + type + " " + errors); }
			public void onEnd() { report.add("done"); }
			public void onNetworkConditionChanged(ConnectivityType type) { report.add("changed " + type); }
		});

		final AtomicBoolean started = new AtomicBoolean();
		Thread run = new Thread(() -> started.set(ConnectivityTestFactory.createRunner().run()));
		run.start();
		for (int i = 0; i < 120 && run.isAlive(); i++) {
			rule.tick(1);
			run.join(200);
		}
		assertFalse("the run ended", run.isAlive());
		assertTrue(started.get());
		CoreRule.await(() -> report.contains("done"));

		// a second run may start once the first has ended
		assertFalse(NxCore.testRunning.get());
		// the subscribers' shared pool may deliver the posts out of order
		assertTrue(report.toString(), report.contains("start Mobile"));
		// no signal is measured: the signal check fails and the data transfer check never runs
		assertTrue(report.toString(), report.contains("end SignalLevel [ErrorNoService]"));
		assertFalse(report.toString(), report.contains("task DataTransfer"));
	}
}
