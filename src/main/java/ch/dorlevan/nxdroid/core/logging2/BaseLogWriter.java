package ch.dorlevan.nxdroid.core.logging2;

import ch.dorlevan.nxdroid.core.logging.SessionTracker;

/**
 * Non-final base for tracked-session writers. Start and stop do nothing, and the KPIs of each
 * tick are logged in the same order as ActiveLogWriter.
 */
public class BaseLogWriter extends SessionTracker {

	@Override
	protected void onTick() { }
	
	@Override
	protected void onElapsed(long secsElapsed) { }

	@Override
	protected void onLogKpis(long secsElapsed, long secsDelta, long secsScreenOff)
	{
		logOperator(runtime.logDatabase.logOperator, secsElapsed);
		logLocation(runtime.logDatabase.logLocation, secsElapsed);
		updateTrafficSummaries(runtime.logDatabase.logLocationSummary, secsElapsed);
		logPassiveSystem(runtime.logDatabase.logSystem, secsElapsed, secsDelta, secsScreenOff);
		logRadioWithDelta(runtime.logDatabase.logRadio, secsElapsed, secsDelta, secsScreenOff);
		logIp(runtime.logDatabase.logIp, secsElapsed, secsDelta, secsScreenOff);
	}
}
