package ch.dorlevan.nxdroid.core.logging;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.types.CallDirection;
import ch.dorlevan.nxdroid.core.types.CallStatus.AccessStatus;
import ch.dorlevan.nxdroid.core.types.CallStatus.RetainabilityStatus;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogCall;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogEvents;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogLocation;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogLocationSummary;
import ch.dorlevan.persistence.Criterion;
import ch.dorlevan.persistence.DataAccess;
import ch.dorlevan.persistence.ReflectiveDefinition;
import ch.dorlevan.persistence.WhereClause;
import ch.dorlevan.persistence.cache.DatabaseHelper;
import ch.dorlevan.persistence.cache.SqliteTable;
import ch.dorlevan.util.StringUtils;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LogExporter {
	protected NxCore app;
	/**
	 * Used for location rows, whose times are whole seconds after the session start.
	 */
	protected SimpleDateFormat dateFormat;
	/**
	 * Used for call and event rows, whose times are milliseconds after the session start.
	 */
	protected SimpleDateFormat dateFormat2;

	/**
	 * Opens and closes its own entry, so the writer can go straight on to the next writer method.
	 * String.getBytes() encodes with the platform default charset.
	 */
	protected final void writeLocations(DatabaseHelper dbHelper, ZipOutputStream writer, PartInfo part) throws IOException{
		//location
		ZipEntry location = new ZipEntry(StringUtils.format("%d.%d/%s", part.sessionId, part.partId, "location.csv"));
		writer.putNextEntry(location);
		// The header is followed by an empty line before the first data row; readers of these
		// files must skip it.
		writer.write("timestamp,latitude,longitude,altitude,speed,direction,horizontalAccuracy,verticalAccuracy,distance,provider,enabledProviders\r\n\r\n".getBytes());
		
		StringBuilder b = new StringBuilder();
		DataAccess loc = new SqliteTable(dbHelper, new ReflectiveDefinition(LogLocation.class));
		LinkedList<LogLocation> locations = new LinkedList<LogLocation>();
		// The first part has no earlier data, so only later parts look back for a seed fix.
		if (part.partId > 1){
			//try to add an initial location just before the start of the part
			//to make sure that every segment of the session has a fix
			WhereClause where = new WhereClause();
			Criterion c = loc.criteria();
			where.add(c.equalTo(LogLocation.SESSION_ID, part.sessionId));
			where.add(c.before(LogLocation.SECS_ELAPSED, part.startSec));
			where.disable();
			//limit to the last location made prior to the start second of this part
			where.limit(1);
			// Only the first row returned is used. If none exists, the part starts without a seed
			// location.
			List queryRes = loc.query(where);
			if (queryRes.size() > 0){
				LogLocation lastLoc = (LogLocation)loc.load(queryRes.get(0));
				//"trick" the data
				lastLoc.setSecsElapsed(part.startSec); 
				// The seed goes in first, so it is always the first row of the file.
				locations.add(lastLoc);
			}
		}
		WhereClause where = new WhereClause();
		Criterion c = loc.criteria();
		where.add(c.equalTo(LogLocation.SESSION_ID, part.sessionId));
		where.add(c.atLeast(LogLocation.SECS_ELAPSED, part.startSec));
		where.add(c.atMost(LogLocation.SECS_ELAPSED, part.endSec));
		// Both bounds are inclusive. A stored fix exactly at startSec is written as well, after
		// the seed that was moved to the same second.
		locations.addAll(loc.query(where));
		
		for (LogLocation l : locations) {
			b.setLength(0);
			if (l.getSecsElapsed() != null){
				dateFormat.format(new Date(1));
				// Wall time is the session start plus the offset, e.g. 1,000,000 ms + 90 s * 1000
				// = 1,090,000 ms. A row with no offset gets an empty timestamp cell.
				b.append(dateFormat.format(new Date(part.sessionStartMs + (l.getSecsElapsed() * 1000))));
			}
			b.append(",");
			if (l.getLatitude() != null) b.append(l.getLatitude().toString());
			b.append(",");
			if (l.getLongitude() != null) b.append(l.getLongitude().toString());
			b.append(",");
			if (l.getAltitude() != null) b.append(l.getAltitude().toString());
			b.append(",");
			if (l.getSpeed() != null) b.append(l.getSpeed().toString());
			b.append(",");
			if (l.getDirection() != null) b.append(l.getDirection().toString());
			b.append(",");
			if (l.getHorizontalAccuracy() != null) b.append(l.getHorizontalAccuracy().toString());
			b.append(",");
			if (l.getVerticalAccuracy() != null) b.append(l.getVerticalAccuracy().toString());
			b.append(",");
			if (l.getDistance() != null) b.append(l.getDistance().toString());
			b.append(",");
			if (l.getProvider() != null) b.append(l.getProvider().toString());
			b.append(",");
			if (l.getEnabledProviders() != null) b.append(l.getEnabledProviders().toString());
			b.append("\r\n");
			writer.write(b.toString().getBytes());
		}
		//end location
		writer.closeEntry();
	}
	/**
	 * Rows are selected by part number alone. The session id is used only in the entry name.
	 */
	protected final void writeLocationSummaries(DatabaseHelper dbHelper, ZipOutputStream writer, PartInfo part) throws IOException{
		//location summary
		ZipEntry locationSummary = new ZipEntry(StringUtils.format("%d.%d/%s", part.sessionId, part.partId, "location_summary.csv"));
		writer.putNextEntry(locationSummary);
		writer.write("date,mcc,mnc,precision,longitude,latitude,sec2gRxLev,totalRxLevLinear,totalRxLevDB,sec3gRSCP,totalRSCPLinear,totalRSCPDB,sec4gRSRP,totalRSRPLinear,totalRSRPDB,sec3gEcIo,totalEcIoLinear,sec4gRSRQ,totalRSRQLinear,sec2g_traffic,total2g_trafficDown,total2g_trafficUp,sec3g_traffic,total3g_trafficDown,total3g_trafficUp,sec4g_traffic,total4g_trafficDown,total4g_trafficUp,sec2g_traffic_activity,total2g_trafficDown_activity,sec3g_traffic_activity,total3g_trafficDown_activity,sec4g_traffic_activity,total4g_trafficDown_activity,calls_started_moc,calls_started_moc_precise,calls_started_ok_moc,calls_started_ok_moc_precise,calls_started_mtc,calls_started_mtc_precise,calls_started_ok_mtc,calls_started_ok_mtc_precise,total_moc_setup,total_moc_setup_precise,calls_ended_moc,calls_ended_moc_precise,calls_ended_ok_moc,calls_ended_ok_moc_precise,calls_ended_mtc,calls_ended_mtc_precise,calls_ended_ok_mtc,calls_ended_ok_mtc_precise,user_events,user_events_precise,located_events,located_events_precise,total_throughputDown,throughputDown_tasks\r\n\r\n".getBytes());
		StringBuilder b = new StringBuilder();
		DataAccess locSummary = new SqliteTable(dbHelper, new ReflectiveDefinition(LogLocationSummary.class));
		LinkedList<LogLocationSummary> locationSummaries = new LinkedList<LogLocationSummary>();
		WhereClause q = new WhereClause();
		q.add(locSummary.criteria().equalTo(LogLocationSummary.PART, part.partId));
		//get all entries for this part
		locationSummaries.addAll(locSummary.query(q));
		
		for (LogLocationSummary ls : locationSummaries) {
			b.setLength(0);
			// The code below reads key[0] to key[5], so the key must split into at least six
			// elements. key[0], key[3], key[4] and key[5] are appended as they are, so a null
			// element prints as "null".
			String[] key = NxCore.splitPath(ls.getKey());
			b.append(key[0]).append(",");
			if (key[1] != null && key[1].length() != 0){
				// MCC and MNC are zero-padded to three digits, e.g. "7" becomes "007". A
				// non-numeric value throws NumberFormatException and stops the export.
				b.append(StringUtils.format("%03d", Integer.valueOf(key[1])));
			}
			b.append(",");
			if (key[2] != null && key[2].length() != 0){
				b.append(StringUtils.format("%03d", Integer.valueOf(key[2])));
			}
			// key[5] is written before key[4] to match the header's "longitude,latitude" order.
			b.append(",").append(key[3]).append(",").append(key[5]).append(",").append(key[4]).append(",");
			if (ls.getSec2g() != null) b.append(ls.getSec2g().toString());
			b.append(",");
			if (ls.getTotalRxLevLinear() != null) b.append(ls.getTotalRxLevLinear().toString());
			b.append(",");
			if (ls.getTotalRxLevDb() != null) b.append(ls.getTotalRxLevDb().toString());
			b.append(",");
			if (ls.getSec3g() != null) b.append(ls.getSec3g().toString());
			b.append(",");
			if (ls.getTotalRscpLinear() != null) b.append(ls.getTotalRscpLinear().toString());
			b.append(",");
			if (ls.getTotalRscpDb() != null) b.append(ls.getTotalRscpDb().toString());
			b.append(",");
			if (ls.getSec4g() != null) b.append(ls.getSec4g().toString());
			b.append(",");
			if (ls.getTotalRsrpLinear() != null) b.append(ls.getTotalRsrpLinear().toString());
			b.append(",");
			if (ls.getTotalRsrpDb() != null) b.append(ls.getTotalRsrpDb().toString());
			b.append(",");
			if (ls.getSec3gEcIo() != null) b.append(ls.getSec3gEcIo().toString());
			b.append(",");
			if (ls.getTotalEcIoLinear() != null) b.append(ls.getTotalEcIoLinear().toString());
			b.append(",");
			if (ls.getSec4gRsrq() != null) b.append(ls.getSec4gRsrq().toString());
			b.append(",");
			if (ls.getTotalRsrqLinear() != null) b.append(ls.getTotalRsrqLinear().toString());
			b.append(",");
			if (ls.getSec2gTraffic() != null) b.append(ls.getSec2gTraffic().toString());
			b.append(",");
			if (ls.getIpDown2g() != null) b.append(ls.getIpDown2g().toString());
			b.append(",");
			if (ls.getIpUp2g() != null) b.append(ls.getIpUp2g().toString());
			b.append(",");
			if (ls.getSec3gTraffic() != null) b.append(ls.getSec3gTraffic().toString());
			b.append(",");
			if (ls.getIpDown3g() != null) b.append(ls.getIpDown3g().toString());
			b.append(",");
			if (ls.getIpUp3g() != null) b.append(ls.getIpUp3g().toString());
			b.append(",");
			if (ls.getSec4gTraffic() != null) b.append(ls.getSec4gTraffic().toString());
			b.append(",");
			if (ls.getIpDown4g() != null) b.append(ls.getIpDown4g().toString());
			b.append(",");
			if (ls.getIpUp4g() != null) b.append(ls.getIpUp4g().toString());
			b.append(",");
			if (ls.getSec2gTrafficActivity() != null) b.append(ls.getSec2gTrafficActivity().toString());
			b.append(",");
			if (ls.getTotal2gTrafficDownActivity() != null) b.append(ls.getTotal2gTrafficDownActivity().toString());
			b.append(",");
			if (ls.getSec3gTrafficActivity() != null) b.append(ls.getSec3gTrafficActivity().toString());
			b.append(",");
			if (ls.getTotal3gTrafficDownActivity() != null) b.append(ls.getTotal3gTrafficDownActivity().toString());
			b.append(",");
			if (ls.getSec4gTrafficActivity() != null) b.append(ls.getSec4gTrafficActivity().toString());
			b.append(",");
			if (ls.getTotal4gTrafficDownActivity() != null) b.append(ls.getTotal4gTrafficDownActivity().toString());
			b.append(",");
			if (ls.getCallsStartedMOC() != null) b.append(ls.getCallsStartedMOC().toString());
			b.append(",");
			if (ls.getCallsStartedMOCPrecise() != null) b.append(ls.getCallsStartedMOCPrecise().toString());
			b.append(",");
			if (ls.getCallsStartedOkMOC() != null) b.append(ls.getCallsStartedOkMOC().toString());
			b.append(",");
			if (ls.getCallsStartedOkMOCPrecise() != null) b.append(ls.getCallsStartedOkMOCPrecise().toString());
			b.append(",");
			if (ls.getCallsStartedMTC() != null) b.append(ls.getCallsStartedMTC().toString());
			b.append(",");
			if (ls.getCallsStartedMTCPrecise() != null) b.append(ls.getCallsStartedMTCPrecise().toString());
			b.append(",");
			if (ls.getCallsStartedOkMTC() != null) b.append(ls.getCallsStartedOkMTC().toString());
			b.append(",");
			if (ls.getCallsStartedOkMTCPrecise() != null) b.append(ls.getCallsStartedOkMTCPrecise().toString());
			b.append(",");
			if (ls.getTotalCallSetup() != null) b.append(ls.getTotalCallSetup().toString());
			b.append(",");
			if (ls.getTotalCallSetupPrecise() != null) b.append(ls.getTotalCallSetupPrecise().toString());
			b.append(",");
			if (ls.getCallsEndedMOC() != null) b.append(ls.getCallsEndedMOC().toString());
			b.append(",");
			if (ls.getCallsEndedMOCPrecise() != null) b.append(ls.getCallsEndedMOCPrecise().toString());
			b.append(",");
			if (ls.getCallsEndedOkMOC() != null) b.append(ls.getCallsEndedOkMOC().toString());
			b.append(",");
			if (ls.getCallsEndedOkMOCPrecise() != null) b.append(ls.getCallsEndedOkMOCPrecise().toString());
			b.append(",");
			if (ls.getCallsEndedMTC() != null) b.append(ls.getCallsEndedMTC().toString());
			b.append(",");
			if (ls.getCallsEndedMTCPrecise() != null) b.append(ls.getCallsEndedMTCPrecise().toString());
			b.append(",");
			if (ls.getCallsEndedOkMTC() != null) b.append(ls.getCallsEndedOkMTC().toString());
			b.append(",");
			if (ls.getCallsEndedOkMTCPrecise() != null) b.append(ls.getCallsEndedOkMTCPrecise().toString());
			b.append(",");
			if (ls.getUserEvents() != null) b.append(ls.getUserEvents().toString());
			b.append(",");
			if (ls.getUserEventsPrecise() != null) b.append(ls.getUserEventsPrecise().toString());
			b.append(",");
			if (ls.getLocatedEvents() != null) b.append(ls.getLocatedEvents().toString());
			b.append(",");
			if (ls.getLocatedEventsPrecise() != null) b.append(ls.getLocatedEventsPrecise().toString());
			b.append(",");
			if (ls.getTotalThroughputDown() != null) b.append(ls.getTotalThroughputDown().toString());
			b.append(",");
			if (ls.getThroughputDownTasks() != null) b.append(ls.getThroughputDownTasks().toString());
			b.append("\r\n");
			writer.write(b.toString().getBytes());
		}
		//end location summary
		writer.closeEntry();
	}
	/**
	 * Call times are millisecond offsets from the session start. Rows follow the order returned by
	 * collectCallLogs.
	 */
	protected final void writeCalls(DatabaseHelper dbHelper, ZipOutputStream writer, PartInfo part) throws IOException{
		//calls
		final String SEP = ",";
		ZipEntry calls = new ZipEntry(StringUtils.format("%d.%d/%s", part.sessionId, part.partId, "calls.csv"));
		writer.putNextEntry(calls);
		writer.write("timestamp,direction,access_status,access_time,retainability_status,duration,end_timestamp\r\n\r\n".getBytes());
		StringBuilder b = new StringBuilder();
		List<LogCall> logCalls = collectCallLogs(dbHelper, part);
		for (LogCall c : logCalls) {
			b.setLength(0);
			CallDirection d = c.getDirection();
			if (c.getMilisecsElapsed() != null) {
				dateFormat2.format(new Date(1));
				// An offset of 2,500 ms on a session started at 1,000,000 ms gives 1,002,500 ms.
				b.append(dateFormat2.format(new Date(part.sessionStartMs + c.getMilisecsElapsed())));
			}
			b.append(SEP);
			if (d != null) b.append(d.toString());
			b.append(SEP);
			// The parcel values of both statuses depend on the call direction. The direction may
			// be null here.
			if (c.getAccessStatus() != null) b.append(AccessStatus.toParcelValue(d, c.getAccessStatus()));
			b.append(SEP);
			if (c.getAccessTime() != null) b.append(c.getAccessTime());
			b.append(SEP);
			if (c.getRetStatus() != null) b.append(RetainabilityStatus.toParcelValue(d, c.getRetStatus()));
			b.append(SEP);
			if (c.getRetDuration() != null) b.append(c.getRetDuration());
			b.append(SEP);
			// A call with no end offset gets an empty end_timestamp cell.
			if (c.getEndMilisecsElapsed() != null) {
				dateFormat2.format(new Date(1));
				b.append(dateFormat2.format(new Date(part.sessionStartMs + c.getEndMilisecsElapsed())));
			}
			b.append("\r\n");
			writer.write(b.toString().getBytes());
		}
		//end calls
		writer.closeEntry();
	}
	/**
	 * Event times are millisecond offsets from the session start, like calls. Rows follow the
	 * order returned by collectEventLogs.
	 */
	protected final void writeEvents(DatabaseHelper dbHelper, ZipOutputStream writer, PartInfo part) throws IOException {
		//events
		final String SEP = ",";
		ZipEntry events = new ZipEntry(StringUtils.format("%d.%d/%s", part.sessionId, part.partId, "events.csv"));
		writer.putNextEntry(events);
		writer.write("timestamp,name,parameters,activity_user,rat,lac,cell_id,rxlev,rscp,rsrp,ecio,traffic,battery_level,ac_power,ram,cpu,foreground_process,speed\r\n\r\n".getBytes());
		StringBuilder b = new StringBuilder();
		List<LogEvents> logEvents = collectEventLogs(dbHelper, part);
		for (LogEvents e : logEvents) {
			b.setLength(0);
			if (e.getMilisecsElapsed() != null) {
				dateFormat2.format(new Date(1));
				b.append(dateFormat2.format(new Date(part.sessionStartMs + e.getMilisecsElapsed())));
			}
			b.append(SEP);
			if (e.getName() != null) b.append(e.getName());
			b.append(SEP);
			// Params and track params share the single "parameters" column. The ";" is added only
			// when both are present, so either one alone is written without a separator.
			if (e.getParams() != null){
				b.append(e.getParams());
				if (e.getTrackParams() != null) b.append(";"); //separate with ";"
			}
			if (e.getTrackParams() != null) b.append(e.getTrackParams());
			b.append(SEP);
			// Booleans are written as 1 or 0. Null stays an empty cell, so unknown can be told
			// apart from false.
			if (e.getUserActivity() != null) b.append( e.getUserActivity() ? 1 : 0);
			b.append(SEP);
			if (e.getRat() != null) b.append(e.getRat());
			b.append(SEP);
			if (e.getLac() != null) b.append(e.getLac());
			b.append(SEP);
			if (e.getCellId() != null) b.append(e.getCellId());
			b.append(SEP);
			if (e.getRxLev() != null) b.append(e.getRxLev());
			b.append(SEP);
			if (e.getRscp() != null) b.append(e.getRscp());
			b.append(SEP);
			if (e.getRsrp() != null) b.append(e.getRsrp());
			b.append(SEP);
			if (e.getEcio() != null) b.append(e.getEcio());
			b.append(SEP);
			if (e.getTraffic() != null) b.append(e.getTraffic());
			b.append(SEP);
			if (e.getBatteryLevel() != null) b.append(e.getBatteryLevel());
			b.append(SEP);
			// Same 1/0/empty encoding as activity_user.
			if (e.getAcPower() != null) b.append(e.getAcPower() ? 1 : 0); 
			b.append(SEP);
			if (e.getRam() != null) b.append(e.getRam());
			b.append(SEP);
			if (e.getCpu() != null) b.append(e.getCpu());
			b.append(SEP);
			if (e.getForegroundProcess() != null) b.append(e.getForegroundProcess());
			b.append(SEP);
			if (e.getSpeed() != null) b.append(e.getSpeed());
			b.append("\r\n");
			writer.write(b.toString().getBytes());
		}
		//end events
		writer.closeEntry();
	}
}
