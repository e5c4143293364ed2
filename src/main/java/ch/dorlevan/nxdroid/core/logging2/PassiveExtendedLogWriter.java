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
 * Passive extended packet. It is like ExtendedLogPacketWriter without test tables and adds
 * background events and states. The raw tables follow the background states.
 */
public final class PassiveExtendedLogWriter extends PassiveLogWriter {

	@Override
	protected final void writePacket(DatabaseHelper database, ZipOutputStream stream, LogExporter.Packet packet) throws IOException
	{
		writeSessions(database, stream, packet);
		writeFullConfig(database, stream, packet);
		
		// Debug builds swap in the debug variants of device and network data. Traffic is written
		// in both branches.
		if (NxConfig.IsDebugBuild)
		{
			writeDeviceDebug(database, stream, packet);
			writeNetworkDebug(database, stream, packet);
			writeTraffic(database, stream, packet);
		}
		else
		{
			writeDevice(database, stream, packet);
			writeNetwork(database, stream, packet);
			writeTraffic(database, stream, packet);
		}
		
		writeCells(database, stream, packet);
		writeNeighbours(database, stream, packet);
		writeLocations(database, stream, packet);
		writeSignal(database, stream, packet);
		writeEvents(database, stream, packet);
		writeWifi(database, stream, packet);
		writeMeasurements(database, stream, packet);
		writeMeasurementDetails(database, stream, packet);
		writeBackgroundEvents(database, stream, packet);
		writeCaptureInfo(database, stream, packet);
		writePcapFiles(database, stream, packet);
		writeBackgroundStates(database, stream, packet);
		writeRawMeasurements(database, stream, packet);
		writeRawEvents(database, stream, packet);
		writeRawSignal(database, stream, packet);
		writeRawLocations(database, stream, packet);

		// The same debug gate covers logcat, radio, system and crash logs, not only the debug log.
		if (NxConfig.DebugLevel == 0 || NxConfig.DebugLevel == 1 || NxSettings.getDebugLogs())
		{
			writeDebugLog(stream, packet);
			writeLogcat(stream, packet);
			writeRadioLog(stream, packet);
			writeSystemLog(stream, packet);
			writeCrashLog(stream, packet);
		}
		services.logging.debugLog.write(StringUtils.format("Writed passive log packet to disk. Session: %d. Part: %d", packet.sessionId, packet.part));
	}
}
