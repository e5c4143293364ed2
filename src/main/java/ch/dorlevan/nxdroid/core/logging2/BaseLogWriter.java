package ch.dorlevan.nxdroid.core.logging2;

import ch.dorlevan.nxdroid.core.logging.SessionTracker;

/**
 * Non-final base for tracked-session writers. Start and stop do nothing, and each interval is
 * written in the same order as ActiveLogWriter.
 */
public class BaseLogWriter extends SessionTracker {

	@Override
	protected void onStart() { }
	
	@Override
	protected void onStop(long stopTime) { }

	@Override
	protected void writeInterval(long fromTime, long toTime, long baseTime)
	{
		writeHeader(tables.tracked.sessionInfo, fromTime);
		writeRange(tables.tracked.locations, fromTime, toTime, baseTime);
		writeStartEvent(tables.tracked.startEvents, fromTime);
		writeEndEvent(tables.tracked.endEvents, toTime);
		writeState(tables.tracked.deviceStates, fromTime);
		writeMeasurements(tables.tracked.measurements, fromTime, toTime, baseTime);
		writeEvents(tables.tracked.events, fromTime, toTime, baseTime);
	}
}
