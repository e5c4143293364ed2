package ch.dorlevan.nxdroid.core.logging;

import ch.dorlevan.nxdroid.core.NxConfig;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.Edition;
import ch.dorlevan.nxdroid.core.NxSettings;
import ch.dorlevan.nxdroid.core.event.ExtendedSystemEvent;
import ch.dorlevan.nxdroid.core.event.ExtendedSystemEvent.SystemEventType;
import ch.dorlevan.nxdroid.core.types.NotificationReason;
import ch.dorlevan.nxdroid.core.types.SessionEvent;
import ch.dorlevan.nxdroid.core.types.Status;
import ch.dorlevan.nxdroid.core.persistence.PassiveLogDatabase;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.ClientStatus;
import ch.dorlevan.nxdroid.core.persistence.entities.LogPacket;
import ch.dorlevan.nxdroid.core.persistence.entities.Session;
import ch.dorlevan.nxdroid.core.persistence.entities.SessionPart;
import ch.dorlevan.nxdroid.core.persistence.entities.Session.SessionStatus;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogEvents;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogIp;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogSession;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogSystem;
import ch.dorlevan.persistence.DataAccess;
import ch.dorlevan.persistence.ReflectiveDefinition;
import ch.dorlevan.persistence.WhereClause;
import ch.dorlevan.persistence.Criterion;
import ch.dorlevan.persistence.cache.CachedRepository;
import ch.dorlevan.persistence.cache.DatabaseHelper;
import ch.dorlevan.persistence.cache.SqliteTable;
import ch.dorlevan.util.StringUtils;
import ch.dorlevan.util.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.zip.ZipOutputStream;

public abstract class LogWriter extends LogExporter
{
    protected GregorianCalendar calendar = new GregorianCalendar();
    protected boolean sessionsWritten = false;

    /**
     * Returns the elapsed seconds of the first matching event found for the session, or null when
     * none matches. Milliseconds are rounded up, e.g. 1500 ms gives 2 and 1000 ms gives 1.
     */
    private static Long findEventElapsed(DatabaseHelper logDatabase, int sessionId, SystemEventType eventType)
    {
        LogEvents entity;
        ReflectiveDefinition logEventsDef = new ReflectiveDefinition(LogEvents.class);
        SqliteTable table = new SqliteTable(logDatabase, logEventsDef);
        WhereClause where = new WhereClause();
        Criterion crit = table.createCriterion();
        where.addAnd(crit.equalTo(LogEvents.SESSION_ID, sessionId));
        where.addAnd(crit.equalTo(LogEvents.NAME, eventType.toString()));
        where.addAnd(crit.lessOrEqual(LogEvents.MILISECS_ELAPSED, Integer.MAX_VALUE));
        where.disable();
        where.setKey(1);

        Long secsTimestamp;

        List entities = table.findAll(where);
        if (entities.size() > 0)
        {
            entity = (LogEvents)entities.get(0);

            Integer timestamp = entity.getMilisecsElapsed();

            if (timestamp == null)
            {
                secsTimestamp = null;
            }
            else
            {
                secsTimestamp = (long)Math.ceil(timestamp / 1000f);
            }
        }
        else
        {
            secsTimestamp = null;
        }

        return secsTimestamp;
    }

    /**
     * Moves to the next hour that is a multiple of hoursPerPassivePart in the client's server
     * timezone, then adds a random offset shorter than one period. Example: period 6, now 14:20
     * gives 18:00 plus 0 to 21599 seconds. Returns epoch milliseconds, stores them and clears
     * sessionsWritten.
     */
    protected final long scheduleNextSend(ch.dorlevan.nxdroid.core.persistence.entities.Client client)
    {
        int additionalRandomSeconds = 0;

        if (NxConfig.hoursPerPassivePart > 0)
        {
            Random r = new Random(System.currentTimeMillis());

            int maxSeconds = NxConfig.hoursPerPassivePart * 60 * 60;
            // nextInt gives 0 up to maxSeconds - 1, so the send always lands inside the chosen
            // period.
            additionalRandomSeconds = r.nextInt(maxSeconds);
        }

        // Set the target's client timezone into the calendar
        calendar.setTimeZone(TimeUtils.timeZoneFor(client.getServerTimezoneOffset()));
        calendar.setTimeInMillis(System.currentTimeMillis());

        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        // On an exact boundary the modulo is 0, so the target is a full period ahead, never the
        // current hour. Example: 12:10 with period 6 gives 18:00.
        int modulo = (hour % NxConfig.hoursPerPassivePart);
        int hoursToModify = NxConfig.hoursPerPassivePart - modulo;
        // The calendar carries the hour addition into the next day when needed, e.g. 22:00 plus 4
        // hours.
        calendar.add(Calendar.HOUR_OF_DAY, hoursToModify);

        // Zeroed after the hour shift, so the base lands exactly on the hour before the random
        // offset is added.
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        calendar.add(Calendar.SECOND, additionalRandomSeconds);

        // The value is in milliseconds since the epoch, not seconds.
        long randomSeconds = calendar.getTimeInMillis();

        // Store when to send the random part
        NxSettings.setRandomSendSeconds(randomSeconds);

        // A new schedule starts with no sessions written for it.
        sessionsWritten = false;

        // Locale.US keeps the digits ASCII on any device. The formatter uses the default time
        // zone, not the client's.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);

        nxCore.config.logger.log(StringUtils.format("Random send: Next send at: %s", format.format(randomSeconds)));

        return randomSeconds;
    }

