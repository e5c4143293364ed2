package ch.dorlevan.nxdroid.core.logging;

import android.content.Context;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.types.TaskStatus;
import ch.dorlevan.nxdroid.core.types.TestType;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogCall;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogEvents;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogFtp;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogHttp;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogIpPcap;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogL3Pcap;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogOperator;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogPing;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogRadio;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogRadioExtended;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogSession;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogVideoStreaming;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogWebBrowsing;
import ch.dorlevan.persistence.Criterion;
import ch.dorlevan.persistence.DataAccess;
import ch.dorlevan.persistence.ReflectiveDefinition;
import ch.dorlevan.persistence.WhereClause;
import ch.dorlevan.persistence.cache.DatabaseHelper;
import ch.dorlevan.persistence.cache.SqliteTable;
import ch.dorlevan.util.StringUtils;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 *
 * Exports the logs of a session part into zip archives.
 *
 * Dates are formatted in GMT.
 *
 */
public class LogExporter {

	private final String fieldSeparator = ",";
	/**
	 * Lines end in CR LF whatever the platform default is.
	 */
	private final String lineSeparator = "\r\n";

	private final String blankSeparator = " ";

	protected NxCore app = NxCore.getInstance();

	private Integer[] cycleNumbers = { 24602, 24602, 24602, null, null, null, null, 24602, 24602, null, null, 20000 };
	private Integer[] secondaryPorts = { 35181, 35181, 42422, null, null, null, null, 35184, 35184, null, null, 35000 };
	private Integer[] tertiaryPorts = { 10588, 10588, 10588, 10563, 10563, 10563, 10563, 10563, 10563, 11000, 11000, 11000 };
	private Integer[] thresholds = { 50, 50, 396, 396, 396, 50, 50, 50, 50, 100, 100, 100};

	protected SimpleDateFormat dateFormat;
	protected SimpleDateFormat dateFormat2;
	protected DecimalFormat decimalFormat;

