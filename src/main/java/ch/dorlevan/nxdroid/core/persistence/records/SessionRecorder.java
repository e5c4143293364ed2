/*
 * Writes and reads LogSession rows through a SqliteTable built over the given DatabaseHelper on
 * each call. recordSessionEvent adds one row per session event. The two static finders return the
 * first or last stored row for a session id and event type. After copying out the result with
 * getEntry, they pass every matched row and the probe to prepare.
 */
package ch.dorlevan.nxdroid.core.persistence.records;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.persistence.entities.Session;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogSession;
import ch.dorlevan.nxdroid.core.types.SessionEvent;
import ch.dorlevan.nxdroid.core.types.Status;
import ch.dorlevan.persistence.DataAccess;
import ch.dorlevan.persistence.ReflectiveDefinition;
import ch.dorlevan.persistence.cache.DatabaseHelper;
import ch.dorlevan.persistence.cache.SqliteTable;

import java.util.List;

public final class SessionRecorder
{
    private NxCore core = NxCore.getInstance();

    /**
     * Returns the entry for the first match in the order findRelated gives, or null when nothing
     * matches.
     */
    public static LogSession findFirstSession(DatabaseHelper helper, int sessionId, SessionEvent status)
    {
        DataAccess table = new SqliteTable(helper, new ReflectiveDefinition(LogSession.class));
        LogSession result = null;
        LogSession key = (LogSession)table.createEntity();
        key.setSessionId(sessionId);
        key.setStatus(status);

        List match = table.findRelated(key);
        if(match.size() > 0)
        {
            result = (LogSession)table.getEntry(match.get(0));
            for(int index = 0; index < match.size(); ++index)
                table.prepare(match.get(index));

        }
        table.prepare(key);
        return result;
    }

    /**
     * Same lookup as findFirstSession, but takes the last match.
     */
    public static LogSession findLastSession(DatabaseHelper helper, int sessionId, SessionEvent status)
    {
        DataAccess table = new SqliteTable(helper, new ReflectiveDefinition(LogSession.class));

        LogSession result = null;
        LogSession key = (LogSession)table.createEntity();
        key.setSessionId(sessionId);
        key.setStatus(status);
        List match = table.findRelated(key);
        if (match.size() > 0)
        {
            result = (LogSession)table.getEntry(match.get(match.size() - 1));
            for (int i = 0; i < match.size(); ++i)
                table.prepare(match.get(i));
        }
        table.prepare(key);
        return result;
    }

    /**
     * Builds one LogSession row for the given event, writes it with cacheEntry and returns it.
     */
    public final LogSession recordSessionEvent(DatabaseHelper helper, Session session, SessionEvent status, long secsElapsed)
    {
        DataAccess table = new SqliteTable(helper, new ReflectiveDefinition(LogSession.class));
        LogSession logSession = (LogSession)table.createEntity();
        // The (int) cast keeps the low 32 bits, so elapsed seconds are stored unchanged only below
        // 2147483648.
        logSession.setSecsElapsed((int)secsElapsed);
        logSession.setSessionId(session.getSessionId());
        logSession.setStatus(status);
        // Only SessionStart rows get a timestamp: passive sessions reuse the session's daily
        // timestamp, and others take the current time in milliseconds as a string.
        if(status == SessionEvent.SessionStart)
        {
            if(session.getSessionTrigger() == Status.Passive)
                logSession.setTimestamp(session.getDailyTimestamp());
            else
                logSession.setTimestamp(String.valueOf(System.currentTimeMillis()));
        }
        if(status == SessionEvent.Connecting)
            logSession.setApn(this.core.monitor.state.network.apn);
        if(status == SessionEvent.Connected)
        {
            // Connected rows store a connection delay of 0, and only non-passive sessions also
            // record the current IP address.
            logSession.setConnectionDelay(0);
            if(session.getSessionTrigger() != Status.Passive)
                logSession.setIpAddress(this.core.utilities.connectivityMonitor.getIpAddress());
        }
        table.cacheEntry(logSession);
        return logSession;
    }

}
