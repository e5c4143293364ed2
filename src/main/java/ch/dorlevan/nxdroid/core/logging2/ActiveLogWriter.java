package ch.dorlevan.nxdroid.core.logging2;

import ch.dorlevan.nxdroid.core.logging.SessionTracker;

/**
 * Logs the KPIs of each tick of a tracked session into the runtime's log database. Start and stop
 * need no extra work here.
 */
public final class ActiveLogWriter extends SessionTracker {

	@Override
	protected final void onTick() { }
	
	@Override
	protected final void onElapsed(long secsElapsed)
	{ }

	@Override
	protected final void onLogKpis(long secsElapsed, long secsDelta, long secsScreenOff)
	{
		logOperator(runtime.logDatabase.logOperator, secsElapsed);
		logLocation(runtime.logDatabase.logLocation, secsElapsed);
		updateTrafficSummaries(runtime.logDatabase.logLocationSummary, secsElapsed);
		logPassiveSystem(runtime.logDatabase.logSystem, secsElapsed, secsDelta, secsScreenOff);
		logRadioWithDelta(runtime.logDatabase.logRadio, secsElapsed, secsDelta, secsScreenOff);
		logIp(runtime.logDatabase.logIp, secsElapsed, secsDelta, secsScreenOff);
	}
}
