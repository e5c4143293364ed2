package ch.dorlevan.nxdroid.core.persistence.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import ch.dorlevan.nxdroid.core.Edition;
import ch.dorlevan.nxdroid.core.NxConfig;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.event.ExtendedSystemEvent;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.LogPacket;
import ch.dorlevan.nxdroid.core.persistence.entities.ReportEvent;
import ch.dorlevan.nxdroid.core.persistence.entities.Session;
import ch.dorlevan.nxdroid.core.persistence.entities.SessionPart;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogEvents;
import ch.dorlevan.nxdroid.core.types.License2;
import ch.dorlevan.nxdroid.core.types.NotificationReason;
import ch.dorlevan.nxdroid.core.types.Status;
import ch.dorlevan.nxdroid.core.util.SessionFiles;
import ch.dorlevan.persistence.ReflectiveDefinition;
import testsupport.CoreRule;

/** The rules of the record managers over the core's own database. */
@RunWith(RobolectricTestRunner.class)
public class RecordManagersTest {

	private NxCore core;
	private Client client;

	/** Fresh singletons and shadowed telephony; the core is created, not started. */
	@Rule public CoreRule rule = new CoreRule();

	@Before
	public void openDatabase() {
		core = NxCore.create(RuntimeEnvironment.getApplication(), Edition.NxDroidPassive);
		assertTrue(core.initDatabases());
		client = core.persistence.persistenceDao.getCurrentClient();
	}

	/** Starts a passive session and opens its log database, as the session tracker does. */
	private Session passiveSession() {
		Session session = core.persistence.logStore.startSession(1, License2.QoE, Status.Passive, false);
		core.runtime.logDatabase.open(SessionFiles.getQoeFileName(client.getInstallId(), 1));
		return session;
	}

	private LogPacket packet(Session session, int id) {
		LogPacket packet = core.persistence.logStore.createLogPacket(session, id, "/zips/p" + id + ".zip", id * 1000L, id * 2000L);
		core.database.logPackets.cacheEntry(packet);
		return packet;
	}

	private List<LogPacket> packets(LogPacket.Status status) {
		LogPacket probe = core.database.logPackets.createEntity();
		probe.setStatus(status);
		return core.database.logPackets.findRelated(probe);
	}

	@Test
	public void packetsMoveFromUploadToConfirmationAndDeletionUpToTheGivenId() {
		Session session = core.persistence.logStore.startSession(1, License2.QoE, Status.Passive, false);
		for (int id = 1; id <= 4; id++) packet(session, id);
		assertEquals(4, core.persistence.logPacketManager.markForUpload(License2.QoE));
		assertEquals(0, core.persistence.logPacketManager.markForUpload(License2.QoS));

		core.persistence.logPacketManager.confirmUploadedPackets(client, 2);
		assertEquals(2, packets(LogPacket.Status.WaitingUploadConfirmation).size());
		assertEquals(2, core.persistence.logPacketManager.markForUpload(License2.QoE));

		// both pending states are caught, up to and including the id
		core.persistence.logPacketManager.markUploadedForDeletion(client, 3);
		assertEquals(3, core.persistence.logPacketManager.listPacketsAwaitingZipDelete().size());
		assertEquals(4, packets(LogPacket.Status.WaitingUpload).get(0).getPacketId().intValue());

		core.persistence.logPacketManager.markSinglePacketForDeletion(client, 4);
		assertEquals(4, core.persistence.logPacketManager.listPacketsAwaitingZipDelete().size());
	}

	@Test
	public void packetsOfSessionsNoLongerAllowedArePromotedToZipDelete() {
		// the stand-in grants nothing, so a new config allows no passive session
		Session session = core.persistence.logStore.startSession(1, License2.QoE, Status.Passive, false);
		packet(session, 1);
		assertFalse(core.persistence.settingsStore.getOrCreateConfig(client.getInstallId()).getPassiveSessionsAllowed());
		core.persistence.logPacketManager.promoteDisallowedPackets(client);
		assertEquals(1, core.persistence.logPacketManager.listPacketsAwaitingZipDelete().size());
		assertEquals(0, core.persistence.logPacketManager.markForUpload(License2.QoE));
	}

