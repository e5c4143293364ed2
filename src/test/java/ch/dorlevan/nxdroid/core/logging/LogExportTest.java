package ch.dorlevan.nxdroid.core.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.ClientStatus;
import ch.dorlevan.nxdroid.core.persistence.entities.LogPacket;
import ch.dorlevan.nxdroid.core.persistence.entities.Session;
import ch.dorlevan.nxdroid.core.types.License2;
import ch.dorlevan.nxdroid.core.types.SessionEvent;
import ch.dorlevan.nxdroid.core.types.Status;
import ch.dorlevan.nxdroid.core.util.SessionFiles;
import ch.dorlevan.nxdroid.lib.NxDroid;
import ch.dorlevan.nxdroid.lib.test.Job;
import standin.BackendServer;
import testsupport.CoreRule;
import testsupport.Sdk;

/**
 * A finished job's session becomes a zip that is sent to the server; a closed part of a passive
 * session becomes a zip whose upload meets the licence the stand-in refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class LogExportTest {

	@Rule public CoreRule rule = new CoreRule();

	@Test
	public void closedPartIsZippedAndItsUploadIsRefusedByTheLicence() throws Exception {
		final NxCore core = rule.start();
		rule.tick(2);
		CoreRule.await(() -> core.persistence.persistenceDao.getCurrentClient().getStatus() == ClientStatus.Registered
				&& !core.runtime.serviceLogic.isServerCommActive());
		Client client = core.persistence.persistenceDao.getCurrentClient();

		// a passive session left from yesterday, its first hour closed as a part
		int dbId = core.persistence.persistenceDao.nextDbId(client);
		Session session = core.persistence.logStore.startSession(dbId, License2.QoE, Status.Passive, false);
		core.runtime.logDatabase.open(SessionFiles.getQoeFileName(client.getInstallId(), dbId));
		core.persistence.sessionRecorder.recordSessionEvent(core.runtime.logDatabase, session, SessionEvent.SessionStart, 0);
		session.setDailyTimestamp(String.valueOf(Long.parseLong(session.getDailyTimestamp()) - 86400000L));
		core.database.sessions.cacheEntry(session);
		core.persistence.logStore.splitSessionPart(session, 3600);
		core.runtime.flush();

		// the passive writer zips the closed part and queues it as a packet
		assertTrue(core.runtime.passiveLogWriter.hasPendingSessions());
		core.runtime.passiveLogWriter.writeSession();
		assertFalse(core.runtime.passiveLogWriter.hasPendingSessions());
		List<LogPacket> packets = core.database.logPackets.loadAll();
		assertEquals(1, packets.size());
		assertEquals(LogPacket.Status.WaitingUpload, packets.get(0).getStatus());
		File zipFile = new File(packets.get(0).getZipPath());
		List<String> entries = new ArrayList<String>();
		try (ZipFile zip = new ZipFile(zipFile)) {
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) entries.add(e.nextElement().getName());
		}
		String part = session.getSessionId() + ".1/";
		for (String csv : new String[] { "session.csv", "nxray.csv", "device.csv", "radio.csv", "operator.csv", "location.csv", "events.csv", "ip.csv" })
			assertTrue(csv + " in " + entries, entries.contains(part + csv));

		// passive sessions are not licensed: the server is told the packet is lost, the zip is never sent
		core.runtime.serviceLogic.startSendingLog();
		CoreRule.await(() -> !core.runtime.serviceLogic.isSendingLog());
		assertEquals(1, rule.backend.requests().stream().filter(r -> r.startsWith("POST /process/")).count());
		assertFalse(rule.backend.requests().toString(), rule.backend.requests().stream().anyMatch(r -> r.startsWith("PUT /hosting/")));
		assertEquals(0, rule.backend.uploads().length);
		assertEquals(2, core.persistence.persistenceDao.getCurrentClient().getExpectedPacketId().intValue());
		// the lost packet is marked for deletion: zip and row are gone once the send ends
		assertFalse(zipFile.exists());
		assertTrue(core.database.logPackets.loadAll().isEmpty());
	}
	@Test
	public void aJobsLogIsZippedAndSentToTheServer() throws Exception {
		rule.backend.addJob(2, "http", "", BackendServer.httpTask(rule.backend.endpoint() + "/download/200000", false, 0));
		NxDroid sdk = Sdk.withJobs(rule);
		final NxCore core = rule.core;
		assertTrue(sdk.run((Job) sdk.getClientJobs().get(0)));
		// the job runs, its session closes, the log writer zips it and the upload follows
		for (int i = 0; i < 120 && rule.backend.uploads().length == 0; i++) {
			rule.tick(1);
			Thread.sleep(100);
		}
		File[] uploads = rule.backend.uploads();
		assertEquals(rule.backend.requests().toString(), 1, uploads.length);
		assertTrue(rule.backend.requests().stream().anyMatch(r -> r.startsWith("POST /process/")));
		try (ZipFile zip = new ZipFile(uploads[0])) {
			for (String csv : new String[] { "session.csv", "nxray.csv", "device.csv", "radio.csv", "events.csv", "ip.csv", "httptransfer.csv" })
				assertNotNull(csv, zip.getEntry("1.1/" + csv));
			String http = new String(zip.getInputStream(zip.getEntry("1.1/httptransfer.csv")).readAllBytes());
			assertTrue(http, http.contains(",200000,"));
		}
	}
}
