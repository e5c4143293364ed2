package ch.dorlevan.nxdroid.core.logging2;

import ch.dorlevan.nxdroid.core.logging.SessionReporter;
import ch.dorlevan.nxdroid.core.persistence.entities.Config;
import ch.dorlevan.nxdroid.core.persistence.entities.Session;
import ch.dorlevan.nxdroid.core.util.SessionFiles;

/**
 * Session reporter that also runs IP and layer-3 packet captures. The stored config decides which
 * captures start, and every tick flushes both.
 */
public final class PcapLogWriter extends SessionReporter {

	@Override
	protected final void onTick(long currentTime, long lastTime)
	{
		logActivityPlus(store.logDatabase.activityPlusTable, currentTime);
		logSystem(store.logDatabase.systemTable, currentTime, currentTime - lastTime);
		logLocation(store.logDatabase.locationTable, currentTime);
		logOperatorDetailed(store.logDatabase.operatorTable, currentTime);
		logRadioDetailed(store.logDatabase.radioTable, currentTime, currentTime - lastTime);
		logHspaDcRadio(store.logDatabase.radioExtendedTable, currentTime, currentTime - lastTime, 0);
		logIpTraffic(store.logDatabase.ipTable, currentTime, currentTime - lastTime);
		// Each capture is flushed up to currentTime. The IP flush comes before the TCP report and
		// the layer-3 flush comes after the layer-3 info.
		nxCore.serviceComponents.pcapDumper.flushFile(SessionFiles.getIpPcapPath(session), currentTime);
		logTcpReport(store.logDatabase.rwinZeroTable, store.logDatabase.tcpReportTable, currentTime);
		logL3Info(store.logDatabase.l3InfoTable, currentTime);
		nxCore.serviceComponents.pcapDumperAlt.flushFile(SessionFiles.getL3PcapPath(session), currentTime);
	}
	
	@Override
	protected final void onSessionOpen(Session session, long time) 
	{
		// The capture choice comes from the config stored under the session's install id.
		Config config = nxCore.persistence.settingsStore.getOrCreateConfig(session.getInstallId());
		
		if (config.getActiveIpPcap())
		{
			nxCore.serviceComponents.pcapDumper.openFile(SessionFiles.getIpPcapPath(session), store.logDatabase.ipPcapTable, session.getSessionId().intValue(), time);
		}
		
		if (config.getActiveLayer3Pcap())
		{
			nxCore.serviceComponents.pcapDumperAlt.openFile(SessionFiles.getL3PcapPath(session), store.logDatabase.l3PcapTable, session.getSessionId().intValue(), time);
		}
	}
	
	@Override
	protected final void onSessionClose(Session session, long time)
	{
		// Both captures are stopped whether or not they were started. They stop at time + 1, one
		// unit past the session end.
		nxCore.serviceComponents.pcapDumper.closeFile(SessionFiles.getIpPcapPath(session), time + 1L);
		nxCore.serviceComponents.pcapDumperAlt.closeFile(SessionFiles.getL3PcapPath(session), time + 1L);
	}
}
