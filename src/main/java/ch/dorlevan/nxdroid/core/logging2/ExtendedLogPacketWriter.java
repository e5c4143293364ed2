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
 * Extended export packet. It writes the full config, traffic and the raw measurement, event,
 * signal and location tables. With debug logging on it also adds logcat, radio, system and crash
 * logs.
 */
public final class ExtendedLogPacketWriter extends ActivePacketWriter {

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
		writeTests(database, stream, packet);
		writeTestResults(database, stream, packet);
		writeTestSamples(database, stream, packet);
		writeTestStatistics(database, stream, packet);
		writeTestErrors(database, stream, packet);
		// Test settings are written before test events here, the reverse of LogPacketWriter.
		writeTestSettings(database, stream, packet);
		writeTestEvents(database, stream, packet);
		writeMeasurements(database, stream, packet);
		writeMeasurementDetails(database, stream, packet);
		writeRawMeasurements(database, stream, packet);
		writeRawEvents(database, stream, packet);
		writeRawSignal(database, stream, packet);
		writeRawLocations(database, stream, packet);
		writeCaptureInfo(database, stream, packet);
		writePcapFiles(database, stream, packet);
		
		// This has the same gate as the plain packet. Logcat, radio, system and crash logs are
		// included only when the debug log is.
		if (NxConfig.DebugLevel == 0 || NxConfig.DebugLevel == 1 || NxSettings.getDebugLogs())
		{
			writeDebugLog(stream, packet);
			writeLogcat(stream, packet);
			writeRadioLog(stream, packet);
			writeSystemLog(stream, packet);
			writeCrashLog(stream, packet);
		}
		services.logging.debugLog.write(StringUtils.format("Writed log packet to disk. Session: %d. Part: %d", packet.sessionId, packet.part));
	}
}
