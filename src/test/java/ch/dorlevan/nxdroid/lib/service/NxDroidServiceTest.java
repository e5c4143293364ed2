package ch.dorlevan.nxdroid.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.ClientStatus;
import ch.dorlevan.nxdroid.core.persistence.entities.Config;
import ch.dorlevan.nxdroid.core.persistence.entities.Job;
import standin.BackendServer;
import testsupport.CoreRule;

/** The background service as the program starts it: its checks, and the server sync its polls drive. */
@RunWith(RobolectricTestRunner.class)
public class NxDroidServiceTest {
	@Rule public CoreRule rule = new CoreRule();

	@Test
	public void withoutEndpointTheServiceStopsBeforeMakingACore() {
		RuntimeEnvironment.getApplication().getSharedPreferences("NxSettingsPrefs", Context.MODE_PRIVATE).edit().clear().commit();

		NxDroidService service = Robolectric.buildService(NxDroidService.class).create().get();

		assertTrue(shadowOf(service).isStoppedBySelf());
		assertNull(NxCore.getInstance());
	}

	@Test
	public void aBootReachesTheRunningCoreThroughNxServiceWhichThenStops() throws Exception {
		NxCore core = rule.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).clearStartedServices();
		assertFalse(core.runtime.sessionTracker.systemStartPending.get());

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		Intent toNxService = shadowOf(app).getNextStartedService();
		NxService helper = Robolectric.buildService(NxService.class, toNxService).create().startCommand(0, 1).get();
		Intent toCore = shadowOf(app).getNextStartedService();
		rule.service.withIntent(toCore).startCommand(0, 2);
		ShadowLooper.idleMainLooper();

		assertEquals(NxDroidService.class.getName(), toCore.getComponent().getClassName());
		assertTrue(core.runtime.sessionTracker.systemStartPending.get());
		assertTrue(shadowOf(helper).isStoppedBySelf());
	}

	@Test
	public void pollsRegisterTheClientAndStoreItsProfileAndJobsOncePerTtl() throws Exception {
		rule.backend.addJob(3, "ping", "", BackendServer.pingTask("127.0.0.1", 32));
		final NxCore core = rule.start();
		SQLiteDatabase db = core.database.db;

		CoreRule.await(() -> {
			rule.tick(1);
			return !core.persistence.clientStore.getAllJobs().isEmpty() && !core.runtime.serviceLogic.isServerCommActive();
		});
		rule.tick(5);

		Client client = core.persistence.persistenceDao.getCurrentClient();
		assertEquals(ClientStatus.Registered, client.getStatus());
		Config config = core.persistence.settingsStore.getOrCreateConfig(client.getInstallId());
		assertEquals(rule.backend.endpoint() + "/profile/" + client.getInstallId(), config.getUserProfileUrl());
		assertEquals(Integer.valueOf(3600), config.getDynamicRefreshPeriod());
		List<Job> jobs = core.persistence.clientStore.getJobsFor(client);
		assertEquals(1, jobs.size());
		assertEquals("ping", jobs.get(0).getName());
		assertEquals(1, rule.backend.requests().stream().filter(r -> r.contains("/installationValidator/")).count());
		// the sync thread's transactions run on the handle the polls keep
		assertSame(db, core.database.db);
	}

	@Test
	public void aResyncAnswered503KeepsTheClientAnd401UnregistersItAndDropsItsJobs() throws Exception {
		rule.backend.addJob(3, "ping", "", BackendServer.pingTask("127.0.0.1", 32));
		final NxCore core = rule.start();
		CoreRule.await(() -> {
			rule.tick(1);
			return !core.persistence.clientStore.getAllJobs().isEmpty() && !core.runtime.serviceLogic.isServerCommActive();
		});
		final AtomicInteger status = new AtomicInteger(503), answered = new AtomicInteger();
		HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		refusing.createContext("/", ex -> {
			if (ex.getRequestURI().getPath().contains("/installationValidator/"))
				answered.incrementAndGet();
			ex.sendResponseHeaders(status.get(), -1);
			ex.close();
		});
		refusing.start();
		RuntimeEnvironment.getApplication().getSharedPreferences("NxSettingsPrefs", Context.MODE_PRIVATE).edit()
				.putString("server_end_point", "http://127.0.0.1:" + refusing.getAddress().getPort()).commit();
		try {
			resync(core, answered, 1);
			Client client = core.persistence.persistenceDao.getCurrentClient();
			assertEquals(ClientStatus.Registered, client.getStatus());
			assertEquals(1, core.persistence.clientStore.getJobsFor(client).size());

			status.set(401);
			resync(core, answered, 2);
			client = core.persistence.persistenceDao.getCurrentClient();
			assertEquals(ClientStatus.PendingRegister, client.getStatus());
			assertEquals(0, core.persistence.clientStore.getJobsFor(client).size());
		} finally {
			refusing.stop(0);
		}
	}

	@Test
	public void aResyncDropsTheJobsNoLongerListedAndFetchesTheUpdatedOnes() throws Exception {
		rule.backend.addJob(3, "ping", "", BackendServer.pingTask("127.0.0.1", 32));
		rule.backend.addJob(4, "ping too", "", BackendServer.pingTask("127.0.0.1", 64));
		final NxCore core = rule.start();
		CoreRule.await(() -> {
			rule.tick(1);
			return core.persistence.clientStore.getAllJobs().size() == 2 && !core.runtime.serviceLogic.isServerCommActive();
		});
		// the same server later: job 3 changed since, job 4 gone
		BackendServer later = BackendServer.start(rule.folder.newFolder("later"));
		later.addJob(3, "ping changed", "", BackendServer.pingTask("127.0.0.1", 32));
		RuntimeEnvironment.getApplication().getSharedPreferences("NxSettingsPrefs", Context.MODE_PRIVATE).edit()
				.putString("server_end_point", later.endpoint()).commit();
		try {
			CoreRule.await(() -> !core.runtime.serviceLogic.isServerCommActive() && !core.runtime.serviceLogic.isSendingLog());
			core.runtime.serviceLogic.requestReloadConfig();
			CoreRule.await(() -> {
				rule.tick(1);
				return later.requests().contains("GET /jobs/3") && !core.runtime.serviceLogic.isServerCommActive();
			});
		} finally {
			later.stop();
		}

		List<Job> jobs = core.persistence.clientStore.getJobsFor(core.persistence.persistenceDao.getCurrentClient());
		assertEquals(1, jobs.size());
		assertEquals("ping changed", jobs.get(0).getName());
	}

	/** Asks for a config reload as the app does and polls until the server has answered it. */
	private void resync(final NxCore core, final AtomicInteger answered, final int count) throws Exception {
		CoreRule.await(() -> !core.runtime.serviceLogic.isServerCommActive() && !core.runtime.serviceLogic.isSendingLog());
		core.runtime.serviceLogic.requestReloadConfig();
		CoreRule.await(() -> {
			rule.tick(1);
			return answered.get() >= count && !core.runtime.serviceLogic.isServerCommActive();
		});
	}
}
