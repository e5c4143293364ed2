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
import java.io.Closeable;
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
import ch.dorlevan.nxdroid.core.persistence.logentities.LogActiveCall;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogDevice;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogLocatedEvents;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogMobile;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogOs;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogProcessTraffic;
import ch.dorlevan.nxdroid.core.types.CallStatus.AccessStatus;
import ch.dorlevan.nxdroid.core.types.CallStatus.RetainabilityStatus;
import ch.dorlevan.persistence.cache.CachedRepository;
import ch.dorlevan.persistence.cache.SizedCachedDao;
import java.util.Date;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogL3Info;
import ch.dorlevan.nxdroid.core.util.SessionFiles;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import lzma.sdk.lzma.Encoder;
import ch.dorlevan.nxdroid.core.persistence.LogDatabase;
import ch.dorlevan.nxdroid.core.persistence.PassiveLogDatabase;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.Session;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogRwinZero;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogTcpReport;
import ch.dorlevan.nxdroid.core.persistence.records.SessionRecorder;
import ch.dorlevan.nxdroid.core.logging3.RotatingFileLog;
import ch.dorlevan.nxdroid.core.types.SessionEvent;
import ch.dorlevan.nxdroid.core.types.Status;
import ch.dorlevan.nxdroid.core.Edition;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogActivity;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogActivityPlus;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogNxRay;
import ch.dorlevan.nxdroid.core.types.JobStatus;
import ch.dorlevan.nxdroid.core.types.NotificationReason;
import ch.dorlevan.nxdroid.core.types.NetDirection;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogSystem;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogIp;
import ch.dorlevan.nxdroid.core.types.CallDirection;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogLocation;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogLocationSummary;

/**
 *
 * Exports the logs of a session part into zip archives.
 *
 * Dates are formatted in GMT.
 *
 */
public class LogExporter {

	private final String fieldSeparator = ",";
	private final String lineSeparator = "\r\n";

	private final String blankSeparator = " ";

	/**
	 * Taken once per instance; the instance writers reach the logger, the app context and the
	 * session recorder through it. Static writers such as writeDiagnosticLog call
	 * NxCore.getInstance() themselves and never use this field.
	 */
	protected NxCore nxCore = NxCore.getInstance();

	private Integer[] cycleNumbers = { 24602, 24602, 24602, null, null, null, null, 24602, 24602, null, null, 20000 };
	private Integer[] secondaryPorts = { 35181, 35181, 42422, null, null, null, null, 35184, 35184, null, null, 35000 };
	private Integer[] tertiaryPorts = { 10588, 10588, 10588, 10563, 10563, 10563, 10563, 10563, 10563, 11000, 11000, 11000 };
	private Integer[] thresholds = { 50, 50, 396, 396, 396, 50, 50, 50, 50, 100, 100, 100};

	/**
	 * Formats the timestamp column of every CSV. Used for location rows, whose times are whole
	 * seconds after the session start.
	 */
	protected SimpleDateFormat dateFormat;
	/**
	 * Every row with a non-null elapsed time formats through it. SimpleDateFormat keeps state
	 * between calls, so these writers should not share one exporter across threads. Used for call
	 * and event rows, whose times are milliseconds after the session start.
	 */
	protected SimpleDateFormat millisDateFormat;
	/**
	 * Pattern "#.##" with a '.' separator keeps at most two decimals and drops trailing zeros,
	 * e.g. 3.3333 prints as "3.33" and 2.0 as "2". writeProcessInfo uses it for the CPU average
	 * and peak columns.
	 */
	protected DecimalFormat decimalFormat;

