package ch.dorlevan.nxdroid.core.logging;

import ch.dorlevan.nxdroid.core.event.UserFeedbackEvent;
import ch.dorlevan.nxdroid.core.types.Status;
import ch.dorlevan.nxdroid.core.persistence.entities.Session;

import java.util.LinkedList;

public abstract class SessionCreator extends SessionTracker
{
    /**
     * Opens a passive Feedback session, logs the one feedback event into it, and closes it again.
     * The returned entry is read before closeSession runs.
     */
    public final Session log(UserFeedbackEvent uEvent)
    {
        // Open a new session for the feedback
        createPassiveSession(Status.Feedback);

        try
        {
            // A failed tick is ignored, so the feedback event is still logged.
            tick(1L, true);
        }
        catch (Exception e)
        {

        }

        LinkedList l = new LinkedList();
        l.add(uEvent);

        logCellEvents(l, true, runtime.logDatabase.logEvents, runtime.logDatabase.logLocatedEvents);

        flushLocationSummaries(runtime.logDatabase.logLocationSummary);

        // Read before closing, so the caller gets the entry as it was while the session was still
        // open.
        Session closedSession = nxCore.database.sessions.getEntry(session);

        closeSession(1L, false, true, false);
        return closedSession;
    }
}
