package ch.dorlevan.nxdroid.core.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.http.HttpResult;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.ClientStatus;
import ch.dorlevan.nxdroid.core.persistence.entities.Config;
import ch.dorlevan.nxdroid.core.persistence.entities.Job;
import ch.dorlevan.nxdroid.core.persistence.entities.LogPacket;
import ch.dorlevan.nxdroid.core.types.Status;
import standin.BackendServer;
import testsupport.CoreRule;

/**
 * Each request the app sends to its backend, built by ServerRequests and HttpRequester, answered by
 * the stand-in and read by the app's parsers. (The heat-map request: core/heatmap/ServerHeatMapTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestsTest {
	@Rule public CoreRule rule = new CoreRule();

	@Test
	public void syncRegistersTakesProfileAndJobAndFindsTheUpdateButNoLicence() throws Exception {
		String e = rule.backend.endpoint();
		rule.backend.addJob(5, "download", "", BackendServer.httpTask(e + "/download/10", false, 10));
		rule.backend.announceUpdate("99.0.0.0", 64);
		NxCore core = rule.start();
		Client client = core.persistence.persistenceDao.getCurrentClient();
		String id = client.getInstallId();
		core.persistence.settingsStore.setReloadDynamicConfig(id, true);
		core.persistence.settingsStore.setReloadStaticConfig(id, true);

		core.serviceComponents.measurementComponents.serverCommunicator.syncWithServer();

		assertEquals(Arrays.asList("POST /NxRayWS/0/installationValidator/" + client.getUserId() + "/" + id, "GET /profile/" + id,
				"GET /jobs/5", "GET /update/app.apk"), rule.backend.requests());
		client = core.persistence.persistenceDao.getCurrentClient();
		assertEquals(ClientStatus.Registered, client.getStatus());
		assertEquals(e + "/process", client.getEsProcessWsUrl());
		Config config = core.persistence.settingsStore.getOrCreateConfig(id);
		assertEquals(Integer.valueOf(3600), config.getDynamicRefreshPeriod());
		assertEquals(e + "/profile/" + id, config.getUserProfileUrl());
		assertFalse(config.getPassiveSessionsAllowed());
		assertFalse(config.getActiveTestAllowed());
		List<?> jobs = core.persistence.clientStore.getAllJobs();
		assertEquals(1, jobs.size());
		assertEquals("download", ((Job) jobs.get(0)).getName());
		// the update listeners are told on the subscribers' pool
		CoreRule.await(() -> updateBroadcast() != null);
		Intent update = updateBroadcast();
		assertEquals("99.0.0.0", update.getStringExtra("VERSION_NAME"));
		assertEquals(64, update.getIntExtra("UPDATE_SIZE", 0));
	}

	private static Intent updateBroadcast() {
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("NxService.NXDROID_UPDATE_AVAILABLE".equals(i.getAction()))
				return i;
		return null;
	}

	@Test
	public void queuedPacketIsSecuredAndItsZipUploadedWhole() throws Exception {
		NxCore core = rule.start();
		Client client = core.persistence.persistenceDao.getCurrentClient();
		client.setEsProcessWsUrl(rule.backend.endpoint() + "/process");
		client.setEsHostingWsUrl(rule.backend.endpoint() + "/hosting");
		ServerRequests requests = core.serviceComponents.measurementComponents.serverRequests;
		PacketDescriptor packet = new PacketDescriptor();
		packet.packetId = 1;
		packet.recoverable = true;

		HttpResult queued = requests.buildQueuePacketRequest(client, packet);
		assertEquals(200, queued.statusCode);
		IdPair ids = core.serviceComponents.measurementComponents.agentComponents.securedMsgParser.parseMsgStatus(queued.body);
		assertEquals(Integer.valueOf(1), ids.mcc);
		assertEquals(Integer.valueOf(2), ids.mnc);

		File zip = rule.folder.newFile("p1.zip");
		byte[] bytes = new byte[20000];
		new Random(1).nextBytes(bytes);
		Files.write(zip.toPath(), bytes);
		LogPacket logPacket = (LogPacket) core.database.logPackets.createEntity();
		logPacket.setSessionTrigger(Status.Passive);
		HttpResult put = requests.uploadLogFile(client, logPacket, zip);
		assertEquals(200, put.statusCode);
		assertEquals("PUT /hosting/p1.zip", rule.backend.requests().get(1));
		assertArrayEquals(bytes, Files.readAllBytes(rule.backend.uploads()[0].toPath()));
	}
}