	/**
	 * Both date formats are built for Locale.US in the GMT zone so the text does not depend on the
	 * device's locale or time zone. For example, 1500 ms after the epoch prints as "1970-01-01
	 * 00:00:01" through dateFormat and "1970-01-01 00:00:01.500" through millisDateFormat.
	 */
	public LogExporter() {

		// Writers add sessionStartMs to a row's elapsed time and pass the sum here, so the column
		// shows wall-clock time in GMT rather than an offset from the session start.
		this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		this.dateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));

		// Used for call, event, located-event and test-result rows. Test rows store whole seconds,
		// so their millisecond field only repeats that of sessionStartMs, e.g. ".000" when the
		// session started on a whole second.
		this.millisDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
		this.millisDateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));

		DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.US);
		// Forcing '.' keeps decimals from using a comma, which would split a value into two CSV
		// columns.
		dfs.setDecimalSeparator('.');

		// DecimalFormat uses half-even rounding by default, so 2.345 prints "2.34" and 2.355
		// prints "2.36" when the double values are exact enough to show the tie.
		this.decimalFormat = new DecimalFormat("#.##", dfs);
	}

	// Rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
		// The cast to the type parameter is erased at runtime, so the Throwable leaves unchanged
		// whether it is checked or not. Returning a RuntimeException type lets callers write throw
		// sneakyRethrow(e), which tells the compiler the branch ends there; writeIpPcap and
		// writeLayer3Pcap rely on this to declare no exceptions.
		throw (T) thrown;
	}

	/**
	 * Used on failure paths where a stream may never have been opened: a null argument is skipped
	 * and an IOException from close is dropped, so the surrounding error handling goes on as
	 * planned.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) return;
		try { c.close(); } catch (IOException e) { }
	}

	// Returns the first entry at or after the given time, or null if there is none
	private static LogIpPcap findIpPcapAfter(DatabaseHelper dh, long secs) {
		// writeIpPcap calls this with endSec + 1 and uses the returned entry's byte offset as the
		// end of the slice it copies, so data indexed at endSec itself still falls inside the
		// slice. The query filters on elapsed seconds only, and the first row findAll returns is
		// taken.
		DataAccess ipPcapAccess = new SqliteTable(dh, new ReflectiveDefinition(LogIpPcap.class));
		WhereClause where = new WhereClause();
		where.addAnd(ipPcapAccess.createCriterion().greaterOrEqual(LogIpPcap.SECS_ELAPSED, Long.valueOf(secs)));
		List lst = ipPcapAccess.findAll(where);
		return lst.size() > 0 ? (LogIpPcap) ipPcapAccess.getEntry(lst.get(0)) : null;
	}

	// Returns the first entry at or after the given time, or null if there is none
	private static LogL3Pcap findL3PcapAfter(DatabaseHelper dh, long secs) {
		// Layer-3 counterpart of findIpPcapAfter: writeLayer3Pcap calls it with endSec + 1 and
		// uses the returned offset as the end of its slice.
		DataAccess l3PcapAccess = new SqliteTable(dh, new ReflectiveDefinition(LogL3Pcap.class));
		WhereClause where = new WhereClause();
		where.addAnd(l3PcapAccess.createCriterion().greaterOrEqual(LogL3Pcap.SECS_ELAPSED, Long.valueOf(secs)));
		List lst = l3PcapAccess.findAll(where);
		return lst.size() > 0 ? (LogL3Pcap) l3PcapAccess.getEntry(lst.get(0)) : null;
	}

	/**
	 * Gives the start of a capture slice: findById is tried with a probe keyed by session id and
	 * second, and writeIpPcap reads the offset and second of the result. A null result makes the
	 * slice start at byte 0.
	 */
	private static LogIpPcap findIpPcap(DatabaseHelper dh, int sessionId, long secs) {
		DataAccess ipPcapAccess = new SqliteTable(dh, new ReflectiveDefinition(LogIpPcap.class));
		LogIpPcap inst = (LogIpPcap) ipPcapAccess.createEntity();
		inst.setSessionId(sessionId);
		inst.setSecsElapsed(secs);
		// A non-null exact match is returned at once; the fallback query below runs only when no
		// index row exists for that very second.
		LogIpPcap entry = (LogIpPcap) ipPcapAccess.findById(inst);
		if (entry == null) {
			// no exact match: take the last entry up to the given time
			WhereClause where = new WhereClause();
			where.addAnd(ipPcapAccess.createCriterion().lessOrEqual(LogIpPcap.SECS_ELAPSED, Long.valueOf(secs)));
			List lst = ipPcapAccess.findAll(where);
			int count = lst.size();
			if (count > 0) {
				entry = (LogIpPcap) ipPcapAccess.getEntry(lst.get(count - 1));
			}
		}

		return entry;
	}

	/**
	 * Serves the paging loops of the seven test CSV writers, with taskGroup as the page number.
	 * Every test kind is collected for the group even though only the list for tt is returned,
	 * because null must mean that all kinds are empty for this group. Example: if group 2 holds
	 * only FTP rows, the ping writer receives an empty list for group 2 and moves on to group 3,
	 * while a group with no rows of any kind ends every writer.
	 */
	private static List selectLogs(TestType tt, DatabaseHelper dh,
			PartInfo partInfo, int taskGroup) {
		DataAccess daccessPing = new SqliteTable(dh, new ReflectiveDefinition(
				LogPing.class));
		LogPing inst = (LogPing) daccessPing.createEntity();
		inst.setSessionId(partInfo.sessionId);
		// The probe handed to findRelated carries the session id and task group; the part window
		// and the status filter are applied in memory afterwards.
		inst.setTaskGroup(taskGroup);

		// Rows are kept in the order findRelated returns them, and that order is the order of the
		// ping.csv rows.
		List rawPings = daccessPing.findRelated(inst);
		LinkedList pings = new LinkedList();

		for (LogPing lp : (List<LogPing>) rawPings) {
			int secsElapsed = lp.getSecsElapsed();
			// The window is half-open, [startSec, endSec), so a ping exactly on a boundary belongs
			// only to the later part: with parts [0,600) and [600,1200) a ping at second 600 lands
			// in the second. Pings whose status is JobDurationExceeded are dropped.
			if (secsElapsed >= partInfo.startSec
					&& secsElapsed < partInfo.endSec
					&& lp.getStatus() != TaskStatus.JobDurationExceeded)
				pings.add(lp);
		}

		// These lists are built for every call even when tt asks for one kind only, because the
		// empty test below needs all of them.
		List ftpLogs = collectFtpLogs(dh, partInfo, taskGroup);

		List httpDownloadLogs = collectHttpLogs(dh, partInfo, taskGroup, false);

		List httpStreamsLogs = collectHttpLogs(dh, partInfo, taskGroup, true);

		List webBrowserLogs = collectWebBrowsingLogs(dh, partInfo, taskGroup);
		List callLogs = selectActiveCalls(dh, partInfo, taskGroup);
		List videoLogs = collectVideoStreamingLogs(dh, partInfo, taskGroup);

		// This is the only way the writers' while loops end, so a task group with no rows of any
		// kind stops all test CSVs, even if a higher group number still has rows.
		if ((pings.size() == 0) && (ftpLogs.size() == 0)
				&& (httpDownloadLogs.size() == 0) && (callLogs.size() == 0)
				&& (httpStreamsLogs.size() == 0) && (webBrowserLogs.size() == 0)
				&& (videoLogs.size() == 0)) {
			return null;
		}

		// MTCall and MOCall return the same list of active calls; any other test type yields null,
		// which ends a caller's loop at its first page.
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
		default:
			return null;
		}
	}

	/**
	 * Returns the operator rows of [startSec, endSec) in query order. For parts after the first,
	 * the latest row before the part is put in front of them with its time moved to the part
	 * start, so operator.csv opens with the state in force when the part began.
	 */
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
			// The previous-part lookup uses lessOrEqual, so a row logged exactly at startSec can
			// come back here and again from the range query below; the operator writers write a
			// row only when it is not equal to the one written just before it.
			WhereClause where = new WhereClause();
			Criterion cr = opDa.createCriterion();
			where.addAnd(cr.equalTo(LogOperator.SESSION_ID, partInfo.sessionId));
			where.addAnd(cr.lessOrEqual(LogOperator.SECS_ELAPSED, partInfo.startSec));
			where.disable();
			where.setKey(10);
			List entries = opDa.findAll(where);

			if (entries.size() > 0) {
				// The carried row's time is rewritten to startSec, e.g. a row logged at second 580
				// shows up at second 600 when the part starts there.
				LogOperator lo = (LogOperator) opDa.getEntry(entries.get(0));
				lo.setSecsElapsed(partInfo.startSec);
				lastAndCurrent.add(lo);
			}
		}

		{
			// Rows inside the part use the half-open window [startSec, endSec), matching the test
			// logs.
			WhereClause where = new WhereClause();
			Criterion cr = opDa.createCriterion();
			where.addAnd(cr.equalTo(LogOperator.SESSION_ID, partInfo.sessionId));
			where.addAnd(cr.greaterOrEqual(LogOperator.SECS_ELAPSED, partInfo.startSec));
			where.addAnd(cr.lessThan(LogOperator.SECS_ELAPSED, partInfo.endSec));
			// The carried row, if any, stays first because it was added before these rows.
			lastAndCurrent.addAll(opDa.findAll(where));
		}
		return lastAndCurrent;
	}

	/**
	 * Carry-forward logic of collectRadioLogs, restricted to one carrier: the taskGroup argument
	 * is matched against the CARRIER column, and writeRadioExtendedCsv calls this once with 0 and
	 * once with 1.
	 */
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
			Criterion cr = radioDA.createCriterion();
			where.addAnd(cr.equalTo(LogRadioExtended.SESSION_ID, partInfo.sessionId));
			where.addAnd(cr.lessOrEqual(LogRadioExtended.SECS_ELAPSED, partInfo.startSec));
			where.addAnd(cr.equalTo(LogRadioExtended.CARRIER, taskGroup));
			where.disable();
			where.setKey(1);
			// The first row returned is taken as the latest radio state of this carrier before the
			// part.
			List entries = radioDA.findAll(where);
			if (entries.size() > 0) {
				// Only the existence of an earlier row matters here; its values are not copied
				// into the part, the row added below is a new empty entity.
				previousLocation = (LogRadioExtended) radioDA.getEntry(entries.get(0));
			}
		}

		// locations inside the interval
		WhereClause where = new WhereClause();
		Criterion cr = radioDA.createCriterion();
		where.addAnd(cr.equalTo(LogRadioExtended.SESSION_ID, partInfo.sessionId));
		where.addAnd(cr.greaterOrEqual(LogRadioExtended.SECS_ELAPSED, partInfo.startSec));
		where.addAnd(cr.lessThan(LogRadioExtended.SECS_ELAPSED, partInfo.endSec));
		where.addAnd(cr.equalTo(LogRadioExtended.CARRIER, taskGroup));
		// Rows inside the part, [startSec, endSec), for this carrier only.
		List entries = radioDA.findAll(where);

		if (previousLocation != null) {
			if (entries.size() > 0) {
				LogRadioExtended firstLocationInThisPart = (LogRadioExtended) entries
						.get(0);
				// Same adjustment as in collectRadioLogs: with a part starting at 600 and the
				// first row at 604, a blank row at 600 with delta 1 is added and the 604 row's
				// delta becomes 4.
				if (firstLocationInThisPart.getSecsElapsed().intValue() != partInfo.startSec) {
					// the part does not start with a location: add one at the
					// start of the part and update the delta of the first
					// location in the part
					currentLocation = (LogRadioExtended) radioDA.createEntity();
					currentLocation.setSecsElapsed(partInfo.startSec);
					currentLocation.setSecsDelta(1);
					currentLocation.setSessionId(partInfo.sessionId);
					currentLocation.setCarrier(taskGroup);
					// The new row and the adjusted first row are both handed to cacheEntry, and
					// the returned list holds these same objects.
					radioDA.cacheEntry(currentLocation);
					firstLocationInThisPart.setSecsDelta(firstLocationInThisPart
							.getSecsElapsed().intValue() - partInfo.startSec);
					radioDA.cacheEntry(firstLocationInThisPart);
				}
			} else {
				// No row falls inside the part: the part still gets one row at its start, with
				// delta 1 and no measured values.
				currentLocation = (LogRadioExtended) radioDA.createEntity();
				currentLocation.setSecsElapsed(partInfo.startSec);
				currentLocation.setSecsDelta(1);
				currentLocation.setSessionId(partInfo.sessionId);
				currentLocation.setCarrier(taskGroup);
				radioDA.cacheEntry(currentLocation);
			}
		}
		if (currentLocation != null) {
			lastAndCurrent.add(currentLocation);
		}
		// The added row, if any, goes first so the list stays in time order.
		lastAndCurrent.addAll(entries);
		return lastAndCurrent;
	}

	/**
	 * isStreams splits one table into plain HTTP transfers (false) and HTTP streams (true);
	 * writeHttpCsv and writeHttpStreamsCsv receive the two lists through selectLogs.
	 */
	private static List collectHttpLogs(DatabaseHelper dh, PartInfo partInfo,
			int taskGroup, boolean isStreams) {
		DataAccess daccessHttp = new SqliteTable(dh, new ReflectiveDefinition(
				LogHttp.class));
		LogHttp inst = (LogHttp) daccessHttp.createEntity();
		inst.setSessionId(partInfo.sessionId);
		inst.setTaskGroup(taskGroup);
		inst.setIsStreams(isStreams);
		// The probe carries session id, task group and the streams flag; window and status
		// filtering follow in memory.
		List rawHttp = daccessHttp.findRelated(inst);
		LinkedList httpLogs = new LinkedList();

		for (LogHttp lh : (List<LogHttp>) rawHttp) {
			int secsElapsed = lh.getSecsElapsed();
			// A row is dropped when either its access status or its transfer status is
			// JobDurationExceeded, besides the usual [startSec, endSec) window.
			if (secsElapsed >= partInfo.startSec
					&& secsElapsed < partInfo.endSec
					&& lh.getAccessStatus() != TaskStatus.JobDurationExceeded
					&& lh.getTransferStatus() != TaskStatus.JobDurationExceeded)
				httpLogs.add(lh);
		}
		return httpLogs;
	}

	/**
	 * Deletes any earlier archive at the path so the stream starts from an empty file. Entries are
	 * DEFLATE-compressed and the caller owns the returned stream, which must be closed for the
	 * zip's central directory to be written.
	 */
	protected static ZipOutputStream createZipFile(File zipFile)
			throws FileNotFoundException {
		// A failed delete is not checked; opening the FileOutputStream below truncates the file
		// anyway.
		if (zipFile.exists()) {
			zipFile.delete();
		}
		FileOutputStream fos = new FileOutputStream(zipFile);
		ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos));
		// DEFLATED is also ZipOutputStream's default; the pcap entries inside are already
		// LZMA-compressed before this step.
		zos.setMethod(ZipOutputStream.DEFLATED);
		return zos;
	}

	/**
	 * Index lookup for the layer-3 capture, like findIpPcap: an exact session and second match
	 * first, otherwise the last row findAll returns with seconds at or below the given one.
	 * writeLayer3Pcap uses the result's offset as the start of its slice.
	 */
	private static LogL3Pcap findL3Pcap(DatabaseHelper dh, int sessionId, long secs) {
		DataAccess ipPcapAccess = new SqliteTable(dh, new ReflectiveDefinition(LogL3Pcap.class));
		LogL3Pcap inst = (LogL3Pcap) ipPcapAccess.createEntity();
		inst.setSessionId(sessionId);
		inst.setSecsElapsed(secs);
		LogL3Pcap entry = (LogL3Pcap) ipPcapAccess.findById(inst);
		if (entry == null) {
			// no exact match: take the last entry up to the given time
			WhereClause where = new WhereClause();
			where.addAnd(ipPcapAccess.createCriterion().lessOrEqual(LogL3Pcap.SECS_ELAPSED, Long.valueOf(secs)));
			List lst = ipPcapAccess.findAll(where);
			int count = lst.size();
			if (count > 0) {
				entry = (LogL3Pcap) ipPcapAccess.getEntry(lst.get(count - 1));
			}
		}

		return entry;
	}

	/**
	 * Has no lower bound: every session row up to and including endSec is kept, so each part's
	 * session.csv repeats the rows of all earlier parts. For example, a row at second 30 appears
	 * in the CSV of part [0,600) and again in that of part [600,1200).
	 */
	private static List collectSessionLogs(DatabaseHelper dh, PartInfo partInfo) {
		DataAccess sessionDataAccess = new SqliteTable(dh,
				new ReflectiveDefinition(LogSession.class));
		LogSession ls = (LogSession) sessionDataAccess.createEntity();
		ls.setSessionId(partInfo.sessionId);

		// The probe carries only the session id; all session rows are loaded and filtered in
		// memory below.
		List sessionEvents = sessionDataAccess.findRelated(ls);

		LinkedList sEventsResult = new LinkedList();

		for (LogSession session : (List<LogSession>) sessionEvents) {
			int secsElapsed = session.getSecsElapsed();
			// The test is <= endSec, unlike the half-open windows of the test logs, so a row
			// exactly at endSec appears in this part.
			if (secsElapsed <= partInfo.endSec)
				sEventsResult.add(session);
		}
		return sEventsResult;
	}

	/**
	 * Same window and JobDurationExceeded filter as collectHttpLogs, for the video streaming rows
	 * of one task group.
	 */
	private static List collectVideoStreamingLogs(DatabaseHelper dh,
			PartInfo partInfo, int taskGroup) {
		DataAccess videoStreamingAccess = new SqliteTable(dh,
				new ReflectiveDefinition(LogVideoStreaming.class));
		LogVideoStreaming ls = (LogVideoStreaming) videoStreamingAccess.createEntity();
		ls.setSessionId(partInfo.sessionId);
		ls.setTaskGroup(taskGroup);
		List results = videoStreamingAccess.findRelated(ls);
		LinkedList filteredResults = new LinkedList();

		for (LogVideoStreaming entry : (List<LogVideoStreaming>) results) {
			int secsElapsed = entry.getSecsElapsed();
			// Either an access or a transfer status of JobDurationExceeded excludes the row.
			if (secsElapsed >= partInfo.startSec
					&& secsElapsed < partInfo.endSec
					&& entry.getAccessStatus() != TaskStatus.JobDurationExceeded
					&& entry.getTransferStatus() != TaskStatus.JobDurationExceeded)
				filteredResults.add(entry);
		}

		return filteredResults;
	}

	/**
	 * Returns the radio rows of [startSec, endSec) in query order, with one blank row at startSec
	 * added in front when an earlier part had radio rows and this part does not already start with
	 * one. writeRadioLog, writeRadioCsv and backfillOperatorCells read it; backfill passes partId
	 * 0, which skips the carry step.
	 */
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
			// Only parts after the first look back, since the first part has nothing before it.
			WhereClause where = new WhereClause();
			Criterion cr = radioDA.createCriterion();
			where.addAnd(cr.equalTo(LogRadio.SESSION_ID, partInfo.sessionId));
			where.addAnd(cr.lessOrEqual(LogRadio.SECS_ELAPSED, partInfo.startSec));
			where.disable();
			where.setKey(1);
			// The first row returned is taken as the latest radio row before the part.
			List entries = radioDA.findAll(where);
			if (entries.size() > 0) {
				// As in the extended variant, only whether such a row exists is used; none of its
				// measurements reach this part.
				previousLocation = (LogRadio) radioDA.getEntry(entries.get(0));
			}
		}

		// locations inside the interval
		WhereClause where = new WhereClause();
		Criterion cr = radioDA.createCriterion();
		where.addAnd(cr.equalTo(LogRadio.SESSION_ID, partInfo.sessionId));
		where.addAnd(cr.greaterOrEqual(LogRadio.SECS_ELAPSED, partInfo.startSec));
		where.addAnd(cr.lessThan(LogRadio.SECS_ELAPSED, partInfo.endSec));
		// Rows inside the part use [startSec, endSec), so a row at endSec is left to the next
		// part.
		List entries = radioDA.findAll(where);

		if (previousLocation != null) {
			if (entries.size() > 0) {
				LogRadio firstLocationInThisPart = (LogRadio) entries.get(0);
				// Example: part starts at 600, first row inside is at 604. A blank row at 600 with
				// delta 1 is created and the 604 row's delta becomes 604 - 600 = 4. If the first
				// row is already at 600, nothing is added.
				if (firstLocationInThisPart.getSecsElapsed().intValue() != partInfo.startSec) {
					// the part does not start with a location: add one at the
					// start of the part and update the delta of the first
					// location in the part
					currentLocation = (LogRadio) radioDA.createEntity();
					currentLocation.setSecsElapsed(partInfo.startSec);
					currentLocation.setSecsDelta(1);
					currentLocation.setSessionId(partInfo.sessionId);
					// cacheEntry receives the synthetic row; the list returned below holds the
					// same object, so the CSV writers print it.
					radioDA.cacheEntry(currentLocation);
					firstLocationInThisPart.setSecsDelta(firstLocationInThisPart
							.getSecsElapsed().intValue() - partInfo.startSec);
					radioDA.cacheEntry(firstLocationInThisPart);
				}
			} else {
				// With no radio rows inside the part, the CSV still gets one row at startSec with
				// delta 1 and empty measurements.
				currentLocation = (LogRadio) radioDA.createEntity();
				currentLocation.setSecsElapsed(partInfo.startSec);
				currentLocation.setSecsDelta(1);
				currentLocation.setSessionId(partInfo.sessionId);
				radioDA.cacheEntry(currentLocation);
			}
		}
		if (currentLocation != null) {
			lastAndCurrent.add(currentLocation);
		}
		// Order is the added row, if any, followed by the part's rows as the query returned them.
		lastAndCurrent.addAll(entries);
		return lastAndCurrent;
	}

	/**
	 * FTP rows are kept when their second lies in [startSec, endSec) and neither the connection
	 * status nor the transfer status is JobDurationExceeded.
	 */
	private static List collectFtpLogs(DatabaseHelper dh, PartInfo partInfo,
			int taskGroup) {

		DataAccess daccessFtp = new SqliteTable(dh, new ReflectiveDefinition(
				LogFtp.class));
		LogFtp inst = (LogFtp) daccessFtp.createEntity();
		inst.setSessionId(partInfo.sessionId);
		inst.setTaskGroup(taskGroup);

		List rawFtps = daccessFtp.findRelated(inst);
		LinkedList ftps = new LinkedList();

		for (LogFtp lf : (List<LogFtp>) rawFtps) {
			int secsElapsed = lf.getSecsElapsed();
			// Both status checks must pass; one JobDurationExceeded status is enough to drop the
			// row.
			if (secsElapsed >= partInfo.startSec
					&& secsElapsed < partInfo.endSec
					&& lf.getConnectionStatus() != TaskStatus.JobDurationExceeded
					&& lf.getTransferStatus() != TaskStatus.JobDurationExceeded)
				ftps.add(lf);
		}
		return ftps;
	}

	/**
	 * Calls are assigned to a part by their end time in milliseconds, not their start, so
	 * writeCalls lists a call in the part where it ended. For example, a call from 599500 ms to
	 * 601200 ms goes into part [600,1200).
	 */
	private static List collectCallLogs(DatabaseHelper dh, PartInfo partInfo) {
		DataAccess daccessCall = new SqliteTable(dh, new ReflectiveDefinition(
				LogCall.class));
		LogCall inst = (LogCall) daccessCall.createEntity();
		inst.setSessionId(partInfo.sessionId);
		List rawCalls = daccessCall.findRelated(inst);
		LinkedList calls = new LinkedList();

		for (LogCall lc : (List<LogCall>) rawCalls) {
			// The end time is in milliseconds; the bounds below are scaled with * 1000 to match.
			int secsElapsed = lc.getEndMilisecsElapsed();
			if (secsElapsed >= partInfo.startSec * 1000
					&& secsElapsed < partInfo.endSec * 1000) {
				calls.add(lc);
			}
		}
		return calls;
	}

	/**
	 * Browsing rows are kept when their second lies in [startSec, endSec) and neither the
	 * connection nor the transfer status is JobDurationExceeded.
	 */
	private static List collectWebBrowsingLogs(DatabaseHelper dh,
			PartInfo partInfo, int taskGroup) {
		DataAccess wbAccess = new SqliteTable(dh, new ReflectiveDefinition(
				LogWebBrowsing.class));
		LogWebBrowsing in = (LogWebBrowsing) wbAccess.createEntity();
		in.setSessionId(partInfo.sessionId);
		in.setTaskGroup(taskGroup);
		List outsAux = wbAccess.findRelated(in);
		LinkedList outs = new LinkedList();
		for (LogWebBrowsing go : (List<LogWebBrowsing>) outsAux) {
			int secsElapsed = go.getSecsElapsed();
			// Both status checks must pass for the row to be exported.
			if (secsElapsed >= partInfo.startSec
					&& secsElapsed < partInfo.endSec
					&& go.getConnectionStatus() != TaskStatus.JobDurationExceeded
					&& go.getTransferStatus() != TaskStatus.JobDurationExceeded)
				outs.add(go);
		}
		return outs;
	}

	/**
	 * Copies diagnostic_bridge.log from the app's private logs directory into the entry byte for
	 * byte. A missing or unreadable file only prints a stack trace; the entry is still closed, so
	 * the archive then holds it empty or cut short.
	 */
	protected static void writeDiagnosticLog(ZipOutputStream zos, PartInfo partInfo) throws IOException {

		// getDir creates the logs directory when it does not exist yet, so a missing file, not a
		// missing folder, is what ends in the catch below.
		File logFile = new File(NxCore.getInstance().appContext.getDir("logs", Context.MODE_PRIVATE), "diagnostic_bridge.log");
		// The entry is opened before the file is read, so it exists in the archive even when the
		// copy fails.
		zos.putNextEntry(new ZipEntry(StringUtils.format("%d.%d/%s",
				Integer.valueOf(partInfo.sessionId),
				Integer.valueOf(partInfo.partId),
				"diagnostic_bridge.log"
				)));

		// FileNotFoundException from a missing file is an IOException and lands in the catch below
		// instead of leaving the method.
		try {
			RandomAccessFile rnf = new RandomAccessFile(logFile, "r");
			try {
				int c;
				byte[] buffer = new byte[8192];
				// read returns -1 at end of file, so the > 0 test ends the copy; 8 KiB is copied
				// per call.
				while ( (c = rnf.read(buffer)) > 0) {
					zos.write(buffer, 0, c);
				}
			} finally {
				rnf.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// closeEntry runs after the catch, so a failed copy still leaves the stream ready for the
		// next entry.
		zos.closeEntry();
	}

	/**
	 * Events of the session whose millisecond offsets fall in [startSec * 1000, endSec * 1000), in
	 * the order findRelated returns them.
	 */
	private static List collectEventLogs(DatabaseHelper dh, PartInfo partInfo) {
		DataAccess eventsAccess = new SqliteTable(dh, new ReflectiveDefinition(
				LogEvents.class));
		LogEvents ls = (LogEvents) eventsAccess.createEntity();
		ls.setSessionId(partInfo.sessionId);

		List sessionEvents = eventsAccess.findRelated(ls);
		LinkedList sEventsResult = new LinkedList();

		for (LogEvents session : (List<LogEvents>) sessionEvents) {
			int milisecsElapsed = session.getMilisecsElapsed();
			// The part bounds are seconds and the column is milliseconds, hence the * 1000 on both
			// sides, e.g. part [600,1200) keeps events from 600000 to 1199999 ms.
			if (milisecsElapsed >= partInfo.startSec * 1000
					&& milisecsElapsed < partInfo.endSec * 1000)
				sEventsResult.add(session);
		}
		return sEventsResult;
	}

    /**
     * Every header ends with two CRLFs, which leaves a blank line between the header and the first
     * row; the row builders end their lines with CRLF as well.
     */
    protected static final String CSV_DEVICE_HEADER = "manufacturer,model,hardware_version,firmware_version,driver_version,connection_type,hsupa_ue_category,hsdpa_ue_category,rooted,total_ram,sim_supports_4g\r\n\r\n";

    /**
     * Column order here must match the append order in writeLocatedEventsCsv; adding or moving a
     * column needs both changed together.
     */
    protected static final String CSV_LOCATEDEVENTS_HEADER = "timestamp,latitude,longitude,horizontalAccuracy,provider,enabledProviders,imsi,mcc,mnc,lac,cell_id,carriers,name,parameters,activity_user,rat,rxlev,rscp,rsrp,ecio,traffic,battery_level,ac_power,ram,cpu,foreground_process,speed\r\n\r\n";

    /**
     * Twelve columns, filled by writeOsCsv in this order.
     */
    protected static final String CSV_OS_HEADER = "family,version,kernel_version,build_number,default_web_browser,tcp_window_scaling,tcp_window_size,mtu,ac_power,battery_level,free_int_storage,total_int_storage\r\n\r\n";
    protected static final String CSV_MOBILE_HEADER = "imsi,imei,iccid\r\n\r\n";
    

    /**
     * Entry names are placed under a "<sessionId>.<partId>/" folder, e.g. session 42, part 3 gives
     * "42.3/device.csv".
     */
    protected static final String FILE_DEVICE = "device.csv";
    protected static final String FILE_OS = "os.csv";
    protected static final String FILE_MOBILE = "mobile.csv";
    protected static final String FILE_LOCATEDEVENTS = "located_events.csv";


    /**
     * Fills missing cell ids and LACs of operator rows from later operator rows, walking the part
     * from its end toward its start. Radio and operator rows are merged newest first; a remembered
     * cell id and LAC survive only while successive radio rows report the same non-null PSC and
     * UARFCN, so a cell change or an unknown cell stops the copying. Filled rows go to a
     * size-limited cached DAO that is flushed once at the end. The operator CSV writers call it
     * only for the NxDroidPlus edition.
     */
    private void backfillOperatorCells(DatabaseHelper h, PartInfo part) {
        List<LogOperator> oper = null;
        List<LogRadio> radio;

        // These four values live outside the window loop, so a cell id learned near the start of
        // one window can still fill rows at the end of the next, earlier window.
        Integer lastPSC = null;
        Integer lastUARFCN = null;

        Integer lastCellId = null;
        Integer lastLAC = null;

        // Windows step down from endSec; the loop runs while the upper bound is still at or above
        // startSec, so the last window can reach below the part. Example: startSec 0 and endSec
        // 1200 give [700,1200), [200,700) and [-300,200), then the bound -300 ends the loop.
        Integer maxProcessedTimestamp = part.endSec;
        Integer minProcessedTimestamp;
        // Window width in seconds; it bounds how many rows collectRadioLogs and
        // collectOperatorLogs load at a time.
        final Integer BACK_STEP = 500;

        // Edits are collected here with a cache size of 100 and written out by flushAll after the
        // last window.
        CachedRepository<LogOperator> daoOper= new SizedCachedDao<LogOperator>(h, new ReflectiveDefinition(LogOperator.class), 100);

        // walk the part backwards in windows of BACK_STEP seconds
        while (maxProcessedTimestamp >= part.startSec) {
            minProcessedTimestamp = maxProcessedTimestamp - BACK_STEP;

            // A sub-part copied from the real part, narrowed to the current window.
            PartInfo subPart = new PartInfo(this, part);
            // partId 0 keeps collectRadioLogs and collectOperatorLogs from adding their carried or
            // synthetic rows, so each window holds only stored rows from its own range.
            subPart.packetId = 0;
            subPart.partId = 0;
            subPart.startSec = minProcessedTimestamp;
            subPart.endSec = maxProcessedTimestamp;

            radio = collectRadioLogs(h, subPart);
            oper = collectOperatorLogs(h, subPart);

            // Both indices start at the newest row and count down toward the oldest.
            int iR = radio.size() - 1;
            int iP = oper.size() - 1;

            LogRadio r = null;
            LogOperator p = null;

            // An exhausted side gets Integer.MIN_VALUE as its time, so the comparisons below take
            // the other side for the rest of the window.
            int localCurrSec = Integer.MIN_VALUE;
            if (iR >= 0) {
                r = radio.get(iR);
                localCurrSec = r.getSecsElapsed();
            }
            int localPrevSec = Integer.MIN_VALUE;
            if (iP >= 0) {
                p = oper.get(iP);
                localPrevSec = p.getSecsElapsed();
            }

            // process radio and operator logs in a sequencial fashion
            // radio logs have precedence
            while (iR >= 0 || iP >= 0) {
                // Ties go to the radio row: a radio row logged in the same second as an operator
                // row updates the remembered cell before that operator row is filled.
                if (localCurrSec >= localPrevSec) {
                    if (iR >= 0) {
                        {
                            Integer nowPSC = r.getPsc();
                            Integer nowUARFCN = r.getUarfcn();

                            // a changed or unknown serving cell invalidates the remembered cell id and LAC
                            if (lastPSC != null && lastUARFCN != null && nowPSC != null && nowUARFCN != null) {
                                if (!lastPSC.equals(nowPSC) || !lastUARFCN.equals(nowUARFCN)) {
                                    lastCellId = null;
                                    lastLAC = null;
                                }
                            } else {
                                lastCellId = null;
                                lastLAC = null;
                            }

                            // The current cell becomes the reference for the next, older radio
                            // row.
                            lastPSC = nowPSC;
                            lastUARFCN = nowUARFCN;
                        }

                        // After stepping, the next radio row's time replaces localCurrSec, so the
                        // operator test below compares against the row not yet handled.
                        iR--;
                        if (iR >= 0) { //get next array value if available
                            r = radio.get(iR);
                            localCurrSec = r.getSecsElapsed();
                        } else {
                            localCurrSec = Integer.MIN_VALUE;
                        }
                    }
                }

                // operator entries are handled only once they are strictly later than the current radio entry
                if (localPrevSec > localCurrSec) {
                    if (iP >= 0) {
                        boolean needsUpdate = false;

                        // -1 is what the log line shows for a field that this step did not fill.
                        Integer oldCellId = -1;
                        Integer oldLac = -1;

                        // Only empty fields are filled; a stored cell id or LAC is never
                        // overwritten.
                        if (lastCellId != null && p.getCellId() == null) {
                            needsUpdate = true;
                            oldCellId = p.getCellId();
                            p.setCellId(lastCellId);
                        }

                        if (lastLAC != null && p.getLac() == null) {
                            needsUpdate = true;
                            oldLac = p.getLac();
                            p.setLac(lastLAC);
                        }

                        // Only changed rows are cached for writing, and each change is logged with
                        // the row's wall-clock time in GMT.
                        if (needsUpdate) {
                            daoOper.cacheEntry(p);
                            String d = dateFormat.format(new Date(
                                    part.sessionStartMs + p.getSecsElapsed() * 1000));

                            nxCore.config.logger.log(StringUtils.format("Updated Operator: %s, cellId: %d->%d, lac: %d->%d", d, oldCellId, p.getCellId(), oldLac,
                                    p.getLac()));
                        }

                        // regardless if it was updated, provide updated
                        // information to the next row.
                        if (p.getCellId() != null) {
                            lastCellId = p.getCellId();
                        }

                        if (p.getLac() != null) {
                            lastLAC = p.getLac();
                        }

                        // Moves to the next, older operator row, or sets MIN_VALUE so the loop
                        // ends once the radio side is also used up.
                        iP--;
                        if (iP >= 0) { //get previous value if available
                            p = oper.get(iP);
                            localPrevSec = p.getSecsElapsed();
                        } else {
                            localPrevSec = Integer.MIN_VALUE;
                        }
                    }
                }
            }

            // The next window ends where this one started, so the windows neither overlap nor
            // leave a gap.
            maxProcessedTimestamp = minProcessedTimestamp;
        }

        // The cached edits are flushed once, after all windows; the operator writers read the
        // table only after this method returns.
        daoOper.flushAll();
    }

    /**
     * Writes the header and at most one row, the LogDevice stored for the session id; without such
     * a row the entry holds only the header.
     */
    protected static void writeDeviceCsv(DatabaseHelper h, ZipOutputStream zip, PartInfo part)
            throws IOException {

        zip.putNextEntry(new ZipEntry(StringUtils.format("%d.%d/%s", part.sessionId,
                part.partId, FILE_DEVICE)));
        zip.write(CSV_DEVICE_HEADER.getBytes());

        DataAccess<LogDevice> dao = new SqliteTable(
                h, new ReflectiveDefinition(LogDevice.class));

        // The probe carries only the session id, and findById returns the device row keyed by it,
        // or null.
        LogDevice ld = dao.createEntity();
        ld.setSessionId(part.sessionId);
        ld = dao.findById(ld);

        // With no device row nothing is written after the header, but the entry is still closed.
        if (ld != null) {
            StringBuilder str = new StringBuilder();

            // Commas in free-text fields are replaced by spaces so a value cannot split into extra
            // columns.
            if (ld.getManufacturer() != null) {
                str.append(ld.getManufacturer().replace(",", " "));
            }
            str.append(",");
            if (ld.getModel() != null) {
                str.append(ld.getModel().replace(",", " "));
            } else if (ld.getManufacturer() != null) {
                str.append("Unknown");
            }
            str.append(",");
            if (ld.getHardwareVersion() != null) {
                str.append(ld.getHardwareVersion().replace(",", " "));
            }
            str.append(",");
            if (ld.getFirmwareVersion() != null) {
                str.append(ld.getFirmwareVersion().replace(",", " "));
            }
            str.append(",");
            if (ld.getDriverVersion() != null) {
                str.append(ld.getDriverVersion().replace(",", " "));
            }
            str.append(",");
            if (ld.getConnectionType() != null) {
                str.append(ld.getConnectionType().toString());
            }
            str.append(",");
            if (ld.getHsupaCategory() != null) {
                str.append(ld.getHsupaCategory());
            }
            str.append(",");
            if (ld.getHsdpaCategory() != null) {
                str.append(ld.getHsdpaCategory());
            }
            str.append(",");
            // Booleans are written as 1 or 0, and an absent value as an empty column.
            if (ld.getRooted() != null) {
                str.append(ld.getRooted() ? 1 : 0);
            }
            str.append(",");
            if (ld.getTotalRam() != null) {
                str.append(ld.getTotalRam());
            }
            // A separator follows total_ram, so the last header column, sim_supports_4g, is left
            // empty.
            str.append(",");

            str.append("\r\n");
            // getBytes uses the platform's default charset; all text of this class is encoded the
            // same way.
            zip.write(str.toString().getBytes());
        }
        // closeEntry runs for both outcomes, so the next writer always starts from a closed entry.
        zip.closeEntry();
    }

    /**
     * Writes the header and at most one row, the LogOs stored for the session id; without such a
     * row the entry holds only the header.
     */
    protected static void writeOsCsv(DatabaseHelper h, ZipOutputStream zip, PartInfo part)
            throws IOException {

        zip.putNextEntry(new ZipEntry(StringUtils.format("%d.%d/%s", part.sessionId,
                part.partId, FILE_OS)));
        zip.write(CSV_OS_HEADER.getBytes());

        DataAccess<LogOs> dao = new SqliteTable(
                h, new ReflectiveDefinition(LogOs.class));

        LogOs lo = dao.createEntity();
        lo.setSessionId(part.sessionId);
        // findById returns the OS row keyed by the session id, or null.
        lo = dao.findById(lo);

        if (lo != null) {
            StringBuilder str = new StringBuilder();

            if (lo.getName() != null) {
                str.append(lo.getName().replace(",", " "));
            }
            str.append(",");
            if (lo.getVersion() != null) {
                str.append(lo.getVersion().replace(",", " "));
            } else if (lo.getName() != null) {
                str.append("Unknown");
            }
            str.append(",");
            if (lo.getKernelVersion() != null) {
                str.append(lo.getKernelVersion().replace(",", " "));
            }
            str.append(",");
            if (lo.getBuildNumber() != null) {
                str.append(lo.getBuildNumber().replace(",", " "));
            }
            str.append(",");
            if (lo.getDefaultWebBrowser() != null) {
                str.append(lo.getDefaultWebBrowser().replace(",", " "));
            }
            str.append(",");
            // TCP window scaling is written as "1" or "0", an unknown value as an empty column.
            if (lo.getTcpWindowScalingEnabled() != null) {
                str.append(lo.getTcpWindowScalingEnabled() ? "1" : "0");
            }
            str.append(",");
            if (lo.getTcpMaxWindowSize() != null) {
                str.append(lo.getTcpMaxWindowSize());
            }
            str.append(",");
            if (lo.getMtu() != null) {
                str.append(lo.getMtu().intValue());
            }
            str.append(",");
            if (lo.getAcPower() != null) {
                str.append(lo.getAcPower().intValue());
            }
            str.append(",");
            if (lo.getBatteryLevel() != null) {
                str.append(lo.getBatteryLevel().intValue());
            }
            str.append(",");
            if (lo.getFreeIntStorage() != null) {
                str.append(lo.getFreeIntStorage());
            }
            str.append(",");
            if (lo.getTotalIntStorage() != null) {
                str.append(lo.getTotalIntStorage());
            }

            str.append("\r\n");
            zip.write(str.toString().getBytes());
        }
        zip.closeEntry();
    }

    /**
     * Writes imsi and imei from the session's LogMobile row; the row ends after a separator, so
     * the iccid column is left empty. Without a row only the header is written.
     */
    protected static void writeMobileCsv(DatabaseHelper h, ZipOutputStream zip, PartInfo part)
            throws IOException {
        zip.putNextEntry(new ZipEntry(StringUtils.format("%d.%d/%s", part.sessionId,
                part.partId, FILE_MOBILE)));
        zip.write(CSV_MOBILE_HEADER.getBytes());

        DataAccess<LogMobile> dao = new SqliteTable(
                h, new ReflectiveDefinition(LogMobile.class));

        LogMobile lo = dao.createEntity();
        lo.setSessionId(part.sessionId);
        lo = dao.findById(lo);

        if (lo != null) {
            StringBuilder str = new StringBuilder();
            if (lo.getImsi() != null) {
                str.append(lo.getImsi());
            }
            str.append(",");
            if (lo.getImei() != null) {
                str.append(lo.getImei());
            }
            // The trailing separator opens the third column, which receives no value.
            str.append(",");

            str.append("\r\n");
            zip.write(str.toString().getBytes());
        }
        zip.closeEntry();
    }

    /**
     * The technology argument is matched as the task group, so selectLogs passes its page number
     * here. Rows outside [startSec, endSec) or with an access or retainability status of
     * JobDurationExceeded are skipped.
     */
    private static List<LogActiveCall> selectActiveCalls(DatabaseHelper h, PartInfo part, int technology) {
        DataAccess<LogActiveCall> dao = new SqliteTable(h, new ReflectiveDefinition(
                LogActiveCall.class));

        LogActiveCall ref = dao.createEntity();
        ref.setSessionId(part.sessionId);
        ref.setTaskGroup(technology);

        List<LogActiveCall> active = dao.findRelated(ref);
        List<LogActiveCall> result = new LinkedList<LogActiveCall>();
        // Calls of both directions are returned; the MOCall and MTCall cases of selectLogs share
        // this list.
        for (LogActiveCall log : active) {
            int secsElapsed = log.getSecsElapsed();

			/* check so that the range parts wouldn't compare the same items. */
            if (secsElapsed < part.startSec || secsElapsed >= part.endSec) {
                continue;
            }
            // The two JobDurationExceeded checks mirror the status filter of the other test
            // collectors.
            if (log.getAccessStatus() == AccessStatus.JobDurationExceeded) {
                continue;
            }
            if (log.getRetStatus() == RetainabilityStatus.JobDurationExceeded) {
                continue;
            }
            result.add(log);
        }
        return result;
    }

    /**
     * Writes one row per located event of the part, read through selectLocatedEvents, with
     * millisecond timestamps and the event's position, cell and device readings in header order.
     */
    protected final void writeLocatedEventsCsv(DatabaseHelper h, ZipOutputStream zip, PartInfo part)
            throws IOException {

        zip.putNextEntry(new ZipEntry(StringUtils.format("%d.%d/%s", part.sessionId,
                part.partId, FILE_LOCATEDEVENTS)));
        zip.write(CSV_LOCATEDEVENTS_HEADER.getBytes());

        // Events are in the order findRelated returned them, already limited to the part's
        // millisecond window.
        List<LogLocatedEvents> sample = selectLocatedEvents(h, part);

        StringBuilder str = new StringBuilder();
        for (LogLocatedEvents p : sample) {
            // One builder is reused for all rows; setLength(0) clears the previous row before the
            // next is built.
            str.setLength(0);

            // The offset is already in milliseconds and is added to sessionStartMs without
            // scaling, e.g. 1234 ms shows a time 1.234 seconds after the session start.
            if (p.getMilisecsElapsed() != null) {
                millisDateFormat.format(new Date(1));
                str.append(millisDateFormat.format(new Date(part.sessionStartMs + p.getMilisecsElapsed())));
            }
            str.append(",");

            if (p.getLatitude() != null) {
                str.append(p.getLatitude().toString());
            }
            str.append(",");
            if (p.getLongitude() != null) {
                str.append(p.getLongitude().toString());
            }
            str.append(",");
            if (p.getHorizontalAccuracy() != null) {
                str.append(p.getHorizontalAccuracy().toString());
            }
            str.append(",");
            if (p.getProvider() != null) {
                str.append(p.getProvider().toString());
            }
            str.append(",");
            if (p.getEnabledProviders() != null) {
                str.append(p.getEnabledProviders().toString());
            }
            str.append(",");
            // The imsi column is filled from getUserId.
            if (p.getUserId() != null) {
                str.append(p.getUserId());
            }
            str.append(",");
            // %03d pads the codes to three digits, e.g. MCC 1 prints as "001" and MNC 20 as "020".
            if (p.getMcc() != null) {
                str.append(StringUtils.format("%03d", p.getMcc().intValue()));
            }
            str.append(",");
            if (p.getMnc() != null) {
                str.append(StringUtils.format("%03d", p.getMnc().intValue()));
            }
            str.append(",");
            if (p.getLac() != null) {
                str.append(StringUtils.format("%d", p.getLac().intValue()));
            }
            str.append(",");
            if (p.getCellId() != null) {
                str.append(StringUtils.format("%d", p.getCellId().intValue()));
            }
            str.append(",");

            // The carriers column always holds the fixed text SC.
            str.append("SC");
            str.append(",");

            if (p.getName() != null) {
                str.append(p.getName());
            }
            str.append(",");
            // Parameters and track parameters share one column joined by ";", e.g. "a=1;b=2";
            // either alone is written without the semicolon.
            if (p.getParams() != null) {
                str.append(p.getParams());
                if (p.getTrackParams() != null) {
                    str.append(";");
                }
            }
            if (p.getTrackParams() != null) {
                str.append(p.getTrackParams());
            }
            str.append(",");
            // Booleans are written as 1 or 0; null leaves the column empty.
            if (p.getUserActivity() != null) {
                str.append(p.getUserActivity() ? 1 : 0);
            }
            str.append(",");
            if (p.getRat() != null) {
                str.append(p.getRat());
            }
            str.append(",");
            if (p.getRxLev() != null) {
                str.append(p.getRxLev());
            }
            str.append(",");
            if (p.getRscp() != null) {
                str.append(p.getRscp());
            }
            str.append(",");
            if (p.getRsrp() != null) {
                str.append(p.getRsrp());
            }
            str.append(",");
            if (p.getEcio() != null) {
                str.append(p.getEcio());
            }
            str.append(",");
            if (p.getTraffic() != null) {
                str.append(p.getTraffic());
            }
            str.append(",");
            if (p.getBatteryLevel() != null) {
                str.append(p.getBatteryLevel());
            }
            str.append(",");
            if (p.getAcPower() != null) {
                str.append(p.getAcPower() ? 1 : 0);
            }
            str.append(",");
            if (p.getRam() != null) {
                str.append(p.getRam());
            }
            str.append(",");
            if (p.getCpu() != null) {
                str.append(p.getCpu());
            }
            str.append(",");
            if (p.getForegroundProcess() != null) {
                str.append(p.getForegroundProcess());
            }
            str.append(",");
            if (p.getSpeed() != null) {
                str.append(p.getSpeed());
            }

            str.append("\r\n");
            // The row ends after the speed column, the last one in CSV_LOCATEDEVENTS_HEADER.
            zip.write(str.toString().getBytes());
        }
        zip.closeEntry();
    }

    /**
     * Loads every located event of the session through findRelated and keeps those whose
     * milliseconds fall in [startSec * 1000, endSec * 1000).
     */
    private static List<LogLocatedEvents> selectLocatedEvents(DatabaseHelper h, PartInfo part) {
        DataAccess<LogLocatedEvents> dao = new SqliteTable(
                h, new ReflectiveDefinition(LogLocatedEvents.class));

        LogLocatedEvents ref = dao.createEntity();
        ref.setSessionId(part.sessionId);
        List<LogLocatedEvents> located = dao.findRelated(ref);

        List<LogLocatedEvents> result = new LinkedList<LogLocatedEvents>();
        for (LogLocatedEvents log : located) {
            // The value is unboxed to int, so a row reaching this loop is expected to carry a
            // millisecond offset.
            int milisecsElapsed = log.getMilisecsElapsed();

			/* check so that the range parts wouldn't compare the same items. */
            if (milisecsElapsed < part.startSec * 1000 || milisecsElapsed >= part.endSec * 1000) {
                continue;
            }
            result.add(log);
        }
        return result;
    }

    /**
     * Loads every process traffic row of the session and keeps those whose second lies in
     * [startSec, endSec); writeProcessInfo is the only reader.
     */
    private static List<LogProcessTraffic> selectProcessTraffic(DatabaseHelper h, PartInfo part) {
        DataAccess<LogProcessTraffic> dao = new SqliteTable(
                h, new ReflectiveDefinition(LogProcessTraffic.class));

        LogProcessTraffic ref = dao.createEntity();
        ref.setSessionId(part.sessionId);
        List<LogProcessTraffic> cpu = dao.findRelated(ref);

        List<LogProcessTraffic> partTraffic = new LinkedList<LogProcessTraffic>();
        for (LogProcessTraffic log : cpu) {
            // Rows keep the order in which findRelated returned them.
            int secsElapsed = log.getSecsElapsed();

			/* check so that the range parts wouldn't compare the same items. */
            if (secsElapsed < part.startSec || secsElapsed >= part.endSec) {
                continue;
            }
            partTraffic.add(log);
        }
        return partTraffic;
    }

	// Writes the log entries of a session part into a zip archive.
	@SuppressWarnings("unchecked")
	protected final void writeProcessInfo(DatabaseHelper databaseHelper, ZipOutputStream zipOut, PartInfo partInfo) throws IOException {
		// Writes one row per process traffic record of the part that shows any traffic or any CPU
		// or RAM sample; records whose counters are all zero or null are skipped.
		zipOut.putNextEntry(new ZipEntry(StringUtils.format("%d.%d/%s", partInfo.sessionId, partInfo.partId, "process_info.csv")));
		zipOut.write("date,process_name,bytes_up_wifi,bytes_down_wifi,bytes_up_3g,bytes_down_3g,bytes_up_2g,bytes_down_2g,bytes_up_4g,bytes_down_4g,secs_foreground_wifi,bytes_up_foreground_wifi,bytes_down_foreground_wifi,bytes_up_background_wifi,bytes_down_background_wifi,secs_foreground_cellular,bytes_up_foreground_cellular,bytes_down_foreground_cellular,bytes_up_background_cellular,bytes_down_background_cellular,starts,exits,age,cpu_usage_avg,cpu_usage_peak,ram_usage_avg,disk_usage,cpu_usage_seconds\r\n\r\n".getBytes());
		// One builder is reused across rows and cleared at the top of each iteration.
		StringBuilder sb = new StringBuilder();
		for (LogProcessTraffic trafficData : selectProcessTraffic(databaseHelper, partInfo)) {
			sb.setLength(0);
			// Null counts as zero in this test, so a record whose only non-zero value is, say,
			// disk space or CPU milliseconds is not written.
			if ((trafficData.get2gDown() != null && trafficData.get2gDown() > 0) 
					|| (trafficData.get2gUp() != null && trafficData.get2gUp() > 0)
					|| (trafficData.get3gDown() != null && trafficData.get3gDown() > 0)
					|| (trafficData.get3gUp() != null && trafficData.get3gUp() > 0)
					|| (trafficData.get4gDown() != null && trafficData.get4gDown() > 0)
					|| (trafficData.get4gUp() != null && trafficData.get4gUp() > 0)
					|| (trafficData.getWifiDown() != null && trafficData.getWifiDown() > 0)
					|| (trafficData.getWifiUp() != null && trafficData.getWifiUp() > 0)
					|| (trafficData.getCpuUsageSampleCount() != null && trafficData.getCpuUsageSampleCount() > 0)
					|| (trafficData.getRamUsageSampleCount() != null && trafficData.getRamUsageSampleCount() > 0)) {
				this.dateFormat.format(new java.util.Date(1));
				// Every row carries the session start time, not a time of its own, so all rows of
				// the entry share one date.
				sb.append(this.dateFormat.format(new java.util.Date(partInfo.sessionStartMs)));
				sb.append(",");
				if (trafficData.getPackageName() != null) {
					sb.append(trafficData.getPackageName());
				}
				sb.append(",");
				if (trafficData.getWifiUp() != null) {
					sb.append(trafficData.getWifiUp().toString());
				}
				sb.append(",");
				if (trafficData.getWifiDown() != null) {
					sb.append(trafficData.getWifiDown().toString());
				}
				sb.append(",");
				if (trafficData.get3gUp() != null) {
					sb.append(trafficData.get3gUp().toString());
				}
				sb.append(",");
				if (trafficData.get3gDown() != null) {
					sb.append(trafficData.get3gDown().toString());
				}
				sb.append(",");
				if (trafficData.get2gUp() != null) {
					sb.append(trafficData.get2gUp().toString());
				}
				sb.append(",");
				if (trafficData.get2gDown() != null) {
					sb.append(trafficData.get2gDown().toString());
				}
				sb.append(",");
				if (trafficData.get4gUp() != null) {
					sb.append(trafficData.get4gUp().toString());
				}
				sb.append(",");
				if (trafficData.get4gDown() != null) {
					sb.append(trafficData.get4gDown().toString());
				}
				sb.append(",");
				if (trafficData.getSecsForegroundWifi() != null) {
					sb.append(trafficData.getSecsForegroundWifi().toString());
				}
				sb.append(",");
				if (trafficData.getBytesUpForegroundWifi() != null) {
					sb.append(trafficData.getBytesUpForegroundWifi().toString());
				}
				sb.append(",");
				if (trafficData.getBytesDownForegroundWifi() != null) {
					sb.append(trafficData.getBytesDownForegroundWifi().toString());
				}
				sb.append(",");
				if (trafficData.getBytesUpBackgroundWifi() != null) {
					sb.append(trafficData.getBytesUpBackgroundWifi().toString());
				}
				sb.append(",");
				if (trafficData.getBytesDownBackgroundWifi() != null) {
					sb.append(trafficData.getBytesDownBackgroundWifi().toString());
				}
				sb.append(",");
				if (trafficData.getSecsForegroundCellular() != null) {
					sb.append(trafficData.getSecsForegroundCellular().toString());
				}
				sb.append(",");
				if (trafficData.getBytesUpForegroundCellular() != null) {
					sb.append(trafficData.getBytesUpForegroundCellular().toString());
				}
				sb.append(",");
				if (trafficData.getBytesDownForegroundCellular() != null) {
					sb.append(trafficData.getBytesDownForegroundCellular().toString());
				}
				sb.append(",");
				if (trafficData.getBytesUpBackgroundCellular() != null) {
					sb.append(trafficData.getBytesUpBackgroundCellular().toString());
				}
				sb.append(",");
				if (trafficData.getBytesDownBackgroundCellular() != null) {
					sb.append(trafficData.getBytesDownBackgroundCellular().toString());
				}
				// Starts, exits and age have no source here; they are written as empty columns so
				// the later columns stay aligned with the header.
				sb.append(",");
				// Starts
				sb.append(",");
				// Exits
				sb.append(",");
				// Age
				sb.append(",");
				// CPU%
				if (trafficData.getCpuUsageSampleCount() != null && trafficData.getCpuUsageSampleCount() > 0
						&& trafficData.getCpuUsageSampleSum() != null) {
					// The average is the sample sum divided by the sample count, formatted with
					// decimalFormat: a sum of 10 over 3 samples prints "3.33". Without samples the
					// column reads "0".
					sb.append(decimalFormat.format(trafficData.getCpuUsageSampleSum().doubleValue() / trafficData.getCpuUsageSampleCount()));
				} else {
					sb.append("0");
				}
				sb.append(",");
				// The peak is formatted with the same two-decimal pattern; null leaves the column
				// empty.
				if (trafficData.getCpuUsagePeak() != null) {
					sb.append(decimalFormat.format(trafficData.getCpuUsagePeak()));
				}
				sb.append(",");
				// RAM
				if (trafficData.getRamUsageSampleCount() != null && trafficData.getRamUsageSampleCount() > 0
						&& trafficData.getRamUsageSampleSum() != null) {
					// The RAM average is sum divided by count without decimalFormat, and "0" when
					// there are no samples.
					sb.append(trafficData.getRamUsageSampleSum() / trafficData.getRamUsageSampleCount());
				} else {
					sb.append("0");
				}
				sb.append(",");
				// Disk usage
				if (trafficData.getDiskSpace() != null) {
					// Disk usage is appended as is, without formatting.
					sb.append(trafficData.getDiskSpace()).toString();
				}
				sb.append(",");
				// CPU total
				if (trafficData.getCpuUsageMillis() != null) {
					// CPU milliseconds become whole seconds by truncation, e.g. 2999 ms prints 2.
					sb.append((int) (trafficData.getCpuUsageMillis() / 1000.0));
				}

				sb.append("\r\n");
				zipOut.write(sb.toString().getBytes());
			}
		}
		// Reached whether or not any row was written, so the entry exists even with only its
		// header.
		zipOut.closeEntry();
	}

	/**
	 * Cuts the part's slice out of the session's IP capture file, puts a pcap global header in
	 * front, LZMA-compresses the result and stores it as "ip.pcap.7z". The slice runs from the
	 * offset of the index entry at or before startSec to that of the first entry from endSec + 1,
	 * or to the end of the file when there is none. A missing capture file leaves no entry;
	 * failures while copying or compressing leave the entry empty, and other exceptions leave
	 * through sneakyRethrow.
	 */
	protected final void writeIpPcap(DatabaseHelper dbh, ZipOutputStream zipOut, PartInfo partInfo) {
		try {
			// pcap global header (little endian, version 2.4, snaplen 65535, raw IP link type)
			byte[] pcapHeader = {(byte)0xd4, (byte)0xc3, (byte)0xb2, (byte)0xa1,
					(byte)0x02, (byte)0x00, (byte)0x04, (byte)0x00,
					(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
					(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
					(byte)0xff, (byte)0xff, (byte)0x00, (byte)0x00,
					(byte)0x65, (byte)0x00, (byte)0x00, (byte)0x00
			};
			// Start of the slice: the index entry at startSec, or the latest one before it.
			LogIpPcap ipPcapStart = findIpPcap(dbh, partInfo.sessionId, partInfo.startSec);
			// Without any index entry the slice starts at byte 0 of the capture file and the
			// logged start second is 0.
			long startOffset = 0;
			long startSec = 0;
			if (ipPcapStart != null) {
				startOffset = ipPcapStart.getOffset();
				startSec = ipPcapStart.getSecsElapsed();
			}
			BufferedInputStream inputStream = null;
			try {
				// The capture path is derived from the install id and the session id through
				// SessionFiles.
				String filePath = SessionFiles.getIpPcapPath(partInfo.installId, partInfo.sessionId);
				inputStream = new BufferedInputStream(new FileInputStream(filePath));
			} catch (FileNotFoundException ioe) {
				nxCore.config.logger.log("IP PCAP file not found");
			}
			// Only a missing file is caught above; in that case the method logs it and writes no
			// entry at all.
			if (inputStream != null) {
				// The entry is opened before the slice is copied, so a later failure leaves it
				// empty in the archive.
				zipOut.putNextEntry(new ZipEntry(StringUtils.format("%d.%d/%s", partInfo.sessionId, partInfo.partId, "ip.pcap.7z")));
				File rootDir = nxCore.appContext.getDir("zips", Context.MODE_PRIVATE);
				// The slice with its header is staged in this file and compressed from it in a
				// second pass.
				File ipPcapFile = new File(rootDir, "ip.pcap.tmp");
				byte[] buffer = new byte[8192];
				long outputLength = 0;
				boolean success = true;
				BufferedOutputStream ipPcapBos = null;
				try {
					// The end is the offset of the first index entry from endSec + 1, so data
					// indexed at endSec itself still belongs to this slice.
					LogIpPcap ipPcapEnd = findIpPcapAfter(dbh, partInfo.endSec + 1);
					long endOffset;
					long endSec;
					if (ipPcapEnd != null) {
						endOffset = ipPcapEnd.getOffset();
						endSec = ipPcapEnd.getSecsElapsed();
					} else {
						// Without a later index entry the end offset is what available() reports
						// before any byte is skipped, i.e. the readable length counted from the
						// file's start, so the slice runs to the end of the file.
						endOffset = inputStream.available();
						endSec = -1;
					}
					nxCore.config.logger.log(StringUtils.format("IP PCAP file from second (%d - %d) offset (%d - %d)", startSec, endSec, startOffset, endOffset));
					// The return value of skip is not checked; the read loop below still stops
					// when the file runs out.
					inputStream.skip(startOffset);
					ipPcapBos = new BufferedOutputStream(new FileOutputStream(ipPcapFile), buffer.length);
					// The header goes first, followed by the raw record bytes between the two
					// offsets, so the staged file is a complete capture file of its own.
					ipPcapBos.write(pcapHeader);
					int length;
					// Example: offsets 4096 to 10240 copy 6144 bytes, and outputLength becomes 24
					// + 6144 = 6168, the size that later goes into the LZMA header.
					int bytesToRead = (int) (endOffset - startOffset);
					outputLength += pcapHeader.length + bytesToRead;
					while (bytesToRead > 0) {
						length = inputStream.read(buffer);
						// A capture file shorter than the slice makes read return -1 before the
						// count is reached; success turns false, nothing is compressed and the
						// entry stays empty.
						if (length <= 0) {
							success = false;
							break;
						}
						// A buffer read ignores the slice end, so the last chunk is clipped to
						// bytesToRead.
						if (length > bytesToRead) {
							length = bytesToRead;
						}
						ipPcapBos.write(buffer, 0, length);
						bytesToRead -= length;
					}
					// Both streams are closed on the normal path here; the catch below closes them
					// quietly and deletes the staged file when copying fails.
					ipPcapBos.close();
					inputStream.close();
				} catch (IOException ioe) {
					// A failed copy skips compression, so the zip entry opened above is closed
					// without content.
					success = false;
					closeQuietly(ipPcapBos);
					closeQuietly(inputStream);
					ipPcapFile.delete();
				}
				if (success) {
					// Compressed output goes to a second file beside the staged one and is copied
					// into the zip only after encoding has finished.
					File ipPcapLzma = new File(rootDir, "ip.pcap.7z");
					// Sizes go from 64 KiB down to 4 bytes. An OutOfMemoryError moves on to the
					// next smaller size, an IOException ends the attempts, and success records
					// whether any attempt finished.
					int dictionarySizes[] = {64 * 1024, 8 * 1024, 1 * 1024, 256, 16, 4};
					// Falls back to smaller dictionaries when memory runs out
					for (int dictionarySize : dictionarySizes) {
						BufferedOutputStream compressedBos = null;
						BufferedInputStream topBis = null;
						try {
							Encoder encoder = new Encoder();
							// FileOutputStream truncates the file, so bytes left by an attempt
							// that ran out of memory do not reach the next one.
							compressedBos = new BufferedOutputStream(new FileOutputStream(ipPcapLzma));
							topBis = new BufferedInputStream(new FileInputStream(ipPcapFile));

							encoder.setDictionarySize(dictionarySize);
							// End-marker mode writes a marker after the data, which lets a reader
							// find the end of the stream without relying on the stored length.
							encoder.setEndMarkerMode(true);
							encoder.setMatchFinder(1);
							encoder.setNumFastBytes(32);
							// The output starts with the encoder's property bytes followed by the
							// uncompressed length in eight bytes, least significant first; a
							// length of 6168 is written as 0x18, 0x18, 0, 0, 0, 0, 0, 0.
							encoder.writeCoderProperties(compressedBos);

							// The staged file's size is compared with the computed length only for
							// a log warning; the header still carries the computed length.
							long uncompressedSize = topBis.available();
							if (uncompressedSize != outputLength){
								nxCore.config.logger.log("WARNING: size discrepance: " + uncompressedSize + " vs " + outputLength);
							}
							// i runs from 0 to 7 and shifts the length right by 0, 8, up to 56
							// bits, so each byte goes out least significant first.
							for (int i = 0; i < 8; i++) {
								compressedBos.write((int) (outputLength >>> (8 * i)) & 0xFF);		
							}
							// The -1 sizes tell the encoder to read its input to the end.
							encoder.code(topBis, compressedBos, -1, -1, null);
							compressedBos.flush();
							compressedBos.close();
							topBis.close();
							nxCore.config.logger.log("Success creating LZMA with dictionary size: " + dictionarySize);
							success = true;
							// The first size that completes ends the loop; smaller dictionaries
							// are tried only after running out of memory.
							break;
						} catch (OutOfMemoryError err) {
							// Both streams are closed before the next, smaller dictionary is
							// tried, so no handle of the failed attempt stays open.
							nxCore.config.logger.log("OutOfMemory creating LZMA with dictionary size: " + dictionarySize);
							success = false;
							closeQuietly(topBis);
							closeQuietly(compressedBos);
						} catch (IOException ioe) {
							// An I/O error ends the attempts at once; trying a smaller dictionary
							// would not help.
							nxCore.config.logger.log(ioe);
							success = false;
							break;
						}
					}
					// Only a finished encoding is copied; otherwise the entry is closed empty.
					if (success) {
						try {
							BufferedInputStream compressedBis = new BufferedInputStream(new FileInputStream(ipPcapLzma));
							int length;
							long compressedLength = 0;
							// The compressed file is streamed into the open zip entry in 8 KiB
							// chunks.
							while ((length = compressedBis.read(buffer)) > 0) {
								zipOut.write(buffer, 0, length);
								compressedLength += length;
							}
							compressedBis.close();
							// The logged ratio is compressed over original size, truncated to a
							// whole percent, e.g. 1500 of 6168 bytes prints 24%.
							nxCore.config.logger.log("ip.pcap original: " + outputLength + ", compressed: " + compressedLength + " (deflated: " + ((int) (((float) compressedLength / outputLength) * 100)) + "%)");					
						} catch (IOException ioe) {
							nxCore.config.logger.log(ioe);
						}
					}
					// Both work files are removed once the compression step has run, whatever its
					// outcome.
					ipPcapLzma.delete();
					ipPcapFile.delete();
				}
				// The entry is closed on every path that opened it, so the next writer can open
				// its own.
				zipOut.closeEntry();
			}
		} catch (Throwable undeclared) {
			// Anything not handled above, including IOExceptions from the zip stream itself, is
			// passed on unchanged without being wrapped.
			throw sneakyRethrow(undeclared);
		}
	}

	/**
	 * Writes layer-3 key/value rows of the part from LogL3Info, preceded for later parts by the
	 * latest row before startSec moved to startSec. Rows without a message timestamp are skipped,
	 * and the count column numbers rows that share a timestamp or go back in time.
	 */
	protected final void writeLayer3Info(DatabaseHelper databaseHelper, ZipOutputStream zipOut, PartInfo partInfo) throws IOException {
		zipOut.putNextEntry(new ZipEntry(StringUtils.format("%d.%d/%s", partInfo.sessionId, partInfo.partId, "layer3info.csv")));
		zipOut.write("timestamp,millisecs,count,key,value\r\n\r\n".getBytes());
		StringBuilder sb = new StringBuilder();
		// -1 is below any stored timestamp, so the first row always counts as newer and starts
		// with count 0.
		Long prevTimestamp = -1l;
		Long counter = 0l;
		DataAccess layer3InfoTable = new SqliteTable(databaseHelper, new ReflectiveDefinition(LogL3Info.class));
		LinkedList <LogL3Info> l3InfoList = new LinkedList <LogL3Info>();
		// The carried row gives each later part a starting value for the keys in force when it
		// began.
		if (partInfo.partId > 1) {
			WhereClause layer3WhereClause = new WhereClause();
			Criterion layer3InfoCriterion = layer3InfoTable.createCriterion();
			layer3WhereClause.addAnd(layer3InfoCriterion.equalTo(LogL3Info.SESSION_ID, partInfo.sessionId));
			// lessThan here and lessOrEqual on endSec below mean a row at exactly startSec comes
			// only from the range query.
			layer3WhereClause.addAnd(layer3InfoCriterion.lessThan(LogL3Info.SECS_ELAPSED, partInfo.startSec));
			layer3WhereClause.disable();
			layer3WhereClause.setKey(1);
			List aux = layer3InfoTable.findAll(layer3WhereClause);
			if (aux.size() > 0) {
				LogL3Info l3Info = (LogL3Info) layer3InfoTable.getEntry(aux.get(0));
				// The carried row's second is moved to startSec; its message timestamp, which
				// drives the written time, is left unchanged.
				l3Info.setSecsElapsed(partInfo.startSec);
				l3InfoList.add(l3Info);
			}
		}
		WhereClause layer3WhereClause = new WhereClause();
		Criterion layer3InfoCriterion = layer3InfoTable.createCriterion();
		layer3WhereClause.addAnd(layer3InfoCriterion.equalTo(LogL3Info.SESSION_ID, partInfo.sessionId));
		layer3WhereClause.addAnd(layer3InfoCriterion.greaterOrEqual(LogL3Info.SECS_ELAPSED, partInfo.startSec));
		// The range includes endSec itself, unlike the half-open windows of the test logs.
		layer3WhereClause.addAnd(layer3InfoCriterion.lessOrEqual(LogL3Info.SECS_ELAPSED, partInfo.endSec));
		l3InfoList.addAll(layer3InfoTable.findAll(layer3WhereClause));

		boolean reset;
		for (LogL3Info l3Info : l3InfoList) {
			Long messageTimestamp = l3Info.getMessageTimestamp();
			// Rows without a message timestamp are neither written nor used to update
			// prevTimestamp.
			if (messageTimestamp != null) {
				sb.setLength(0);
				// The message timestamp is used as epoch milliseconds, split into a whole-second
				// date and a separate millisecond column: 5123 ms gives the date of 5000 ms and
				// millis 123.
				long seconds = messageTimestamp / 1000;
				long millis = (messageTimestamp % 1000); 
				reset = false;
				// Count restarts at 0 for a newer timestamp and grows for equal or older ones:
				// timestamps 5000, 5000, 4990, 6000 give counts 0, 1, 2, 0, and only 4990 triggers
				// the out-of-order warning.
				if (messageTimestamp > prevTimestamp) {
					counter = 0l;
				} else if (messageTimestamp < prevTimestamp) {
					counter++;
					reset = true;
				} else {
					counter++;
				}
				dateFormat.format(new java.util.Date(1));
				// The time is formatted directly, without adding sessionStartMs, because the
				// timestamp is already absolute.
				sb.append(dateFormat.format(new java.util.Date(seconds * 1000)));
				sb.append(",");
				sb.append(millis);
				sb.append(",");
				sb.append(counter);
				sb.append(",");
				if (l3Info.getInfoKey() != null) {
					sb.append(l3Info.getInfoKey());	
				}
				sb.append(",");
				if (l3Info.getInfoValue() != null) {
					sb.append(l3Info.getInfoValue());	
				}
				sb.append("\r\n");
				zipOut.write(sb.toString().getBytes());
				// The warning is logged after the row is written, with the row text including its
				// CRLF.
				if (reset) {
					nxCore.config.logger.log("Warning: L3 Message out of order: " + sb.toString());
				}
				// prevTimestamp follows the last written row, so after an out-of-order row the
				// next comparison is against that older time.
				prevTimestamp = messageTimestamp;
			}
		}
		zipOut.closeEntry();		
	}

    /**
     * Same slicing, header and LZMA steps as writeIpPcap, applied to the layer-3 capture and
     * stored as "layer3.pcap.7z". The 24 header bytes below are written in front of the copied
     * slice, and the eight-byte length after the coder properties counts them too.
     */
    protected final void writeLayer3Pcap(DatabaseHelper dbHelper, ZipOutputStream outputStream, PartInfo partInfo) {
        // checked exceptions are passed on undeclared
        try {
            // Written unchanged at the start of the staged file.
            byte lzmaHeader[] = new byte[] { (byte) -44, (byte) -61, (byte) -78,
                    (byte) -95, (byte) 2, (byte) 0, (byte) 4, (byte) 0, (byte) 0,
                    (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
                    (byte) 0, (byte) -1, (byte) -1, (byte) 0, (byte) 0, (byte) -99,
                    (byte) 0, (byte) 0, (byte) 0 };

            // get boundary seconds
            LogL3Pcap pcapStart = this.findL3Pcap(dbHelper, partInfo.sessionId, partInfo.startSec);
            // Without an index entry the slice starts at byte 0 and the logged start second is 0.
            long startSeconds = 0;
            long startOffset = 0;
            if (pcapStart != null) {
                startOffset = pcapStart.getOffset();
                startSeconds = pcapStart.getSecsElapsed();
            }

            // Only a missing capture file is caught here; the method then logs it and creates no
            // entry.
            BufferedInputStream layer3Input = null;
            try {
                String pcapFile = SessionFiles.getL3PcapPath(partInfo.installId, partInfo.sessionId);
                layer3Input = new BufferedInputStream(new FileInputStream(pcapFile));
            } catch (FileNotFoundException e) {
                nxCore.config.logger.log("LAYER3 PCAP file not found");
            }
            // From here on the entry exists, so later failures leave it empty instead of absent.
            if (layer3Input != null) {
                // Write Layer3 pcap
                outputStream
                        .putNextEntry(new ZipEntry(StringUtils.format(
                                "%d.%d/%s", partInfo.sessionId,
                                partInfo.partId, "layer3.pcap.7z")));

                // Mode 0 is Context.MODE_PRIVATE, the same zips directory that holds the archives
                // and the IP pcap work files.
                File zipFolder = nxCore.appContext.getDir("zips", 0);
                File tempFile = new File(zipFolder,
                        "layer3.pcap.tmp");

                boolean pcapCreationSuccess = true;
                long outOriginalSize = 0;
                byte buffer[] = new byte[8192];
                BufferedOutputStream tempOut = null;
                try {
                    // The end offset is that of the first index entry from endSec + 1, so data
                    // indexed at endSec still belongs to this slice.
                    LogL3Pcap pcapEnd = findL3PcapAfter(dbHelper, partInfo.endSec + 1);
                    long endSeconds = -1;
                    long endOffset;
                    if (pcapEnd != null) {
                        endOffset = pcapEnd.getOffset();
                        endSeconds = pcapEnd.getSecsElapsed();
                    } else {
                        // Without a later index entry the slice runs to the end of the file, using
                        // available() before any byte is skipped.
                        endOffset = layer3Input.available();
                    }

                    nxCore.config.logger
                            .log(StringUtils
                                    .format("LAYER3 PCAP file from second (%d - %d) offset (%d - %d)",
                                            startSeconds, endSeconds,
                                            startOffset, endOffset));
                    layer3Input.skip(startOffset);
                    // Example: offsets 2048 to 6144 copy 4096 bytes, and outOriginalSize becomes
                    // 4096 + 24 = 4120.
                    int pcapSize = (int) (endOffset - startOffset);
                    // Store tempfile
                    tempOut = new BufferedOutputStream(
                            new FileOutputStream(tempFile), buffer.length);
                    // Write uncompressed header
                    tempOut.write(lzmaHeader);
                    outOriginalSize = pcapSize + lzmaHeader.length;
                    while (pcapSize > 0) {
                        // read returns -1 at end of file and Math.min keeps it, so a capture
                        // shorter than the slice ends in the IOException branch.
                        int readBytes = Math.min(pcapSize,
                                layer3Input.read(buffer));
                        if (readBytes > 0) {
                            tempOut.write(buffer, 0, readBytes);
                            pcapSize -= readBytes;
                        } else {
                            tempOut.close();
                            layer3Input.close();
                            throw new IOException();
                        }
                    }
                    tempOut.close();
                    layer3Input.close();
                } catch (IOException e) {
                    // A failed copy skips compression and leaves the entry empty; the staged file
                    // is deleted here.
                    pcapCreationSuccess = false;
                    closeQuietly(tempOut);
                    closeQuietly(layer3Input);
                    tempFile.delete();
                }

                if (pcapCreationSuccess) {
                    // Set only by a completed encoding; running out of memory at every size, or an
                    // I/O error, leaves it false and the entry empty.
                    boolean lzmaCreationFinished = false;
                    File lzmaFile = new File(zipFolder,
                            "layer3.pcap.7z");
                    int dictionaryBytes[] = new int[] { 65536, 8192, 1024, 256,
                            16, 4 };
                    // Same fallback order as writeIpPcap: each OutOfMemoryError retries with the
                    // next smaller dictionary.
                    for (int dictionarySize : dictionaryBytes) {
                        BufferedOutputStream lzmaOutput = null;
                        BufferedInputStream lzmaInput = null;
                        try {
                            Encoder encoder = new Encoder();
                            lzmaOutput = new BufferedOutputStream(
                                    new FileOutputStream(lzmaFile));
                            lzmaInput = new BufferedInputStream(
                                    new FileInputStream(tempFile));
                            encoder.setDictionarySize(dictionarySize);
                            encoder.setEndMarkerMode(true);
                            encoder.setMatchFinder(1);
                            encoder.setNumFastBytes(32);
                            encoder.writeCoderProperties(lzmaOutput);
                            int tempFileSize = lzmaInput.available();
                            if (tempFileSize != outOriginalSize) {
                                nxCore.config.logger.log("WARNING: size discrepance: "
                                        + tempFileSize + " vs " + outOriginalSize);
                            }
                            // Eight length bytes, least significant first, after the coder
                            // properties; 4120 is written as 0x18, 0x10, 0, 0, 0, 0, 0, 0.
                            for (int i = 0; i < 8; i++) {
                                lzmaOutput
                                        .write((int) (outOriginalSize >>> (8 * i)) & 0xFF);
                            }
                            encoder.code(lzmaInput, lzmaOutput, -1, -1, null);
                            lzmaOutput.flush();
                            lzmaOutput.close();
                            lzmaInput.close();
                            nxCore.config.logger.log("Success creating LZMA with dictionary size: "
                                    + dictionarySize);
                            lzmaCreationFinished = true;
                            break;
                        } catch (OutOfMemoryError e) {
                            nxCore.config.logger.log("OutOfMemory creating LZMA with dictionary size: "
                                    + dictionarySize);
                            closeQuietly(lzmaInput);
                            closeQuietly(lzmaOutput);
                            // After closing both streams the loop goes on with the next smaller
                            // dictionary.
                            continue;
                        } catch (IOException e) {
                            nxCore.config.logger
                                    .log(e);
                            // I/O errors end the attempts, leaving lzmaCreationFinished false.
                            break;
                        }
                    }
                    // Only a completed encoding is copied into the zip entry.
                    if (lzmaCreationFinished) {
                        try {
                            BufferedInputStream lzmaInput = new BufferedInputStream(
                                    new FileInputStream(lzmaFile));
                            long outFinalSize = 0;
                            while (true) {
                                int readBytes = lzmaInput.read(buffer);
                                if (readBytes <= 0) {
                                    break;
                                }
                                outputStream.write(buffer, 0, readBytes);
                                outFinalSize += readBytes;
                            }
                            lzmaInput.close();
                            // The ratio is compressed over original size, truncated to a whole
                            // percent, e.g. 1030 of 4120 bytes prints 25%.
                            nxCore.config.logger.log("l3.pcap original: "
                                    + outOriginalSize + ", compressed: "
                                    + outFinalSize + " (deflated: "
                                    + (int) (outFinalSize / (float) outOriginalSize * 100)
                                    + "%)");
                        } catch (IOException e) {
                            nxCore.config.logger.log(e);
                        }
                    }
                    // Both work files are deleted after the compression step, whatever its
                    // outcome.
                    lzmaFile.delete();
                    tempFile.delete();
                }
                outputStream.closeEntry();
            }
        } catch (Throwable undeclared) {
            throw sneakyRethrow(undeclared);
        }
    }

    /**
     * Writes ipinfo.csv only for sessions whose records contain a SessionEnd; otherwise no entry
     * is created. Zero-window rows of the part come first, then one block of TCP statistics built
     * from the session's LogTcpReport.
     */
    protected final void writeIpInfoCsv(DatabaseHelper dbHelper, ZipOutputStream outputStream, PartInfo partInfo) throws IOException {
        SessionRecorder sessionRecorder = nxCore.persistence.sessionRecorder;

        boolean tryReport = false;
        // findFirstSession looks for a SessionEnd record of this session in the given database; a
        // null result skips the whole entry.
        if (sessionRecorder.findFirstSession(dbHelper, partInfo.sessionId,
                SessionEvent.SessionEnd) != null) {
            tryReport = true;
        }

        // Without a session end the method returns without touching the stream, so the archive has
        // no ipinfo.csv for this part.
        if (tryReport) {
            outputStream
                    .putNextEntry(new ZipEntry(StringUtils.format("%d.%d/%s", partInfo.sessionId,
                            partInfo.partId, "ipinfo.csv")));
            outputStream.write(("timestamp,millisecs,count,key,value\r\n\r\n")
                    .getBytes());

            boolean isMessageOutOfOrder;
            StringBuilder rwinLine = new StringBuilder();

            // -1 is below any stored timestamp, so the first row starts the count at 0.
            Long lastMessageTimestamp = -1L;
            Long count = 0L;
            {
                DataAccess table = new SqliteTable<LogRwinZero>(dbHelper, new ReflectiveDefinition<LogRwinZero>(LogRwinZero.class));
                LinkedList<LogRwinZero> rwinInfo = new LinkedList<LogRwinZero>();
                WhereClause where = new WhereClause();
                Criterion criterion = table.createCriterion();
                where.addAnd(criterion.equalTo(LogRwinZero.SESSION_ID,
                        partInfo.sessionId));
                where.addAnd(criterion.greaterOrEqual(LogRwinZero.SECS_ELAPSED,
                        partInfo.startSec));
                where.addAnd(criterion.lessOrEqual(LogRwinZero.SECS_ELAPSED,
                        partInfo.endSec));
                // The range includes both startSec and endSec.
                rwinInfo.addAll(table.findAll(where));

                for (LogRwinZero rwin : rwinInfo) {
                    Long msgTimestamp = rwin.getMessageTimestamp();
                    // Rows without a message timestamp are skipped and leave lastMessageTimestamp
                    // unchanged.
                    if (msgTimestamp == null) {
                        continue;
                    }
                    rwinLine.setLength(0);
                    isMessageOutOfOrder = false;
                    long seconds = (msgTimestamp / 1000L);
                    long milis = (msgTimestamp % 1000L);
                    // Same counting rule as writeLayer3Info: timestamps 7000, 7000, 6990 give
                    // counts 0, 1, 2, and the third also logs a warning.
                    if (msgTimestamp > lastMessageTimestamp) {
                        count = 0L;
                    } else if (msgTimestamp < lastMessageTimestamp) {
                        count += 1;
                        isMessageOutOfOrder = true;
                    } else {
                        count += 1;
                    }
                    dateFormat.format(new Date(1));

                    rwinLine.append(dateFormat.format(new Date(seconds * 1000)));
                    rwinLine.append(",");
                    rwinLine.append(milis);
                    rwinLine.append(",");
                    rwinLine.append(count);
                    rwinLine.append(",");
                    if (rwin.getInfoKey() != null) {
                        rwinLine.append(rwin.getInfoKey());
                    }
                    rwinLine.append(",");
                    if (rwin.getInfoValue() != null) {
                        rwinLine.append(rwin.getInfoValue());
                    }

                    String rwinLineString = rwinLine.toString();
                    // Each line is also sent to the logger, before its CRLF is appended.
                    nxCore.config.logger.log(rwinLineString);
                    rwinLine.append("\r\n");
                    outputStream.write(rwinLine.toString().getBytes());
                    if (isMessageOutOfOrder) {
                        nxCore.config.logger
                                .log("Warning: RWinZero Message out of order: "
                                        + rwinLine.toString());
                    }
                    lastMessageTimestamp = msgTimestamp;
                }
            }

            {
                SqliteTable<LogTcpReport> table = new SqliteTable<LogTcpReport>(dbHelper, new ReflectiveDefinition<LogTcpReport>(LogTcpReport.class));
                // The TCP report is looked up by session id alone, so every part of the session
                // writes the same values; with no report the block is left out.
                LogTcpReport reports = table
                        .findById(partInfo.sessionId);
                if (reports != null) {
                    // All statistic rows carry the part end as their time, sessionStartMs + endSec
                    // * 1000, with 0 in the millisecond column; endSec 600 gives ten minutes after
                    // the session start.
                    long milis = partInfo.sessionStartMs + (partInfo.endSec * 1000);
                    String stringDate = dateFormat.format(new Date(milis));

                    rwinLine.setLength(0);
                    // count numbers the fourteen statistic rows from 0 to 13 in the order written;
                    // all are collected in rwinLine and written with one call at the end.
                    count = 0L;
                    rwinLine.append(stringDate).append(",0,").append(count)
                            .append(",");
                    rwinLine.append("Lost Packets Uplink,");
                    Long plAccUpValue = reports.getPlAccUpValue();
                    // A null or non-positive value leaves the value column empty, while the row
                    // and its key are still written.
                    if (plAccUpValue != null && plAccUpValue > 0) {
                        rwinLine.append(plAccUpValue).append(" packets");
                    }
                    rwinLine.append("\r\n");
                    count++;
                    rwinLine.append(stringDate).append(",0,").append(count)
                            .append(",");
                    rwinLine.append("Total Packets Uplink,");
                    Long plAccUpTotalPackets = reports.getPlAccUpTotalPackets();
                    if (plAccUpTotalPackets != null && plAccUpTotalPackets > 0) {
                        rwinLine.append(plAccUpTotalPackets).append(" packets");
                    }
                    rwinLine.append("\r\n");
                    count++;
                    rwinLine.append(stringDate).append(",0,").append(count)
                            .append(",");
                    rwinLine.append("Lost Packets Downlink,");
                    Long plAccDownValue = reports.getPlAccDownValue();
                    if (plAccDownValue != null && plAccDownValue > 0) {
                        rwinLine.append(plAccDownValue).append(" packets");
                    }
                    rwinLine.append("\r\n");
                    count++;
                    rwinLine.append(stringDate).append(",0,").append(count)
                            .append(",");
                    rwinLine.append("Total Packets Downlink,");
                    Long plAccDownTotalPackets = reports
                            .getPlAccDownTotalPackets();
                    if (plAccDownTotalPackets != null
                            && plAccDownTotalPackets > 0) {
                        rwinLine.append(plAccDownTotalPackets).append(
                                " packets");
                    }
                    rwinLine.append("\r\n");
                    count++;
                    rwinLine.append(stringDate).append(",0,").append(count)
                            .append(",");
                    rwinLine.append("Minimum RWIN Size Uplink,");
                    Long rwUpMin = reports.getRwUpMin();
                    if (rwUpMin != null && rwUpMin > 0) {
                        rwinLine.append(rwUpMin).append(" bytes");
                    }
                    rwinLine.append("\r\n");
                    count++;
                    rwinLine.append(stringDate).append(",0,").append(count)
                            .append(",");
                    rwinLine.append("Maximum RWIN Size Uplink,");
                    Long rwUpMax = reports.getRwUpMax();
                    if (rwUpMax != null && rwUpMax > 0) {
                        rwinLine.append(rwUpMax).append(" bytes");
                    }
                    rwinLine.append("\r\n");
                    count++;
                    rwinLine.append(stringDate).append(",0,").append(count)
                            .append(",");
                    rwinLine.append("Average RWIN Size Uplink,");
                    // The average needs a non-negative sum and a positive packet count; otherwise
                    // the value column is left empty, which also avoids dividing by zero.
                    if (reports.getRwAccUpValues() != null
                            && reports.getRwAccUpTotalPackets() != null
                            && reports.getRwAccUpValues() >= 0
                            && reports.getRwAccUpTotalPackets() > 0) {
                        // Averages are rounded up: accumulated values of 1001 over 2 packets give
                        // ceil(500.5) = 501 bytes.
                        rwinLine.append(
                                (int) Math.ceil(reports.getRwAccUpValues()
                                        / (double) reports
                                                .getRwAccUpTotalPackets()))
                                .append(" bytes");
                    }
                    rwinLine.append("\r\n");
                    count++;
                    rwinLine.append(stringDate).append(",0,").append(count)
                            .append(",");
                    rwinLine.append("Minimum RWIN Size Downlink,");
                    Long rwDownMin = reports.getRwDownMin();
                    if (rwDownMin != null && rwDownMin > 0) {
                        rwinLine.append(rwDownMin).append(" bytes");
                    }
                    rwinLine.append("\r\n");
                    count++;
                    rwinLine.append(stringDate).append(",0,").append(count)
                            .append(",");
                    rwinLine.append("Maximum RWIN Size Downlink,");
                    Long rwDownMax = reports.getRwDownMax();
                    if (rwDownMax != null && rwDownMax > 0) {
                        rwinLine.append(rwDownMax).append(" bytes");
                    }
                    rwinLine.append("\r\n");
                    count++;
                    rwinLine.append(stringDate).append(",0,").append(count)
                            .append(",");
                    rwinLine.append("Average RWIN Size Downlink,");
                    if (reports.getRwAccDownValues() != null
                            && reports.getRwAccDownTotalPackets() != null
                            && reports.getRwAccDownValues() >= 0
                            && reports.getRwAccDownTotalPackets() > 0) {
                        rwinLine.append(
                                (int) Math.ceil(reports.getRwAccDownValues()
                                        / (double) reports
                                                .getRwAccDownTotalPackets()))
                                .append(" bytes");
                    }
                    rwinLine.append("\r\n");
                    count++;
                    rwinLine.append(stringDate).append(",0,").append(count)
                            .append(",");
                    // The RTT rows use the uplink RTT fields for minimum, maximum and average
                    // alike.
                    rwinLine.append("Minimum RTT,");
                    Long rttUpMin = reports.getRttUpMin();
                    if (rttUpMin != null && rttUpMin > 0) {
                        rwinLine.append(rttUpMin).append(" ms");
                    }
                    rwinLine.append("\r\n");
                    count++;
                    rwinLine.append(stringDate).append(",0,").append(count)
                            .append(",");
                    rwinLine.append("Maximum RTT,");
                    Long rttUpMax = reports.getRttUpMax();
                    if (rttUpMax != null && rttUpMax > 0) {
                        rwinLine.append(rttUpMax).append(" ms");
                    }
                    rwinLine.append("\r\n");
                    count++;
                    rwinLine.append(stringDate).append(",0,").append(count)
                            .append(",");
                    rwinLine.append("Average RTT,");
                    if (reports.getRttAccUpValues() != null
                            && reports.getRttUpTotal() != null
                            && reports.getRttAccUpValues() >= 0
                            && reports.getRttUpTotal() > 0) {
                        rwinLine.append(
                                (int) Math.ceil(reports.getRttAccUpValues()
                                        / (double) reports.getRttUpTotal()))
                                .append(" ms");
                    }
                    rwinLine.append("\r\n");
                    count++;
                    rwinLine.append(stringDate).append(",0,").append(count)
                            .append(",");
                    // Requested MSS is the last row and gets count 13.
                    rwinLine.append("Requested MSS,");
                    Long mssReqMaxValue = reports.getMssReqMaxValue();
                    if (mssReqMaxValue != null && mssReqMaxValue > 0) {
                        rwinLine.append(mssReqMaxValue).append(" bytes");
                    }
                    rwinLine.append("\r\n");
                    // The whole statistics block goes out in this single write.
                    outputStream.write(rwinLine.toString().getBytes());
                }
            }

            // Closes the entry opened at the top; it is reached only when the entry was created.
            outputStream.closeEntry();
        }
    }

    /**
     * The session file name comes from SessionFiles, and the name is logged before the database is
     * opened.
     */
    protected final DatabaseHelper openDatabase(Session session) {
        String file = SessionFiles.getSessionFileName(session);
        DatabaseHelper dbHelper;
        nxCore.config.logger.log("Opening database: " + file);
        // Passive and Feedback sessions open a PassiveLogDatabase. Every other trigger opens a
        // LogDatabase. Each is upgraded on the session file before it is returned.
        if (session.getSessionTrigger() != Status.Passive && session.getSessionTrigger() != Status.Feedback) {
            dbHelper = new LogDatabase(NxCore.mode);
            ((LogDatabase) dbHelper).upgradeDatabase(file);
        } else {
            dbHelper = new PassiveLogDatabase(NxCore.mode);
            ((PassiveLogDatabase) dbHelper).open(file);
        }
        return dbHelper;
    }

    /**
     * Builds "<userId>.<installId>.<sessionId>.zip" in the app's private zips directory, e.g. user
     * u1, install i9 and session 7 give "u1.i9.7.zip". The pcap writers stage their work files in
     * the same directory.
     */
    protected final File getZipFile(Client client, int sessionId) {
        String zipFileName = StringUtils.format("%s.%s.%d.zip",
                client.getUserId(), client.getInstallId(), sessionId);
        File zipFolder = nxCore.appContext.getDir("zips",
                Context.MODE_PRIVATE);
        File file = new File(zipFolder, zipFileName);
        return file;
    }

    /**
     * Copies the current file of the configured logger into debug.log when that logger is a
     * RotatingFileLog with a file; any other logger, or one without a file, leaves no entry.
     */
    protected final void writeDebugLog(ZipOutputStream outputStream, PartInfo partInfo) throws IOException {
        RandomAccessFile randomAccessFile = null;
        File logFile = null;
        // instanceof is false for null, so a missing logger also ends without an entry.
        if (nxCore.config.logger instanceof RotatingFileLog) {
            logFile = ((RotatingFileLog) nxCore.config.logger).getLogFile();
        }
        if (logFile != null) {
            outputStream.putNextEntry(new ZipEntry(StringUtils.format(
                    "%d.%d/%s", partInfo.sessionId,
                    partInfo.partId, "debug.log")));
            // Holding the logger's monitor during the copy keeps out other code that synchronizes
            // on the same logger object while the file is read. On an IOException the stack trace
            // is printed and the entry is closed with whatever was copied.
            synchronized (nxCore.config.logger) {
                try {
                    randomAccessFile = new RandomAccessFile(logFile, "r");
                    byte buffer[] = new byte[8192];
                    while (true) {
                        int readLen = randomAccessFile.read(buffer);
                        if (readLen > 0) {
                            outputStream.write(buffer, 0, readLen);
                        } else {
                            break;
                        }
                    }
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Closes the entry whether or not the copy succeeded.
            outputStream.closeEntry();
        }
    }

    /**
     * Writes one row from the session's LogNxRay record, or only the header when there is none.
     * The 21 columns follow the header order; network_interface and operation_mode are always
     * empty.
     */
    protected final void writeNxRayCsv(DatabaseHelper helper, ZipOutputStream out, PartInfo part) throws IOException {
        out.putNextEntry(new ZipEntry(
                StringUtils.format("%d.%d/%s", part.sessionId, part.partId, "nxray.csv")));
        out.write("install_id,version,session_id,packet_id,license,platform,network_interface,job_id,job_name,job_timestamp,job_cycle,total_cycles,cycle_status,session_trigger,user_profile,operation_mode,activity_radio_upload_threshold,activity_radio_download_threshold,activity_ip_upload_threshold,activity_ip_download_threshold,part_trigger\r\n\r\n".getBytes());

        // Query nxRay log by session_id
        DataAccess da = new SqliteTable(helper, new ReflectiveDefinition(LogNxRay.class));
        LogNxRay where = (LogNxRay) da.createEntity();
        where.setSessionId(part.sessionId);
        // findById is given a probe carrying the session id and returns the record or null.
        LogNxRay e = (LogNxRay) da.findById(where);
        // Without a record the entry is closed with only its header, and the method returns before
        // building a row.
        if (e == null) {
            out.closeEntry();
            return;
        }

        StringBuilder sb = new StringBuilder();

        // install_id
        if (e.getInstallId() != null) sb.append(e.getInstallId());
        sb.append(",");

        // version
        if (e.getVersion() != null) sb.append(e.getVersion().replace(",", " "));
        sb.append(",");

        // session_id
        if (e.getSessionId() != null) sb.append(e.getSessionId());
        // packet_id comes from the part, not from the stored record, so each part can carry its
        // own value.
        sb.append(",");

        // packet_id
        sb.append(part.packetId).append(",");

        // license
        if (e.getLicense() != null) sb.append(e.getLicense().toString());
        // The platform column comes from NxCore.mode rather than from the record, and
        // network_interface after it is always empty.
        sb.append(",");

        // platform
        sb.append(NxCore.mode.getPlatformName()).append(",");

        // network_interface
        sb.append(",");

        // if trigger Manual, Onebutton or Scheduled
        if (e.getSessionTrigger() == Status.Manual || e.getSessionTrigger() == Status.Onebutton || e.getSessionTrigger() == Status.Scheduled) {
            // job_id
            if (e.getJobId() != null) sb.append(e.getJobId());
            sb.append(",");

            // job_name
            if (e.getJobName() != null) sb.append(e.getJobName());
            sb.append(",");

            // job_timestamp
            if (e.getSecsElapsed() != null) {
                dateFormat.format(new Date(1L));
                sb.append(dateFormat.format(new Date(part.sessionStartMs + e.getSecsElapsed() * 1000)));
            }
            sb.append(",");

            // cycle
            if (e.getJobCycle() != null) sb.append(e.getJobCycle());
            sb.append(",");

            // total_cycles
            if (e.getTotalCycles() != null) sb.append(e.getTotalCycles());
            sb.append(",");
        } else {
            // Any other trigger writes five empty columns in place of job id, job name, job
            // timestamp, cycle and total cycles.
            sb.append(",").append(",").append(",").append(",").append(",");
        }

        // cycle status
        if (e.getJobStatus() != null) sb.append(e.getJobStatus().name()).append(",");
        else if (e.getSessionTrigger() != null
                && (e.getSessionTrigger() == Status.Manual || e.getSessionTrigger() == Status.Onebutton || e.getSessionTrigger() == Status.Scheduled)) {
            // A missing job status becomes UnknownError for the Manual, Onebutton and Scheduled
            // triggers and an empty column otherwise.
            sb.append(JobStatus.UnknownError).append(",");
        } else {
            sb.append(",");
        }

        // session trigger
        if (e.getSessionTrigger() != null) sb.append(Status.toLabel(e.getSessionTrigger()));
        // Status.toLabel gives the text written for the trigger.
        sb.append(",");

        // user profile
        if (e.getUserProfile() != null) sb.append(e.getUserProfile());
        sb.append(",");

        // operation mode
        sb.append(",");

        // threshold (radio ul, radio dl, ip ul, ip dl)
        if (e.getActivityRadioUploadThreshold() != null) sb.append(e.getActivityRadioUploadThreshold());
        sb.append(",");
        if (e.getActivityRadioDownloadThreshold() != null) sb.append(e.getActivityRadioDownloadThreshold());
        sb.append(",");
        if (e.getActivityIpUploadThreshold() != null) sb.append(e.getActivityIpUploadThreshold());
        sb.append(",");
        if (e.getActivityIpDownloadThreshold() != null) sb.append(e.getActivityIpDownloadThreshold());
        sb.append(",");

        // part trigger
        if (part.partTrigger != null) {
            // NotificationReason.getKey gives the written key; a null part trigger leaves the last
            // column empty.
            sb.append(NotificationReason.getKey(part.partTrigger));
        }

        sb.append("\r\n");
        // The entry holds exactly one data row in this branch.
        out.write(sb.toString().getBytes());
        out.closeEntry();
    }

    /**
     * Copies the QC diagnostic log into QcDiag.log while holding the log's lock. When the log has
     * no current file the method returns before creating an entry, so the archive then lacks
     * QcDiag.log.
     */
    protected final void writeQcDiagLog(ZipOutputStream out, PartInfo part) throws IOException {
        RotatingFileLog qcDiagLog = nxCore.config.qcDiagLog;
        File file = qcDiagLog.getLogFile();
        if (file == null)
            return;
        out.putNextEntry(new ZipEntry(StringUtils.format("%d.%d/%s",
                part.sessionId, part.partId, "QcDiag.log")));
        // Holds the log object's monitor during the copy; an IOException prints its stack trace
        // and the entry is closed with what was copied.
        synchronized (nxCore.config.qcDiagLog) {
            try {
                RandomAccessFile reader = new RandomAccessFile(file, "r");
                byte[] buff = new byte[8192];
                int bytes = 0;
                while ((bytes = reader.read(buff)) > 0) {
                    out.write(buff, 0, bytes);
                }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        out.closeEntry();
    }

    /**
     * Writes the part's activity rows as 1/0 flags from LogActivity. It uses the same entry name
     * as writeActivityPlusCsv, so only one of the two may run for a part; a second putNextEntry
     * with that name throws ZipException.
     */
    protected final void writeActivityCsv(DatabaseHelper helper, ZipOutputStream out, PartInfo part) throws IOException {
        out.putNextEntry(new ZipEntry(StringUtils.format("%d.%d/%s", part.sessionId, part.partId, "activity.csv")));
        out.write("timestamp,activity_radio_up,activity_radio_down,activity_ip_up,activity_ip_down,activity_user\r\n\r\n".getBytes());

        StringBuilder sb = new StringBuilder();

        // Query log-activity by session_id for this part
        DataAccess da = new SqliteTable(helper, new ReflectiveDefinition(LogActivity.class));
        List<LogActivity> entries = new LinkedList<LogActivity>();

        // For later parts, take the latest entry before the part start and move it to the part start
        if (part.partId > 1) {
            // For later parts, the first row of this query is taken as the latest activity before
            // the part.
            WhereClause wc = new WhereClause();
            Criterion c = da.createCriterion();
            wc.addAnd(c.equalTo(LogActivity.SESSION_ID, part.sessionId));
            wc.addAnd(c.lessThan(LogActivity.SECS_ELAPSED, part.startSec));
            wc.disable();
            wc.setKey(1);

            // The lookup uses lessThan, so a row exactly at startSec comes only from the range
            // query below.
            List result = da.findAll(wc);
            if (result.size() > 0) {
                LogActivity lastPolled = (LogActivity) da.getEntry(result.get(0));
                // The carried row is shown at startSec, so the part opens with the flags in force
                // when it began.
                lastPolled.setSecsElapsed(part.startSec);
                entries.add(lastPolled);
            }
        }

        // Add all queried activities within the range of part.start/endSec
        WhereClause wc = new WhereClause();
        Criterion c = da.createCriterion();
        wc.addAnd(c.equalTo(LogActivity.SESSION_ID, part.sessionId));
        wc.addAnd(c.greaterOrEqual(LogActivity.SECS_ELAPSED, part.startSec));
        wc.addAnd(c.lessOrEqual(LogActivity.SECS_ELAPSED, part.endSec));

        // The range includes endSec itself.
        entries.addAll(da.findAll(wc));

        // Don't write duplicates: (lastAdded != currentEntry)
        LogActivity last = null;
        for (LogActivity curEntry : entries) {
            // Each row is compared only with the row written just before it, so rows A, A, B, A
            // print as A, B, A.
            if (last == null || !last.equals(curEntry)) {
                sb.setLength(0);

                if (curEntry.getSecsElapsed() != null) {
                    dateFormat.format(new Date(1L));
                    // Whole seconds after the session start, formatted with dateFormat.
                    sb.append(dateFormat.format(new Date(part.sessionStartMs + curEntry.getSecsElapsed() * 1000)));
                }
                sb.append(",");

                // Each flag is written as 1 or 0; null leaves its column empty.
                if (curEntry.getActivityRadioUp() != null) sb.append(curEntry.getActivityRadioUp() ? 1 : 0);
                sb.append(",");
                if (curEntry.getActivityRadioDown() != null) sb.append(curEntry.getActivityRadioDown() ? 1 : 0);
                sb.append(",");
                if (curEntry.getActivityIpUp() != null) sb.append(curEntry.getActivityIpUp() ? 1 : 0);
                sb.append(",");
                if (curEntry.getActivityIpDown() != null) sb.append(curEntry.getActivityIpDown() ? 1 : 0);
                sb.append(",");
                if (curEntry.getUserActivity() != null) sb.append(curEntry.getUserActivity() ? 1 : 0);

                sb.append("\r\n");
                out.write(sb.toString().getBytes());
                last = curEntry;
            }
        }

        out.closeEntry();
    }

    /**
     * Copies the QC diagnostic decoder log into QcDiagDecoder.log; when that log has no current
     * file the method returns without creating an entry.
     */
    protected final void writeQcDiagDecoderLog(ZipOutputStream out, PartInfo part) throws IOException {
        RotatingFileLog qcDiagLog = nxCore.config.qcDiagDecoderLog;
        File file = qcDiagLog.getLogFile();
        if (file == null)
            return;
        out.putNextEntry(new ZipEntry(StringUtils.format("%d.%d/%s",
                part.sessionId, part.partId, "QcDiagDecoder.log")));

        // The log object's monitor is held during the copy; an IOException prints its stack trace
        // and the entry is closed with what was copied.
        synchronized (nxCore.config.qcDiagDecoderLog) {
            try {
                RandomAccessFile reader = new RandomAccessFile(file, "r");
                byte[] buff = new byte[8192];
                int bytes = 0;
                while ((bytes = reader.read(buff)) > 0) {
                    out.write(buff, 0, bytes);
                }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        out.closeEntry();
    }

    /**
     * Same format, carry step, duplicate check and entry name as writeActivityCsv, read from the
     * LogActivityPlus table instead; only one of the two may run for a part.
     */
    protected final void writeActivityPlusCsv(DatabaseHelper helper, ZipOutputStream out, PartInfo part) throws IOException {
        out.putNextEntry(new ZipEntry(StringUtils.format("%d.%d/%s", part.sessionId, part.partId, "activity.csv")));
        out.write("timestamp,activity_radio_up,activity_radio_down,activity_ip_up,activity_ip_down,activity_user\r\n\r\n".getBytes());

        StringBuilder sb = new StringBuilder();

        // Query log-activityPlus by session_id for this part
        DataAccess da = new SqliteTable(helper, new ReflectiveDefinition(LogActivityPlus.class));
        List<LogActivityPlus> entries = new LinkedList<LogActivityPlus>();

        // For later parts, take the latest entry before the part start and move it to the part start
        if (part.partId > 1) {
            WhereClause wc = new WhereClause();
            Criterion c = da.createCriterion();
            wc.addAnd(c.equalTo(LogActivityPlus.SESSION_ID, part.sessionId));
            wc.addAnd(c.lessThan(LogActivityPlus.SECS_ELAPSED, part.startSec));
            wc.disable();
            wc.setKey(1);

            List result = da.findAll(wc);
            if (result.size() > 0) {
                // The carried row's second is moved to startSec so the part opens with the earlier
                // flags.
                LogActivityPlus lastPolled = (LogActivityPlus) da.getEntry(result.get(0));
                lastPolled.setSecsElapsed(part.startSec);
                entries.add(lastPolled);
            }
        }

        // Add all queried activities within the range of part.start/endSec
        WhereClause wc = new WhereClause();
        Criterion c = da.createCriterion();
        wc.addAnd(c.equalTo(LogActivityPlus.SESSION_ID, part.sessionId));
        wc.addAnd(c.greaterOrEqual(LogActivityPlus.SECS_ELAPSED, part.startSec));
        wc.addAnd(c.lessOrEqual(LogActivityPlus.SECS_ELAPSED, part.endSec));


        entries.addAll(da.findAll(wc));

        // Don't write duplicates: (lastAdded != currentEntry)
        LogActivityPlus last = null;
        for (LogActivityPlus curEntry : entries) {
            // A row equal to the one just written is skipped; non-adjacent repeats are still
            // written.
            if (last == null || !last.equals(curEntry)) {
                sb.setLength(0);

                if (curEntry.getSecsElapsed() != null) {
                    dateFormat.format(new Date(1L));
                    sb.append(dateFormat.format(new Date(part.sessionStartMs + curEntry.getSecsElapsed() * 1000)));
                }
                sb.append(",");

                if (curEntry.getActivityRadioUp() != null) sb.append(curEntry.getActivityRadioUp() ? 1 : 0);
                sb.append(",");
                if (curEntry.getActivityRadioDown() != null) sb.append(curEntry.getActivityRadioDown() ? 1 : 0);
                sb.append(",");
                if (curEntry.getActivityIpUp() != null) sb.append(curEntry.getActivityIpUp() ? 1 : 0);
                sb.append(",");
                if (curEntry.getActivityIpDown() != null) sb.append(curEntry.getActivityIpDown() ? 1 : 0);
                sb.append(",");
                if (curEntry.getUserActivity() != null) sb.append(curEntry.getUserActivity() ? 1 : 0);

                sb.append("\r\n");
                out.write(sb.toString().getBytes());
                last = curEntry;
            }
        }

        out.closeEntry();
    }

    /**
     * Writes operator.csv from collectOperatorLogs. For the NxDroidPlus edition,
     * backfillOperatorCells runs first and has flushed its filled cell ids and LACs before the
     * rows are read; other editions export the stored values as they are.
     */
    protected final void writeOperatorCsv(DatabaseHelper helper, ZipOutputStream out, PartInfo part) throws IOException {
        out.putNextEntry(new ZipEntry(StringUtils.format("%d.%d/%s", part.sessionId, part.partId, "operator.csv")));
        out.write("timestamp,name,mcc,mnc,lac,cell_id,rat,data_technology_downlink,data_technology_uplink\r\n\r\n".getBytes());

        StringBuilder sb = new StringBuilder();

        // Get all logged operator entries in this part
        if (NxCore.mode == Edition.NxDroidPlus)
            backfillOperatorCells(helper, part);
        // The list starts with the carried row for later parts, followed by the part's rows in
        // [startSec, endSec).
        List<LogOperator> entries = collectOperatorLogs(helper, part);

        LogOperator last = null;
        for (LogOperator curEntry : entries) {
            // A row equal to the one written just before it is skipped, which also drops a carried
            // row that repeats the first row of the part.
            if (last == null || !last.equals(curEntry)) {
                sb.setLength(0);

                // timestamp
                if (curEntry.getSecsElapsed() != null) {
                    dateFormat.format(new Date(1L));
                    sb.append(dateFormat.format(new Date(part.sessionStartMs + curEntry.getSecsElapsed() * 1000)));
                }
                sb.append(",");

                // name
                if (curEntry.getName() != null) sb.append(curEntry.getName().replace(",", " "));
                sb.append(",");

                // mcc
                if (curEntry.getMcc() != null) sb.append(StringUtils.format("%03d", curEntry.getMcc().intValue()));
                sb.append(",");

                // mnc
                if (curEntry.getMnc() != null) sb.append(StringUtils.format("%03d", curEntry.getMnc().intValue()));
                sb.append(",");

                // lac
                if (curEntry.getLac() != null) sb.append(StringUtils.format("%d", curEntry.getLac().intValue()));
                sb.append(",");

                // cellId
                if (curEntry.getCellId() != null) sb.append(StringUtils.format("%d", curEntry.getCellId().intValue()));
                sb.append(",");

                // rat
                if (curEntry.getRat() != null) sb.append(curEntry.getRat().toString());
                // Unlike the other columns, the two data technology values below are written
                // without a null check, so every operator row must carry both or toString throws.
                sb.append(",");

                // data_techonology downlink
                sb.append(curEntry.getDataTechnologyDownlink().toString());
                sb.append(",");

                // data_technology uplink
                sb.append(curEntry.getDataTechnologyUplink().toString());

                sb.append("\r\n");
                out.write(sb.toString().getBytes());
                // last tracks only written rows, so skipped rows do not become the reference for
                // the next comparison.
                last = curEntry;
            }
        }

        out.closeEntry();
    }

    /**
     * Copies the pcap log into Pcap.log while holding the log's lock; when the log has no current
     * file the method returns without creating an entry.
     */
    protected final void writePcapLog(ZipOutputStream out, PartInfo part) throws IOException {
        RotatingFileLog pcapLog = nxCore.config.pcapLog;
        File file = pcapLog.getLogFile();
        if (file == null)
            return;
        out.putNextEntry(new ZipEntry(StringUtils.format("%d.%d/%s",
                part.sessionId, part.partId, "Pcap.log")));

        // The log object's monitor is held during the copy; an IOException prints its stack trace
        // and the entry is closed with what was copied.
        synchronized (pcapLog) {
            try {
                RandomAccessFile reader = new RandomAccessFile(file, "r");
                byte[] buff = new byte[8192];
                int bytes = 0;
                while ((bytes = reader.read(buff)) > 0) {
                    out.write(buff, 0, bytes);
                }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        out.closeEntry();
    }

    /**
     * Writes operator.csv with a *_system column after each base column, taken from the LacSystem,
     * CellIdSystem, RatTmp and DataTechnology*Tmp getters. It uses the same entry name as
     * writeOperatorCsv, so it replaces that writer for a part rather than joining it.
     */
    protected final void writeOperatorExtendedCsv(DatabaseHelper helper, ZipOutputStream out, PartInfo part) throws IOException {
        out.putNextEntry(new ZipEntry(StringUtils.format("%d.%d/%s", part.sessionId, part.partId, "operator.csv")));
        out.write("timestamp,name,mcc,mnc,lac,lac_system,cell_id,cell_id_system,rat,rat_system,data_technology_downlink,DTD_system,data_technology_uplink,DTU_system\r\n\r\n".getBytes());

        StringBuilder sb = new StringBuilder();

        // Get all logged operator entries in this part
        if (NxCore.mode == Edition.NxDroidPlus)
            backfillOperatorCells(helper, part);
        // Same source, carry step and backfill as writeOperatorCsv.
        List<LogOperator> entries = collectOperatorLogs(helper, part);

        LogOperator last = null;
        for (LogOperator curEntry : entries) {
            if (last == null || !last.equals(curEntry)) {
                sb.setLength(0);

                // timestamp
                if (curEntry.getSecsElapsed() != null) {
                    dateFormat.format(new Date(1L));
                    sb.append(dateFormat.format(new Date(part.sessionStartMs + curEntry.getSecsElapsed() * 1000)));
                }
                sb.append(",");

                // name
                if (curEntry.getName() != null) sb.append(curEntry.getName().replace(",", " "));
                sb.append(",");

                // mcc
                if (curEntry.getMcc() != null) sb.append(StringUtils.format("%03d", curEntry.getMcc().intValue()));
                sb.append(",");

                // mnc
                if (curEntry.getMnc() != null) sb.append(StringUtils.format("%03d", curEntry.getMnc().intValue()));
                sb.append(",");

                // lac
                if (curEntry.getLac() != null) sb.append(StringUtils.format("%d", curEntry.getLac().intValue()));
                sb.append(",");

                // lac system
                if (curEntry.getLacSystem() != null) sb.append(StringUtils.format("%d", curEntry.getLacSystem().intValue()));
                sb.append(",");

                // cellId
                if (curEntry.getCellId() != null) sb.append(StringUtils.format("%d", curEntry.getCellId().intValue()));
                sb.append(",");

                // cell id system
                if (curEntry.getCellIdSystem() != null) sb.append(StringUtils.format("%d", curEntry.getCellIdSystem().intValue()));
                sb.append(",");

                // rat
                if (curEntry.getRat() != null) sb.append(curEntry.getRat().toString());
                // The rat_system column is read from getRatTmp.
                sb.append(",");

                // rat system
                if (curEntry.getRatTmp() != null) sb.append(curEntry.getRatTmp().toString());
                // The downlink and uplink data technology values have no null check and must be
                // present on every row; their *_system counterparts may be null.
                sb.append(",");

                // data_techonology downlink
                sb.append(curEntry.getDataTechnologyDownlink().toString());
                sb.append(",");

                // dtdtmp system
                if (curEntry.getDataTechnologyDownlinkTmp() != null) sb.append(curEntry.getDataTechnologyDownlinkTmp().toString());
                sb.append(",");

                // data_technology uplink
                sb.append(curEntry.getDataTechnologyUplink().toString());
                sb.append(",");

                // data technology uplink system
                if (curEntry.getDataTechnologyUplinkTmp() != null) sb.append(curEntry.getDataTechnologyUplinkTmp().toString());

                sb.append("\r\n");
                out.write(sb.toString().getBytes());
                last = curEntry;
            }
        }

        out.closeEntry();
    }

	private Integer[] values;

	/**
	 * Writes system.csv with the carry-forward pattern of collectRadioLogs, inline: for later
	 * parts an earlier row, if any, adds a blank row at startSec with delta 1 unless the first row
	 * in the part already sits at startSec.
	 */
	protected final void writeSystemLog(DatabaseHelper databaseHelper, ZipOutputStream zipOutputStream, PartInfo part) throws IOException {
		LogSystem leadingLog = null;

		zipOutputStream.putNextEntry(new ZipEntry(StringUtils.format("%d.%d/%s", part.sessionId, part.partId, "system.csv")));
		zipOutputStream.write("timestamp,secs_elapsed,secs_delta,cpu_load,ram_usage,foreground_process\r\n\r\n".getBytes());
		StringBuilder sb = new StringBuilder();

		DataAccess<LogSystem> dataAccess = new SqliteTable<LogSystem>(databaseHelper, new ReflectiveDefinition<LogSystem>(LogSystem.class));

		List<LogSystem> logs = new LinkedList<LogSystem>();

		if (part.partId > 1) {
			// look up the last entry before this part starts
			WhereClause c = new WhereClause();
			Criterion crit = dataAccess.createCriterion();
			c.addAnd(crit.equalTo(LogSystem.SESSION_ID, part.sessionId));
			c.addAnd(crit.lessThan(LogSystem.SECS_ELAPSED, part.startSec));
			c.disable();
			c.setKey(1);
			// The first row returned is taken as the latest system row before the part; only its
			// existence is used below.
			List ids = dataAccess.findAll(c);

			if (ids.size() > 0) {
				// This reference is replaced below, so no value of the earlier row reaches the
				// CSV.
				leadingLog = dataAccess.getEntry(ids.get(0));
			}
		}

		WhereClause rangeClause = new WhereClause();
		Criterion rangeCrit = dataAccess.createCriterion();
		rangeClause.addAnd(rangeCrit.equalTo(LogSystem.SESSION_ID, part.sessionId));
		rangeClause.addAnd(rangeCrit.greaterOrEqual(LogSystem.SECS_ELAPSED, part.startSec));
		rangeClause.addAnd(rangeCrit.lessOrEqual(LogSystem.SECS_ELAPSED, part.endSec));
		// Rows inside the part, endSec included.
		List<LogSystem> entries = dataAccess.findAll(rangeClause);

		if (leadingLog != null) {
			if (entries.size() > 0) {
				LogSystem l = entries.get(0);
				// Example: part starts at 600 and the first row is at 603; a blank row at 600 with
				// delta 1 is written first and the 603 row's delta becomes 3.
				if (l.getSecsElapsed().intValue() != part.startSec) {
					// insert an entry at the start of the part
					leadingLog = dataAccess.createEntity();
					leadingLog.setSecsElapsed(part.startSec);
					leadingLog.setSecsDelta(1);
					leadingLog.setSessionId(part.sessionId);
					dataAccess.cacheEntry(leadingLog);

					// adjust delta 
					l.setSecsDelta(l.getSecsElapsed() - part.startSec);
					dataAccess.cacheEntry(l);
				} else {
					// The first row already covers startSec, so no extra row is written.
					leadingLog = null;
				}
			} else {
				// fill with empty entry log until end
				leadingLog = dataAccess.createEntity();
				// With no rows in the part, a single blank row at startSec with delta 1 is all the
				// CSV holds.
				leadingLog.setSecsElapsed(part.startSec);
				leadingLog.setSecsDelta(1);
				leadingLog.setSessionId(part.sessionId);
				dataAccess.cacheEntry(leadingLog);
			}
		}

		if (leadingLog != null) {
			logs.add(leadingLog);
		}

		// Order is the added row, if any, followed by the part's rows as the query returned them.
		logs.addAll(entries);

		for (LogSystem l : logs) {
			sb.setLength(0);
			if (l.getSecsElapsed() != null) {
				dateFormat.format(new Date(1));
				sb.append(dateFormat.format(new Date(part.sessionStartMs + l.getSecsElapsed() * 1000)));
			}
			sb.append(",");
			if (l.getSecsElapsed() != null) {
				sb.append(l.getSecsElapsed());
			}
			sb.append(",");
			// secs_delta is written as stored, apart from the adjustments made above.
			if (l.getSecsDelta() != null) {
				sb.append(l.getSecsDelta());
			}
			sb.append(",");
			if (l.getCpuLoad() != null) {
				sb.append(l.getCpuLoad());
			}
			sb.append(",");
			if (l.getRamUsage() != null) {
				sb.append(l.getRamUsage());
			}
			sb.append(",");
			if (l.getForegroundProcess() != null) {
				sb.append(l.getForegroundProcess());
			}
			sb.append("\r\n");
			zipOutputStream.write(sb.toString().getBytes());
		}

		zipOutputStream.closeEntry();
	}

	/**
	 * Writes session.csv from collectSessionLogs, whose rows have no lower bound, so each part
	 * lists every session row from the start of the session up to its own end.
	 */
	protected final void writeSessionLog(DatabaseHelper databaseHelper, ZipOutputStream zipOutputStream, PartInfo part) throws IOException {
		zipOutputStream.putNextEntry(new ZipEntry(StringUtils.format("%d.%d/%s", part.sessionId, part.partId, "session.csv")));
		zipOutputStream.write("timestamp,status,apn,ip_address,subnet_mask,default_gateway,connection_delay\r\n\r\n".getBytes());
		StringBuilder sb = new StringBuilder();

		// Rows come in the order findRelated returned them.
		List<LogSession> logs = collectSessionLogs(databaseHelper, part);

		for (LogSession l : logs) {
			sb.setLength(0);
			if (l.getSecsElapsed() != null) {
				dateFormat.format(new Date(1));
				sb.append(dateFormat.format(new Date(part.sessionStartMs + l.getSecsElapsed() * 1000)));
			}
			sb.append(",");
			if (l.getStatus() != null) {
				sb.append(l.getStatus().toString());
			}
			sb.append(",");
			// CR and LF are replaced along with commas because a line break inside the APN would
			// start a new CSV row.
			String apn = l.getApn();
			if (apn != null) {
				// filter commas and newlines
				apn = apn.replace(",", " ").replace("\r", " ").replace("\n", " ");
				sb.append(apn);
			}
			sb.append(",");
			if (l.getIpAddress() != null) {
				sb.append(l.getIpAddress());
			}
			sb.append(",");
			if (l.getSubnetMask() != null) {
				sb.append(l.getSubnetMask());
			}
			sb.append(",");

			if (l.getDefaultGateway() != null) {
				sb.append(l.getDefaultGateway());
			}
			sb.append(",");
			if (l.getConnectionDelay() != null) {
				sb.append(l.getConnectionDelay());
			}
			sb.append("\r\n");
			zipOutputStream.write(sb.toString().getBytes());
		}

		zipOutputStream.closeEntry();
	}

	/**
	 * Writes radio.csv from collectRadioLogs, including its synthetic start row. It shares its
	 * entry name with writeRadioCsv, which adds system and per-PSC columns, so only one of the two
	 * may run for a part.
	 */
	protected final void writeRadioLog(DatabaseHelper databaseHelper, ZipOutputStream zipOutputStream, PartInfo part) throws IOException {
		zipOutputStream.putNextEntry(new ZipEntry(StringUtils.format("%d.%d/%s", part.sessionId, part.partId, "radio.csv")));
		zipOutputStream
				.write("timestamp,secs_elapsed,secs_delta,bcch,bsic,rxlev,rxqual,uarfcn,psc,rssi,txpower,ecio,rscp,number_of_cells,cqi,hs-dsch_qam16_packets,hs-dsch_qam64_packets,hs-dsch_qpsk_packets,hs-dsch_uplink_total,hs-dsch_sched_packets,hs-dsch_nack_packets,hs-dsch_traffic,number_of_codes,e-dch_traffic,e-dch_packets,serving_grant_initial,serving_grant,happy_packets,lte_uarfcn,lte_phys_cell_id,lte_rsrp,lte_rsrq,lte_rssi,lte_cqi,lte_txpower,pdsch_sched_sbfrm,pdsch_total_packets,pdsch_sched_packets,pdsch_nack_packets,pdsch_qpsk_packets,pdsch_qam16_packets,pdsch_qam64_packets,pdsch_traffic,pdsch_rbs,pusch_sched_sbfrm,pusch_sched_packets,pusch_bpsk_packets,pusch_qpsk_packets,pusch_qam16_packets,pusch_qam64_packets,pusch_traffic,pusch_rbs\r\n\r\n"
						.getBytes());
		StringBuilder sb = new StringBuilder();

		// The rows are the part's radio rows in [startSec, endSec), possibly preceded by a blank
		// row at startSec.
		List<LogRadio> logs = collectRadioLogs(databaseHelper, part);

		for (LogRadio l : logs) {
			sb.setLength(0);
			l.getDataTechnologyDownlink();
			l.getDataTechnologyUplink();
			if (l.getSecsElapsed() != null) {
				dateFormat.format(new Date(1));
				sb.append(dateFormat.format(new Date(part.sessionStartMs + l.getSecsElapsed() * 1000)));
			}
			sb.append(",");
			if (l.getSecsElapsed() != null) {
				sb.append(l.getSecsElapsed());
			}
			sb.append(",");
			if (l.getSecsDelta() != null) {
				sb.append(l.getSecsDelta());
			}
			sb.append(",");
			if (l.getBcch() != null) {
				sb.append(l.getBcch());
			}
			sb.append(",");
			if (l.getBsic() != null) {
				sb.append(l.getBsic());
			}
			sb.append(",");
			if (l.getRxLev() != null) {
				sb.append(l.getRxLev());
			}
			sb.append(",");
			if (l.getRxQual() != null) {
				sb.append(l.getRxQual());
			}
			sb.append(",");
			if (l.getUarfcn() != null) {
				sb.append(l.getUarfcn());
			}
			sb.append(",");
			if (l.getPsc() != null) {
				sb.append(l.getPsc());
			}
			sb.append(",");
			if (l.getRssi() != null) {
				sb.append(l.getRssi());
			}
			sb.append(",");
			if (l.getTxPower() != null) {
				sb.append(l.getTxPower());
			}
			sb.append(",");
			if (l.getEcio() != null) {
				sb.append(l.getEcio());
			}
			sb.append(",");
			if (l.getRscp() != null) {
				sb.append(l.getRscp());
			}
			sb.append(",");
			if (l.getNumberOfCells() != null) {
				sb.append(l.getNumberOfCells());
			}
			sb.append(",");
			if (l.getCqi() != null) {
				sb.append(l.getCqi().toString());
			}
			sb.append(",");
			if (l.getHsDschQam16Packets() != null) {
				sb.append(l.getHsDschQam16Packets());
			}
			sb.append(",");
			if (l.getHsDschQam64Packets() != null) {
				sb.append(l.getHsDschQam64Packets());
			}
			sb.append(",");
			if (l.getHsDschQpskPackets() != null) {
				sb.append(l.getHsDschQpskPackets());
			}
			sb.append(",");
			if (l.getHsDschUplinkTotal() != null) {
				sb.append(l.getHsDschUplinkTotal());
			}
			sb.append(",");
			if (l.getHsDschSchedPackets() != null) {
				sb.append(l.getHsDschSchedPackets());
			}
			sb.append(",");
			if (l.getHsDschNackPackets() != null) {
				sb.append(l.getHsDschNackPackets());
			}
			sb.append(",");
			if (l.getHsDschTraffic() != null) {
				sb.append(l.getHsDschTraffic());
			}
			sb.append(",");
			if (l.getNumberOfCodes() != null) {
				sb.append(l.getNumberOfCodes());
			}
			sb.append(",");
			if (l.getEDchTraffic() != null) {
				sb.append(l.getEDchTraffic());
			}
			sb.append(",");
			if (l.getEDchPackets() != null) {
				sb.append(l.getEDchPackets());
			}
			sb.append(",");
			if (l.getServingGrantInitial() != null) {
				sb.append(l.getServingGrantInitial());
			}
			sb.append(",");
			if (l.getServingGrant() != null) {
				sb.append(l.getServingGrant());
			}
			sb.append(",");
			if (l.getHappyPackets() != null) {
				sb.append(l.getHappyPackets());
			}
			sb.append(",");
			if (l.getLteEarfcn() != null) {
				sb.append(l.getLteEarfcn());
			}
			sb.append(",");
			if (l.getLtePhysCellId() != null) {
				sb.append(l.getLtePhysCellId());
			}
			sb.append(",");
			if (l.getLteRsrp() != null) {
				sb.append(l.getLteRsrp());
			}
			sb.append(",");
			if (l.getLteRsrq() != null) {
				sb.append(l.getLteRsrq());
			}
			sb.append(",");
			if (l.getLteRssi() != null) {
				sb.append(l.getLteRssi());
			}
			sb.append(",");
			if (l.getLteCqi() != null) {
				sb.append(l.getLteCqi());
			}
			sb.append(",");
			if (l.getLteTxPower() != null) {
				sb.append(l.getLteTxPower());
			}
			sb.append(",");
			if (l.getLtePdschSchedSubFrames() != null) {
				sb.append(l.getLtePdschSchedSubFrames());
			}
			sb.append(",");
			// pdsch_total_packets is written as a fixed value
			sb.append("2000");
			sb.append(",");
			if (l.getLtePdschSchedPackets() != null) {
				sb.append(l.getLtePdschSchedPackets());
			}
			sb.append(",");
			if (l.getLtePdschNackPackets() != null) {
				sb.append(l.getLtePdschNackPackets());
			}
			sb.append(",");
			if (l.getLtePdschQpskPackets() != null) {
				sb.append(l.getLtePdschQpskPackets());
			}
			sb.append(",");
			if (l.getLtePdsch16QamPackets() != null) {
				sb.append(l.getLtePdsch16QamPackets());
			}
			sb.append(",");
			if (l.getLtePdschQam64Packets() != null) {
				sb.append(l.getLtePdschQam64Packets());
			}
			sb.append(",");
			if (l.getLtePdschTraffic() != null) {
				sb.append(l.getLtePdschTraffic());
			}
			sb.append(",");
			if (l.getLtePdschRbs() != null) {
				sb.append(l.getLtePdschRbs());
			}
			sb.append(",");
			if (l.getLtePuschSchedPackets() != null) {
				sb.append(l.getLtePuschSchedPackets());
			}
			sb.append(",");
			if (l.getLtePuschSchedPackets() != null) {
				sb.append(l.getLtePuschSchedPackets());
			}
			sb.append(",");
			if (l.getLtePuschBpskPackets() != null) {
				sb.append(l.getLtePuschBpskPackets());
			}
			sb.append(",");
			if (l.getLtePuschQpskPackets() != null) {
				sb.append(l.getLtePuschQpskPackets());
			}
			sb.append(",");
			if (l.getLtePusch16QamPackets() != null) {
				sb.append(l.getLtePusch16QamPackets());
			}
			sb.append(",");
			if (l.getLtePuschQam64Packets() != null) {
				sb.append(l.getLtePuschQam64Packets());
			}
			sb.append(",");
			if (l.getLtePuschTraffic() != null) {
				sb.append(l.getLtePuschTraffic());
			}
			sb.append(",");
			if (l.getLtePuschRbs() != null) {
				sb.append(l.getLtePuschRbs());
			}
			sb.append("\r\n");
			zipOutputStream.write(sb.toString().getBytes());
		}
		zipOutputStream.closeEntry();
	}

	/**
	 * Same rows and fixed pdsch_total_packets value as writeRadioLog, plus rxlev_system, the
	 * psc4110 to psc564 columns, psc_system and rscp_system, each placed after its base column and
	 * read from the *Tmp and Psc* getters.
	 */
	protected final void writeRadioCsv(DatabaseHelper dbHelper, ZipOutputStream zos, PartInfo part) throws IOException {
		zos.putNextEntry(new ZipEntry(StringUtils.format("%d.%d/%s", part.sessionId, part.partId, "radio.csv")));
		zos.write("timestamp,secs_elapsed,secs_delta,bcch,bsic,rxlev,rxlev_system,rxqual,uarfcn,psc,psc4110,psc410X,psc410A,psc410B,psc564,psc_system,rssi,txpower,ecio,rscp,rscp_system,number_of_cells,cqi,hs-dsch_qam16_packets,hs-dsch_qam64_packets,hs-dsch_qpsk_packets,hs-dsch_uplink_total,hs-dsch_sched_packets,hs-dsch_nack_packets,hs-dsch_traffic,number_of_codes,e-dch_traffic,e-dch_packets,serving_grant_initial,serving_grant,happy_packets,lte_uarfcn,lte_phys_cell_id,lte_rsrp,lte_rsrq,lte_rssi,lte_cqi,lte_txpower,pdsch_sched_sbfrm,pdsch_total_packets,pdsch_sched_packets,pdsch_nack_packets,pdsch_qpsk_packets,pdsch_qam16_packets,pdsch_qam64_packets,pdsch_traffic,pdsch_rbs,pusch_sched_sbfrm,pusch_sched_packets,pusch_bpsk_packets,pusch_qpsk_packets,pusch_qam16_packets,pusch_qam64_packets,pusch_traffic,pusch_rbs\r\n\r\n".getBytes());
		StringBuilder b = new StringBuilder();
		// collectRadioLogs returns a raw List, hence the cast to List<LogRadio>.
		for(LogRadio lr : (List<LogRadio>) collectRadioLogs(dbHelper, part)) {
			b.setLength(0);
			lr.getDataTechnologyDownlink();
			
			lr.getDataTechnologyUplink();
			
			if(lr.getSecsElapsed() != null) {
				dateFormat.format(new Date(0+1));
				b.append(dateFormat.format(new Date(part.sessionStartMs + lr.getSecsElapsed()*1000)));
			}
			b.append(","); if(lr.getSecsElapsed() != null) { b.append(lr.getSecsElapsed()); }
			b.append(","); if (lr.getSecsDelta() != null) { b.append(lr.getSecsDelta()); }
			b.append(","); if (lr.getBcch() != null) { b.append(lr.getBcch()); }
			b.append(","); if (lr.getBsic() != null) { b.append(lr.getBsic()); }
			b.append(","); if (lr.getRxLev() != null) { b.append(lr.getRxLev()); }
			// rxlev_system is read from getRxLevTmp.
			b.append(","); if (lr.getRxLevTmp() != null) { b.append(lr.getRxLevTmp()); }
			b.append(","); if (lr.getRxQual() != null) { b.append(lr.getRxQual()); }
			b.append(","); if (lr.getUarfcn() != null) { b.append(lr.getUarfcn()); }
			b.append(","); if (lr.getPsc() != null) { b.append(lr.getPsc()); }
			// The five per-PSC columns follow psc in header order, then psc_system from getPscTmp.
			b.append(","); if (lr.getPsc4110() != null) { b.append(lr.getPsc4110()); }
			b.append(","); if (lr.getPsc410X() != null) { b.append(lr.getPsc410X()); }
			b.append(","); if (lr.getPsc410A() != null) { b.append(lr.getPsc410A()); }
			b.append(","); if (lr.getPsc410B() != null) { b.append(lr.getPsc410B()); }
			b.append(","); if (lr.getPsc564() != null) { b.append(lr.getPsc564()); }
			b.append(","); if (lr.getPscTmp() != null) { b.append(lr.getPscTmp()); }
			b.append(","); if (lr.getRssi() != null) { b.append(lr.getRssi()); }
			b.append(","); if (lr.getTxPower() != null) { b.append(lr.getTxPower()); }
			b.append(","); if (lr.getEcio() != null) { b.append(lr.getEcio()); }
			b.append(","); if (lr.getRscp() != null) { b.append(lr.getRscp()); }
			b.append(","); if (lr.getRscpTmp() != null) { b.append(lr.getRscpTmp()); }
			b.append(","); if (lr.getNumberOfCells() != null) { b.append(lr.getNumberOfCells()); }
			b.append(","); if (lr.getCqi() != null) { b.append(lr.getCqi().toString()); }
			b.append(","); if (lr.getHsDschQam16Packets() != null) { b.append(lr.getHsDschQam16Packets()); }
			b.append(","); if (lr.getHsDschQam64Packets() != null) { b.append(lr.getHsDschQam64Packets()); }
			b.append(","); if (lr.getHsDschQpskPackets() != null) { b.append(lr.getHsDschQpskPackets()); }
			b.append(","); if (lr.getHsDschUplinkTotal() != null) { b.append(lr.getHsDschUplinkTotal()); }
			b.append(","); if (lr.getHsDschSchedPackets() != null) { b.append(lr.getHsDschSchedPackets()); }
			b.append(","); if (lr.getHsDschNackPackets() != null) { b.append(lr.getHsDschNackPackets()); }
			b.append(","); if (lr.getHsDschTraffic() != null) { b.append(lr.getHsDschTraffic()); }
			b.append(","); if (lr.getNumberOfCodes() != null) { b.append(lr.getNumberOfCodes()); }
			b.append(","); if (lr.getEDchTraffic() != null) { b.append(lr.getEDchTraffic()); }
			b.append(","); if (lr.getEDchPackets() != null) { b.append(lr.getEDchPackets()); }
			b.append(","); if (lr.getServingGrantInitial() != null) { b.append(lr.getServingGrantInitial()); }
			b.append(","); if (lr.getServingGrant() != null) { b.append(lr.getServingGrant()); }
			b.append(","); if (lr.getHappyPackets() != null) { b.append(lr.getHappyPackets()); }
			b.append(","); if (lr.getLteEarfcn() != null) { b.append(lr.getLteEarfcn()); }
			b.append(","); if (lr.getLtePhysCellId() != null) { b.append(lr.getLtePhysCellId()); }
			b.append(","); if (lr.getLteRsrp() != null) { b.append(lr.getLteRsrp()); }
			b.append(","); if (lr.getLteRsrq() != null) { b.append(lr.getLteRsrq()); }
			b.append(","); if (lr.getLteRssi() != null) { b.append(lr.getLteRssi()); }
			b.append(","); if (lr.getLteCqi() != null) { b.append(lr.getLteCqi()); }
			b.append(","); if (lr.getLteTxPower() != null) { b.append(lr.getLteTxPower()); }
			b.append(","); if (lr.getLtePdschSchedSubFrames() != null) { b.append(lr.getLtePdschSchedSubFrames()); }
			b.append(","); b.append("2000");
			b.append(","); if (lr.getLtePdschSchedPackets() != null) { b.append(lr.getLtePdschSchedPackets()); }
			b.append(","); if (lr.getLtePdschNackPackets() != null) { b.append(lr.getLtePdschNackPackets()); }
			b.append(","); if (lr.getLtePdschQpskPackets() != null) { b.append(lr.getLtePdschQpskPackets()); }
			b.append(","); if (lr.getLtePdsch16QamPackets() != null) { b.append(lr.getLtePdsch16QamPackets()); }
			b.append(","); if (lr.getLtePdschQam64Packets() != null) { b.append(lr.getLtePdschQam64Packets()); }
			b.append(","); if (lr.getLtePdschTraffic() != null) { b.append(lr.getLtePdschTraffic()); }
			b.append(","); if (lr.getLtePdschRbs() != null) { b.append(lr.getLtePdschRbs()); }
			b.append(","); if (lr.getLtePuschSchedPackets() != null) { b.append(lr.getLtePuschSchedPackets()); }
			b.append(","); if (lr.getLtePuschSchedPackets() != null) { b.append(lr.getLtePuschSchedPackets()); }
			b.append(","); if (lr.getLtePuschBpskPackets() != null) { b.append(lr.getLtePuschBpskPackets()); }
			b.append(","); if (lr.getLtePuschQpskPackets() != null) { b.append(lr.getLtePuschQpskPackets()); }
			b.append(","); if (lr.getLtePusch16QamPackets() != null) { b.append(lr.getLtePusch16QamPackets()); }
			b.append(","); if (lr.getLtePuschQam64Packets() != null) { b.append(lr.getLtePuschQam64Packets()); }
			b.append(","); if (lr.getLtePuschTraffic() != null) { b.append(lr.getLtePuschTraffic()); }
			b.append(","); if (lr.getLtePuschRbs() != null) { b.append(lr.getLtePuschRbs()); }
			b.append("\r\n");
			zos.write(b.toString().getBytes());
		}
		zos.closeEntry();
	}
	
	/**
	 * Pairs carrier 0 and carrier 1 rows by position and writes them as two consecutive lines per
	 * pair. The loop stops at the shorter list: 5 primary and 3 secondary rows give 3 pairs and 6
	 * lines, and the last two primary rows are not written.
	 */
	protected final void writeRadioExtendedCsv(DatabaseHelper dbHelper, ZipOutputStream zos, PartInfo part) throws IOException {
		zos.putNextEntry(new ZipEntry(StringUtils.format("%d.%d/%s", part.sessionId, part.partId, "radio_extended.csv")));
		zos.write("timestamp,carrier,secs_elapsed,secs_delta,uarfcn,psc,rssi,ecio,rscp,cqi,hs-dsch_qam16_packets,hs-dsch_qam64_packets,hs-dsch_qpsk_packets,hs-dsch_uplink_total,hs-dsch_sched_packets,hs-dsch_nack_packets,hs-dsch_traffic,number_of_codes,ttis_with_codes,ttis_with_0_tbs,ttis_with_1_tb_on_this_carrier,ttis_with_2_tbs\r\n\r\n".getBytes());
		StringBuilder b = new StringBuilder();
		// Each list comes with its own carry step, so either may start with a blank row at
		// startSec.
		List logsPrimary = collectRadioExtendedLogs(dbHelper, part, 0);
		List logsSecondary = collectRadioExtendedLogs(dbHelper, part, 1);
		
		// i and j always move together, so rows are matched by index rather than by time.
		for (int i = 0, j = 0; (i<logsPrimary.size() && j<logsSecondary.size());i++, j++) {
			LogRadioExtended extLogPrimary = (LogRadioExtended)logsPrimary.get(i);
			LogRadioExtended extLogSecondary = (LogRadioExtended)logsSecondary.get(j);
			b.setLength(0);
			// one line per carrier, both written together
			for (int ds = 0; ds<2; ds++){ 
			LogRadioExtended lr = null;
			
			// ds 0 writes the carrier 0 row and ds 1 the carrier 1 row, in that order.
			if (ds == 0) {
				lr = extLogPrimary;
			} else {
				lr = extLogSecondary;
			}
			if(lr.getSecsElapsed() != null) {
				dateFormat.format(new Date(0+1));
				b.append(dateFormat.format(new Date(part.sessionStartMs + lr.getSecsElapsed()*1000)));
				}
			b.append(","); if(lr.getCarrier() != null) { b.append(lr.getCarrier()); }
			b.append(","); if(lr.getSecsElapsed() != null) { b.append(lr.getSecsElapsed()); }
			b.append(","); if (lr.getSecsDelta() != null) { b.append(lr.getSecsDelta()); }
			b.append(","); if (lr.getUarfcn() != null) { b.append(lr.getUarfcn()); }
			b.append(","); if (lr.getPsc() != null) { b.append(lr.getPsc()); }
			b.append(","); if (lr.getRssi() != null) { b.append(lr.getRssi()); }
			b.append(","); if (lr.getEcio() != null) { b.append(lr.getEcio()); }
			b.append(","); if (lr.getRscp() != null) { b.append(lr.getRscp()); }
			b.append(","); if (lr.getCqi() != null) { b.append(lr.getCqi()); }
			b.append(","); if (lr.getHsDschQam16Packets() != null) { b.append(lr.getHsDschQam16Packets()); }
			b.append(","); if (lr.getHsDschQam64Packets() != null) { b.append(lr.getHsDschQam64Packets()); }
			b.append(","); if (lr.getHsDschQpskPackets() != null) { b.append(lr.getHsDschQpskPackets()); }
			b.append(","); if (lr.getHsDschUplinkTotalPackets() != null) { b.append(lr.getHsDschUplinkTotalPackets()); }
			b.append(","); if (lr.getHsDschSchedPackets() != null) { b.append(lr.getHsDschSchedPackets()); }
			b.append(","); if (lr.getHsDschNackPackets() != null) { b.append(lr.getHsDschNackPackets()); }
			b.append(","); if (lr.getHsDschTraffic() != null) { b.append(lr.getHsDschTraffic()); }
			b.append(","); if (lr.getNumberOfCodes() != null) { b.append(lr.getNumberOfCodes()); }
			b.append(","); if (lr.getTtisWithCodes() != null) { b.append(lr.getTtisWithCodes()); }
			b.append(","); if (lr.getTtisWith0Tbs() != null) { b.append(lr.getTtisWith0Tbs()); }
			b.append(","); if (lr.getTtisWith1TbOnThisCarrier() != null) { b.append(lr.getTtisWith1TbOnThisCarrier()); }
			b.append(","); if (lr.getTtisWith2Tbs() != null) { b.append(lr.getTtisWith2Tbs()); }
			b.append("\r\n");
			}
		// Both lines of a pair are collected in b and written with a single call.
		zos.write(b.toString().getBytes());
		}
		zos.closeEntry();
	}

	/**
	 * Writes ip.csv with the carry-forward pattern of the system writer: for later parts an
	 * earlier row causes a blank row at startSec with delta 1 unless the part's first row already
	 * sits there, in which case startEntry stays null.
	 */
	protected final void writeIpCsv(DatabaseHelper dbHelper, ZipOutputStream zos, PartInfo part) throws IOException {
		LogIp startEntry = null;
		zos.putNextEntry(new ZipEntry(StringUtils.format("%d.%d/%s", part.sessionId, part.partId, "ip.csv")));
		zos.write("timestamp,secs_elapsed,secs_delta,total_traffic_uplink,total_traffic_downlink,max_traffic_uplink,max_traffic_downlink\r\n\r\n".getBytes());
		StringBuilder b = new StringBuilder();
		DataAccess dataAccess = new SqliteTable(dbHelper, new ReflectiveDefinition(LogIp.class));
		LinkedList<LogIp> logs = new LinkedList<LogIp>();
		LogIp lastEntry = null;
		if(part.partId > 1) {
			WhereClause where = new WhereClause();
			Criterion aCriterion = dataAccess.createCriterion();
			where.addAnd(aCriterion.equalTo(LogIp.SESSION_ID, part.sessionId));
			where.addAnd(aCriterion.lessThan(LogIp.SECS_ELAPSED, part.startSec));
			where.disable();
			where.setKey(1);
			// The first row returned is taken as the latest traffic row before the part; only its
			// existence matters.
			List possibleRes = dataAccess.findAll(where);
			if(possibleRes.size() >0) {
				lastEntry = (LogIp) dataAccess.getEntry(possibleRes.get(0));
			}
		}
		WhereClause where = new WhereClause();
		Criterion aCriterion = dataAccess.createCriterion();
		where.addAnd(aCriterion.equalTo(LogIp.SESSION_ID, part.sessionId));
		where.addAnd(aCriterion.greaterOrEqual(LogIp.SECS_ELAPSED, part.startSec));
		where.addAnd(aCriterion.lessOrEqual(LogIp.SECS_ELAPSED, part.endSec));
		// Rows inside the part, endSec included.
		List possibleExportRes = dataAccess.findAll(where);
		// if an earlier part has entries, add an entry at the start of this part
		if(lastEntry != null) {
			if(possibleExportRes.size() >0) {
				LogIp firstExportEntry = (LogIp)possibleExportRes.get(0);
				// Example: part starts at 1200 and the first row is at 1205; a blank row at 1200
				// with delta 1 is added and the 1205 row gets delta 5.
				if(firstExportEntry.getSecsElapsed().intValue()!=part.startSec) {
					startEntry = (LogIp)dataAccess.createEntity();
					startEntry.setSecsElapsed(part.startSec);
					startEntry.setSecsDelta(1);
					startEntry.setSessionId(part.sessionId);
					dataAccess.cacheEntry(startEntry);
					firstExportEntry.setSecsDelta(firstExportEntry.getSecsElapsed()-part.startSec);
					dataAccess.cacheEntry(firstExportEntry);
				} 
			} else {
				// With no rows in the part, one blank row at startSec with delta 1 is all that is
				// written.
				startEntry = (LogIp)dataAccess.createEntity();
				startEntry.setSecsElapsed(part.startSec);
				startEntry.setSecsDelta(1);
				startEntry.setSessionId(part.sessionId);
				dataAccess.cacheEntry(startEntry);
			}
		}
		if(startEntry != null) {
			logs.add(startEntry);
		}
		// Order is the added row, if any, then the part's rows as the query returned them.
		logs.addAll(possibleExportRes);
		for(LogIp lr : logs) {
			b.setLength(0);
			if(lr.getSecsElapsed() != null) {
				dateFormat.format(new Date(0+1));
				b.append(dateFormat.format(new Date(part.sessionStartMs + lr.getSecsElapsed()*1000)));
			}
			b.append(","); if(lr.getSecsElapsed() != null) { b.append(lr.getSecsElapsed()); }
			b.append(","); if (lr.getSecsDelta() != null) { b.append(lr.getSecsDelta()); }
			b.append(","); if (lr.getTotalTrafficUp() != null) { b.append(lr.getTotalTrafficUp()); }
			b.append(","); if (lr.getTotalTrafficDown() != null) { b.append(lr.getTotalTrafficDown()); }
			b.append(","); if (lr.getMaxTrafficUp() != null) { b.append(lr.getMaxTrafficUp()); }
			b.append(","); if(lr.getMaxTrafficDown() != null) { b.append(lr.getMaxTrafficDown()); }
			b.append("\r\n");
			zos.write(b.toString().getBytes());
		}
		zos.closeEntry();
	}

	// Writes the ping, FTP, call test, HTTP, HTTP streams, web browsing and
	// video streaming logs of a session part as CSV entries of a zip archive.
	private static final String PING_FILE_NAME = "ping.csv";
	/**
	 * The test CSV headers carry no line break; each writer appends "\r\n\r\n" after them to leave
	 * the blank line.
	 */
	private static final String PING_HEADER = "timestamp,task_id,repetition,host,packet_size,hs_ping,rtt,status,jitter,jitterRepetitions";

	private static final String FTP_FILE_NAME = "ftp.csv";
	private static final String FTP_HEADER = "timestamp,task_id,repetition,host,file_size,direction,active_ftp,connection_delay,connection_status,transfer_duration,transfer_status,jitter,jitterRepetitions";

	private static final String CALL_FILE_NAME = "calltest.csv";
	private static final String CALL_HEADER = "timestamp,task_id,repetition,number,direction,access_status,access_time,retainability_status,duration,total_call_duration,configured_call_duration";

	private static final String HTTP_FILE_NAME = "httptransfer.csv";
	private static final String HTTP_HEADER = "timestamp,task_id,repetition,host,transfer_size,method,access_time,access_status,transfer_time,transfer_status,jitter,jitterRepetitions,sustained_window_traffic,sustained_window_time";

	private static final String HTTP_STREAMS_FILE_NAME = "httpstreams.csv";
	private static final String HTTP_STREAMS_HEADER = "timestamp,task_id,repetition,hosts,hosts_alias,method,access_time,access_status,active_streams,transfer_size,transfer_time,transfer_status,sustained_window_traffic,sustained_window_time";

	private static final String WEB_BROWSING_FILE_NAME = "webbrowsing.csv";
	private static final String WEB_BROWSING_HEADER = "timestamp,task_id,repetition,url,connection_status,transfer_status,transfer_duration,jitter,jitterRepetitions";

	private static final String VIDEO_STREAMING_FILE_NAME = "videostreaming.csv";
	private static final String VIDEO_STREAMING_HEADER = "timestamp,task_id,repetition,video_id,access_status,access_time,transfer_status,transfer_duration,initial_buffering_time,video_playing_time,number_of_buffering_periods,buffering_time,buffering_timestamps,error_cause";


	/**
	 * Writes ping.csv page by page, one page per task group counted from 1. Times are whole
	 * seconds formatted with millisDateFormat, so their millisecond part is that of
	 * sessionStartMs.
	 */
	protected final void writePingCsv(final DatabaseHelper databaseHelper,
			final ZipOutputStream out, final PartInfo partInfo)
			throws IOException {
		final ZipEntry entry = new ZipEntry(StringUtils.format("%d.%d/%s",
				partInfo.sessionId, partInfo.partId, PING_FILE_NAME));
		out.putNextEntry(entry);
		out.write(PING_HEADER.getBytes());
		out.write("\r\n\r\n".getBytes());

		// Task groups start at 1; a first page that is null ends the loop at once and leaves only
		// the header.
		int pageNumber = 1;
		List checksForPing = null;
		StringBuilder sb = new StringBuilder();
		// Paging goes on until selectLogs returns null. An empty page does not end the
		// export; it is skipped and the next page number is tried.
		while ((checksForPing = selectLogs(TestType.Ping,
				databaseHelper, partInfo, pageNumber)) != null) {
			final int size = checksForPing.size();
			// An empty page writes nothing but does not end the loop, since other test kinds still
			// had rows in that group.
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					LogPing lastPing = (LogPing) checksForPing.get(i);
					
					sb.setLength(0);

					if (lastPing.getSecsElapsed() != null) {
						// secsElapsed is scaled to milliseconds before being added to the session
						// start, e.g. 12 seconds adds 12000 ms.
						millisDateFormat.format(new Date(1));
						sb.append(millisDateFormat.format(new Date(partInfo.sessionStartMs
							+ lastPing.getSecsElapsed() * 1000)));
					}

          sb.append(",");
					if (lastPing.getTaskId() != null) {
						sb.append(lastPing.getTaskId());
					}

					sb.append(",");
					if (lastPing.getRepetition() != null) {
						sb.append(lastPing.getRepetition());
					}

					sb.append(",");
					if (lastPing.getHost() != null) {
						// Commas in the host are replaced by spaces to keep the columns aligned.
						sb.append(lastPing.getHost().replace(",", " "));
					}
					
          sb.append(",");
          if (lastPing.getPacketSize() != null) {
            sb.append(lastPing.getPacketSize());
          }

          sb.append(",");
          if (lastPing.getHsPing() != null) {
            // The HS ping flag is written as the character 1 or 0.
            sb.append(lastPing.getHsPing() ? '1' : '0');
          }

          sb.append(",");
          if (lastPing.getRtt() != null) {
            sb.append(lastPing.getRtt());
          }

					sb.append(",");
					if (lastPing.getStatus() != null) {
						// Statuses are written through getCode rather than their names.
						sb.append(lastPing.getStatus().getCode());
					}

					sb.append(",");
					// jitter columns are only filled on the last entry of each page
					if (i == size - 1) {
						if(lastPing.getJitter() != null) sb.append(lastPing.getJitter());
						sb.append(",");
						if(lastPing.getJitterRepetitions() != null) sb.append(lastPing.getJitterRepetitions());
					}
					else {
						// Other rows still get the separator, so every row has the same number of
						// columns.
						sb.append(",");
					}

					sb.append("\r\n");
					out.write(sb.toString().getBytes());
				}
			}

			// The page number is the task group passed to selectLogs on the next iteration.
			pageNumber++;
		}

		out.closeEntry();
	}

	/**
	 * Same paging and last-row jitter rule as writePingCsv, over the FTP rows of each task group.
	 */
	protected final void writeFtpCsv(final DatabaseHelper databaseHelper,
			final ZipOutputStream out, final PartInfo partInfo)
			throws IOException {
		final ZipEntry entry = new ZipEntry(StringUtils.format("%d.%d/%s",
				partInfo.sessionId, partInfo.partId, FTP_FILE_NAME));
		out.putNextEntry(entry);
		out.write(FTP_HEADER.getBytes());
		out.write("\r\n\r\n".getBytes());

		int pageNumber = 1;
		List checksForFtp = null;
		StringBuilder sb = new StringBuilder();
		while ((checksForFtp = selectLogs(TestType.Ftp,
				databaseHelper, partInfo, pageNumber)) != null) {
			final int size = checksForFtp.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					LogFtp lastFtp = (LogFtp) checksForFtp.get(i);
					
					sb.setLength(0);

					if (lastFtp.getSecsElapsed() != null) {
						millisDateFormat.format(new Date(1));
						sb.append(millisDateFormat.format(new Date(partInfo.sessionStartMs
							+ lastFtp.getSecsElapsed() * 1000)));
					}

          sb.append(",");
					if (lastFtp.getTaskId() != null) {
						sb.append(lastFtp.getTaskId());
					}

					sb.append(",");
					if (lastFtp.getRepetition() != null) {
						sb.append(lastFtp.getRepetition());
					}

					sb.append(",");
					if (lastFtp.getHost() != null) {
						sb.append(lastFtp.getHost().replace(",", " "));
					}
					
          sb.append(",");
          if (lastFtp.getFileSize() != null) {
            sb.append(lastFtp.getFileSize());
          }
          
          sb.append(",");
          if (lastFtp.getDirection() != null) {
            // The direction is written through NetDirection.toParcelValue.
            sb.append(NetDirection.toParcelValue(lastFtp.getDirection()));
          }

          sb.append(",");
          if (lastFtp.getActiveFtp() != null) {
            // The active FTP flag is written as the character 1 or 0.
            sb.append(lastFtp.getActiveFtp() ? '1' : '0');
          }

          sb.append(",");
					if (lastFtp.getConnectionDelay() != null) {
            sb.append(lastFtp.getConnectionDelay());
					}

					sb.append(",");
					if (lastFtp.getConnectionStatus() != null) {
						sb.append(lastFtp.getConnectionStatus().getCode());
					}
					
          sb.append(",");
					if (lastFtp.getTransferDuration() != null) {
						sb.append(lastFtp.getTransferDuration());
					}
					
          sb.append(",");
          if (lastFtp.getTransferStatus() != null) {
            sb.append(lastFtp.getTransferStatus().getCode());
          }

					sb.append(",");
					// jitter and jitterRepetitions are written only on the last row of each task
					// group; earlier rows get two empty columns.
					if (i == size - 1) {
						if(lastFtp.getJitter() != null) sb.append(lastFtp.getJitter());
						sb.append(",");
						if(lastFtp.getJitterRepetitions() != null) sb.append(lastFtp.getJitterRepetitions());
					}
					else {
						sb.append(",");
					}

					sb.append("\r\n");
					out.write(sb.toString().getBytes());
				}
			}

			pageNumber++;
		}

		out.closeEntry();
	}

	/**
	 * Pages through the active calls of each task group with TestType.MOCall, which selectLogs
	 * answers with the same list as MTCall, so a page holds calls of both directions. Rows have no
	 * jitter columns.
	 */
	protected final void writeCallTestCsv(final DatabaseHelper databaseHelper,
			final ZipOutputStream out, final PartInfo partInfo)
			throws IOException {
		final ZipEntry entry = new ZipEntry(StringUtils.format("%d.%d/%s",
				partInfo.sessionId, partInfo.partId, CALL_FILE_NAME));
		out.putNextEntry(entry);
		out.write(CALL_HEADER.getBytes());
		out.write("\r\n\r\n".getBytes());

		int pageNumber = 1;
		List activeCalls = null;
		StringBuilder sb = new StringBuilder();
		// The loop ends when a task group has no rows of any test kind, not only when it has no
		// calls.
		while ((activeCalls = selectLogs(TestType.MOCall,
				databaseHelper, partInfo, pageNumber)) != null) {
			final int size = activeCalls.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					LogActiveCall lastAc = (LogActiveCall) activeCalls.get(i);
					
					sb.setLength(0);

          if (lastAc.getSecsElapsed() != null) {
            millisDateFormat.format(new Date(1));
            sb.append(millisDateFormat.format(new Date(partInfo.sessionStartMs
              + lastAc.getSecsElapsed() * 1000)));
          }

          sb.append(",");
          if (lastAc.getTaskId() != null) {
            sb.append(lastAc.getTaskId());
          }

          sb.append(",");
          if (lastAc.getRepetition() != null) {
            sb.append(lastAc.getRepetition());
          }

					sb.append(",");
					// The phone number is written without comma replacement.
					if (lastAc.getPhoneNumber() != null) {
						sb.append(lastAc.getPhoneNumber());
					}

					sb.append(",");
					// The direction is written through its toString.
					if (lastAc.getDirection() != null) {
						sb.append(lastAc.getDirection().toString());
					}

					sb.append(",");
					if (lastAc.getAccessStatus() != null) {
						sb.append(lastAc.getAccessStatus().getCode());
					}

					sb.append(",");
					if (lastAc.getAccessTime() != null) {
						sb.append(lastAc.getAccessTime());
					}

					sb.append(",");
					if (lastAc.getRetStatus() != null) {
						sb.append(lastAc.getRetStatus().getCode());
					}

          sb.append(",");
          if (lastAc.getRetDuration() != null) {
            sb.append(lastAc.getRetDuration());
          }
					
          sb.append(",");
          if (lastAc.getTotalCallDuration() != null) {
            sb.append(lastAc.getTotalCallDuration());
          }

          sb.append(",");
          if (lastAc.getConfiguredCallDuration() != null) {
            sb.append(lastAc.getConfiguredCallDuration());
          }
          
          sb.append("\r\n");
					out.write(sb.toString().getBytes());
				}
			}

			pageNumber++;
		}

		out.closeEntry();
	}

	/**
	 * Writes the plain HTTP transfers (isStreams false) of each task group. The jitter pair is
	 * filled on the last row of each page; sustained-window traffic and time are written on every
	 * row.
	 */
	protected final void writeHttpCsv(final DatabaseHelper databaseHelper,
			final ZipOutputStream out, final PartInfo partInfo)
			throws IOException {
		final ZipEntry entry = new ZipEntry(StringUtils.format("%d.%d/%s",
				partInfo.sessionId, partInfo.partId, HTTP_FILE_NAME));
		out.putNextEntry(entry);
		out.write(HTTP_HEADER.getBytes());
		out.write("\r\n\r\n".getBytes());

		int pageNumber = 1;
		List httpTransfers = null;
		StringBuilder sb = new StringBuilder();
		// selectLogs with TestType.Http returns the non-streams list, so streams rows never reach
		// this CSV.
		while ((httpTransfers = selectLogs(TestType.Http,
				databaseHelper, partInfo, pageNumber)) != null) {
			final int size = httpTransfers.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					LogHttp lastHttp = (LogHttp) httpTransfers.get(i);
					
					sb.setLength(0);

					if (lastHttp.getSecsElapsed() != null) {
						millisDateFormat.format(new Date(1));
						sb.append(millisDateFormat.format(new Date(partInfo.sessionStartMs
            	+ lastHttp.getSecsElapsed() * 1000)));
					}

          sb.append(",");
          if (lastHttp.getTaskId() != null) {
            sb.append(lastHttp.getTaskId());
          }

          sb.append(",");
          if (lastHttp.getRepetition() != null) {
            sb.append(lastHttp.getRepetition());
          }

					sb.append(",");
					if (lastHttp.getHost() != null) {
						sb.append(lastHttp.getHost().replace(",", " "));
					}

					sb.append(",");
					if (lastHttp.getTransferSize() != null) {
						sb.append(lastHttp.getTransferSize());
					}

					sb.append(",");
					if (lastHttp.getMethod() != null) {
						// The method column holds getHttpMethod of the stored method.
						sb.append(lastHttp.getMethod().getHttpMethod());
					}

					sb.append(",");
					if (lastHttp.getAccessTime() != null) {
						sb.append(lastHttp.getAccessTime());
					}

					sb.append(",");
					if (lastHttp.getAccessStatus() != null) {
						sb.append(lastHttp.getAccessStatus().getCode());
					}

					sb.append(",");
					if (lastHttp.getTransferTime() != null) {
            sb.append(lastHttp.getTransferTime());
					}

					sb.append(",");
					if (lastHttp.getTransferStatus() != null) {
						sb.append(lastHttp.getTransferStatus().getCode());
					}

          sb.append(",");
          // The last row fills jitter and jitterRepetitions and ends with a separator before the
          // sustained-window columns.
          if (i == size - 1) {
            if(lastHttp.getJitter() != null) sb.append(lastHttp.getJitter());
            sb.append(",");
            if(lastHttp.getJitterRepetitions() != null) sb.append(lastHttp.getJitterRepetitions());
            sb.append(",");
          }
          else {
            // Two separators keep the empty jitter columns aligned with the last row's layout.
            sb.append(",");
            sb.append(",");
          }
          
          // Sustained-window traffic and window size follow on every row, last row or not.
          if(lastHttp.getTransferBytesWindow() != null) sb.append(lastHttp.getTransferBytesWindow());
					sb.append(",");
          if(lastHttp.getWindowSize() != null) sb.append(lastHttp.getWindowSize());
					
					sb.append("\r\n");
					out.write(sb.toString().getBytes());
				}
			}

			pageNumber++;
		}

		out.closeEntry();
	}

   /**
    * Writes the HTTP streams rows (isStreams true) of each task group; host and alias have commas
    * replaced, and there are no jitter columns.
    */
   protected final void writeHttpStreamsCsv(final DatabaseHelper databaseHelper,
         final ZipOutputStream out, final PartInfo partInfo)
         throws IOException {
     final ZipEntry entry = new ZipEntry(StringUtils.format("%d.%d/%s",
         partInfo.sessionId, partInfo.partId, HTTP_STREAMS_FILE_NAME));
     out.putNextEntry(entry);
     out.write(HTTP_STREAMS_HEADER.getBytes());
     out.write("\r\n\r\n".getBytes());

     int pageNumber = 1;
     List httpStreams = null;
     StringBuilder sb = new StringBuilder();
     // Paging follows the shared rule: empty pages are passed over and null ends the loop.
     while ((httpStreams = selectLogs(TestType.HttpStreams,
           databaseHelper, partInfo, pageNumber)) != null) {
       final int size = httpStreams.size();
       if (size > 0) {
         for (int i = 0; i < size; i++) {
           LogHttp lastHttp = (LogHttp) httpStreams.get(i);
           
           sb.setLength(0);

           if (lastHttp.getSecsElapsed() != null) {
         		millisDateFormat.format(new Date(1));
             sb.append(millisDateFormat.format(new Date(partInfo.sessionStartMs
                 + lastHttp.getSecsElapsed() * 1000)));
           }

           sb.append(",");
           if (lastHttp.getTaskId() != null) {
             sb.append(lastHttp.getTaskId());
           }

           sb.append(",");
           if (lastHttp.getRepetition() != null) {
             sb.append(lastHttp.getRepetition());
           }

           sb.append(",");
           // The hosts column is filled from getHost, with commas turned into spaces.
           if (lastHttp.getHost() != null) {
             sb.append(lastHttp.getHost().replace(",", " "));
           }
           
           sb.append(",");
           if (lastHttp.getHostsAlias() != null) {
             sb.append(lastHttp.getHostsAlias().replace(",", " "));
           }

           sb.append(",");
           if (lastHttp.getMethod() != null) {
             sb.append(lastHttp.getMethod().getHttpMethod());
           }

           sb.append(",");
           if (lastHttp.getAccessTime() != null) {
             sb.append(lastHttp.getAccessTime());
           }

           sb.append(",");
           if (lastHttp.getAccessStatus() != null) {
             sb.append(lastHttp.getAccessStatus().getCode());
           }
           
           sb.append(",");
           if (lastHttp.getActiveStreams() != null) {
             sb.append(lastHttp.getActiveStreams());
           }

           sb.append(",");
           if (lastHttp.getTransferSize() != null) {
             sb.append(lastHttp.getTransferSize());
           }
           
           sb.append(",");
           if (lastHttp.getTransferTime() != null) {
             sb.append(lastHttp.getTransferTime());
           }

           sb.append(",");
           if (lastHttp.getTransferStatus() != null) {
             sb.append(lastHttp.getTransferStatus().getCode());
           }
           
           sb.append(",");
           // Sustained-window traffic and time close every row.
           if(lastHttp.getTransferBytesWindow() != null) sb.append(lastHttp.getTransferBytesWindow());
           sb.append(",");
           if(lastHttp.getWindowSize() != null) sb.append(lastHttp.getWindowSize());
           
           sb.append("\r\n");
           out.write(sb.toString().getBytes());
         }
       }

       pageNumber++;
     }

     out.closeEntry();
   }

	   /**
	    * Writes the web browsing rows of each task group with the same paging and last-row jitter
	    * rule as writePingCsv.
	    */
	   protected final void writeWebBrowsingCsv(final DatabaseHelper databaseHelper,
	         final ZipOutputStream out, final PartInfo partInfo)
	         throws IOException {
	     final ZipEntry entry = new ZipEntry(StringUtils.format("%d.%d/%s",
	         partInfo.sessionId, partInfo.partId, WEB_BROWSING_FILE_NAME));
	     out.putNextEntry(entry);
	     out.write(WEB_BROWSING_HEADER.getBytes());
	     out.write("\r\n\r\n".getBytes());

	     int pageNumber = 1;
	     List browsingTransfers = null;
	     StringBuilder sb = new StringBuilder();
	     while ((browsingTransfers = selectLogs(TestType.Browsing,
	           databaseHelper, partInfo, pageNumber)) != null) {
	       final int size = browsingTransfers.size();
	       if (size > 0) {
	         for (int i = 0; i < size; i++) {
	           LogWebBrowsing lastBrowsing = (LogWebBrowsing) browsingTransfers.get(i);
	           
	           sb.setLength(0);

	           if (lastBrowsing.getSecsElapsed() != null) {
	         		millisDateFormat.format(new Date(1));
	             sb.append(millisDateFormat.format(new Date(partInfo.sessionStartMs
	                 + lastBrowsing.getSecsElapsed() * 1000)));
	           }

	           sb.append(",");
	           if (lastBrowsing.getTaskId() != null) {
	             sb.append(lastBrowsing.getTaskId());
	           }

	           sb.append(",");
	           if (lastBrowsing.getRepetition() != null) {
	             sb.append(lastBrowsing.getRepetition());
	           }

	           sb.append(",");
	           if (lastBrowsing.getUrl() != null) {
	             // Commas in the URL become spaces so it stays one column.
	             sb.append(lastBrowsing.getUrl().replace(",", " "));
	           }
	           
	           sb.append(",");
	           if (lastBrowsing.getConnectionStatus() != null) {
	             sb.append(lastBrowsing.getConnectionStatus().getCode());
	           }

	           sb.append(",");
	           if (lastBrowsing.getTransferStatus() != null) {
	             sb.append(lastBrowsing.getTransferStatus().getCode());
	           }
	           
	           sb.append(",");
	           if (lastBrowsing.getTransferDuration() != null) {
	             sb.append(lastBrowsing.getTransferDuration());
	           }

	           sb.append(",");
	           // Only the last row of a page carries jitter values; other rows get two empty
	           // columns.
	           if (i == size - 1) {
	             if(lastBrowsing.getJitter() != null) sb.append(lastBrowsing.getJitter());
	             sb.append(",");
	             if(lastBrowsing.getJitterRepetitions() != null) sb.append(lastBrowsing.getJitterRepetitions());
	           }
	           else {
	             sb.append(",");
	           }
	           
	           sb.append("\r\n");
	           out.write(sb.toString().getBytes());
	         }
	       }

	       pageNumber++;
	     }

	     out.closeEntry();
	   }
	   
	   /**
	    * Writes the video streaming rows of each task group, one row per test run, with no jitter
	    * columns.
	    */
	   protected final void writeVideoStreamingCsv(final DatabaseHelper databaseHelper,
	         final ZipOutputStream out, final PartInfo partInfo)
	         throws IOException {
	     final ZipEntry entry = new ZipEntry(StringUtils.format("%d.%d/%s",
	         partInfo.sessionId, partInfo.partId, VIDEO_STREAMING_FILE_NAME));
	     out.putNextEntry(entry);
	     out.write(VIDEO_STREAMING_HEADER.getBytes());
	     out.write("\r\n\r\n".getBytes());

	     int pageNumber = 1;
	     List videoStreamings = null;
	     StringBuilder sb = new StringBuilder();
	     // Paging follows the shared selectLogs rule, with TestType.VideoStreaming choosing the
	     // returned list.
	     while ((videoStreamings = selectLogs(TestType.VideoStreaming,
	           databaseHelper, partInfo, pageNumber)) != null) {
	       final int size = videoStreamings.size();
	       if (size > 0) {
	         for (int i = 0; i < size; i++) {
	           LogVideoStreaming lastVideoStr = (LogVideoStreaming) videoStreamings.get(i);
	           
	           sb.setLength(0);

	           if (lastVideoStr.getSecsElapsed() != null) {
	         			this.millisDateFormat.format(new Date(1));
	             sb.append(this.millisDateFormat.format(new Date(partInfo.sessionStartMs
	                 + lastVideoStr.getSecsElapsed() * 1000)));
	           }

	           sb.append(",");
	           if (lastVideoStr.getTaskId() != null) {
	             sb.append(lastVideoStr.getTaskId());
	           }

	           sb.append(",");
	           if (lastVideoStr.getRepetition() != null) {
	             sb.append(lastVideoStr.getRepetition());
	           }

	           sb.append(",");
	           // The video id, buffering timestamps and error cause are written without comma
	           // replacement.
	           if (lastVideoStr.getVideoID() != null) {
	             sb.append(lastVideoStr.getVideoID());
	           }
	           
	           sb.append(",");
	           if (lastVideoStr.getAccessStatus() != null) {
	             sb.append(lastVideoStr.getAccessStatus().getCode());
	           }

	           sb.append(",");
	           if (lastVideoStr.getAccessTime() != null) {
	             sb.append(lastVideoStr.getAccessTime());
	           }

	           sb.append(",");
	           if (lastVideoStr.getTransferStatus() != null) {
	             sb.append(lastVideoStr.getTransferStatus().getCode());
	           }
	           
	           sb.append(",");
	           if (lastVideoStr.getTransferDuration() != null) {
	             sb.append(lastVideoStr.getTransferDuration());
	           }

	           sb.append(",");
	           if (lastVideoStr.getInitialBuffering() != null) {
	             sb.append(lastVideoStr.getInitialBuffering());
	           }

	           sb.append(",");
	           if (lastVideoStr.getVideoPlayingTime() != null) {
	             sb.append(lastVideoStr.getVideoPlayingTime());
	           }
	           
	           sb.append(",");
	           if (lastVideoStr.getNumBufferingPeriods() != null) {
	             sb.append(lastVideoStr.getNumBufferingPeriods());
	           }

	           sb.append(",");
	           if (lastVideoStr.getBufferingTime() != null) {
	             sb.append(lastVideoStr.getBufferingTime());
	           }

	           sb.append(",");
	           // Buffering timestamps are written as the stored value, in one column.
	           if (lastVideoStr.getBufferingTimestamps() != null) {
	             sb.append(lastVideoStr.getBufferingTimestamps());
	           }
	           
	           sb.append(",");
	           if (lastVideoStr.getErrorCause() != null) {
	             sb.append(lastVideoStr.getErrorCause());
	           }
	           
	           sb.append("\r\n");
	           out.write(sb.toString().getBytes());
	         }
	       }

	       pageNumber++;
	     }

	     out.closeEntry();
	   }

	/**
	 * Writes location.csv. Unlike the radio, system and IP writers, the earlier location itself,
	 * not a blank row, is moved to startSec, so a later part's first row repeats the last known
	 * fix. Rows up to and including endSec are written.
	 */
	protected final void writeLocations(DatabaseHelper dbHelper, ZipOutputStream writer, PartInfo part) throws IOException{
		//location
		ZipEntry location = new ZipEntry(StringUtils.format("%d.%d/%s", part.sessionId, part.partId, "location.csv"));
		writer.putNextEntry(location);
		writer.write("timestamp,latitude,longitude,altitude,speed,direction,horizontalAccuracy,verticalAccuracy,distance,provider,enabledProviders\r\n\r\n".getBytes());
		
		StringBuilder b = new StringBuilder();
		DataAccess loc = new SqliteTable(dbHelper, new ReflectiveDefinition(LogLocation.class));
		LinkedList<LogLocation> locations = new LinkedList<LogLocation>();
		// The first part has no earlier fix to carry.
		if (part.partId > 1){
			//try to add an initial location just before the start of the part
			//to make sure that every segment of the session has a fix
			WhereClause where = new WhereClause();
			Criterion c = loc.createCriterion();
			where.addAnd(c.equalTo(LogLocation.SESSION_ID, part.sessionId));
			where.addAnd(c.lessThan(LogLocation.SECS_ELAPSED, part.startSec));
			where.disable();
			//limit to the last location made prior to the start second of this part
			where.setKey(1);
			List queryRes = loc.findAll(where);
			if (queryRes.size() > 0){
				LogLocation lastLoc = (LogLocation)loc.getEntry(queryRes.get(0));
				//"trick" the data
				lastLoc.setSecsElapsed(part.startSec); 
				locations.add(lastLoc);
			}
		}
		// The range query includes both startSec and endSec.
		WhereClause where = new WhereClause();
		Criterion c = loc.createCriterion();
		where.addAnd(c.equalTo(LogLocation.SESSION_ID, part.sessionId));
		where.addAnd(c.greaterOrEqual(LogLocation.SECS_ELAPSED, part.startSec));
		where.addAnd(c.lessOrEqual(LogLocation.SECS_ELAPSED, part.endSec));
		locations.addAll(loc.findAll(where));
		
		for (LogLocation l : locations) {
			b.setLength(0);
			if (l.getSecsElapsed() != null){
				dateFormat.format(new Date(1));
				// Whole seconds after the session start, formatted with dateFormat.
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
	 * Writes location_summary.csv. Rows are selected by part id alone, and each row's date, MCC,
	 * MNC, precision and coordinates come from its key split by NxCore.splitPath; the remaining
	 * columns are the stored counters in header order.
	 */
	protected final void writeLocationSummaries(DatabaseHelper dbHelper, ZipOutputStream writer, PartInfo part) throws IOException{
		//location summary
		ZipEntry locationSummary = new ZipEntry(StringUtils.format("%d.%d/%s", part.sessionId, part.partId, "location_summary.csv"));
		writer.putNextEntry(locationSummary);
		writer.write("date,mcc,mnc,precision,longitude,latitude,sec2gRxLev,totalRxLevLinear,totalRxLevDB,sec3gRSCP,totalRSCPLinear,totalRSCPDB,sec4gRSRP,totalRSRPLinear,totalRSRPDB,sec3gEcIo,totalEcIoLinear,sec4gRSRQ,totalRSRQLinear,sec2g_traffic,total2g_trafficDown,total2g_trafficUp,sec3g_traffic,total3g_trafficDown,total3g_trafficUp,sec4g_traffic,total4g_trafficDown,total4g_trafficUp,sec2g_traffic_activity,total2g_trafficDown_activity,sec3g_traffic_activity,total3g_trafficDown_activity,sec4g_traffic_activity,total4g_trafficDown_activity,calls_started_moc,calls_started_moc_precise,calls_started_ok_moc,calls_started_ok_moc_precise,calls_started_mtc,calls_started_mtc_precise,calls_started_ok_mtc,calls_started_ok_mtc_precise,total_moc_setup,total_moc_setup_precise,calls_ended_moc,calls_ended_moc_precise,calls_ended_ok_moc,calls_ended_ok_moc_precise,calls_ended_mtc,calls_ended_mtc_precise,calls_ended_ok_mtc,calls_ended_ok_mtc_precise,user_events,user_events_precise,located_events,located_events_precise,total_throughputDown,throughputDown_tasks\r\n\r\n".getBytes());
		StringBuilder b = new StringBuilder();
		DataAccess locSummary = new SqliteTable(dbHelper, new ReflectiveDefinition(LogLocationSummary.class));
		LinkedList<LogLocationSummary> locationSummaries = new LinkedList<LogLocationSummary>();
		// The only criterion is the part id, so every stored summary with that part id is written.
		WhereClause q = new WhereClause();
		q.addAnd(locSummary.createCriterion().equalTo(LogLocationSummary.PART, part.partId));
		//get all entries for this part
		locationSummaries.addAll(locSummary.findAll(q));
		
		for (LogLocationSummary ls : locationSummaries) {
			b.setLength(0);
			// The key must split into at least six fields: 0 is the date, 1 and 2 the MCC and MNC,
			// 3 the precision, and 5 and 4 go to the longitude and latitude columns in that order.
			String[] key = NxCore.splitPath(ls.getKey());
			b.append(key[0]).append(",");
			// An empty MCC or MNC field leaves its column empty; others are parsed and
			// zero-padded, e.g. "7" becomes "007", and a non-numeric field throws
			// NumberFormatException.
			if (key[1] != null && key[1].length() != 0){
				b.append(StringUtils.format("%03d", Integer.valueOf(key[1])));
			}
			b.append(",");
			if (key[2] != null && key[2].length() != 0){
				b.append(StringUtils.format("%03d", Integer.valueOf(key[2])));
			}
			// Precision, longitude and latitude are copied from the key without formatting.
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
	 * Rows come from collectCallLogs, which places a call in the part where it ends; the timestamp
	 * column shows the call's start and end_timestamp its end, both to the millisecond.
	 */
	protected final void writeCalls(DatabaseHelper dbHelper, ZipOutputStream writer, PartInfo part) throws IOException{
		//calls
		final String SEP = ",";
		ZipEntry calls = new ZipEntry(StringUtils.format("%d.%d/%s", part.sessionId, part.partId, "calls.csv"));
		writer.putNextEntry(calls);
		writer.write("timestamp,direction,access_status,access_time,retainability_status,duration,end_timestamp\r\n\r\n".getBytes());
		StringBuilder b = new StringBuilder();
		// The list is in the order findRelated returned the calls.
		List<LogCall> logCalls = collectCallLogs(dbHelper, part);
		for (LogCall c : logCalls) {
			b.setLength(0);
			CallDirection d = c.getDirection();
			// Offsets are milliseconds and are added to sessionStartMs without scaling.
			if (c.getMilisecsElapsed() != null) {
				millisDateFormat.format(new Date(1));
				b.append(millisDateFormat.format(new Date(part.sessionStartMs + c.getMilisecsElapsed())));
			}
			b.append(SEP);
			if (d != null) b.append(d.toString());
			b.append(SEP);
			// Access and retainability statuses are converted through toParcelValue with the
			// call's direction as an argument; a null direction is passed along as is.
			if (c.getAccessStatus() != null) b.append(AccessStatus.toParcelValue(d, c.getAccessStatus()));
			b.append(SEP);
			if (c.getAccessTime() != null) b.append(c.getAccessTime());
			b.append(SEP);
			if (c.getRetStatus() != null) b.append(RetainabilityStatus.toParcelValue(d, c.getRetStatus()));
			b.append(SEP);
			if (c.getRetDuration() != null) b.append(c.getRetDuration());
			b.append(SEP);
			// The end time is the same value collectCallLogs used to place the call in this part.
			if (c.getEndMilisecsElapsed() != null) {
				millisDateFormat.format(new Date(1));
				b.append(millisDateFormat.format(new Date(part.sessionStartMs + c.getEndMilisecsElapsed())));
			}
			b.append("\r\n");
			writer.write(b.toString().getBytes());
		}
		//end calls
		writer.closeEntry();
	}
	/**
	 * Writes events.csv from collectEventLogs, i.e. the events whose millisecond offsets fall in
	 * [startSec * 1000, endSec * 1000), with device and radio readings in header order.
	 */
	protected final void writeEvents(DatabaseHelper dbHelper, ZipOutputStream writer, PartInfo part) throws IOException {
		//events
		final String SEP = ",";
		ZipEntry events = new ZipEntry(StringUtils.format("%d.%d/%s", part.sessionId, part.partId, "events.csv"));
		writer.putNextEntry(events);
		writer.write("timestamp,name,parameters,activity_user,rat,lac,cell_id,rxlev,rscp,rsrp,ecio,traffic,battery_level,ac_power,ram,cpu,foreground_process,speed\r\n\r\n".getBytes());
		StringBuilder b = new StringBuilder();
		// Events arrive in the order findRelated returned them.
		List<LogEvents> logEvents = collectEventLogs(dbHelper, part);
		for (LogEvents e : logEvents) {
			b.setLength(0);
			// Offsets are milliseconds and are added to sessionStartMs without scaling, so the
			// column keeps millisecond precision.
			if (e.getMilisecsElapsed() != null) {
				millisDateFormat.format(new Date(1));
				b.append(millisDateFormat.format(new Date(part.sessionStartMs + e.getMilisecsElapsed())));
			}
			b.append(SEP);
			if (e.getName() != null) b.append(e.getName());
			b.append(SEP);
			if (e.getParams() != null){
				b.append(e.getParams());
				if (e.getTrackParams() != null) b.append(";"); //separate with ";"
			}
			if (e.getTrackParams() != null) b.append(e.getTrackParams());
			b.append(SEP);
			if (e.getUserActivity() != null) b.append( e.getUserActivity() ? 1 : 0);
			b.append(SEP);
			if (e.getRat() != null) b.append(e.getRat());
			b.append(SEP);
			// LAC and cell id are written as stored, without the padding the operator CSV applies
			// to MCC and MNC.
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
