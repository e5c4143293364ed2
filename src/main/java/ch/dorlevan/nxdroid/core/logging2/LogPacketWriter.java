package ch.dorlevan.nxdroid.core.logging2;

import ch.dorlevan.nxdroid.core.NxConfig;
import ch.dorlevan.nxdroid.core.NxSettings;
import ch.dorlevan.nxdroid.core.logging.ActivePacketWriter;
import ch.dorlevan.nxdroid.core.logging.LogExporter;
import ch.dorlevan.persistence.cache.DatabaseHelper;
import ch.dorlevan.util.StringUtils;

import java.io.IOException;
import java.util.zip.ZipOutputStream;

/**
 * Writes one export packet into the zip stream from the database. Every call shares the same
 * stream and packet, so call order decides the order of output.
 */
public final class LogPacketWriter extends ActivePacketWriter {

	@Override
	protected final void writePacket(DatabaseHelper database, ZipOutputStream stream, LogExporter.Packet packet) throws IOException
	{
		writeSessions(database, stream, packet);
		writeConfig(database, stream, packet);
		writeDevice(database, stream, packet);
		writeCells(database, stream, packet);
		writeNeighbours(database, stream, packet);
		writeLocations(database, stream, packet);
		writeSignal(database, stream, packet);
		writeEvents(database, stream, packet);
		writeNetwork(database, stream, packet);
		writeWifi(database, stream, packet);
		writeTests(database, stream, packet);
		writeTestResults(database, stream, packet);
		writeTestSamples(database, stream, packet);
		writeTestStatistics(database, stream, packet);
		writeTestErrors(database, stream, packet);
		writeTestEvents(database, stream, packet);
		writeTestSettings(database, stream, packet);
		writeMeasurements(database, stream, packet);
		writeMeasurementDetails(database, stream, packet);
		writeCaptureInfo(database, stream, packet);
		writePcapFiles(database, stream, packet);
		
		// The debug log is added only at debug level 0 or 1, or when debug logs are enabled in
		// settings.
		if (NxConfig.DebugLevel == 0 || NxConfig.DebugLevel == 1 || NxSettings.getDebugLogs())
		{
			writeDebugLog(stream, packet);
		}
		// Records the session id and part of the packet just written.
		services.logging.debugLog.write(StringUtils.format("Writed log packet to disk. Session: %d. Part: %d", packet.sessionId, packet.part));
	}
}
