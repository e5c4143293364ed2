package ch.dorlevan.nxdroid.core.logging2;

import ch.dorlevan.nxdroid.core.logging.SessionReporter;
import ch.dorlevan.nxdroid.core.persistence.entities.Config;
import ch.dorlevan.nxdroid.core.persistence.entities.Session;
import ch.dorlevan.nxdroid.core.util.SessionFiles;

/**
 * Session reporter that also runs IP and layer-3 packet captures. The stored config decides which
 * captures start, and every interval flushes both.
 */
public final class PcapLogWriter extends SessionReporter {

	@Override
	protected final void writeInterval(long fromTime, long toTime)
	{
		writePcapHeader(tables.reported.pcapSessionInfo, fromTime);
		writeFullState(tables.reported.deviceStates, fromTime);
		writeRange(tables.reported.locations, fromTime, toTime);
		writeFullMeasurements(tables.reported.measurements, fromTime, toTime);
		if (core.features.hasExtraMeasurements())
		{
			writeExtraMeasurements(tables.reported.extraMeasurements, fromTime, toTime);
		}
		writeEvents(tables.reported.events, fromTime, toTime);
		writeStartEvent(tables.reported.startEvents, fromTime);
		writeEndEvent(tables.reported.endEvents, toTime);
		// Each capture is flushed up to fromTime. The IP flush comes before the link tables and
		// the layer-3 flush comes after capture info.
		core.serviceComponents.pcapDumper.flushFile(SessionFiles.getIpPcapPath(session), fromTime);
		writeLinks(tables.reported.linkSources, tables.reported.linkTargets, fromTime);
		writeCaptureInfo(tables.reported.captureInfo, fromTime);
		core.serviceComponents.pcapDumperAlt.flushFile(SessionFiles.getL3PcapPath(session), fromTime);
	}
	
	@Override
	protected final void onSessionStart(Session session, long time) 
	{
		// The capture choice comes from the config stored under the session's install id.
		Config config = core.persistence.settingsStore.getOrCreateConfig(session.getInstallId());
		
		if (config.getActiveIpPcap())
		{
			core.serviceComponents.pcapDumper.openFile(SessionFiles.getIpPcapPath(session), tables.reported.ipPcap, session.getSessionId().intValue(), time);
		}
		
		if (config.getActiveLayer3Pcap())
		{
			core.serviceComponents.pcapDumperAlt.openFile(SessionFiles.getL3PcapPath(session), tables.reported.layer3Pcap, session.getSessionId().intValue(), time);
		}
	}
	
	@Override
	protected final void onSessionEnd(Session session, long time)
	{
		// Both captures are stopped whether or not they were started. They stop at time + 1, one
		// unit past the session end.
		core.serviceComponents.pcapDumper.closeFile(SessionFiles.getIpPcapPath(session), time + 1L);
		core.serviceComponents.pcapDumperAlt.closeFile(SessionFiles.getL3PcapPath(session), time + 1L);
	}
}
