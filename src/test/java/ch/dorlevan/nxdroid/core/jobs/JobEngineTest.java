package ch.dorlevan.nxdroid.core.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.DisconnectCause;
import android.telephony.PhoneStateListener;
import android.telephony.PreciseCallState;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogActiveCall;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogFtp;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogHttp;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogPing;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogVideoStreaming;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogWebBrowsing;
import ch.dorlevan.nxdroid.core.types.CallStatus.AccessStatus;
import ch.dorlevan.nxdroid.core.types.CallStatus.RetainabilityStatus;
import ch.dorlevan.nxdroid.core.types.NetDirection;
import ch.dorlevan.nxdroid.core.types.TaskStatus;
import ch.dorlevan.nxdroid.lib.NxDroid;
import ch.dorlevan.nxdroid.lib.Types;
import ch.dorlevan.nxdroid.lib.events.listener.JobExecutionListener;
import ch.dorlevan.nxdroid.lib.reports.TaskReport;
import ch.dorlevan.nxdroid.lib.test.Job;
import ch.dorlevan.nxdroid.lib.test.RunningJob;
import ch.dorlevan.nxdroid.lib.test.RunningTask;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.ftpserver.FtpServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import standin.BackendServer;
import standin.FtpTestServer;
import testsupport.CoreRule;
import testsupport.Sdk;

/**
 * Jobs handed out by the backend stand-in, synced by the core and started as the app starts them
 * (NxDroid.run), run by the executor agent against the local servers.
 */
@RunWith(RobolectricTestRunner.class)
public class JobEngineTest {

	@Rule public CoreRule rule = new CoreRule();
	private final List<Object> events = new CopyOnWriteArrayList<Object>();
	private NxCore core;
	private final Set<String> loaded = new HashSet<String>();
	private boolean engine = true;
	/** The modem's side of a call task: {ringing, foreground, disconnect cause}, one state a poll once the app dials. */
	private final Deque<int[]> callStates = new ArrayDeque<int[]>();
	private boolean dialled;

	/** Starts the core, waits for the job list and runs the job as the app does; returns its reports. */
	private List<TaskReport> run(int jobId) throws Exception {
		NxDroid sdk = Sdk.withJobs(rule);
		core = rule.core;
		sdk.addJobExecutionListener(new Events());
		Job job = null;
		for (Object j : sdk.getClientJobs())
			if (((Job) j).getJobId() == jobId)
				job = (Job) j;
		assertTrue(sdk.run(job));
		for (int i = 0; i < 120 && !events.contains("jobEnded"); i++) {
			rule.tick(1);
			browse();
			modem();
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

	/**
	 * The host's web engine: Robolectric's WebView loads nothing, so each URL the browsing task
	 * loads is fetched here and the page callbacks the engine makes are delivered.
	 */
	private void browse() throws Exception {
		WebView view = core.serviceComponents.webView;
		if (view == null || !engine)
			return;
		ShadowWebView web = shadowOf(view);
		String url = web.getLastLoadedUrl();
		if (url == null || !loaded.add(url))
			return;
		if (url.startsWith("http://127.0.0.1:")) {
			if (loaded.add("about:blank"))
				web.getWebViewClient().onPageFinished(view, "about:blank");
			new URL(url).openStream().close();
			web.getWebViewClient().onPageStarted(view, url, null);
			web.getWebChromeClient().onProgressChanged(view, 100);
		}
		web.getWebViewClient().onPageFinished(view, url);
	}

	/**
	 * Once the app has dialled, the next precise call state goes to the app's listeners, as the
	 * telephony service reports it.
	 */
	private void modem() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (Intent i; !dialled && (i = shadowOf(app).getNextStartedActivity()) != null; )
			dialled = Intent.ACTION_CALL.equals(i.getAction());
		if (!dialled || callStates.isEmpty())
			return;
		int[] s = callStates.poll();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		Method listeners = shadowOf(tm).getClass().getDeclaredMethod("getListenersForFlags", int.class);
		listeners.setAccessible(true);
		for (Object l : (Iterable<?>) listeners.invoke(shadowOf(tm), PhoneStateListener.LISTEN_PRECISE_CALL_STATE))
			((PhoneStateListener) l).onPreciseCallStateChanged(new PreciseCallState(s[0], s[1],
					PreciseCallState.PRECISE_CALL_STATE_IDLE, s[2], 0));
	}

	@Test public void moCallJobEndsWithItsCallLogAndReport() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		rule.backend.addJob(7, "call", "", "<field id=\"callTask\"><resource><field id=\"direction\"><value>moc</value></field>"
				+ "<field id=\"calledNumber\"><value>+41791234567</value></field><field id=\"duration\"><value>30</value></field>"
				+ "<field id=\"accessibilityTimeout\"><value>20</value></field></resource></field>");
		int idle = PreciseCallState.PRECISE_CALL_STATE_IDLE;
		callStates.add(new int[] { idle, PreciseCallState.PRECISE_CALL_STATE_DIALING, 0 });
		callStates.add(new int[] { idle, PreciseCallState.PRECISE_CALL_STATE_ALERTING, 0 });
		callStates.add(new int[] { idle, PreciseCallState.PRECISE_CALL_STATE_ACTIVE, 0 });
		callStates.add(new int[] { idle, PreciseCallState.PRECISE_CALL_STATE_DISCONNECTED, DisconnectCause.NORMAL });
		callStates.add(new int[] { idle, idle, DisconnectCause.NORMAL });
		List<TaskReport> reports = run(7);
		assertEquals(1, reports.size());
		assertEquals(Types.TaskType.MocCall, reports.get(0).getType());
		List rows = core.module.logDatabase.activeCallTable.loadAll();
		assertEquals(1, rows.size());
		LogActiveCall call = (LogActiveCall) rows.get(0);
		assertEquals(AccessStatus.Ok, call.getAccessStatus());
		assertEquals(RetainabilityStatus.Ok, call.getRetStatus());
		assertTrue("ended by the disconnect, not by the task timeout", call.getTotalCallDuration() != null);
		assertEquals(1, reports.get(0).getSuccessfulRepetitions().intValue());
		// dialing, alerting, active and the disconnect, each stored once under its millisecond
		assertEquals(4, core.module.logDatabase.eventsTable.loadAll().size());
	}

