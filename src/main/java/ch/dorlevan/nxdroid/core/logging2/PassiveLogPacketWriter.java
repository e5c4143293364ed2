package ch.dorlevan.nxdroid.core.logging2;

import ch.dorlevan.nxdroid.core.NxConfig;
import ch.dorlevan.nxdroid.core.NxSettings;
import ch.dorlevan.nxdroid.core.logging.LogExporter;
import ch.dorlevan.nxdroid.core.logging.PassiveLogWriter;
import ch.dorlevan.persistence.cache.DatabaseHelper;
import ch.dorlevan.util.StringUtils;

import java.io.IOException;
import java.util.zip.ZipOutputStream;

/**
 * Passive export packet. It has no test tables and adds background events and states, with states
 * written after the pcap files.
 */
public final class PassiveLogPacketWriter extends PassiveLogWriter {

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
		writeMeasurements(database, stream, packet);
		writeMeasurementDetails(database, stream, packet);
		writeBackgroundEvents(database, stream, packet);
		writeCaptureInfo(database, stream, packet);
		writePcapFiles(database, stream, packet);
		writeBackgroundStates(database, stream, packet);
		
		// The debug log is added only at debug level 0 or 1, or when debug logs are enabled in
		// settings.
		if (NxConfig.DebugLevel == 0 || NxConfig.DebugLevel == 1 || NxSettings.getDebugLogs())
		{
			writeDebugLog(stream, packet);
		}
		services.logging.debugLog.write(StringUtils.format("Writed passive log packet to disk. Session: %d. Part: %d", packet.sessionId, packet.part));
	}
}
