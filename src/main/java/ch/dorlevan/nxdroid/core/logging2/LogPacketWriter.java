/*
 * Writes one part of the standard export archive. Session, device, operator, location, radio,
 * event, IP, system, test and activity entries go into the ZIP stream in call order, and the ids
 * of the written part are then logged.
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
 * Compared with ExtendedLogPacketWriter, it uses the plain operator, radio log and activity
 * writers and adds no layer-3 info, IP info or capture files.
 */
public final class LogPacketWriter extends ch.dorlevan.nxdroid.core.logging.ActiveLogWriter {

	@Override
	protected final void writePart(DatabaseHelper database, ZipOutputStream stream, PartInfo packet) throws IOException
	{
		writeSessionLog(database, stream, packet);
		writeNxRayCsv(database, stream, packet);
		writeDeviceCsv(database, stream, packet);
		writeOsCsv(database, stream, packet);
		writeMobileCsv(database, stream, packet);
		writeOperatorCsv(database, stream, packet);
		writeLocations(database, stream, packet);
		writeLocationSummaries(database, stream, packet);
		writeRadioLog(database, stream, packet);
		writeEvents(database, stream, packet);
		writeLocatedEventsCsv(database, stream, packet);
		writeIpCsv(database, stream, packet);
		writeSystemLog(database, stream, packet);
		writePingCsv(database, stream, packet);
		writeFtpCsv(database, stream, packet);
		writeHttpCsv(database, stream, packet);
		writeHttpStreamsCsv(database, stream, packet);
		writeWebBrowsingCsv(database, stream, packet);
		writeVideoStreamingCsv(database, stream, packet);
		writeCallTestCsv(database, stream, packet);
		writeActivityCsv(database, stream, packet);
		
		// Only the debug log is added here, under the same DebugLevel and setting check as the
		// extended packet.
		if (NxConfig.DebugLevel == 0 || NxConfig.DebugLevel == 1 || NxSettings.getDebugLogs())
		{
			writeDebugLog(stream, packet);
		}
		nxCore.config.debugLog.log(StringUtils.format("Writed log packet to disk. Session: %d. Part: %d", packet.sessionId, packet.partId));
	}
}
