package ch.dorlevan.nxdroid.core.logging2;

import ch.dorlevan.nxdroid.core.logging.ActiveSessionTracker;

/**
 * Writes each interval of an active tracked session into the tracked tables. Start and stop need
 * no extra work here.
 */
public final class ActiveLogWriter extends ActiveSessionTracker {

	@Override
	protected final void onStart() { }
	
	@Override
	protected final void onStop(long stopTime)
	{ }

	@Override
	protected final void writeInterval(long fromTime, long toTime, long baseTime)
	{
		// The header and start event are keyed by fromTime and the end event by toTime, so one
		// interval carries both markers.
		writeHeader(tables.tracked.sessionInfo, fromTime);
		writeRange(tables.tracked.locations, fromTime, toTime, baseTime);
		writeStartEvent(tables.tracked.startEvents, fromTime);
		writeEndEvent(tables.tracked.endEvents, toTime);
		writeState(tables.tracked.deviceStates, fromTime);
		writeMeasurements(tables.tracked.measurements, fromTime, toTime, baseTime);
		writeEvents(tables.tracked.events, fromTime, toTime, baseTime);
	}
}