	@Test
	public void reportEventsKeepOnlyTheLastThirty() {
		for (int i = 1; i <= 33; i++) {
			ExtendedSystemEvent event = new ExtendedSystemEvent(1700000000000L + i, ExtendedSystemEvent.SystemEventType.BatteryDrainage);
			event.addFlag("INIT_BATTERY_LEVEL=90");
			event.addFlag("DRAINAGE_PERIOD=60");
			event.addFlag("END_BATTERY_LEVEL=" + i);
			core.persistence.reportEventRecorder.recordBatteryDrainage(event);
		}
		List<ReportEvent> events = core.persistence.reportEventRecorder.listReportEvents();
		assertEquals(30, events.size());
		StringBuilder kept = new StringBuilder();
		for (ReportEvent e : events) kept.append(e.getTimestamp()).append(',');
		// newest first: 33 down to 4
		assertTrue(kept.toString(), kept.toString().startsWith("1700000000033,"));
		assertTrue(kept.toString(), kept.toString().endsWith(",1700000000004,"));
		assertEquals(Integer.valueOf(90), events.get(0).getInitBattery());
		assertEquals(Integer.valueOf(60), events.get(0).getDrainagePeriod());
	}

	@Test
	public void splitEndsThePartAndStartsTheNextOneSecondLater() {
		SessionManager sessions = core.persistence.logStore;
		Session session = passiveSession();
		sessions.splitSessionPart(session, 3600);
		assertEquals(2, session.getPartCount().intValue());
		assertEquals(Integer.valueOf(3601), sessions.getPartStartSec(session));
		List<SessionPart> closed = sessions.getValidSessionParts(session);
		assertEquals(1, closed.size());
		assertEquals(Integer.valueOf(0), closed.get(0).getStartSec());
		assertEquals(Integer.valueOf(3600), closed.get(0).getEndSec());

		session.setPartCount(5);
		core.database.sessions.cacheEntry(session);
		try {
			sessions.splitSessionPart(session, 7200);
			fail("a part count that does not match the last part must be refused");
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void partsExpireAtThePartHourAndSessionsAtTheNextDay() {
		SessionManager sessions = core.persistence.logStore;
		Session session = passiveSession();
		assertFalse(sessions.isSessionExpired(session));

		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		session.setDailyTimestamp(String.valueOf(midnight.getTimeInMillis()));
		int partEnd = NxConfig.hoursPerPassivePart * 3600;
		sessions.expireSessionPart(session, partEnd - 1);
		assertEquals(1, session.getPartCount().intValue());
		sessions.expireSessionPart(session, partEnd);
		assertEquals(2, session.getPartCount().intValue());
		assertEquals(Integer.valueOf(partEnd + 1), sessions.getPartStartSec(session));

		midnight.add(Calendar.DAY_OF_YEAR, -1);
		session.setDailyTimestamp(String.valueOf(midnight.getTimeInMillis()));
		assertTrue(sessions.isSessionExpired(session));
		List<SessionPart> parts = sessions.getFlushedSessionParts(session);
		assertEquals(NotificationReason.Scheduled, parts.get(parts.size() - 1).getPartTrigger());
	}
	@Test
	public void aFinishedSessionWhosePartHasNoEndIsNotInverted() {
		Session session = core.persistence.logStore.startSession(1, License2.QoE, Status.Passive, false);
		core.persistence.logStore.finish(session);
		LogPacket packet = core.persistence.logStore.createLogPacket(session, 1, "/zips/p1.zip", 1000L, 2000L);
		assertFalse(core.persistence.logStore.hasInvertedPart(packet));
	}
	@Test
	public void eventRowsKeepTheLacInTheLacColumn() {
		ExtendedSystemEvent event = new ExtendedSystemEvent(1700000000000L, ExtendedSystemEvent.SystemEventType.BatteryDrainage);
		event.lac = 4321;
		LogEvents row = (LogEvents) new ReflectiveDefinition<LogEvents>(LogEvents.class).newEntity();
		row.fillParameters(event);
		assertEquals(Integer.valueOf(4321), row.getLac());
	}
}