	public LogExporter() {

		// Second and millisecond formats share GMT and Locale.US, so timestamps do not depend on
		// the device settings. SimpleDateFormat is not thread-safe, so one exporter must not be
		// used from several threads at once.
		this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		this.dateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));

		this.dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
		this.dateFormat2.setTimeZone(TimeZone.getTimeZone("gmt"));

		// The US symbols and '.' keep numbers the same on any device locale. "#.##" keeps at most
		// two decimals and drops trailing zeros, so 3.14159 prints as "3.14" and 2.0 as "2".
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.US);
		dfs.setDecimalSeparator('.');

		this.decimalFormat = new DecimalFormat("#.##", dfs);
	}

	private static LogIpPcap findIpPcap(DatabaseHelper dh, int sessionId, long secs) {
		DataAccess ipPcapAccess = new SqliteTable(dh, new ReflectiveDefinition(LogIpPcap.class));
		LogIpPcap inst = (LogIpPcap) ipPcapAccess.newInstance();
		inst.setSessionId(sessionId);
		inst.setSecsElapsed(secs);
		LogIpPcap entry = (LogIpPcap) ipPcapAccess.find(inst);
		// If no row matches session and time exactly, the last row of the select result at or
		// before secs is taken. This relies on select returning rows in ascending order.
		if (entry == null) {
			// no exact match: take the last entry up to the given time
			WhereClause where = new WhereClause();
			where.add(ipPcapAccess.criterion().lessOrEqual(LogIpPcap.SECS_ELAPSED, Long.valueOf(secs)));
			List lst = ipPcapAccess.select(where);
			int count = lst.size();
			if (count > 0) {
				entry = (LogIpPcap) ipPcapAccess.copy(lst.get(count - 1));
			}
		}

		return entry;
	}

	private static List selectLogs(TestType tt, DatabaseHelper dh,
			PartInfo partInfo, int taskGroup) {
		DataAccess daccessPing = new SqliteTable(dh, new ReflectiveDefinition(
				LogPing.class));
		LogPing inst = (LogPing) daccessPing.newInstance();
		inst.setSessionId(partInfo.sessionId);
		inst.setTaskGroup(taskGroup);

		List rawPings = daccessPing.findAll(inst);
		LinkedList pings = new LinkedList();

		for (LogPing lp : (List<LogPing>) rawPings) {
			int secsElapsed = lp.getSecsElapsed();
			// The interval is half-open, [startSec, endSec), so a record exactly at endSec belongs
			// to the next part. Records ending in JobDurationExceeded are dropped. The other
			// collectors apply the same rule, with the status checked on every phase.
			if (secsElapsed >= partInfo.startSec
					&& secsElapsed < partInfo.endSec
					&& lp.getStatus() != TaskStatus.JobDurationExceeded)
				pings.add(lp);
		}

		List ftpLogs = collectFtpLogs(dh, partInfo, taskGroup);

		List httpDownloadLogs = collectHttpLogs(dh, partInfo, taskGroup, false);

		List httpStreamsLogs = collectHttpLogs(dh, partInfo, taskGroup, true);

		List webBrowserLogs = collectWebBrowsingLogs(dh, partInfo, taskGroup);
		List callLogs = selectActiveCalls(dh, partInfo, taskGroup);
		List videoLogs = collectVideoStreamingLogs(dh, partInfo, taskGroup);

		// Null means no category has any log in this part. All categories are queried whatever tt
		// is. So when other categories have logs, an empty list can still come back for tt.
		if ((pings.size() == 0) && (ftpLogs.size() == 0)
				&& (httpDownloadLogs.size() == 0) && (callLogs.size() == 0)
				&& (httpStreamsLogs.size() == 0) && (webBrowserLogs.size() == 0)
				&& (videoLogs.size() == 0)) {
			return null;
		}

		switch (tt) {
		case Ping:
			return pings;
		case Ftp:
			return ftpLogs;
		case Http:
			return httpDownloadLogs;
		case HttpStreams:
			return httpStreamsLogs;
		case Browsing:
			return webBrowserLogs;
		case VideoStreaming:
			return videoLogs;
		case MTCall:
		case MOCall:
			return callLogs;
		// Null is also returned for a test type not listed here.
		default:
			return null;
		}
	}

	private static List collectOperatorLogs(DatabaseHelper dh, PartInfo partInfo) {
		DataAccess opDa = new SqliteTable(dh,
				new ReflectiveDefinition(LogOperator.class));
		LinkedList lastAndCurrent = new LinkedList(); // zero or one recent
														// entry + all
														// entries of the
														// current part
														// interval
		// find in the previous part the latest known entry, if any
		if (partInfo.partId > 1) {
			WhereClause where = new WhereClause();
			Criterion cr = opDa.criterion();
			where.add(cr.equalTo(LogOperator.SESSION_ID, partInfo.sessionId));
			where.add(cr.lessOrEqual(LogOperator.SECS_ELAPSED, partInfo.startSec));
			where.orderDescending();
			where.limit(10);
			List entries = opDa.select(where);

			if (entries.size() > 0) {
				// Only the first row is used, taken as the latest at or before startSec because of
				// orderDescending. Its time is moved to startSec so the part opens with a known
				// operator. Only the copy's time is changed, and it is not saved.
				LogOperator lo = (LogOperator) opDa.copy(entries.get(0));
				lo.setSecsElapsed(partInfo.startSec);
				lastAndCurrent.add(lo);
			}
		}

		{
			WhereClause where = new WhereClause();
			Criterion cr = opDa.criterion();
			where.add(cr.equalTo(LogOperator.SESSION_ID, partInfo.sessionId));
			where.add(cr.greaterOrEqual(LogOperator.SECS_ELAPSED, partInfo.startSec));
			where.add(cr.lessThan(LogOperator.SECS_ELAPSED, partInfo.endSec));
			lastAndCurrent.addAll(opDa.select(where));
		}
		return lastAndCurrent;
	}

	private static List collectRadioExtendedLogs(DatabaseHelper dh,
			PartInfo partInfo, int taskGroup) {
		DataAccess radioDA = new SqliteTable(dh, new ReflectiveDefinition(
				LogRadioExtended.class));
		LinkedList lastAndCurrent = new LinkedList(); // zero or one added
														// location + all
														// locations connected
														// to the current part
														// interval

		LogRadioExtended previousLocation = null;
		LogRadioExtended currentLocation = null;
		// find in the previous part latest known location, if any
		if (partInfo.partId > 1) {
			WhereClause where = new WhereClause();
			Criterion cr = radioDA.criterion();
			where.add(cr.equalTo(LogRadioExtended.SESSION_ID, partInfo.sessionId));
			where.add(cr.lessOrEqual(LogRadioExtended.SECS_ELAPSED, partInfo.startSec));
			where.add(cr.equalTo(LogRadioExtended.CARRIER, taskGroup));
			where.orderDescending();
			where.limit(1);
			List entries = radioDA.select(where);
			if (entries.size() > 0) {
				previousLocation = (LogRadioExtended) radioDA.copy(entries.get(0));
			}
		}

		// locations inside the interval
		WhereClause where = new WhereClause();
		Criterion cr = radioDA.criterion();
		where.add(cr.equalTo(LogRadioExtended.SESSION_ID, partInfo.sessionId));
		where.add(cr.greaterOrEqual(LogRadioExtended.SECS_ELAPSED, partInfo.startSec));
		where.add(cr.lessThan(LogRadioExtended.SECS_ELAPSED, partInfo.endSec));
		where.add(cr.equalTo(LogRadioExtended.CARRIER, taskGroup));
		List entries = radioDA.select(where);

		// previousLocation is only checked for presence, and none of its values are copied. The
		// carried-in row is a fresh instance holding just time, delta 1 and session. The same
		// holds for carrier in the extended variant.
		if (previousLocation != null) {
			if (entries.size() > 0) {
				LogRadioExtended firstLocationInThisPart = (LogRadioExtended) entries
						.get(0);
				// Same carry-over as in collectRadioLogs, restricted to rows whose carrier equals
				// taskGroup. It also saves to the database in the same way.
				if (firstLocationInThisPart.getSecsElapsed().intValue() != partInfo.startSec) {
					// the part does not start with a location: add one at the
					// start of the part and update the delta of the first
					// location in the part
					currentLocation = (LogRadioExtended) radioDA.newInstance();
					currentLocation.setSecsElapsed(partInfo.startSec);
					currentLocation.setSecsDelta(1);
					currentLocation.setSessionId(partInfo.sessionId);
					currentLocation.setCarrier(taskGroup);
					radioDA.save(currentLocation);
					firstLocationInThisPart.setSecsDelta(firstLocationInThisPart
							.getSecsElapsed().intValue() - partInfo.startSec);
					radioDA.save(firstLocationInThisPart);
				}
			} else {
				currentLocation = (LogRadioExtended) radioDA.newInstance();
				currentLocation.setSecsElapsed(partInfo.startSec);
				currentLocation.setSecsDelta(1);
				currentLocation.setSessionId(partInfo.sessionId);
				currentLocation.setCarrier(taskGroup);
				radioDA.save(currentLocation);
			}
		}
		if (currentLocation != null) {
			lastAndCurrent.add(currentLocation);
		}
		lastAndCurrent.addAll(entries);
		return lastAndCurrent;
	}

	private static List collectHttpLogs(DatabaseHelper dh, PartInfo partInfo,
			int taskGroup, boolean isStreams) {
		DataAccess daccessHttp = new SqliteTable(dh, new ReflectiveDefinition(
				LogHttp.class));
		LogHttp inst = (LogHttp) daccessHttp.newInstance();
		inst.setSessionId(partInfo.sessionId);
		inst.setTaskGroup(taskGroup);
		inst.setIsStreams(isStreams);
		List rawHttp = daccessHttp.findAll(inst);
		LinkedList httpLogs = new LinkedList();

		for (LogHttp lh : (List<LogHttp>) rawHttp) {
			int secsElapsed = lh.getSecsElapsed();
			if (secsElapsed >= partInfo.startSec
					&& secsElapsed < partInfo.endSec
					&& lh.getAccessStatus() != TaskStatus.JobDurationExceeded
					&& lh.getTransferStatus() != TaskStatus.JobDurationExceeded)
				httpLogs.add(lh);
		}
		return httpLogs;
	}

	protected static ZipOutputStream createZipFile(File zipFile)
			throws FileNotFoundException {
		// An existing archive is removed first, so each export starts from an empty file. The
		// caller owns the returned stream and must close it to finish the archive.
		if (zipFile.exists()) {
			zipFile.delete();
		}
		FileOutputStream fos = new FileOutputStream(zipFile);
		ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos));
		zos.setMethod(ZipOutputStream.DEFLATED);
		return zos;
	}

	private static LogL3Pcap findL3Pcap(DatabaseHelper dh, int sessionId, long secs) {
		DataAccess ipPcapAccess = new SqliteTable(dh, new ReflectiveDefinition(LogL3Pcap.class));
		LogL3Pcap inst = (LogL3Pcap) ipPcapAccess.newInstance();
		inst.setSessionId(sessionId);
		inst.setSecsElapsed(secs);
		LogL3Pcap entry = (LogL3Pcap) ipPcapAccess.find(inst);
		// Same fallback as findIpPcap, applied to the L3 capture table.
		if (entry == null) {
			// no exact match: take the last entry up to the given time
			WhereClause where = new WhereClause();
			where.add(ipPcapAccess.criterion().lessOrEqual(LogL3Pcap.SECS_ELAPSED, Long.valueOf(secs)));
			List lst = ipPcapAccess.select(where);
			int count = lst.size();
			if (count > 0) {
				entry = (LogL3Pcap) ipPcapAccess.copy(lst.get(count - 1));
			}
		}

		return entry;
	}

	private static List collectSessionLogs(DatabaseHelper dh, PartInfo partInfo) {
		DataAccess sessionDataAccess = new SqliteTable(dh,
				new ReflectiveDefinition(LogSession.class));
		LogSession ls = (LogSession) sessionDataAccess.newInstance();
		ls.setSessionId(partInfo.sessionId);

		List sessionEvents = sessionDataAccess.findAll(ls);

		LinkedList sEventsResult = new LinkedList();

		for (LogSession session : (List<LogSession>) sessionEvents) {
			int secsElapsed = session.getSecsElapsed();
			// There is no lower bound, so every session event up to and including endSec is kept.
			// Earlier parts' events are repeated in later parts.
			if (secsElapsed <= partInfo.endSec)
				sEventsResult.add(session);
		}
		return sEventsResult;
	}

	private static List collectVideoStreamingLogs(DatabaseHelper dh,
			PartInfo partInfo, int taskGroup) {
		DataAccess videoStreamingAccess = new SqliteTable(dh,
				new ReflectiveDefinition(LogVideoStreaming.class));
		LogVideoStreaming ls = (LogVideoStreaming) videoStreamingAccess.newInstance();
		ls.setSessionId(partInfo.sessionId);
		ls.setTaskGroup(taskGroup);
		List results = videoStreamingAccess.findAll(ls);
		LinkedList filteredResults = new LinkedList();

		for (LogVideoStreaming entry : (List<LogVideoStreaming>) results) {
			int secsElapsed = entry.getSecsElapsed();
			if (secsElapsed >= partInfo.startSec
					&& secsElapsed < partInfo.endSec
					&& entry.getAccessStatus() != TaskStatus.JobDurationExceeded
					&& entry.getTransferStatus() != TaskStatus.JobDurationExceeded)
				filteredResults.add(entry);
		}

		return filteredResults;
	}

	private static List collectRadioLogs(DatabaseHelper dh,
			PartInfo partInfo) {
		DataAccess radioDA = new SqliteTable(dh, new ReflectiveDefinition(
				LogRadio.class));
		LinkedList lastAndCurrent = new LinkedList(); // zero or one added
														// location + all
														// locations connected
														// to the current part
														// interval

		LogRadio previousLocation = null;
		LogRadio currentLocation = null;
		// find in the previous part latest known location, if any
		if (partInfo.partId > 1) {
			WhereClause where = new WhereClause();
			Criterion cr = radioDA.criterion();
			where.add(cr.equalTo(LogRadio.SESSION_ID, partInfo.sessionId));
			where.add(cr.lessOrEqual(LogRadio.SECS_ELAPSED, partInfo.startSec));
			where.orderDescending();
			where.limit(1);
			List entries = radioDA.select(where);
			if (entries.size() > 0) {
				previousLocation = (LogRadio) radioDA.copy(entries.get(0));
			}
		}

		// locations inside the interval
		WhereClause where = new WhereClause();
		Criterion cr = radioDA.criterion();
		where.add(cr.equalTo(LogRadio.SESSION_ID, partInfo.sessionId));
		where.add(cr.greaterOrEqual(LogRadio.SECS_ELAPSED, partInfo.startSec));
		where.add(cr.lessThan(LogRadio.SECS_ELAPSED, partInfo.endSec));
		List entries = radioDA.select(where);

		if (previousLocation != null) {
			if (entries.size() > 0) {
				LogRadio firstLocationInThisPart = (LogRadio) entries.get(0);
				// This branch writes to the database as well as reading it. A synthetic row is
				// saved at startSec, and the first row of the part gets its secsDelta changed.
				// Example: startSec 600 and first location at 612 give delta 12. On a second
				// export of the same part, the saved row is the first entry at startSec, so
				// nothing is inserted twice.
				if (firstLocationInThisPart.getSecsElapsed().intValue() != partInfo.startSec) {
					// the part does not start with a location: add one at the
					// start of the part and update the delta of the first
					// location in the part
					currentLocation = (LogRadio) radioDA.newInstance();
					currentLocation.setSecsElapsed(partInfo.startSec);
					currentLocation.setSecsDelta(1);
					currentLocation.setSessionId(partInfo.sessionId);
					radioDA.save(currentLocation);
					firstLocationInThisPart.setSecsDelta(firstLocationInThisPart
							.getSecsElapsed().intValue() - partInfo.startSec);
					radioDA.save(firstLocationInThisPart);
				}
			} else {
				currentLocation = (LogRadio) radioDA.newInstance();
				currentLocation.setSecsElapsed(partInfo.startSec);
				currentLocation.setSecsDelta(1);
				currentLocation.setSessionId(partInfo.sessionId);
				radioDA.save(currentLocation);
			}
		}
		if (currentLocation != null) {
			lastAndCurrent.add(currentLocation);
		}
		lastAndCurrent.addAll(entries);
		return lastAndCurrent;
	}

	private static List collectFtpLogs(DatabaseHelper dh, PartInfo partInfo,
			int taskGroup) {

		DataAccess daccessFtp = new SqliteTable(dh, new ReflectiveDefinition(
				LogFtp.class));
		LogFtp inst = (LogFtp) daccessFtp.newInstance();
		inst.setSessionId(partInfo.sessionId);
		inst.setTaskGroup(taskGroup);

		List rawFtps = daccessFtp.findAll(inst);
		LinkedList ftps = new LinkedList();

		for (LogFtp lf : (List<LogFtp>) rawFtps) {
			int secsElapsed = lf.getSecsElapsed();
			if (secsElapsed >= partInfo.startSec
					&& secsElapsed < partInfo.endSec
					&& lf.getConnectionStatus() != TaskStatus.JobDurationExceeded
					&& lf.getTransferStatus() != TaskStatus.JobDurationExceeded)
				ftps.add(lf);
		}
		return ftps;
	}

	private static List collectCallLogs(DatabaseHelper dh, PartInfo partInfo) {
		DataAccess daccessCall = new SqliteTable(dh, new ReflectiveDefinition(
				LogCall.class));
		LogCall inst = (LogCall) daccessCall.newInstance();
		inst.setSessionId(partInfo.sessionId);
		List rawCalls = daccessCall.findAll(inst);
		LinkedList calls = new LinkedList();

		for (LogCall lc : (List<LogCall>) rawCalls) {
			int secsElapsed = lc.getEndMilisecsElapsed();
			// Calls are placed by end time in milliseconds, so a call that starts in one part and
			// ends in the next belongs to the later part. startSec * 1000 is int arithmetic, so
			// these bounds hold only while endSec stays below 2147483 seconds.
			if (secsElapsed >= partInfo.startSec * 1000
					&& secsElapsed < partInfo.endSec * 1000) {
				calls.add(lc);
			}
		}
		return calls;
	}

	private static List collectWebBrowsingLogs(DatabaseHelper dh,
			PartInfo partInfo, int taskGroup) {
		DataAccess wbAccess = new SqliteTable(dh, new ReflectiveDefinition(
				LogWebBrowsing.class));
		LogWebBrowsing in = (LogWebBrowsing) wbAccess.newInstance();
		in.setSessionId(partInfo.sessionId);
		in.setTaskGroup(taskGroup);
		List outsAux = wbAccess.findAll(in);
		LinkedList outs = new LinkedList();
		for (LogWebBrowsing go : (List<LogWebBrowsing>) outsAux) {
			int secsElapsed = go.getSecsElapsed();
			if (secsElapsed >= partInfo.startSec
					&& secsElapsed < partInfo.endSec
					&& go.getConnectionStatus() != TaskStatus.JobDurationExceeded
					&& go.getTransferStatus() != TaskStatus.JobDurationExceeded)
				outs.add(go);
		}
		return outs;
	}

	protected static void writeDiagnosticLog(ZipOutputStream zos, PartInfo partInfo) throws IOException {

		File logFile = new File(NxCore.getInstance().appContext.getDir("logs", Context.MODE_PRIVATE), "diagnostic_bridge.log");
		// Entry path is "<sessionId>.<partId>/diagnostic_bridge.log", for example
		// "12.3/diagnostic_bridge.log" for session 12, part 3.
		zos.putNextEntry(new ZipEntry(StringUtils.format("%d.%d/%s",
				Integer.valueOf(partInfo.sessionId),
				Integer.valueOf(partInfo.partId),
				"diagnostic_bridge.log"
				)));

		// Read failures are only printed. The entry is still closed, so the archive stays readable
		// but this entry may be empty or cut short. Exceptions from putNextEntry and closeEntry
		// still reach the caller.
		try {
			RandomAccessFile rnf = new RandomAccessFile(logFile, "r");
			int c;
			byte[] buffer = new byte[8192];
			while ( (c = rnf.read(buffer)) > 0) {
				zos.write(buffer, 0, c);
			}
			rnf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		zos.closeEntry();
	}

	private static List collectEventLogs(DatabaseHelper dh, PartInfo partInfo) {
		DataAccess eventsAccess = new SqliteTable(dh, new ReflectiveDefinition(
				LogEvents.class));
		LogEvents ls = (LogEvents) eventsAccess.newInstance();
		ls.setSessionId(partInfo.sessionId);

		List sessionEvents = eventsAccess.findAll(ls);
		LinkedList sEventsResult = new LinkedList();

		for (LogEvents session : (List<LogEvents>) sessionEvents) {
			int milisecsElapsed = session.getMilisecsElapsed();
			// Events are stamped in milliseconds, so the second bounds are scaled by 1000 in int
			// arithmetic. The same range limit as for calls applies.
			if (milisecsElapsed >= partInfo.startSec * 1000
					&& milisecsElapsed < partInfo.endSec * 1000)
				sEventsResult.add(session);
		}
		return sEventsResult;
	}

}
