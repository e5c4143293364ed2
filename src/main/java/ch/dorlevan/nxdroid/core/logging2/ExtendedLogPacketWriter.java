/*
 * Builds one ZIP part of a session export by appending each table's entries to the given stream in
 * a fixed order, then records the session and part ids in the debug log. Every writer call gets
 * the same database, stream and PartInfo, so all entries of a part come from one database handle
 * and land in one archive.
 */
package ch.dorlevan.nxdroid.core.logging2;

import ch.dorlevan.nxdroid.core.NxConfig;
import ch.dorlevan.nxdroid.core.NxSettings;
import ch.dorlevan.nxdroid.core.logging.PartInfo;
import ch.dorlevan.persistence.cache.DatabaseHelper;
import ch.dorlevan.util.StringUtils;

import java.io.IOException;
import java.util.zip.ZipOutputStream;

/**
 * Extended export packet of the Plus edition. It writes the extended operator, radio and activity
 * files. With debug logging on it also adds the diagnostic, QcDiag and Pcap logs.
 */
public final class ExtendedLogPacketWriter extends ch.dorlevan.nxdroid.core.logging.ActiveLogWriter {

	@Override
	protected final void writePart(DatabaseHelper database, ZipOutputStream stream, PartInfo packet) throws IOException
	{
		// Entries appear in the archive in call order. An IOException from any writer stops the
		// rest of the part and skips the closing debug log line.
		writeSessionLog(database, stream, packet);
		writeNxRayCsv(database, stream, packet);
		writeDeviceCsv(database, stream, packet);
		writeOsCsv(database, stream, packet);
		writeMobileCsv(database, stream, packet);
		writeIpCsv(database, stream, packet);
		writeSystemLog(database, stream, packet);
		writeOperatorExtendedCsv(database, stream, packet);
		writeRadioExtendedCsv(database, stream, packet);
		writeLocations(database, stream, packet);
		writeLocationSummaries(database, stream, packet);
		writeRadioCsv(database, stream, packet);
		writeEvents(database, stream, packet);
		writeLocatedEventsCsv(database, stream, packet);
		writePingCsv(database, stream, packet);
		writeFtpCsv(database, stream, packet);
		writeHttpCsv(database, stream, packet);
		writeHttpStreamsCsv(database, stream, packet);
		writeWebBrowsingCsv(database, stream, packet);
		writeCallTestCsv(database, stream, packet);
		writeVideoStreamingCsv(database, stream, packet);
		writeActivityPlusCsv(database, stream, packet);
		writeLayer3Info(database, stream, packet);
		writeIpInfoCsv(database, stream, packet);
		writeIpPcap(database, stream, packet);
		writeLayer3Pcap(database, stream, packet);
		
		// True when either DebugLevel check holds or the debug-logs setting is on. With DebugLevel
		// 2 and the setting off, all five debug files are left out.
		if (NxConfig.DebugLevel == 0 || NxConfig.DebugLevel == 1 || NxSettings.getDebugLogs())
		{
			writeDebugLog(stream, packet);
			writeDiagnosticLog(stream, packet);
			writeQcDiagLog(stream, packet);
			writeQcDiagDecoderLog(stream, packet);
			writePcapLog(stream, packet);
		}
		nxCore.config.debugLog.log(StringUtils.format("Writed log packet to disk. Session: %d. Part: %d", packet.sessionId, packet.partId));
	}
}