    public abstract void flush();

    // Flush current session
    protected final void flushSession(Client client, Session session)
    {
        DatabaseHelper logDatabase = null;

        try
        {
            if (client.getStatus() == ClientStatus.Registered)
            {
                logDatabase = openDatabase(session);
                int sessionId = session.getSessionId();

                // Generate OS session log entries
                if (session.getSessionTrigger() == Status.Passive || session.getSessionTrigger() == Status.Feedback)
                {
                    nxCore.runtime.sessionTracker.logOsEntry((PassiveLogDatabase)logDatabase, session);
                }

                // Find session start
                LogSession startSession = nxCore.persistence.sessionRecorder.findFirstSession(logDatabase, sessionId, SessionEvent.SessionStart);

                long initTimestamp;

                // All part timestamps below are offsets from this start value, taken as
                // milliseconds. Without it the session is discarded and the abort is also counted
                // as a failed try.
                if (startSession != null && startSession.getTimestamp() != null)
                {
                    initTimestamp = Long.parseLong(startSession.getTimestamp());
                }
                else
                {
                    nxCore.persistence.logStore.discard(session);
                    throw new IllegalStateException("Aborting: SessionStart not logged");
                }

                // If session has no end, find it out from part secs
                LogSession endSession = nxCore.persistence.sessionRecorder.findFirstSession(logDatabase, sessionId, SessionEvent.SessionEnd);

                // When no SessionEnd was recorded, the end is estimated as the largest of the
                // start second and the first elapsed value returned from each of the IP, system
                // and event tables. Synthetic end events are then recorded at that second.
                if (endSession == null)
                {
                    int startSecs = startSession.getSecsElapsed();

                    DataAccess ipTable = new SqliteTable(logDatabase, new ReflectiveDefinition(LogIp.class));
                    WhereClause ipWhere = new WhereClause();
                    Criterion ipCrit = ipTable.createCriterion();
                    ipCrit.equalTo(LogIp.SESSION_ID, sessionId);
                    ipWhere.addAnd(ipCrit.equalTo(LogIp.SESSION_ID, sessionId));
                    ipWhere.disable();
                    ipWhere.setKey(1);
                    List logIps = ipTable.findAll(ipWhere);
                    int ipSecs = 0;
                    if (logIps.size() > 0)
                    {
                        ipSecs = ((LogIp)logIps.get(0)).getSecsElapsed();
                    }

                    DataAccess systemTable = new SqliteTable(logDatabase, new ReflectiveDefinition(LogSystem.class));
                    WhereClause systemWhere = new WhereClause();
                    Criterion systemCrit = systemTable.createCriterion();
                    systemCrit.equalTo(LogSystem.SESSION_ID, sessionId);
                    systemWhere.addAnd(systemCrit.equalTo(LogSystem.SESSION_ID, sessionId));
                    systemWhere.disable();
                    systemWhere.setKey(1);
                    List systemList = systemTable.findAll(systemWhere);
                    int systemSecs = 0;
                    if (systemList.size() > 0)
                    {
                        systemSecs = ((LogSystem)systemList.get(0)).getSecsElapsed();
                    }

                    DataAccess eventTable = new SqliteTable(logDatabase, new ReflectiveDefinition(LogEvents.class));
                    WhereClause eventWhere = new WhereClause();
                    Criterion eventCrit = eventTable.createCriterion();
                    eventCrit.equalTo(LogEvents.SESSION_ID, sessionId);
                    eventWhere.addAnd(eventCrit.equalTo(LogEvents.SESSION_ID, sessionId));
                    eventWhere.disable();
                    eventWhere.setKey(1);
                    List eventList = eventTable.findAll(eventWhere);
                    int eventSecs = 0;
                    if (eventList.size() > 0)
                    {
                        // Event milliseconds are rounded up so the estimated end never falls
                        // before the event, e.g. 2001 ms gives 3 s.
                        eventSecs = (int)Math.ceil(((LogEvents)eventList.get(0)).getMilisecsElapsed() / 1000d);
                    }

                    // Example: ip 40, system 55, event 3, start 10 gives 55.
                    int maxSecs = Math.max(ipSecs, Math.max(systemSecs, Math.max(eventSecs, startSecs)));

                    // Inject APP_OFF event and session end
                    LogSession appOff = nxCore.persistence.sessionRecorder.findLastSession(logDatabase, sessionId, SessionEvent.AppOff);
                    LogSession appOn = nxCore.persistence.sessionRecorder.findLastSession(logDatabase, sessionId, SessionEvent.AppOn);

                    // AppOff is added only when an AppOn exists and no later AppOff does. That
                    // means either no AppOff at all, or the last AppOff falls before the last
                    // AppOn. Equal seconds add nothing.
                    if ((appOff == null && appOn != null) || (appOff != null && appOn != null && appOff.getSecsElapsed() != null && appOn.getSecsElapsed() != null && appOff.getSecsElapsed() < appOn.getSecsElapsed()))
                    {
                        nxCore.persistence.sessionRecorder.recordSessionEvent(logDatabase, session, SessionEvent.AppOff, maxSecs);
                    }

                    // Disconnected, PartEnd and SessionEnd are all recorded at the same second.
                    // The SessionEnd record becomes endSession, which supplies endSecs below.
                    nxCore.persistence.sessionRecorder.recordSessionEvent(logDatabase, session, SessionEvent.Disconnected, maxSecs);
                    nxCore.persistence.sessionRecorder.recordSessionEvent(logDatabase, session, SessionEvent.PartEnd, maxSecs);
                    endSession = nxCore.persistence.sessionRecorder.recordSessionEvent(logDatabase, session, SessionEvent.SessionEnd, maxSecs);

                    nxCore.config.logger.log(StringUtils.format("End session injected, secsElapsed: " + maxSecs));

                    if (session.getSessionTrigger() == Status.Passive)
                    {
                        // The null check comes first, so an unset flag counts as no update and the
                        // unboxing cannot fail.
                        if (session.getUpdateVersionDetected() != null && session.getUpdateVersionDetected() == true)
                        {
                            // The app was updated. Create a notification of this reason.
                            nxCore.persistence.logStore.updatePartTrigger(session, NotificationReason.ApplicationUpdate);

                            String oldVersion = session.getNxDroidVersion();
                            String newVersion = NxCore.getVersionPrefix();

                            nxCore.config.logger.log(StringUtils.format("NXDROID UPDATE DETECTED"));

                            ExtendedSystemEvent upgradeEvent = new ExtendedSystemEvent(System.currentTimeMillis(), SystemEventType.UpgradeVersion, true);
                            upgradeEvent.addField("OLD_VERSION", oldVersion, true);
                            upgradeEvent.addField("NEW_VERSION", newVersion, true);

                            LogEvents lEvent = (LogEvents)((PassiveLogDatabase)logDatabase).logEvents.createEntity();
                            // Placed one second before the injected end, in milliseconds. Example:
                            // maxSecs 55 gives 54000.
                            lEvent.setMilisecsElapsed((maxSecs - 1) * 1000 + 0);
                            lEvent.setSessionId(session.getSessionId());
                            lEvent.setName(upgradeEvent.toString());
                            lEvent.fillParameters(upgradeEvent);

                            // A failed cache or flush is ignored, so the upgrade event is best
                            // effort and does not abort the flush.
                            try
                            {
                                ((PassiveLogDatabase)logDatabase).logEvents.cacheEntry(lEvent);
                                ((CachedRepository)((PassiveLogDatabase)logDatabase).logEvents).flushAll();
                            }
                            catch (Exception e)
                            {
                            }
                        }
                        else
                        {
                            boolean injectSessionErrorEnd = false;

                            Long shutdownEnd = findEventElapsed((PassiveLogDatabase)logDatabase, session.getSessionId(), SystemEventType.SystemShutdown);
                            Long hardShutdownEnd = findEventElapsed((PassiveLogDatabase)logDatabase, session.getSessionId(), SystemEventType.SystemShutdownHard);
                            Long processKilledDetection = findEventElapsed((PassiveLogDatabase)logDatabase, session.getSessionId(), SystemEventType.ProcessKilled);

                            Integer appOnSecs = appOn != null ? appOn.getSecsElapsed() : null;

                            if (shutdownEnd != null && hardShutdownEnd != null && processKilledDetection != null)
                            {
                                injectSessionErrorEnd = appOnSecs != null && shutdownEnd < appOnSecs && hardShutdownEnd < appOnSecs && processKilledDetection < appOnSecs;
                            }
                            else if (shutdownEnd != null && hardShutdownEnd != null && processKilledDetection == null)
                            {
                                injectSessionErrorEnd = appOnSecs != null && shutdownEnd < appOnSecs && hardShutdownEnd < appOnSecs;
                            }
                            else if (shutdownEnd != null && hardShutdownEnd == null && processKilledDetection != null)
                            {
                                injectSessionErrorEnd = appOnSecs != null && shutdownEnd < appOnSecs && processKilledDetection < appOnSecs;
                            }
                            else if (shutdownEnd != null && hardShutdownEnd == null && processKilledDetection == null)
                            {
                                injectSessionErrorEnd = appOnSecs != null && shutdownEnd < appOnSecs;
                            }
                            else if (shutdownEnd == null && hardShutdownEnd != null && processKilledDetection != null)
                            {
                                injectSessionErrorEnd = appOnSecs != null && hardShutdownEnd < appOnSecs && processKilledDetection < appOnSecs;
                            }
                            else if (shutdownEnd == null && hardShutdownEnd != null && processKilledDetection == null)
                            {
                                injectSessionErrorEnd = appOnSecs != null && hardShutdownEnd < appOnSecs;
                            }
                            else if (shutdownEnd == null && hardShutdownEnd == null && processKilledDetection != null)
                            {
                                injectSessionErrorEnd = appOnSecs != null && processKilledDetection < appOnSecs;
                            }
                            else
                            {
                                // None of these events has been logged. Just inject end session.
                                injectSessionErrorEnd = true;
                            }

                            if (injectSessionErrorEnd == true)
                            {
                                ExtendedSystemEvent appOffEvent = new ExtendedSystemEvent(System.currentTimeMillis(), SystemEventType.SessionEnd, true);

                                LogEvents lEvent = (LogEvents)((PassiveLogDatabase)logDatabase).logEvents.createEntity();
                                // Same placement as the upgrade event: one second before the
                                // injected end.
                                lEvent.setMilisecsElapsed((maxSecs - 1) * 1000 + 0);
                                lEvent.setSessionId(session.getSessionId());
                                lEvent.setName(appOffEvent.toString());
                                lEvent.fillParameters(appOffEvent);

                                // A failed flush is ignored, just as for the upgrade event.
                                try
                                {
                                    ((PassiveLogDatabase)logDatabase).logEvents.cacheEntry(lEvent);
                                    ((CachedRepository)((PassiveLogDatabase)logDatabase).logEvents).flushAll();
                                }
                                catch (Exception e)
                                {
                                }
                            }
                        }
                    }
                }

                // Both values are seconds since session start. endSecs closes any part still open
                // below.
                int initSecs = startSession.getSecsElapsed();
                int endSecs = endSession.getSecsElapsed();

                nxCore.config.logger.log(StringUtils.format("SESSION FROM %d - %d secs", initSecs, endSecs));

                if (NxCore.mode != Edition.NxDroidPlus)
                {
                    nxCore.persistence.logPacketManager.deleteOldZips();
                }

                // Let's see what is the current flushing status
                List<SessionPart> parts = nxCore.persistence.logStore.getValidSessionParts(session);

                // We analyze if we flush or not
                if (parts.size() > 0)
                {
                    nxCore.config.logger.log("flushPassivePart");

                    // Keep track of the consolidated packets generated
                    List<LogPacket> packets = new LinkedList<LogPacket>();

                    // Get the packet ID and increase it
                    int packetId = client.getNextPacketId();

                    for (SessionPart part : parts)
                    {
                        // An open part is closed at the session end second and cached again before
                        // its length is checked.
                        if (part.getEndSec() == null)
                        {
                            // Part has no end, inject current last second
                            part.setEndSec(endSecs);
                            nxCore.database.sessionParts.cacheEntry(part);
                        }

                        // Parts with a start at or after their end produce no zip, no packet and
                        // no packet id.
                        if (part.getStartSec() >= part.getEndSec())
                        {
                            nxCore.persistence.logStore.discard(session);
                            nxCore.config.logger.log(StringUtils.format("REMOVE session %d part %d FROM %d - %d secs", part.getSessionId(), part.getPartId(), part.getStartSec(), part.getEndSec()));
                        }
                        else
                        {
                            nxCore.config.logger.log(StringUtils.format("PART %d FROM %d - %d secs", part.getPartId(), part.getStartSec(), part.getEndSec()));

                            File file = getZipFile(client, packetId);

                            ZipOutputStream zipFile = createZipFile(file);

                            // nanoTime is used because it measures elapsed time independently of
                            // wall clock changes.
                            long startNanos = System.nanoTime();

                            try {
                                // Write database to zip
                                writePart(logDatabase, zipFile, new PartInfo(this, part, packetId, initTimestamp));

                                // Finish the writing
                                zipFile.finish();
                            } finally {
                                // The zip is finished and closed before its path is stored in the
                                // packet.
                                zipFile.close();
                            }

                            long timeTakenNanos = System.nanoTime() - startNanos;

                            nxCore.config.logger.log(StringUtils.format("PART generation: %d ms", timeTakenNanos / 1000000));

                            // Example: startSec 120 with initTimestamp 1000000 ms gives 1120000
                            // ms.
                            long initTimestampPartMillis = (part.getStartSec() * 1000L) + initTimestamp;
                            long endTimestampPartMillis = (part.getEndSec() * 1000L) + initTimestamp;

                            LogPacket logPacket = nxCore.persistence.logStore.createLogPacket(session, packetId, file.getAbsolutePath(), initTimestampPartMillis, endTimestampPartMillis);

                            logPacket.setPartTrigger(part.getPartTrigger());

                            packets.add(logPacket);

                            nxCore.config.logger.log(StringUtils.format("Finished writing part to disk. Session: %d, part: %d", session.getSessionId(), part.getPartId()));

                            packetId++;
                        }
                    }

                    // Save progress
                    nxCore.persistence.logStore.markFlushed(client, session, parts, packets);
                    nxCore.config.logger.log(StringUtils.format("Finished writing session to disk. Session: %d", session.getSessionId()));

                    // Set only when the session had parts; a session without parts leaves the flag
                    // unchanged.
                    sessionsWritten = true;
                }
                else
                {
                    nxCore.config.logger.log("Current session still has not parts to flush");
                }
            }
            else if (client.getStatus() == ClientStatus.Blacklisted)
            {
                nxCore.persistence.logStore.discard(session);
                nxCore.config.logger.log("Client blacklisted, packets not flushed");

                // Blacklisted clients still report operator status, using the expected packet id,
                // even though nothing is flushed.
                nxCore.persistence.logPacketManager.markUploadedForDeletion(client, client.getExpectedPacketId());
            }
        }
        catch (Exception e)
        {
            try
            {
                nxCore.config.logger.log(e);

                // Holds the database lock so the try count read, update and cache happen together.
                synchronized (nxCore.database)
                {
                    nxCore.database.sessions.put(session, session);

                    int tries = session.getTries();

                    // A session is retried while its count is 5 or less. Example: tries 5 becomes
                    // 6 and is retried; at 6 the session is marked Flushed and never retried.
                    if (tries > 5)
                    {
                        // Just ignore it
                        session.setStatus(SessionStatus.Flushed);
                        nxCore.config.warnSink.log(StringUtils.format("Too many error in session. Session: %d will be ignored.", session.getSessionId()));
                    }
                    else
                    {
                        tries++;
                        session.setTries(tries);
                        nxCore.config.warnSink.log(StringUtils.format("Error flushing session. Session: %d. Tries: %d", session.getSessionId(), session.getTries()));
                    }

                    nxCore.database.sessions.cacheEntry(session);
                }
            }
            catch (Exception ex)
            {
            }
        }
        finally
        {
            // The log database is closed on every path, including the aborts above.
            if (logDatabase != null)
            {
                logDatabase.close();
            }
        }
    }

    // Write a session part to the zip stream
    protected abstract void writePart(DatabaseHelper logDatabase, ZipOutputStream zipFile, PartInfo partinfo) throws IOException;

    public abstract void writeSession();

    /**
     * Makes the next send due immediately. It does the same bookkeeping as scheduleNextSend,
     * without rounding or a random offset.
     */
    public final void resetSchedule()
    {
        long randomSeconds = System.currentTimeMillis();

        // Store when to send the random part
        NxSettings.setRandomSendSeconds(randomSeconds);

        sessionsWritten = false;

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);
        nxCore.config.logger.log(StringUtils.format("Random send: Next send set to now: %s", format.format(randomSeconds)));
    }
}
