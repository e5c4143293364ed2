package ch.dorlevan.nxdroid.core.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import testsupport.CoreRule;

/** A closed part of a passive session becomes a zip; its upload meets the licence the stand-in refuses. */
@RunWith(RobolectricTestRunner.class)
public class LogExportTest {

	@Rule public CoreRule rule = new CoreRule();

	@Test
	public void closedPartIsZippedAndItsUploadIsRefusedByTheLicence() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		final NxCore core = rule.start();
		rule.tick(2);
		CoreRule.await(() -> core.persistence.persistenceDao.getCurrentClient().getStatus() == ClientStatus.Registered
				&& !core.runtime.serviceLogic.isServerCommActive());
		Client client = core.persistence.persistenceDao.getCurrentClient();

		// a passive session logged yesterday, its first part closed after an hour
		int dbId = core.persistence.persistenceDao.nextDbId(client);
		Session session = core.persistence.logStore.startSession(dbId, License2.QoE, Status.Passive, false);
		core.runtime.logDatabase.open(SessionFiles.getQoeFileName(client.getInstallId(), dbId));
		core.persistence.sessionRecorder.recordSessionEvent(core.runtime.logDatabase, session, SessionEvent.SessionStart, 0);
		session.setDailyTimestamp(String.valueOf(Long.parseLong(session.getDailyTimestamp()) - 86400000L));
		core.database.sessions.cacheEntry(session);
		core.persistence.logStore.splitSessionPart(session, 3600);
		core.runtime.flush();

		// a flush request starts the passive writer, which then sends what it wrote
		assertTrue(core.runtime.passiveLogWriter.hasPendingSessions());
		assertTrue(core.runtime.serviceLogic.startPassiveLogWritingAgent(core.runtime.passiveLogWriter));
		CoreRule.await(() -> core.database.logPackets.loadAll().size() == 1 && !core.runtime.serviceLogic.isLogWritingAgentRunning()
				&& !core.runtime.serviceLogic.isSendingLog() && !core.runtime.serviceLogic.isServerCommActive());
		LogPacket packet = (LogPacket) core.database.logPackets.loadAll().get(0);

		List<String> entries = new ArrayList<String>();
		try (ZipFile zip = new ZipFile(packet.getZipPath())) {
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) entries.add(e.nextElement().getName());
		}
		System.out.println("ENTRIES " + entries + " REQ " + rule.backend.requests());
		assertTrue(entries.toString(), entries.contains(session.getSessionId() + ".1/session.csv"));

		// passive sessions are not licensed: the packet is reported unrecoverable, never uploaded
		assertEquals(LogPacket.Status.WaitingZipDelete, packet.getStatus());
		assertEquals(1, rule.backend.requests().stream().filter(r -> r.startsWith("POST /process/")).count());
		assertFalse(rule.backend.requests().stream().anyMatch(r -> r.startsWith("PUT /hosting/")));
		assertEquals(0, rule.backend.uploads().length);
	}
}
