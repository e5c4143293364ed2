package ch.dorlevan.nxdroid.core.logging.feedback;

import ch.dorlevan.nxdroid.core.logging.SessionCreator;

/**
 * Logs one user feedback into its own Feedback session (see SessionCreator.log). Each tick of
 * that session logs the same KPIs as the passive session writer.
 */
public final class FeedbackLogger extends SessionCreator
{
    @Override
    protected final void onTick() { }

    @Override
    protected final void onElapsed(long secsElapsed) { }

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