	@Test public void videoJobPlaysAndSucceeds() throws Exception {
		rule.backend.addJob(9, "video", "", "<field id=\"videoStreamingTask\"><resource><field id=\"videoId\"><value>v1</value></field>"
				+ "<field id=\"transferTime\"><value>5</value></field></resource></field>");
		long start = System.currentTimeMillis();
		List<TaskReport> reports = run(9);
		long runTime = System.currentTimeMillis() - start;
		assertEquals(Types.TaskType.VideoStreaming, reports.get(0).getType());
		assertEquals(1, reports.get(0).getSuccessfulRepetitions().intValue());
		LogVideoStreaming log = (LogVideoStreaming) core.module.logDatabase.videoStreamingTable.loadAll().get(0);
		assertEquals(TaskStatus.Ok, log.getAccessStatus());
		assertEquals(TaskStatus.Ok, log.getTransferStatus());
		int transfer = log.getTransferDuration(), playing = log.getVideoPlayingTime();
		assertTrue(transfer + " ms of transfer, within the run", transfer > 0 && transfer <= runTime);
		assertTrue(playing + " ms of playing, within the transfer", playing > 0 && playing <= transfer);
	}

	@Test public void pingJobLeavesItsLogRowAndReport() throws Exception {
		rule.backend.addJob(1, "ping", "", BackendServer.pingTask("127.0.0.1", 56));
		List<TaskReport> reports = run(1);
		assertEquals(1, reports.size());
		assertEquals(Types.TaskType.Ping, reports.get(0).getType());
		assertEquals(1, reports.get(0).getExecutedRepetitions().intValue());
		List rows = core.module.logDatabase.pingTable.loadAll();
		assertEquals(1, rows.size());
		LogPing ping = (LogPing) rows.get(0);
		assertEquals("127.0.0.1", ping.getHost());
		assertEquals(56, ping.getPacketSize().intValue());
		// The shell ping's option strings are empty in this build, so ping exits without a result.
		assertEquals(TaskStatus.UnknownError, ping.getStatus());
		assertEquals(1, reports.get(0).getFailedRepetitions().intValue());
	}

	@Test public void httpJobDownloadsAndUploads() throws Exception {
		String e = rule.backend.endpoint();
		rule.backend.addJob(2, "http", "", BackendServer.httpTask(e + "/download/200000", false, 0),
				BackendServer.httpTask(e + "/upload", true, 100000));
		List<TaskReport> reports = run(2);
		assertEquals(2, reports.size());
		List rows = core.module.logDatabase.httpTable.loadAll();
		assertEquals(2, rows.size());
		LogHttp down = (LogHttp) rows.get(0), up = (LogHttp) rows.get(1);
		assertEquals(NetDirection.Down, down.getMethod());
		assertEquals(200000L, down.getTransferSize().longValue());
		assertEquals(NetDirection.Up, up.getMethod());
		assertEquals(100000L, up.getTransferSize().longValue());
		for (Object row : rows) {
			assertEquals(TaskStatus.Ok, ((LogHttp) row).getAccessStatus());
			assertEquals(TaskStatus.Ok, ((LogHttp) row).getTransferStatus());
		}
		assertTrue(rule.backend.requests().contains("GET /download/200000"));
		assertEquals(Types.TaskType.Http, reports.get(1).getType());
		assertEquals(1, reports.get(1).getSuccessfulRepetitions().intValue());
	}

