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
	 * Stops the IP capture at stopTime + 1, or at currentTime + 1 when stopTime is null. The flag
	 * is cleared even when there is no session.
	 */
	private synchronized void valueOrZero(Long stopTime)
	{
		if (session != null)
		{
			if (stopTime != null)
			{
				core.serviceComponents.pcapDumper.closeFile(SessionFiles.getIpPcapPath(session), stopTime + 1L);
			}
			else
			{
				core.serviceComponents.pcapDumper.closeFile(SessionFiles.getIpPcapPath(session), currentTime + 1L);
			}
		}
		
		ipPcapActive = false;
	}
		
	/**
	 * Stops the layer-3 capture at stopTime + 1, or at currentTime + 1 when null. The flag is
	 * cleared even without a session.
	 */
	private synchronized void advanceLayer3Pcap(Long stopTime)
	{
		if (session != null)
		{
			if (stopTime != null)
			{
				core.serviceComponents.pcapDumperAlt.closeFile(SessionFiles.getL3PcapPath(session), stopTime + 1L);
			}
			else
			{
				core.serviceComponents.pcapDumperAlt.closeFile(SessionFiles.getL3PcapPath(session), currentTime + 1L);
			}
		}
		
		layer3PcapActive = false;
	}

	/**
	 * With no session nothing starts and the IP flag keeps its value. Otherwise the capture starts
	 * at currentTime when the passive IP setting is on.
	 */
	private synchronized void ensurePassiveSession()
	{
		if (session == null)
		{
			return;
		}
		
		if (NxSettings.isPassiveIpPcap())
		{
			core.serviceComponents.pcapDumper.openFile(SessionFiles.getIpPcapPath(session), core.tables.tracked.ipPcap, session.getSessionId(), currentTime);
			ipPcapActive = true;
		}
	}
	
	/**
	 * With no session nothing starts and the layer-3 flag keeps its value. Otherwise the capture
	 * starts at currentTime when the passive layer-3 setting is on.
	 */
	private synchronized void updateCoverage()
	{
		if (session == null)
		{
			return;
		}
		
		if (NxSettings.isPassiveL3Pcap())
		{
			core.serviceComponents.pcapDumperAlt.openFile(SessionFiles.getL3PcapPath(session), core.tables.tracked.layer3Pcap, session.getSessionId(), currentTime);
			layer3PcapActive = true;
		}
	}

	
	@Override
	protected final void onStart()
	{
		OffsetProvider provider = core.serviceComponents.subcomponents.offsetProvider;
		
		ensurePassiveSession();
		updateCoverage();
	}
	@Override
	protected final void onStop(long stopTime)
	{
		// Autoboxing makes stopTime a non-null Long here, so the currentTime fallback is never
		// taken on this path.
		valueOrZero(stopTime);
		advanceLayer3Pcap(stopTime);
	}

	@Override
	protected final void writeInterval(long fromTime, long toTime, long baseTime)
	{
		writePcapHeader(tables.tracked.pcapSessionInfo, fromTime);
		writeRange(tables.tracked.locations, fromTime, toTime, baseTime);
		writeStartEvent(tables.tracked.startEvents, fromTime);
		writeEndEvent(tables.tracked.endEvents, toTime);
		writeFullState(tables.tracked.deviceStates, fromTime);
		writeFullMeasurements(tables.tracked.measurements, fromTime, toTime, baseTime);

		if (core.features.hasExtraMeasurements())
		{
			writeExtraMeasurements(tables.tracked.extraMeasurements, fromTime, toTime, baseTime);
		}

		writeEvents(tables.tracked.events, fromTime, toTime, baseTime);

		// A capture that was never started is never flushed. The flush also needs a session to
		// build its path.
		if (ipPcapActive)
		{
			core.serviceComponents.pcapDumper.flushFile(SessionFiles.getIpPcapPath(session), fromTime);
		}

		writeCaptureInfo(tables.tracked.captureInfo, fromTime);

		if (layer3PcapActive)
		{
			core.serviceComponents.pcapDumperAlt.flushFile(SessionFiles.getL3PcapPath(session), fromTime);
		}

		writeLinks(tables.tracked.linkSources, tables.tracked.linkTargets, fromTime);
	}
	
	/**
	 * Each instance registers a new listener for background monitoring changes.
	 */
	public BackgroundLogWriter()
	{
		MonitoringHandler handler = new MonitoringHandler(this);
		
		core.subscribers.backgroundMonitoring.addListener(handler);
	}
}
