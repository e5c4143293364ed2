package ch.dorlevan.nxdroid.core.logging2;

import ch.dorlevan.nxdroid.core.NxConfig;
import ch.dorlevan.nxdroid.core.NxSettings;
import ch.dorlevan.nxdroid.core.logging.PartInfo;
import ch.dorlevan.nxdroid.core.logging.PassiveLogWriter;
import ch.dorlevan.persistence.cache.DatabaseHelper;
import ch.dorlevan.util.StringUtils;

import java.io.IOException;
import java.util.zip.ZipOutputStream;

/**
 * Passive export packet. It has no test tables and adds the calls and process info of the passive
 * session.
 */
public final class PassiveLogPacketWriter extends PassiveLogWriter {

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
		writeCalls(database, stream, packet);
		writeLocatedEventsCsv(database, stream, packet);
		writeIpCsv(database, stream, packet);
		writeSystemLog(database, stream, packet);
		writeActivityCsv(database, stream, packet);
		writeProcessInfo(database, stream, packet);
		// The extended radio, layer 3, TCP and pcap tables exist only in the Plus edition's log
		// database (see PassiveLogDatabase), so this packet has none of their entries.
		
		// The debug log is added only at debug level 0 or 1, or when debug logs are enabled in
		// settings.
		if (NxConfig.DebugLevel == 0 || NxConfig.DebugLevel == 1 || NxSettings.getDebugLogs())
		{
			writeDebugLog(stream, packet);
		}
		nxCore.config.debugLog.log(StringUtils.format("Writed passive log packet to disk. Session: %d. Part: %d", packet.sessionId, packet.partId));
	}
}