	@Test public void ftpJobDownloadsAndUploads() throws Exception {
		File root = rule.folder.newFolder("ftp");
		Files.write(new File(root, "f.bin").toPath(), new byte[100000]);
		FtpServer ftp = FtpTestServer.start(21, root, "test", "secret");
		try {
			rule.backend.addJob(3, "ftp", "", BackendServer.ftpTask("127.0.0.1", "test", "secret", "/", "f.bin", false, 0),
					BackendServer.ftpTask("127.0.0.1", "test", "secret", "/", "up.bin", true, 50000));
			List<TaskReport> reports = run(3);
			assertEquals(2, reports.size());
			List rows = core.module.logDatabase.ftpTable.loadAll();
			assertEquals(2, rows.size());
			LogFtp down = (LogFtp) rows.get(0), up = (LogFtp) rows.get(1);
			assertEquals(NetDirection.Down, down.getDirection());
			assertEquals(100000L, down.getFileSize().longValue());
			assertEquals(NetDirection.Up, up.getDirection());
			for (Object row : rows)
				assertEquals(TaskStatus.Ok, ((LogFtp) row).getTransferStatus());
			assertEquals(50000L, up.getFileSize().longValue());
			assertEquals("the uploaded temporary file is deleted", "[f.bin]", java.util.Arrays.toString(root.list()));
			assertEquals(Types.TaskType.Ftp, reports.get(0).getType());
			assertEquals(1, reports.get(0).getSuccessfulRepetitions().intValue());
		} finally {
			ftp.stop();
		}
	}

	@Test public void browsingJobLoadsThePage() throws Exception {
		String page = rule.backend.endpoint() + "/page";
		rule.backend.addJob(4, "browse", "", BackendServer.browsingTask(page));
		List<TaskReport> reports = run(4);
		assertEquals(1, reports.size());
		assertEquals(Types.TaskType.Browsing, reports.get(0).getType());
		List rows = core.module.logDatabase.webBrowsingTable.loadAll();
		assertEquals(1, rows.size());
		LogWebBrowsing log = (LogWebBrowsing) rows.get(0);
		assertEquals(page, log.getUrl());
		assertEquals(TaskStatus.Ok, log.getConnectionStatus());
		assertEquals(TaskStatus.Ok, log.getTransferStatus());
		assertTrue(rule.backend.requests().contains("GET /page"));
	}

	@Test public void aPageThatNeverLoadsEndsByTheTaskTimeout() throws Exception {
		engine = false;
		rule.backend.addJob(6, "browse", "", BackendServer.browsingTask(rule.backend.endpoint() + "/page"));
		List<TaskReport> reports = run(6);
		LogWebBrowsing log = (LogWebBrowsing) core.module.logDatabase.webBrowsingTable.loadAll().get(0);
		assertEquals("no page started: the connection timed out", TaskStatus.Timeout, log.getConnectionStatus());
		assertEquals(1, reports.get(0).getFailedRepetitions().intValue());
	}

	@Test public void scheduledTriggerIsRefusedWithoutLicence() throws Exception {
		rule.backend.addJob(5, "every minute", "* * * * * ?", BackendServer.pingTask("127.0.0.1", 56));
		core = rule.start();
		rule.tick(2);
		CoreRule.await(() -> !core.persistence.clientStore.getAllJobs().isEmpty());
		// no call and a full, plugged battery: only the licence stands in the way
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("level", 100).putExtra("scale", 100).putExtra("plugged", 1));
		rule.tick(1);
		assertEquals(100, core.utilities.batteryMonitor.getBatteryLevel().intValue());
		assertFalse(core.persistence.settingsStore.getOrCreateConfig(core.persistence.persistenceDao.getCurrentClient().getInstallId()).getActiveTestAllowed());
		java.util.Date due = new GregorianCalendar(2027, 2, 1, 9, 0, 0).getTime();
		assertTrue("the trigger is loaded", core.module.jobScheduler.nextFireTime(due) < Long.MAX_VALUE);
		core.module.jobScheduler.checkTriggers(due, false);
		assertNull(core.serviceComponents.jobExecutorAgent);
		assertFalse(core.runtime.serviceLogic.isJobRunning());
	}

	private final class Events extends JobExecutionListener {
		public void onJobStarted(RunningJob j, float p, float c) { events.add("jobStarted"); }
		public void onTaskStarted(RunningTask t, float p, float c) {
			events.add("taskStarted");
			// the speed test screen shows its player for a video task and hands it to the engine
			if (t.getTask().getType() == Types.TaskType.VideoStreaming)
				YouTubePlayerSupportFragment.newInstance().initialize("key", new YouTubePlayer.OnInitializedListener() {
					public void onInitializationSuccess(YouTubePlayer.Provider pr, YouTubePlayer player, boolean restored) {
						NxDroid.sharedInstance().setYouTubePlayer(player);
					}
					public void onInitializationFailure(YouTubePlayer.Provider pr, YouTubeInitializationResult r) { }
				});
		}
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
