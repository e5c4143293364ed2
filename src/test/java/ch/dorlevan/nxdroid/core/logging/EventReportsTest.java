package ch.dorlevan.nxdroid.core.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Duration;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.event.ExtendedSystemEvent;
import ch.dorlevan.nxdroid.core.persistence.entities.ReportEvent;
import ch.dorlevan.nxdroid.core.subscribers.ReportSubscriber;
import ch.dorlevan.nxdroid.lib.Types;
import ch.dorlevan.nxdroid.lib.reports.EventReport;
import testsupport.CoreRule;

/** A device event measured during a tick becomes an event report that the app can list, mark and delete. */
@RunWith(RobolectricTestRunner.class)
public class EventReportsTest {

	@Rule public CoreRule rule = new CoreRule();

	/** The report events the core's report subscriber posts from now on. */
	private static List<ReportEvent> postedReports(NxCore core) {
		final List<ReportEvent> posted = new CopyOnWriteArrayList<ReportEvent>();
		core.subscribers.reportSubscriber.addListener(new ReportSubscriber.Listener() {
			public void onNewJobList() {}
			public void onNewCallList() {}
			public void onNewFeedbackList() {}
			public void onNewEventReport(ReportEvent event) { posted.add(event); }
		});
		return posted;
	}

	@Test
	public void batteryDrainageMeasuredInATickIsReportedListedAndDeleted() throws Exception {
		NxCore core = rule.start();
		final List<ReportEvent> posted = postedReports(core);

		// as the battery monitor reports a drop of 30 % in an hour
		ExtendedSystemEvent drainage = new ExtendedSystemEvent(System.currentTimeMillis(), ExtendedSystemEvent.SystemEventType.BatteryDrainage);
		drainage.addFlag("INIT_BATTERY_LEVEL=80");
		drainage.addFlag("DRAINAGE_PERIOD=60");
		drainage.addFlag("END_BATTERY_LEVEL=50");
		core.monitor.addSystemEvents(new java.util.LinkedList<ExtendedSystemEvent>(Collections.singletonList(drainage)));
		rule.tick(2);
		CoreRule.await(() -> !posted.isEmpty());

		List<EventReport> reports = EventReport.findAll();
		assertEquals(1, reports.size());
		EventReport report = reports.get(0);
		assertEquals(Types.EventType.BatteryDrainage, report.getType());
		assertFalse(report.isRead());
		assertEquals("80", report.getParams(Types.EventParamType.InitBatteryLevel).getValue());
		assertEquals("60", report.getParams(Types.EventParamType.DrainagePeriod).getValue());
		assertEquals("50", report.getParams(Types.EventParamType.BatteryLevel).getValue());

		report.updateReadStatus(true);
		assertTrue(((EventReport) EventReport.findAll().get(0)).isRead());
		EventReport.delete(report);
		assertTrue(EventReport.findAll().isEmpty());
	}
	@Test
	public void fiveMemoryWarningsWithinFifteenMinutesAreReportedAsLowRam() throws Exception {
		NxCore core = rule.start();
		final List<ReportEvent> posted = postedReports(core);

		// the device has been up for two hours and the system warns of low memory five times in a minute
		ShadowSystemClock.advanceBy(Duration.ofHours(2));
		LinkedList<ExtendedSystemEvent> warnings = new LinkedList<ExtendedSystemEvent>();
		for (int i = 0; i < 5; i++) {
			ExtendedSystemEvent warning = new ExtendedSystemEvent(System.currentTimeMillis() + i * 10000L, ExtendedSystemEvent.SystemEventType.MemoryLow);
			warning.addFlag("REASON=CRITICAL");
			warnings.add(warning);
		}
		core.monitor.addSystemEvents(warnings);
		rule.tick(2);
		CoreRule.await(() -> !posted.isEmpty());

		List<EventReport> reports = EventReport.findAll();
		assertEquals(1, reports.size());
		assertEquals(Types.EventType.LowRam, reports.get(0).getType());
	}
	@Test
	public void lowRamReportCarriesTheUptimeTheMemoryWarningAdded() throws Exception {
		NxCore core = rule.start();
		final List<ReportEvent> posted = postedReports(core);

		// as the memory warning listener adds the uptime to each warning, two hours after boot
		ShadowSystemClock.advanceBy(Duration.ofHours(2));
		LinkedList<ExtendedSystemEvent> warnings = new LinkedList<ExtendedSystemEvent>();
		for (int i = 0; i < 5; i++) {
			ExtendedSystemEvent warning = new ExtendedSystemEvent(System.currentTimeMillis() + i * 10000L, ExtendedSystemEvent.SystemEventType.MemoryLow);
			warning.addFlag("REASON=CRITICAL");
			warning.addField("UPTIME", 7200000L);
			warnings.add(warning);
		}
		core.monitor.addSystemEvents(warnings);
		rule.tick(2);
		CoreRule.await(() -> !posted.isEmpty());

		List<EventReport> reports = EventReport.findAll();
		assertEquals("7200000", reports.get(0).getParams(Types.EventParamType.UptimeMillis).getValue());
	}
}
