package ch.dorlevan.nxdroid.core.logging2;

import ch.dorlevan.nxdroid.core.NxSettings;
import ch.dorlevan.nxdroid.core.pcap.OffsetProvider;
import ch.dorlevan.nxdroid.core.util.SessionFiles;

/**
 * Background tracked writer that runs IP and layer-3 captures when passive capture is enabled in
 * settings. It flushes only the captures it started.
 */
public final class BackgroundLogWriter extends BaseLogWriter {

	/**
	 * These flags are set only after a capture starts and cleared on stop. They gate the flushes
	 * in writeInterval.
	 */
	private boolean ipPcapActive = false;
	private boolean layer3PcapActive = false;

	/**
	 * Stops the IP capture at stopTime + 1, or at elapsedSecs + 1 when stopTime is null. The flag
	 * is cleared even when there is no session.
	 */
	private synchronized void valueOrZero(Long stopTime)
	{
		if (session != null)
		{
			if (stopTime != null)
			{
				nxCore.serviceComponents.pcapDumper.closeFile(SessionFiles.getIpPcapPath(session), stopTime + 1L);
			}
			else
			{
				nxCore.serviceComponents.pcapDumper.closeFile(SessionFiles.getIpPcapPath(session), elapsedSecs + 1L);
			}
		}
		
		ipPcapActive = false;
	}
		
	/**
	 * Stops the layer-3 capture at stopTime + 1, or at elapsedSecs + 1 when null. The flag is
	 * cleared even without a session.
	 */
	private synchronized void advanceLayer3Pcap(Long stopTime)
	{
		if (session != null)
		{
			if (stopTime != null)
			{
				nxCore.serviceComponents.pcapDumperAlt.closeFile(SessionFiles.getL3PcapPath(session), stopTime + 1L);
			}
			else
			{
				nxCore.serviceComponents.pcapDumperAlt.closeFile(SessionFiles.getL3PcapPath(session), elapsedSecs + 1L);
			}
		}
		
		layer3PcapActive = false;
	}

	/**
	 * With no session nothing starts and the IP flag keeps its value. Otherwise the capture starts
	 * at elapsedSecs when the passive IP setting is on.
	 */
	private synchronized void ensurePassiveSession()
	{
		if (session == null)
		{
			return;
		}
		
		if (NxSettings.isPassiveIpPcap())
		{
			nxCore.serviceComponents.pcapDumper.openFile(SessionFiles.getIpPcapPath(session), runtime.logDatabase.logIpPcap, session.getSessionId(), elapsedSecs);
			ipPcapActive = true;
		}
	}
	
	/**
	 * With no session nothing starts and the layer-3 flag keeps its value. Otherwise the capture
	 * starts at elapsedSecs when the passive layer-3 setting is on.
	 */
	private synchronized void updateCoverage()
	{
		if (session == null)
		{
			return;
		}
		
		if (NxSettings.isPassiveL3Pcap())
		{
			nxCore.serviceComponents.pcapDumperAlt.openFile(SessionFiles.getL3PcapPath(session), runtime.logDatabase.logL3Pcap, session.getSessionId(), elapsedSecs);
			layer3PcapActive = true;
		}
	}

	
	@Override
	protected final void onTick()
	{
		OffsetProvider provider = nxCore.serviceComponents.subcomponents.offsetProvider;
		
		ensurePassiveSession();
		updateCoverage();
	}
	@Override
	protected final void onElapsed(long stopTime)
	{
		// Autoboxing makes stopTime a non-null Long here, so the elapsedSecs fallback is never
		// taken on this path.
		valueOrZero(stopTime);
		advanceLayer3Pcap(stopTime);
	}

	@Override
	protected final void onLogKpis(long secsElapsed, long secsDelta, long secsScreenOff)
	{
		logActivityPlus(runtime.logDatabase.logActivityPlus, secsElapsed);
		logLocation(runtime.logDatabase.logLocation, secsElapsed);
		updateTrafficSummaries(runtime.logDatabase.logLocationSummary, secsElapsed);
		logPassiveSystem(runtime.logDatabase.logSystem, secsElapsed, secsDelta, secsScreenOff);
		logOperatorDetailed(runtime.logDatabase.logOperator, secsElapsed);
		logRadioWithDeltaFull(runtime.logDatabase.logRadio, secsElapsed, secsDelta, secsScreenOff);
		logHspaDcRadio(runtime.logDatabase.logRadioExtended, secsElapsed, secsDelta, secsScreenOff);
		logIp(runtime.logDatabase.logIp, secsElapsed, secsDelta, secsScreenOff);

		// A capture that was never started is never flushed. The flush also needs a session to
		// build its path.
		if (ipPcapActive)
		{
			nxCore.serviceComponents.pcapDumper.flushFile(SessionFiles.getIpPcapPath(session), secsElapsed);
		}

		logTcpReport(runtime.logDatabase.logRwinZero, runtime.logDatabase.logTcpReport, secsElapsed);
		logL3Info(runtime.logDatabase.logL3Info, secsElapsed);

		if (layer3PcapActive)
		{
			nxCore.serviceComponents.pcapDumperAlt.flushFile(SessionFiles.getL3PcapPath(session), secsElapsed);
		}
	}
	
	/**
	 * Each instance registers a new listener for background monitoring changes.
	 */
	public BackgroundLogWriter()
	{
		MonitoringHandler handler = new MonitoringHandler(this);
		
		nxCore.subscribers.backgroundMonitoringSubscriber.addListener(handler);
	}
}
