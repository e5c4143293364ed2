package ch.dorlevan.nxdroid.core.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.lib.NxDroid;
import ch.dorlevan.nxdroid.lib.Types;
import ch.dorlevan.nxdroid.lib.events.listener.InitializationListener;
import ch.dorlevan.nxdroid.lib.events.listener.JobExecutionListener;
import ch.dorlevan.nxdroid.lib.reports.TaskReport;
import ch.dorlevan.nxdroid.lib.test.Job;
import ch.dorlevan.nxdroid.lib.test.RunningJob;
import ch.dorlevan.nxdroid.lib.test.RunningTask;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;
import testsupport.CoreRule;

/**
 * Jobs handed out by the backend stand-in, synced by the core and started as the app starts them
 * (NxDroid.run), run by the executor agent against the local servers.
 */
@RunWith(RobolectricTestRunner.class)
public class JobEngineTest {

	@Rule public CoreRule rule = new CoreRule();
	private final List<Object> events = new CopyOnWriteArrayList<Object>();
	private NxCore core;

	/** Starts the core, waits for the job list and runs the job as the app does; returns its reports. */
	private List<TaskReport> run(int jobId) throws Exception {
		core = rule.start();
		ch.dorlevan.logging.LogSink sink = new ch.dorlevan.logging.LogSink() { //DBG
			public void log(String m) { System.out.println("L: " + m); } //DBG
			public void log(Throwable t) { System.out.println("T: "); t.printStackTrace(System.out); } //DBG
		}; //DBG
		core.config.logger = sink; core.config.errorLog = sink; core.config.debugLog = sink; core.config.logSink = sink; //DBG
		rule.tick(2);
		CoreRule.await(() -> !core.persistence.clientStore.getAllJobs().isEmpty());
		NxDroid.initialize(RuntimeEnvironment.getApplication(), new InitializationListener() {
			public void onSuccessfulInitialization(NxDroid nx) { }
			public void onFailedInitialization() { }
		});
		NxDroid sdk = NxDroid.sharedInstance();
		sdk.addJobExecutionListener(new Events());
		Job job = null;
		for (Object j : sdk.getClientJobs())
			if (((Job) j).getJobId() == jobId)
				job = (Job) j;
		assertTrue(sdk.run(job));
		for (int i = 0; i < 120 && !events.contains("jobEnded"); i++) {
			rule.tick(1);
			Thread.sleep(200);
		}
		assertTrue(events.toString(), events.contains("jobEnded"));
		CoreRule.await(() -> core.serviceComponents.jobExecutorAgent == null || core.serviceComponents.jobExecutorAgent.isStopped());
		List<TaskReport> reports = new ArrayList<TaskReport>();
		for (Object e : events)
			if (e instanceof TaskReport)
				reports.add((TaskReport) e);
		return reports;
	}

	@Test public void pingJobLeavesItsLogRowAndReport() throws Exception {
		rule.backend.addJob(1, "ping", "", BackendServer.pingTask("127.0.0.1", 56));
		List<TaskReport> reports = run(1);
		assertEquals(1, reports.size());
		assertEquals(Types.TaskType.Ping, reports.get(0).getType());
		assertEquals(1, reports.get(0).getExecutedRepetitions().intValue());
		List rows = core.module.logDatabase.pingTable.loadAll();
		assertEquals(1, rows.size());
		System.out.println("PING " + rows + " " + reports.get(0).getSuccessfulRepetitions() + "/" + reports.get(0).getFailedRepetitions());
	}

	@Test public void httpJobDownloadsAndUploads() throws Exception {
		String e = rule.backend.endpoint();
		rule.backend.addJob(2, "http", "", BackendServer.httpTask(e + "/download/200000", false, 0),
				BackendServer.httpTask(e + "/upload", true, 100000));
		List<TaskReport> reports = run(2);
		assertEquals(2, reports.size());
		List rows = core.module.logDatabase.httpTable.loadAll();
		System.out.println("HTTP " + rows + " " + rule.backend.requests());
		assertEquals(2, rows.size());
	}

	@Test public void ftpJobDownloadsAndUploads() throws Exception {
		java.io.File root = rule.folder.newFolder("ftp");
		java.nio.file.Files.write(new java.io.File(root, "f.bin").toPath(), new byte[100000]);
		org.apache.ftpserver.FtpServer ftp = standin.FtpTestServer.start(21, root, "test", "secret");
		try {
			rule.backend.addJob(3, "ftp", "", BackendServer.ftpTask("127.0.0.1", "test", "secret", "/", "f.bin", false, 0),
					BackendServer.ftpTask("127.0.0.1", "test", "secret", "/", "up.bin", true, 50000));
			List<TaskReport> reports = run(3);
			List rows = core.module.logDatabase.ftpTable.loadAll();
			System.out.println("FTP " + rows + " " + java.util.Arrays.toString(root.list()));
			assertEquals(2, reports.size());
			assertEquals(2, rows.size());
		} finally {
			ftp.stop();
		}
	}

	@Test public void browsingJobLoadsThePage() throws Exception {
		rule.backend.addJob(4, "browse", "", BackendServer.browsingTask(rule.backend.endpoint() + "/page"));
		List<TaskReport> reports = run(4);
		List rows = core.module.logDatabase.webBrowsingTable.loadAll();
		System.out.println("WEB " + rows + " " + rule.backend.requests());
		assertEquals(1, reports.size());
		assertEquals(1, rows.size());
	}

	@Test public void scheduledTriggerIsRefusedWithoutLicence() throws Exception {
		rule.backend.addJob(5, "every minute", "* * * * * ?", BackendServer.pingTask("127.0.0.1", 56));
		core = rule.start();
		rule.tick(2);
		CoreRule.await(() -> !core.persistence.clientStore.getAllJobs().isEmpty());
		java.util.Date due = new GregorianCalendar(2027, 2, 1, 9, 0, 0).getTime();
		assertTrue("the trigger is loaded", core.module.jobScheduler.nextFireTime(due) < Long.MAX_VALUE);
		core.module.jobScheduler.checkTriggers(due, false);
		assertNull(core.serviceComponents.jobExecutorAgent);
		assertFalse(core.runtime.serviceLogic.isJobRunning());
	}

	private final class Events extends JobExecutionListener {
		public void onJobStarted(RunningJob j, float p, float c) { events.add("jobStarted"); }
		public void onTaskStarted(RunningTask t, float p, float c) { events.add("taskStarted"); }
		public void onTaskTransferredData(RunningTask t, int b) { }
		public void onTaskRttData(RunningTask t, int rtt) { }
		public void onNewThroughputInfo(long s) { }
		public void onTaskEnded(RunningTask t, float p, float c) { events.add("taskEnded"); }
		public void onJobEndedWithJobProgress(float p, float c) { events.add("jobEnded"); }
		public void onCycleStartedWithJobProgress(float p, float c) { }
		public void onCycleEndedWithJobProgress(float p, float c) { }
		public void onUpdatedProgress(float p, float c) { }
		public void onTaskResult(TaskReport r) { events.add(r); }
		public void onWebViewNeedRefresh(WebView w) { }
		public void onCancel(RunningTask t) { events.add("cancel"); }
	}
}
