package ch.dorlevan.nxdroid.core.logging2;

import ch.dorlevan.nxdroid.core.logging.SessionReporter;
import ch.dorlevan.nxdroid.core.persistence.entities.Session;

/**
 * Reports session intervals into the reported tables. Unlike the tracked writers, no base time is
 * passed to locations, measurements or events.
 */
public final class SessionLogWriter extends SessionReporter {

	@Override
	protected final void onSessionStart(Session session, long time) { }
	
	@Override
	protected final void onSessionEnd(Session session, long time) { }
	
	@Override
	protected final void writeInterval(long fromTime, long toTime)
	{
		// Here the start and end events are written last, after the ranged data.
		writeHeader(tables.reported.sessionInfo, fromTime);
		writeState(tables.reported.deviceStates, fromTime);
		writeRange(tables.reported.locations, fromTime, toTime);
		writeMeasurements(tables.reported.measurements, fromTime, toTime);
		writeEvents(tables.reported.events, fromTime, toTime);
		writeStartEvent(tables.reported.startEvents, fromTime);
		writeEndEvent(tables.reported.endEvents, toTime);
	}
}
