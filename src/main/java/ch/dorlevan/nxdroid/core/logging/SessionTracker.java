/*
 * Keeps one passive monitoring session per installation and logs device activity, operator state,
 * call counts, coverage samples and per-process traffic into that session's log database. Before
 * logging, tick, logCachedEvents, logScreenOff, onSystemShutdown and
 * onBackgroundMonitoringDisabled call ensurePassiveSession. It either accepts the current session,
 * reopens an unfinished one and restores its last activity, operator, location, event and elapsed
 * seconds, or creates a new one; after creating or reopening it throws SessionException. Elapsed
 * time is kept in elapsedSecs plus screenOffSecs, and the screen-off seconds are folded in on the
 * next screen-on tick with a supported operator. Most public entry points take this object's lock
 * and then lock on the current value of stopped. closeSession detaches the session and hands it to
 * a background PassiveFlushTask.
 */
package ch.dorlevan.nxdroid.core.logging;

import android.os.Build;
import android.provider.Settings;

import ch.dorlevan.nxdroid.core.AbstractNxCoreRuntime;
import ch.dorlevan.nxdroid.core.Edition;
import ch.dorlevan.nxdroid.core.NxConfig;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.NxSettings;
import ch.dorlevan.nxdroid.core.event.BaseEvent;
import ch.dorlevan.nxdroid.core.event.SystemEvent;
import ch.dorlevan.nxdroid.core.event.ExtendedSystemEvent;
import ch.dorlevan.nxdroid.core.event.SystemEventType;
import ch.dorlevan.nxdroid.core.event.UserFeedbackEvent;
import ch.dorlevan.nxdroid.core.logging.feedback.FeedbackLogger;
import ch.dorlevan.nxdroid.core.persistence.coverageentities.Coverage2g;
import ch.dorlevan.nxdroid.core.persistence.coverageentities.Coverage3g;
import ch.dorlevan.nxdroid.core.persistence.coverageentities.Coverage4g;
import ch.dorlevan.nxdroid.core.persistence.coverageentities.LevelIndex;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.Config;
import ch.dorlevan.nxdroid.core.persistence.entities.FeedbackReport;
import ch.dorlevan.nxdroid.core.persistence.entities.Session;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogActivity;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogActivityPlus;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogEvents;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogLocation;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogOperator;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogProcessTraffic;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogSession;
import ch.dorlevan.nxdroid.core.persistence.records.SessionRecorder;
import ch.dorlevan.nxdroid.core.service.call.CallSnapshot;
import ch.dorlevan.nxdroid.core.service.call.CallSnapshots;
import ch.dorlevan.nxdroid.core.service.call.CallState;
import ch.dorlevan.nxdroid.core.service.call.CallTracker;
import ch.dorlevan.nxdroid.core.stats.CacheEntry;
import ch.dorlevan.nxdroid.core.stats.Measurements;
import ch.dorlevan.nxdroid.core.subscribers.ReportSubscriber;
import ch.dorlevan.nxdroid.core.types.CallDirection;
import ch.dorlevan.nxdroid.core.types.CallStatus;
import ch.dorlevan.nxdroid.core.types.LocationTypes;
import ch.dorlevan.nxdroid.core.types.MobileGeneration;
import ch.dorlevan.nxdroid.core.types.NetworkType;
import ch.dorlevan.nxdroid.core.types.NotificationReason;
import ch.dorlevan.nxdroid.core.types.AppTrafficStats;
import ch.dorlevan.nxdroid.core.types.SessionEvent;
import ch.dorlevan.nxdroid.core.types.Status;
import ch.dorlevan.nxdroid.core.types.License2;
import ch.dorlevan.nxdroid.core.types.SimState;
import ch.dorlevan.nxdroid.core.util.SessionFiles;
import ch.dorlevan.nxdroid.core.util.WakeLockManager;
import ch.dorlevan.persistence.Criterion;
import ch.dorlevan.persistence.DataAccess;
import ch.dorlevan.persistence.WhereClause;
import ch.dorlevan.persistence.cache.CachedRepository;
import ch.dorlevan.util.TimeUtils;
import ch.dorlevan.util.GeoTile;
import ch.dorlevan.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class SessionTracker extends SessionLogger {
    /**
     * Row count per coverage table that the trimCoverage methods allow. Above it, the rows are
     * sorted with the matching comparator, the level index of the row at position LEVEL_STORAGE -
     * 1 becomes the cut, and every row whose level index is at or below that cut is deleted.
     */
    private static final int LEVEL_STORAGE = 5000;

    /**
     * Reload value for coverageCleanupCountdown. The countdown is decremented only by coverage
     * samples that updateCoverage accepts, so this is a count of accepted samples between
     * MaintenanceTask launches rather than a measured wall-clock interval.
     */
    private static final int SECONDS_TO_DELETE_COVERAGE_DATA = 3600;

    /**
     * Runtime that owns the log, coverage and traffic databases written here. It is read from the
     * NxCore singleton once, in the constructor.
     */
    protected AbstractNxCoreRuntime runtime;
    /**
     * Seconds of the current session that have been accounted so far. createPassiveSession resets
     * it to zero, recovery sets it to the time since the session's daily timestamp, and each
     * accepted tick adds secsDelta plus the pending screenOffSecs.
     */
    protected long elapsedSecs;
    /**
     * Value of elapsedSecs at the last KPI log. tick compares it with elapsedSecs to find gaps
     * that the deltas did not explain. On recovery it comes from computeElapsedSecs.
     */
    private long lastElapsedSecs;
    /**
     * Seconds that passed while the screen was off or the operator was unsupported. They are added
     * to elapsedSecs on the next screen-on tick with a supported operator and then reset to zero.
     */
    private long screenOffSecs;
    /**
     * Two-slot buffer of activity timestamps in session seconds, filled by recordActivity and
     * consumed by logScreenOff. Slot 0 is the older entry, and that is the time written when a row
     * is emitted.
     */
    private int[] activityTimes;
    /**
     * User-activity flags matching activityTimes slot for slot, so an index refers to the same
     * sample in both arrays.
     */
    private boolean[] activityUserFlags;
    /**
     * Number of buffer slots in use, normally 0 to 2. recordActivity and logScreenOff shift the
     * buffer left before appending, and logScreenOff and closeSession reset the count to zero.
     */
    private int activityCount;
    /**
     * Last LogActivity row written in non-Plus mode. New rows are compared with it so that only
     * changes are stored. When it is replaced, the old row is passed to prepare.
     */
    private LogActivity lastActivity;
    /**
     * Last LogActivityPlus row written in Plus mode. It plays the same change-detection role as
     * lastActivity, with the two radio flags included.
     */
    private LogActivityPlus lastActivityPlus;
    /**
     * Calendar reused by logProcessTraffic to derive the booking year and day of year.
     * logProcessTraffic is synchronized, so this instance is not shared between concurrent calls.
     */
    private GregorianCalendar calendar;

    /**
     * Accepted coverage samples left before updateCoverage starts another MaintenanceTask. It
     * starts at zero, so the first accepted sample triggers a cleanup.
     */
    private int coverageCleanupCountdown;

    /**
     * Set by onSystemShutdown and onBackgroundMonitoringDisabled and cleared by
     * enableBackgroundMonitoring. While true, tick and logCachedEvents skip their logging but
     * still run their trailing steps. The same Boolean value is also used as a lock object.
     */
    Boolean stopped;
    /**
     * Set by closeSession when a non-automatic close consumed the logStore force-expire flag, and
     * cleared by cleanupSessionTimers.
     */
    boolean sessionClosed;
    /**
     * Set from outside when a system start is seen. ensurePassiveSession reads it to choose
     * between the process-killed and the hard-shutdown checks, then logs SystemStart and clears
     * it. On the path where a session already exists it is cleared without logging.
     */
    public AtomicBoolean systemStartPending;
    /**
     * Set by enableBackgroundMonitoring. The next ensurePassiveSession call that creates or
     * reopens a session logs BackgroundMonitoringEnabled and clears it.
     */
    public AtomicBoolean backgroundEnabledPending;
    /**
     * Number of logCachedEvents calls that still have to pass before a pending flush starts the
     * passive log writer. Failed or dropped calls and feedback set it to 2, and requestFlush sets
     * it to 0 so the next call flushes.
     */
    public AtomicInteger feedbackCounter;
    /**
     * True while a flush of the passive log is waiting for feedbackCounter to reach zero.
     * closeSession clears it because the closed session is flushed by its own task.
     */
    public AtomicBoolean flushPending;

    /**
     * Roaming state seen on the last tick, or null before the first one. A change triggers
     * logProcessTraffic before the field is updated, so earlier traffic is booked under the old
     * state. Traffic is only saved to the repository once this is non-null.
     */
    private Boolean roamingState;
    /**
     * True while the configuration flags may be logged once the next time ensurePassiveSession
     * finds no session. It is cleared after logging and set again whenever a session is accepted,
     * so the log line appears once per gap without a session.
     */
    private Boolean configLogged;

    /**
     * Starts with empty activity buffers, no remembered rows, no pending flags and an unknown
     * roaming state. It also registers a ServerListener for this tracker on the server
     * communication subscriber.
     */
    public SessionTracker() {
        runtime = NxCore.getInstance().runtime;
        screenOffSecs = 0;
        activityTimes = new int[2];
        activityUserFlags = new boolean[2];
        activityCount = 0;
        lastActivity = null;
        lastActivityPlus = null;
        calendar = new GregorianCalendar();
        coverageCleanupCountdown = 0;
        stopped = false;
        sessionClosed = false;
        systemStartPending = new AtomicBoolean(false);
        backgroundEnabledPending = new AtomicBoolean(false);
        feedbackCounter = new AtomicInteger(0);
        flushPending = new AtomicBoolean(false);
        roamingState = null;
        configLogged = true;
        nxCore.subscribers.serverCommSubscriber.addListener(new ServerListener(this));
    }

    /**
     * Returns the larger of two optional values, where null means absent: both null gives null,
     * one null gives the other value, and otherwise the maximum is taken. Example: maxLong(310,
     * 306) returns 310 and maxLong(null, 290) returns 290. The comparison goes through doubles and
     * the result is cast back to long.
     */
    private static Long maxLong(Long a, Long b) {
        if (a != null) {
            if (b == null) {
                b = a;
            }
            else {
                double v1 = a.doubleValue();
                double v2 = b.doubleValue();
                b = (long) Math.max(v1, v2);
            }
        }
        return b;
    }

    /**
     * Builds the aggregation key for one call snapshot in the form
     * date/state/tracker/width/x/y/partCount. Signal level and error rate are scaled by one
     * million and floored to a multiple of buckwitdh. Null state or tracker become empty strings.
     */
    private String buildCallKey(CallSnapshot snapshot, int buckwitdh,
            int snapshotPartCount) {
        String date = nxCore.utilities.dateFormat.format(new Date(
                snapshot.timestamp));
        int prec = 1000000;
        int processedSignalLevel = (int) (prec * (snapshot.signalLevel));
        int processedErrorRate = (int) (prec * (snapshot.errorRate));
        // Negative values are lowered by width - 1 first, so the truncating division floors them
        // instead of rounding them toward zero. Example with width 1000: a signal level of -0.0005
        // becomes -500, then -1499, then the bucket -1000, while 0.0025 becomes 2500 and the
        // bucket 2000.
        if (processedErrorRate < 0) {
            processedErrorRate -= buckwitdh - 1;
        }
        if (processedSignalLevel < 0) {
            processedSignalLevel -= buckwitdh - 1;
        }
        int xBucket = (processedSignalLevel / buckwitdh) * buckwitdh;
        int yBucket = (processedErrorRate / buckwitdh) * buckwitdh;
        Object st = snapshot.state;
        Object cid = snapshot.tracker;
        return date + "/" + (st == null ? "" : st) + "/"
                + (cid == null ? "" : cid) + "/" + buckwitdh + "/" + xBucket
                + "/" + yBucket + "/" + snapshotPartCount;
    }

    /**
     * Writes one event row for the current session at the given millisecond offset, with its
     * parameters filled from the event. Any exception is logged and swallowed, so one bad event
     * does not stop the caller. The session must be non-null.
     */
    void logEvent(BaseEvent event, int mSecsElapsed) {
        try {
            LogEvents newEvent = (LogEvents) runtime.logDatabase.logEvents.createEntity();
            newEvent.setMilisecsElapsed(mSecsElapsed);
            newEvent.setSessionId(session.getSessionId());
            newEvent.setName(event.toString());
            newEvent.fillParameters(event);
            runtime.logDatabase.logEvents.cacheEntry(newEvent);
        } catch (Exception e) {
            nxCore.config.logger.log(e);
        }
    }

    /**
     * Counts a successfully started call under key in the nested map, creating the inner map on
     * first use and putting it back afterwards. For the Moc direction it adds one to the started
     * and started-ok counters and adds accessDuration to callsSetupTime when that is positive. Any
     * other direction increments the MTC counters only.
     */
    private static void countStartedCall(CallSnapshots call,
            HashMap<String, HashMap<String, Integer>> callCounts, String key) {
        HashMap<String, Integer> values;
        values = callCounts.get(key);
        if (values == null) {
            values = new HashMap<String, Integer>();
        }
        Integer v;
        if (call.direction == CallDirection.Moc) {
            v = values.get("callsStartedMOC");
            values.put("callsStartedMOC", v == null ? 1 : v + 1);
            v = values.get("callsStartedOkMOC");
            values.put("callsStartedOkMOC", v == null ? 1 : v + 1);
            if (call.accessDuration != null && call.accessDuration > 0) {
                v = values.get("callsSetupTime");
                values.put("callsSetupTime", v == null ? call.accessDuration
                        : v + call.accessDuration);
            }
        } else {
            v = values.get("callsStartedMTC");
            values.put("callsStartedMTC", v == null ? 1 : v + 1);
            v = values.get("callsStartedOkMTC");
            values.put("callsStartedOkMTC", v == null ? 1 : v + 1);
        }
        callCounts.put(key, values);
    }

    /**
     * Old traffic and call days are trimmed only when traffic is booked to the previous day.
     */
    private synchronized void updateStatistics(boolean markDirty, int yearDay,
            int year) {
        if (markDirty) {
            // Both deletions take the year and day that the following saveTraffic calls will use,
            // so the trimming is measured from the day the traffic is booked to.
            nxCore.persistence.trafficRepository.deleteOldTraffic(yearDay, year);
            nxCore.persistence.callDataManager.deleteOldCallData(yearDay, year);
        }
    }

    /**
     * Counts only the attempt of a call whose access failed, incrementing callsStartedMOC or
     * callsStartedMTC without the ok counters or the setup time.
     */
    private static void countStartedCallOnly(CallSnapshots call,
            HashMap<String, HashMap<String, Integer>> callCounts, String key) {
        HashMap<String, Integer> values;
        values = callCounts.get(key);
        if (values == null) {
            values = new HashMap<String, Integer>();
        }
        Integer v;
        if (call.direction == CallDirection.Moc) {
            v = values.get("callsStartedMOC");
            values.put("callsStartedMOC", v == null ? 1 : v + 1);
        } else {
            v = values.get("callsStartedMTC");
            values.put("callsStartedMTC", v == null ? 1 : v + 1);
        }
        callCounts.put(key, values);
    }

    /**
     * Writes an all-false activity row at secs unless the last row is already idle. Non-Plus mode
     * checks the IP down, IP up and user flags. Plus mode also requires both radio flags to be
     * false. The replaced row is prepared before the new one becomes the last row. Example: if the
     * last row had user activity true, an idle row is written.
     */
    private synchronized void updateActivityLog(long secs) {
        boolean mustLog = true;
        if (NxCore.mode != Edition.NxDroidPlus) {
            if (lastActivity != null
                    && !lastActivity.getActivityIpDown()
                    && !lastActivity.getActivityIpUp()
                    && !lastActivity.getUserActivity()) {
                mustLog = false;
            }
        } else {
            if (lastActivityPlus != null
                    && !lastActivityPlus.getActivityRadioDown()
                    && !lastActivityPlus.getActivityRadioUp()
                    && !lastActivityPlus.getActivityIpDown()
                    && !lastActivityPlus.getActivityIpUp()
                    && !lastActivityPlus.getUserActivity()) {
                mustLog = false;
            }
        }
        if (mustLog) {
            if (NxCore.mode != Edition.NxDroidPlus) {
                LogActivity activity = (LogActivity) runtime.logDatabase.logActivity.createEntity();
                activity.setSecsElapsed((int) secs);
                activity.setSessionId(session.getSessionId());
                activity.setActivityIpUp(false);
                activity.setActivityIpDown(false);
                activity.setActivityRadioUp(false);
                activity.setActivityRadioDown(false);
                activity.setUserActivity(false);
                if (lastActivity != null) {
                    runtime.logDatabase.logActivity.prepare(lastActivity);
                }
                lastActivity = activity;
                runtime.logDatabase.logActivity.cacheEntry(activity);
            } else {
                LogActivityPlus activityPlus = (LogActivityPlus) runtime.logDatabase.logActivityPlus
                        .createEntity();
                activityPlus.setSecsElapsed((int) secs);
                activityPlus.setSessionId(session.getSessionId());
                activityPlus.setActivityIpUp(false);
                activityPlus.setActivityIpDown(false);
                activityPlus.setActivityRadioUp(false);
                activityPlus.setActivityRadioDown(false);
                activityPlus.setUserActivity(false);
                if (lastActivityPlus != null) {
                    runtime.logDatabase.logActivityPlus.prepare(lastActivityPlus);
                }
                lastActivityPlus = activityPlus;
                runtime.logDatabase.logActivityPlus.cacheEntry(activityPlus);
            }
        }
    }

    /**
     * Counts a call that ended normally, incrementing the ended and ended-ok counters for its
     * direction.
     */
    private static void countEndedCall(CallSnapshots call,
            HashMap<String, HashMap<String, Integer>> callCounts, String key) {
        HashMap<String, Integer> values;
        values = callCounts.get(key);
        if (values == null) {
            values = new HashMap<String, Integer>();
        }
        Integer v;
        if (call.direction == CallDirection.Moc) {
            v = values.get("callsEndedMOC");
            values.put("callsEndedMOC", v == null ? 1 : v + 1);
            v = values.get("callsEndedOkMOC");
            values.put("callsEndedOkMOC", v == null ? 1 : v + 1);
        } else {
            v = values.get("callsEndedMTC");
            values.put("callsEndedMTC", v == null ? 1 : v + 1);
            v = values.get("callsEndedOkMTC");
            values.put("callsEndedOkMTC", v == null ? 1 : v + 1);
        }
        callCounts.put(key, values);
    }

    /**
     * Records that the operator is treated as off. A freshly constructed OperatorInfo is compared
     * with lastOperator. If there is no last operator, or it does not match, a LogOperator row
     * with only the time and session id is written and the new state is remembered. Repeated calls
     * in the same state write nothing.
     */
    private synchronized void logOperatorOff(long secs) {
        Measurements.OperatorInfo newOperator = new Measurements.OperatorInfo();
        boolean mustLog = true;
        if (lastOperator == null) {
            // With no previous operator the fresh object becomes lastOperator. Otherwise its
            // values are copied into the existing object so the reference stays the same.
            lastOperator = newOperator;
        } else if (!lastOperator.matches(newOperator)) {
            newOperator.copyTo(lastOperator);
        } else {
            mustLog = false;
        }
        if (mustLog) {
            LogOperator logOperator = (LogOperator) runtime.logDatabase.logOperator.createEntity();
            logOperator.setSecsElapsed((int) secs);
            logOperator.setSessionId(session.getSessionId());
            runtime.logDatabase.logOperator.cacheEntry(logOperator);
            runtime.logDatabase.logOperator.prepare(logOperator);
            nxCore.config.logger.log("Forced operator to OFF");
        }
    }

    /**
     * Counts only the ended counter for the direction of a call that dropped, without the ok
     * counter.
     */
    private static void countEndedCallOnly(CallSnapshots call,
            HashMap<String, HashMap<String, Integer>> callCounts, String key) {
        HashMap<String, Integer> values;
        values = callCounts.get(key);
        if (values == null) {
            values = new HashMap<String, Integer>();
        }
        Integer v;
        if (call.direction == CallDirection.Moc) {
            v = values.get("callsEndedMOC");
            values.put("callsEndedMOC", v == null ? 1 : v + 1);
        } else {
            v = values.get("callsEndedMTC");
            values.put("callsEndedMTC", v == null ? 1 : v + 1);
        }
        callCounts.put(key, values);
    }

    /**
     * Finds the newest activity row of the reopened session by querying ten-minute windows
     * backward from secsElapsed. Example for 1500 s: the windows are [900,1500], [300,900] and
     * [-300,300]; the loop stops once the window start falls below -600. The last element of the
     * first non-empty result is taken through getEntry. If nothing is found, an idle row is
     * written at second 0.
     */
    private synchronized LogActivity recoverLastActivity(long secsElapsed) {
        LogActivity recoveredActivity = null;
        boolean done;
        long startSecs;
        final long SIZE_OF_GAP = 10 * 60;
        done = false;
        startSecs = secsElapsed - SIZE_OF_GAP;
        while (!done && startSecs >= -SIZE_OF_GAP) {
            WhereClause wc = new WhereClause();
            Criterion c = runtime.logDatabase.logActivity.createCriterion();
            wc.addAnd(c.equalTo(LogActivity.SESSION_ID, session
                    .getSessionId()));
            wc.addAnd(c.greaterOrEqual(LogActivity.SECS_ELAPSED, startSecs));
            wc.addAnd(c.lessOrEqual(LogActivity.SECS_ELAPSED,
                    secsElapsed));
            List<LogActivity> list = runtime.logDatabase.logActivity.findAll(wc);
            int count = list.size();
            if (count > 0) {
                recoveredActivity = (LogActivity) runtime.logDatabase.logActivity
                        .getEntry(list.get(count - 1));
                nxCore.config.logger.log(StringUtils.format(
                        "Recovered last activity: Down=%s, Up=%s, User=%s",
                        recoveredActivity.getActivityIpDown()
                                .toString(), recoveredActivity
                                .getActivityIpUp().toString(),
                        recoveredActivity.getUserActivity()
                                .toString()));
                done = true;
            }
            else {
                secsElapsed = startSecs;
                startSecs -= SIZE_OF_GAP;
            }
            // Every row a query returned is passed to prepare, including rows older than the one
            // kept.
            for (LogActivity el : list) {
                runtime.logDatabase.logActivity.prepare(el);
            }
        }
        if (recoveredActivity == null) {
            updateActivityLog(0);
        }
        return recoveredActivity;
    }

    /**
     * Plus-mode twin of recoverLastActivity. It uses the same ten-minute backward windows over the
     * LogActivityPlus rows and the same idle-row fallback at second 0.
     */
    private synchronized LogActivityPlus recoverLastActivityPlus(
            long secsElapsed) {
        LogActivityPlus recoveredActivityPlus = null;
        boolean done;
        long startSecs;
        final long SIZE_OF_GAP = 10 * 60;
        done = false;
        startSecs = secsElapsed - SIZE_OF_GAP;
        while (!done && startSecs >= -SIZE_OF_GAP) {
            WhereClause wc = new WhereClause();
            Criterion c = runtime.logDatabase.logActivityPlus.createCriterion();
            wc.addAnd(c.equalTo(LogActivityPlus.SESSION_ID,
                    session.getSessionId()));
            wc.addAnd(c.greaterOrEqual(LogActivityPlus.SECS_ELAPSED, startSecs));
            wc.addAnd(c.lessOrEqual(LogActivityPlus.SECS_ELAPSED,
                    secsElapsed));
            List<LogActivityPlus> list = runtime.logDatabase.logActivityPlus.findAll(wc);
            int count = list.size();
            if (count > 0) {
                recoveredActivityPlus = (LogActivityPlus) runtime.logDatabase.logActivityPlus
                        .getEntry(list.get(count - 1));
                nxCore.config.logger.log(StringUtils.format(
                        "Recovered last activityPlus: Down=%s, Up=%s, User=%s",
                        recoveredActivityPlus.getActivityIpDown()
                                .toString(), recoveredActivityPlus
                                .getActivityIpUp().toString(),
                        recoveredActivityPlus.getUserActivity()
                                .toString()));
                done = true;
            }
            else {
                secsElapsed = startSecs;
                startSecs -= SIZE_OF_GAP;
            }
            for (LogActivityPlus el : list) {
                runtime.logDatabase.logActivityPlus.prepare(el);
            }
        }
        if (recoveredActivityPlus == null) {
            updateActivityLog(0);
        }
        return recoveredActivityPlus;
    }

    /**
     * Rebuilds the last known operator from the newest LogOperator row, found with the same
     * ten-minute backward window search. It copies name, codes, generation, data technologies, LAC
     * and cell id. If no row exists, logOperatorOff(0) writes an off row so the reopened session
     * has a defined operator state.
     */
    private synchronized Measurements.OperatorInfo recoverLastOperator(long secsElapsed) {
        Measurements.OperatorInfo recoveredOperator = null;
        boolean done;
        long startSecs;
        final long SIZE_OF_GAP = 10 * 60;
        done = false;
        startSecs = secsElapsed - SIZE_OF_GAP;
        while (!done && startSecs >= -SIZE_OF_GAP) {
            WhereClause wc = new WhereClause();
            Criterion c = runtime.logDatabase.logOperator.createCriterion();
            wc.addAnd(c.equalTo(LogOperator.SESSION_ID, session
                    .getSessionId()));
            wc.addAnd(c.greaterOrEqual(LogOperator.SECS_ELAPSED, startSecs));
            wc.addAnd(c.lessOrEqual(LogOperator.SECS_ELAPSED,
                    secsElapsed));
            List<LogOperator> list = runtime.logDatabase.logOperator.findAll(wc);
            int count = list.size();
            if (count > 0) {
                LogOperator recoveredLogOperator = list
                        .get(count - 1);
                recoveredOperator = new Measurements.OperatorInfo();
                recoveredOperator.name = recoveredLogOperator.getName();
                recoveredOperator.mcc = recoveredLogOperator.getMcc();
                recoveredOperator.mnc = recoveredLogOperator.getMnc();
                recoveredOperator.generation = recoveredLogOperator.getRat();
                recoveredOperator.dataTechnologyDownlink = recoveredLogOperator
                        .getDataTechnologyDownlink();
                recoveredOperator.dataTechnologyUplink = recoveredLogOperator
                        .getDataTechnologyUplink();
                recoveredOperator.lac = recoveredLogOperator.getLac();
                recoveredOperator.cellId = recoveredLogOperator.getCellId();
                nxCore.config.logger.log("Recovered last operator");
                done = true;
            }
            else {
                secsElapsed = startSecs;
                startSecs -= SIZE_OF_GAP;
            }
            for (LogOperator el : list) {
                runtime.logDatabase.logOperator.prepare(el);
            }
        }
        if (recoveredOperator == null) {
            logOperatorOff(0);
        }
        return recoveredOperator;
    }

    /**
     * Rebuilds the last location fix from the newest LogLocation row in the same backward
     * ten-minute windows. Unlike the activity and operator recovery, nothing is written when no
     * row is found, and null is returned.
     */
    private synchronized Measurements.LocationFix recoverLastLocation(long secsElapsed) {
        Measurements.LocationFix recoveredLocation = null;
        boolean done;
        long startSecs;
        final long SIZE_OF_GAP = 10 * 60;
        done = false;
        startSecs = secsElapsed - SIZE_OF_GAP;
        while (!done && startSecs >= -SIZE_OF_GAP) {
            WhereClause wc = new WhereClause();
            Criterion c = runtime.logDatabase.logLocation.createCriterion();
            wc.addAnd(c.equalTo(LogLocation.SESSION_ID, session
                    .getSessionId()));
            wc.addAnd(c.greaterOrEqual(LogLocation.SECS_ELAPSED, startSecs));
            wc.addAnd(c.lessOrEqual(LogLocation.SECS_ELAPSED,
                    secsElapsed));
            List<LogLocation> list = runtime.logDatabase.logLocation.findAll(wc);
            int count = list.size();
            if (count > 0) {
                LogLocation recoveredLogLocation = list
                        .get(count - 1);
                recoveredLocation = new Measurements.LocationFix();
                recoveredLocation.latitude = recoveredLogLocation.getLatitude();
                recoveredLocation.longitude = recoveredLogLocation.getLongitude();
                recoveredLocation.altitude = recoveredLogLocation.getAltitude();
                recoveredLocation.speed = recoveredLogLocation.getSpeed();
                recoveredLocation.direction = recoveredLogLocation.getDirection();
                recoveredLocation.horizontalAccuracy = recoveredLogLocation
                        .getHorizontalAccuracy();
                recoveredLocation.verticalAccuracy = recoveredLogLocation
                        .getVerticalAccuracy();
                nxCore.config.logger.log(StringUtils.format(
                        "Recovered location(%f, %f)", recoveredLocation.latitude,
                        recoveredLocation.longitude));
                done = true;
            }
            else {
                secsElapsed = startSecs;
                startSecs -= SIZE_OF_GAP;
            }
            for (LogLocation el : list) {
                runtime.logDatabase.logLocation.prepare(el);
            }
        }
        return recoveredLocation;
    }

    /**
     * Makes sure a usable passive session exists. It returns false when there is no client, or
     * when there is no session and passive sessions are off. It returns true when the existing
     * session is still valid. After creating, reopening or replacing a session it throws
     * SessionException so the caller's current step stops. It throws IllegalStateException when a
     * reopened database lacks SessionStart or the session belongs to another install.
     */
    private boolean ensurePassiveSession() throws SessionException {
        Client client = nxCore.persistence.persistenceDao.getCurrentClient();
        if (client == null) {
            return false;
        }
        String lastVersion = NxSettings.getLastKnownVersion();
        String newVersion = NxCore.getVersionPrefix();
        // A change counts only when a previous version was stored. Example: with a stored "4.1"
        // and a current "4.2" it is true, but with nothing stored it is false and the current
        // version is simply saved further down.
        boolean versionChanged = (lastVersion != null
                && !newVersion.equals(lastVersion) ? true : false);
        String lastFirmwareVersion = NxSettings.getLastFirmwareVersion();
        String newFirmwareVersion = nxCore.monitor.device.firmwareVersion;
        // The firmware check also needs a non-empty current value, so a device that reports no
        // firmware never causes a session change.
        boolean firmwareVersionChanged = (lastFirmwareVersion != null
                && newFirmwareVersion != null
                && !newFirmwareVersion.equals("")
                && !newFirmwareVersion.equals(lastFirmwareVersion) ? true
                : false);
        String lastOsVersion = NxSettings.getLastOsVersion();
        String newOsVersion = nxCore.monitor.device.osVersion;
        boolean osVersionChanged = (lastOsVersion != null
                && !newOsVersion.equals(lastOsVersion) ? true : false);
        // No session in memory: either reopen the newest logging session from storage or create a
        // new one, then log pending system events and version changes.
        if (session == null) {
            Config config = nxCore.persistence.settingsStore
                    .getOrCreateConfig(client.getInstallId());
            if (configLogged) {
                nxCore.config.logger.log("Passive allowed: "
                        + config.getPassiveSessionsAllowed()
                        + " - Feedback allowed: "
                        + config.getFeedbackSessionsAllowed()
                        + " - One button allowed: "
                        + config.getOneButtonTestAllowed()
                        + " - QoS status: " + config.getActiveTestAllowed());
                configLogged = false;
            }
            boolean passiveMonitoringEnabled = false;
            if (client != null) {
                passiveMonitoringEnabled = config.getPassiveSessionsAllowed();
            }
            // Passive logging needs both the server configuration flag and the passive module
            // setting.
            if (passiveMonitoringEnabled && NxSettings.isPassiveModule()) {
                session = nxCore.persistence.logStore.findLoggingSession();
                if (session == null) {
                    createPassiveSession(Status.Passive);
                    onTick();
                }
                else {
                    // Reopening: the session's file is opened again and must contain a timestamped
                    // SessionStart. Otherwise the session is discarded and the method throws.
                    String fileName = SessionFiles.getSessionFileName(session);
                    nxCore.config.logger.log("Recovered daily database: "
                            + fileName);
                    nxCore.runtime.logDatabase.open(fileName);
                    LogSession logSession = SessionRecorder.findFirstSession(
                            runtime.logDatabase, session
                                    .getSessionId().intValue(), SessionEvent.SessionStart);
                    if (logSession == null || logSession.getTimestamp() == null) {
                        nxCore.persistence.logStore.discard(session);
                        throw new IllegalStateException(
                                "Aborting: SessionStart not logged");
                    }
                    // The elapsed time restarts from the wall-clock distance to the daily
                    // timestamp, so the time the process was not running is included.
                    String dailyTimestamp = session.getDailyTimestamp();
                    elapsedSecs = TimeUtils.secondsBetween(
                            System.currentTimeMillis(), dailyTimestamp);
                    if (NxCore.mode != Edition.NxDroidPlus) {
                        lastActivity = recoverLastActivity(elapsedSecs);
                    }
                    else {
                        lastActivityPlus = recoverLastActivityPlus(elapsedSecs);
                    }
                    // The operator, location and elapsed-second recovery all read the database
                    // that was just reopened. recoverLastEvent also restores
                    // unsupportedOperatorCode, so that the not-supported event is not repeated.
                    lastOperator = recoverLastOperator(elapsedSecs);
                    lastLocation = recoverLastLocation(elapsedSecs);
                    lastElapsedSecs = computeElapsedSecs();
                    recoverLastEvent(elapsedSecs);
                    nxCore.persistence.logStore.setUpdateVersionDetected(session, versionChanged);
                    nxCore.persistence.logStore.setVersions(session, lastVersion, newVersion);
                    // Without a pending system start the process went away while the device stayed
                    // up, so a ProcessKilled event is stamped one second before the last known
                    // activity and flushed at once. Example: lastElapsedSecs 3601 gives 3600000
                    // ms. Errors from the flush are ignored.
                    if (!systemStartPending.get()) {
                        ExtendedSystemEvent processKillEvent;
                        processKillEvent = new ExtendedSystemEvent(
                                System.currentTimeMillis(),
                                ExtendedSystemEvent.SystemEventType.ProcessKilled, true);
                        LogEvents logKillEvent;
                        logKillEvent = (LogEvents) runtime.logDatabase.logEvents.createEntity();
                        logKillEvent.setMilisecsElapsed((int) (lastElapsedSecs - 1) * 1000);
                        logKillEvent.setSessionId(session.getSessionId());
                        logKillEvent.setName(processKillEvent.toString());
                        logKillEvent.fillParameters(processKillEvent);
                        try {
                            nxCore.runtime.logDatabase.logEvents.cacheEntry(logKillEvent);
                            ((CachedRepository) nxCore.runtime.logDatabase.logEvents)
                                    .flushAll();
                        } catch (Exception ee) {
                        }
                    } else {
                        // After a device restart the code looks for a SYSTEM SHUTDOWN event in the
                        // reopened session and reads its offset, rounded up to whole seconds, from
                        // the first returned row.
                        WhereClause wc1 = new WhereClause();
                        Criterion c1 = runtime.logDatabase.logEvents
                                .createCriterion();
                        wc1.addAnd(c1.equalTo(
                                LogEvents.SESSION_ID,
                                session.getSessionId()));
                        wc1.addAnd(c1.equalTo(LogEvents.NAME,
                                "SYSTEM SHUTDOWN"));
                        wc1.addAnd(c1
                                .lessThan(
                                        LogEvents.MILISECS_ELAPSED,
                                        Integer.MAX_VALUE));
                        wc1.disable();
                        wc1.setKey(1);
                        List<LogEvents> shutdownEvents = runtime.logDatabase.logEvents.findAll(wc1);
                        Long sysShutdownEventSecs = null;
                        if (shutdownEvents.size() > 0) {
                            Integer shutdownMs = (shutdownEvents.get(0)).getMilisecsElapsed();
                            sysShutdownEventSecs = (long) Math
                                    .ceil(((float) shutdownMs) / 1000);
                        }
                        Integer sessionAppOnSecs = null;
                        LogSession appOnLogSession = SessionRecorder
                                .findLastSession(
                                        nxCore.runtime.logDatabase,
                                        session.getSessionId(),
                                        SessionEvent.AppOn);
                        if (appOnLogSession != null) {
                            sessionAppOnSecs = appOnLogSession.getSecsElapsed();
                        }

                        // A hard shutdown is assumed when no orderly shutdown was logged, or when
                        // an AppOn came after it. Example: a shutdown at 1200 s and an AppOn at
                        // 1500 s give a SystemShutdownHard event, stamped one second before
                        // lastElapsedSecs.
                        boolean sysShutdownHardDetected = sysShutdownEventSecs == null
                                || (sessionAppOnSecs != null && sessionAppOnSecs > sysShutdownEventSecs) ? true
                                : false;
                        if (sysShutdownHardDetected) {
                            ExtendedSystemEvent sysShutdownHard;
                            sysShutdownHard = new ExtendedSystemEvent(
                                    System.currentTimeMillis(),
                                    ExtendedSystemEvent.SystemEventType.SystemShutdownHard,
                                    true);
                            LogEvents hardShutdownEvent;
                            hardShutdownEvent = (LogEvents) runtime.logDatabase.logEvents
                                    .createEntity();
                            hardShutdownEvent.setMilisecsElapsed((int) (lastElapsedSecs - 1) * 1000);
                            hardShutdownEvent.setSessionId(session.getSessionId());
                            hardShutdownEvent.setName(sysShutdownHard.toString());
                            hardShutdownEvent.fillParameters(sysShutdownHard);
                            try {
                                nxCore.runtime.logDatabase.logEvents.cacheEntry(hardShutdownEvent);
                                ((CachedRepository) nxCore.runtime.logDatabase.logEvents)
                                        .flushAll();
                            } catch (Exception ee) {
                            }
                        }
                    }

                    // Same app, firmware and OS versions: the session continues. The gap is closed
                    // by recording AppOff at lastElapsedSecs and AppOn at elapsedSecs + 1,
                    // skipping AppOff when the newest AppOff is already at lastElapsedSecs. In
                    // case 3, if either stored offset is null, nothing is recorded.
                    if (!versionChanged && !firmwareVersionChanged
                            && !osVersionChanged) {
                        onTick();
                        LogSession appOffLogSession = SessionRecorder
                                .findLastSession(
                                        nxCore.runtime.logDatabase,
                                        session.getSessionId(),
                                        SessionEvent.AppOff);
                        LogSession appOnLogSession = SessionRecorder
                                .findLastSession(
                                        nxCore.runtime.logDatabase,
                                        session.getSessionId(),
                                        SessionEvent.AppOn);
                        nxCore.config.logger.log("Reopen session.");
                        if (appOffLogSession != null) {
                            nxCore.config.logger
                                    .log("AppOff detected. SecsElapsed: "
                                            + (appOffLogSession
                                                    .getSecsElapsed() != null ? appOffLogSession
                                                    .getSecsElapsed() : ""));
                        }
                        if (appOnLogSession != null) {
                            nxCore.config.logger
                                    .log("AppOn detected. SecsElapsed: "
                                            + (appOnLogSession
                                                    .getSecsElapsed() != null ? appOnLogSession
                                                    .getSecsElapsed() : ""));
                        }

                        if (appOffLogSession == null
                                && appOnLogSession == null) {
                            nxCore.config.logger.log("Case 0.");
                            nxCore.config.logger
                                    .log("AppOff will be set in ("
                                            + lastElapsedSecs + ") secsElapsed");
                            nxCore.config.logger
                                    .log("AppOn will be set in ("
                                            + (elapsedSecs + 1)
                                            + ") secsElapsed");
                            nxCore.persistence.sessionRecorder.recordSessionEvent(
                                    runtime.logDatabase, session, SessionEvent.AppOff,
                                    lastElapsedSecs);
                            nxCore.persistence.sessionRecorder.recordSessionEvent(
                                    runtime.logDatabase, session, SessionEvent.AppOn,
                                    elapsedSecs + 1);
                        }
                        else if (appOffLogSession != null
                                && appOnLogSession == null) {
                            nxCore.config.logger.log("Case 1.");

                            if ((appOffLogSession.getSecsElapsed()
                                    .intValue() != lastElapsedSecs)) {
                                nxCore.config.logger
                                        .log("AppOff will be set in ("
                                                + lastElapsedSecs
                                                + ") secsElapsed");
                                nxCore.persistence.sessionRecorder.recordSessionEvent(
                                        runtime.logDatabase, session,
                                        SessionEvent.AppOff, lastElapsedSecs);
                            }

                            nxCore.config.logger.log("AppOn will be set in ("
                                    + (elapsedSecs + 1) + ") secsElapsed");
                            nxCore.persistence.sessionRecorder.recordSessionEvent(
                                    runtime.logDatabase, session, SessionEvent.AppOn,
                                    elapsedSecs + 1);
                        }
                        else if (appOffLogSession == null
                                && appOnLogSession != null) {
                            nxCore.config.logger.log("Case 2.");
                            nxCore.config.logger
                                    .log("AppOff will be set in ("
                                            + lastElapsedSecs + ") secsElapsed");
                            nxCore.config.logger
                                    .log("AppOn will be set in ("
                                            + (elapsedSecs + 1)
                                            + ") secsElapsed");
                            nxCore.persistence.sessionRecorder.recordSessionEvent(
                                    runtime.logDatabase, session, SessionEvent.AppOff,
                                    lastElapsedSecs);
                            nxCore.persistence.sessionRecorder.recordSessionEvent(
                                    runtime.logDatabase, session, SessionEvent.AppOn,
                                    elapsedSecs + 1);
                        }
                        // case appOffLogSession != null && appOnLogSession !=
                        // null:
                        else {
                            nxCore.config.logger.log("Case 3.");

                            if (appOnLogSession.getSecsElapsed() != null
                                    && appOffLogSession.getSecsElapsed() != null) {
                                // Case 3 when AppOff is later than AppOn: the app was already
                                // marked off, so only a missing AppOff at lastElapsedSecs is added
                                // before the new AppOn.
                                if (appOffLogSession.getSecsElapsed()
                                        .intValue() > appOnLogSession
                                        .getSecsElapsed().intValue()) {
                                    if ((appOffLogSession.getSecsElapsed()
                                            .intValue() != lastElapsedSecs)) {
                                        nxCore.config.logger
                                                .log("AppOff will be set in ("
                                                        + lastElapsedSecs
                                                        + ") secsElapsed");
                                        nxCore.persistence.sessionRecorder.recordSessionEvent(
                                                runtime.logDatabase, session,
                                                SessionEvent.AppOff,
                                                lastElapsedSecs);
                                    }
                                    nxCore.config.logger.log("AppOn will be set in ("
                                                            + (elapsedSecs + 1)
                                                            + ") secsElapsed");
                                    nxCore.persistence.sessionRecorder.recordSessionEvent(
                                            runtime.logDatabase, session,
                                            SessionEvent.AppOn, elapsedSecs + 1);
                                }
                                else {
                                    nxCore.config.logger
                                            .log("AppOff will be set in ("
                                                    + lastElapsedSecs
                                                    + ") secsElapsed");
                                    nxCore.config.logger
                                            .log("AppOn will be set in ("
                                                    + (elapsedSecs + 1)
                                                    + ") secsElapsed");
                                    nxCore.persistence.sessionRecorder.recordSessionEvent(
                                            runtime.logDatabase, session,
                                            SessionEvent.AppOff, lastElapsedSecs);
                                    nxCore.persistence.sessionRecorder.recordSessionEvent(
                                            runtime.logDatabase, session,
                                            SessionEvent.AppOn, elapsedSecs + 1);
                                }
                            }
                        }

                        // The reopened session resumes from an idle activity state and an
                        // operator-off state at the current second, until fresh measurements
                        // arrive.
                        updateActivityLog(elapsedSecs);
                        logOperatorOff(elapsedSecs);
                    } else {
                        // A version change ends the recovered session: part triggers are set for
                        // OS or firmware changes and for an application update, the session is
                        // closed at the current elapsed seconds, and a fresh one is created.
                        if (osVersionChanged) {
                            nxCore.persistence.logStore.updatePartTrigger(session,
                                    NotificationReason.SystemShutdown);
                        }
                        if (firmwareVersionChanged) {
                            nxCore.persistence.logStore.updatePartTrigger(session,
                                    NotificationReason.SystemShutdown);
                        }
                        if (versionChanged) {
                            nxCore.persistence.logStore.updatePartTrigger(session,
                                    NotificationReason.ApplicationUpdate);
                        }
                        closeSession(elapsedSecs, false, false, false);
                        createPassiveSession(Status.Passive);
                        onTick();
                    }
                }
                // Despite its name this holds milliseconds. Events logged below use
                // post-increment, so events after the first get distinct, rising offsets. Example:
                // with elapsedSecs 10, SystemStart and BackgroundMonitoringEnabled are both logged
                // at 10000, and a version upgrade would then take 10001.
                int secsElapsed = (int) (elapsedSecs * 1000);

                if (systemStartPending.get()) {
                    ExtendedSystemEvent startEvent = new ExtendedSystemEvent(System.currentTimeMillis(),
                            ExtendedSystemEvent.SystemEventType.SystemStart);
                    logEvent(startEvent, secsElapsed);
                    systemStartPending.set(false);
                }
                if (backgroundEnabledPending.get()) {
                    ExtendedSystemEvent btEvent = new ExtendedSystemEvent(System.currentTimeMillis(),
                            ExtendedSystemEvent.SystemEventType.BackgroundMonitoringEnabled);
                    logEvent(btEvent, secsElapsed++);
                    backgroundEnabledPending.set(false);
                }

                nxCore.config.logger.log("lastVersion = " + lastVersion
                        + ". currentVersion = " + newVersion
                        + ". versionHasChanged = " + versionChanged + ".");
                nxCore.config.logger
                        .log("lastFirmwareVersion = " + lastFirmwareVersion
                                + ". currentFirmwareVersion = "
                                + newFirmwareVersion + ". versionHasChanged = "
                                + firmwareVersionChanged + ".");
                if (versionChanged) {
                    ExtendedSystemEvent upgradeEvent = new ExtendedSystemEvent(System.currentTimeMillis(), ExtendedSystemEvent.SystemEventType.UpgradeVersion);
                    upgradeEvent.addField("OLD_VERSION", lastVersion);
                    upgradeEvent.addField("NEW_VERSION", newVersion);
                    logEvent(upgradeEvent, secsElapsed++);
                    nxCore.config.logger.log("Reloading config because of update detected");
                    // An application update also asks the service logic to reload the
                    // configuration.
                    nxCore.runtime.serviceLogic.requestReloadConfig();
                }
                // The stored version is written on first run and on every change, so the next
                // comparison uses the current value.
                if ((versionChanged || lastVersion == null)) {
                    NxSettings.setLastKnownVersion(newVersion);
                }
                if (firmwareVersionChanged) {
                    ExtendedSystemEvent upgradeEvent;
                    upgradeEvent = new ExtendedSystemEvent(System.currentTimeMillis(),
                            ExtendedSystemEvent.SystemEventType.FirmwareChanged, true);
                    upgradeEvent.addField("OLD_VERSION", lastFirmwareVersion, true);
                    upgradeEvent.addField("NEW_VERSION", newFirmwareVersion, true);
                    logEvent(upgradeEvent, secsElapsed++);
                }
                if ((firmwareVersionChanged || lastFirmwareVersion == null)) {
                    NxSettings.setLastFirmwareVersion(newFirmwareVersion);
                }
                if (osVersionChanged) {
                    ExtendedSystemEvent upgradeEvent;
                    upgradeEvent = new ExtendedSystemEvent(System.currentTimeMillis(),
                            ExtendedSystemEvent.SystemEventType.OsChanged, true);
                    upgradeEvent.addField("OLD_VERSION", lastOsVersion, true);
                    upgradeEvent.addField("NEW_VERSION", newOsVersion, true);
                    logEvent(upgradeEvent, secsElapsed++);
                }
                if ((osVersionChanged || lastOsVersion == null)) {
                    NxSettings.setLastOsVersion(newOsVersion);
                }
                String lastApn = NxSettings.getLastApn();
                String newApn = nxCore.monitor.state.network.apn;
                // An APN change is reported only against a stored previous APN and a non-null
                // current one. The stored value is filled on first sight.
                boolean apnChanged = newApn != null && !newApn.equals(lastApn)
                        && lastApn != null;
                if (apnChanged) {
                    ExtendedSystemEvent upgradeEvent;
                    upgradeEvent = new ExtendedSystemEvent(System.currentTimeMillis(),
                            ExtendedSystemEvent.SystemEventType.ApnChanged, true);
                    upgradeEvent.addField("OLD_VERSION", lastApn, true);
                    upgradeEvent.addField("NEW_VERSION", newApn, true);
                    logEvent(upgradeEvent, secsElapsed);
                }
                if ((apnChanged || lastApn == null)) {
                    NxSettings.setLastApn(newApn);
                }

                // Reached after every creation or recovery in this branch, so callers never
                // continue with the half-initialized step.
                throw new SessionException("New Passive DB Session");
            }
            return false;
        }
        nxCore.persistence.logStore.setUpdateVersionDetected(session, versionChanged);
        if (systemStartPending.get()) {
            systemStartPending.set(false);
        }
        boolean passiveMonitoringEnabled = false;
        if (client != null) {
            Config config = nxCore.persistence.settingsStore
                    .getOrCreateConfig(client.getInstallId());
            passiveMonitoringEnabled = config.getPassiveSessionsAllowed();
        }
        // Existing passive session: it is dropped from memory when the install id changed. It is
        // discarded when passive sessions are now disallowed. When it has expired or was
        // invalidated it is closed at its end time, and a new one is created only if passive
        // monitoring is still allowed.
        if (session.getSessionTrigger() == Status.Passive) {
            if (!client.getInstallId().equals(session.getInstallId())) {
                session = null;
            } else {
                if (!passiveMonitoringEnabled) {
                    nxCore.persistence.logStore.discard(session);
                }
                if (nxCore.persistence.logStore
                        .isSessionExpired(session)
                        || session.getInvalidated()) {
                    closeSession(
                            nxCore.persistence.logStore
                                    .getSessionEndMillis(session) / 1000, true,
                            false, false);
                    if (passiveMonitoringEnabled) {
                        createPassiveSession(Status.Passive);
                        onTick();
                    }
                    throw new SessionException("New Passive DB Session");
                }
            }
        }

        // A dropped session reaches this point still null and ends in IllegalStateException. A
        // valid one re-arms the one-time configuration log.
        if (session == null) {
            throw new IllegalStateException(
                    "No Passive Session available");
        } else {
            configLogged = true;
            return true;
        }
    }

    /**
     * Adds one coverage sample to heat-map tiles on four zoom levels. A sample needs a signal
     * value for the current generation, a location provider other than none, and horizontal
     * accuracy of at most 200. The level is clamped between the red and green thresholds and
     * normalized to 0..1, so the red threshold maps to 0, the green to 1 and their midpoint to
     * 0.5.
     */
    private synchronized void updateCoverage() {
        CacheEntry cache = nxCore.monitor.state;
        if ((cache.rscp != null || cache.rxLevel != null || cache.rsrp != null)
                && cache.location.provider != null
                && cache.location.provider != LocationTypes.LocationProvider.none
                && !(cache.location.horizontalAccuracy > 200)) {

            double level = 0;
            MobileGeneration network = cache.network.generation;
            switch (network) {
            case _2g:
                if (cache.rxLevel != null) {
                    level = cache.rxLevel;
                } else {
                    return;
                }
                break;
            case _3g:
                if (cache.rscp != null) {
                    level = cache.rscp;
                } else {
                    return;
                }
                break;
            case _4g:
                if (cache.rsrp != null) {
                    level = cache.rsrp;
                } else {
                    return;
                }
                break;
            default:
                return;
            }
            if (level < NxConfig.HeatMapRedThreshold) {
                level = NxConfig.HeatMapRedThreshold;
            }
            if (level > NxConfig.HeatMapGreenThreshold) {
                level = NxConfig.HeatMapGreenThreshold;
            }
            level = (level - NxConfig.HeatMapRedThreshold)
                    / (double) (NxConfig.HeatMapGreenThreshold - NxConfig.HeatMapRedThreshold);
            GeoTile tile = new GeoTile(cache.location.latitude,
                    cache.location.longitude);
            int xCoor = tile.getX();
            int yCoor = tile.getY();
            // Whole days since the epoch, used to age the new and old sample windows.
            int rightNow = (int) (System.currentTimeMillis() / 86400000);
            int power = 1;
            int firstTileSize = 500;
            for (int level_counter = 1; level_counter <= 4; level_counter++) {
                // Bucket sizes grow 500, 1000, 2000 and 4000 tile units over levels 1 to 4. The x
                // bucket is taken from the tile's y coordinate and the y bucket from its x
                // coordinate, and negatives are floored. Example: a y coordinate of 1234 gives x
                // buckets of 1000, 1000, 0 and 0.
                int bucketSize = (int) Math.pow(2, power - 1) * firstTileSize;

                int xBucket = (yCoor >= 0) ? yCoor : yCoor - bucketSize + 1;
                int yBucket = (xCoor >= 0) ? xCoor : xCoor - bucketSize + 1;
                xBucket = (xBucket / bucketSize) * bucketSize;
                yBucket = (yBucket / bucketSize) * bucketSize;
                String key = StringUtils.format(
                        "%d.%d.%d", level_counter, xBucket, yBucket);
                {
                    // Each zoom level has a LevelIndex row holding one running counter per
                    // generation. It is created with zeros when missing and cached again after
                    // every sample.
                    LevelIndex li = (LevelIndex) runtime.coverageDatabase.levels
                            .findById(level_counter);
                    if (li == null) {
                        li = (LevelIndex) runtime.coverageDatabase.levels.createEntity();
                        li.setLevel(level_counter);
                        li.setLastId2g(0);
                        li.setLastId3g(0);
                        li.setLastId4g(0);
                    }
                    if (network == MobileGeneration._3g) {
                        Coverage3g c = (Coverage3g) runtime.coverageDatabase.threeG.findById(key);
                        if (c == null) {
                            c = (Coverage3g) runtime.coverageDatabase.threeG.createEntity();
                            c.setKey(key);
                            c.setNewTime(rightNow);
                            c.setLevel(level_counter);
                            c.setLeft(xBucket);
                            c.setRight(xBucket + bucketSize);
                            c.setBottom(yBucket);
                            c.setTop(yBucket + bucketSize);
                            c.setNumCoverageOld(0);
                            c.setSumCoverageOld(0.0);
                            c.setLongitudeSumOld(0.0);
                            c.setLatitudeSumOld(0.0);
                            c.setNumCoverageNew(0);
                            c.setSumCoverageNew(0.0);
                            c.setLongitudeSumNew(0.0);
                            c.setLatitudeSumNew(0.0);
                        }
                        // Rollover rule: when the new window is at least 7 days old and holds 100
                        // or more samples, its sums move to the old window and the new one
                        // restarts today. Example: a window started on day 100 with 150 samples
                        // rolls over on day 107.
                        final int daysBeforeCleaup = 7;
                        final int samplesBeforeCleaup = 100;
                        if (c.getNewTime() + daysBeforeCleaup <= rightNow
                                && (c.getNumCoverageNew() >= samplesBeforeCleaup)) {
                            c.setNewTime(rightNow);
                            c.setNumCoverageOld(c.getNumCoverageNew());
                            c.setSumCoverageOld(c.getSumCoverageNew());
                            c.setLongitudeSumOld(c.getLongitudeSumNew());
                            c.setLatitudeSumOld(c.getLatitudeSumNew());
                            c.setNumCoverageNew(0);
                            c.setSumCoverageNew(0.0);
                            c.setLongitudeSumNew(0.0);
                            c.setLatitudeSumNew(0.0);
                        }
                        c.setNumCoverageNew(c.getNumCoverageNew() + 1);
                        c.setSumCoverageNew(c.getSumCoverageNew() + level);
                        // Coordinate sums add the tile's y value to the longitude sum and its x
                        // value to the latitude sum.
                        c.setLongitudeSumNew(c.getLongitudeSumNew()
                                + tile.getY());
                        c.setLatitudeSumNew(c.getLatitudeSumNew()
                                + tile.getX());
                        // The tile takes the level's current counter, which is then incremented.
                        // Recently touched tiles therefore carry higher level indexes, and
                        // trimming removes the lowest ones.
                        c.setLevelIndex(li.getLastId3g());

                        runtime.coverageDatabase.threeG.cacheEntry(c);
                        li.setLastId3g(li.getLastId3g() + 1);
                    }
                    else if (network == MobileGeneration._2g) {
                        Coverage2g c2 = (Coverage2g) runtime.coverageDatabase.twoG
                                .findById(key);
                        if (c2 == null) {
                            c2 = (Coverage2g) runtime.coverageDatabase.twoG
                                    .createEntity();
                            c2.setKey(key);
                            c2.setNewTime(rightNow);
                            c2.setLevel(level_counter);
                            c2.setLeft(xBucket);
                            c2.setRight(xBucket + bucketSize);
                            c2.setBottom(yBucket);
                            c2.setTop(yBucket + bucketSize);
                            c2.setNumCoverageOld(0);
                            c2.setSumCoverageOld(0.0);
                            c2.setLongitudeSumOld(0.0);
                            c2.setLatitudeSumOld(0.0);
                            c2.setNumCoverageNew(0);
                            c2.setSumCoverageNew(0.0);
                            c2.setLongitudeSumNew(0.0);
                            c2.setLatitudeSumNew(0.0);
                        }
                        final int daysBeforeCleaup = 7;
                        final int samplesBeforeCleaup = 100;
                        if (c2.getNewTime() + daysBeforeCleaup <= rightNow
                                && (c2.getNumCoverageNew() >= samplesBeforeCleaup)) {
                            c2.setNewTime(rightNow);
                            c2.setNumCoverageOld(c2.getNumCoverageNew());
                            c2.setSumCoverageOld(c2.getSumCoverageNew());
                            c2.setLongitudeSumOld(c2.getLongitudeSumNew());
                            c2.setLatitudeSumOld(c2.getLatitudeSumNew());
                            c2.setNumCoverageNew(0);
                            c2.setSumCoverageNew(0.0);
                            c2.setLongitudeSumNew(0.0);
                            c2.setLatitudeSumNew(0.0);
                        }
                        c2.setNumCoverageNew(c2.getNumCoverageNew() + 1);
                        c2.setSumCoverageNew(c2.getSumCoverageNew() + level);
                        c2.setLongitudeSumNew(c2.getLongitudeSumNew()
                                + tile.getY());
                        c2.setLatitudeSumNew(c2.getLatitudeSumNew()
                                + tile.getX());
                        c2.setLevelIndex(li.getLastId2g());
                        runtime.coverageDatabase.twoG.cacheEntry(c2);
                        li.setLastId2g(li.getLastId2g() + 1);
                    }
                    else if (network == MobileGeneration._4g) {
                        Coverage4g c4 = (Coverage4g) runtime.coverageDatabase.fourG.findById(key);
                        if (c4 == null) {
                            c4 = (Coverage4g) runtime.coverageDatabase.fourG.createEntity();
                            c4.setKey(key);
                            c4.setNewTime(rightNow);
                            c4.setLevel(level_counter);
                            c4.setLeft(xBucket);
                            c4.setRight(xBucket + bucketSize);
                            c4.setBottom(yBucket);
                            c4.setTop(yBucket + bucketSize);
                            c4.setNumCoverageOld(0);
                            c4.setSumCoverageOld(0.0);
                            c4.setLongitudeSumOld(0.0);
                            c4.setLatitudeSumOld(0.0);
                            c4.setNumCoverageNew(0);
                            c4.setSumCoverageNew(0.0);
                            c4.setLongitudeSumNew(0.0);
                            c4.setLatitudeSumNew(0.0);
                        }
                        final int daysBeforeCleaup = 7;
                        final int samplesBeforeCleaup = 100;
                        if (c4.getNewTime() + daysBeforeCleaup <= rightNow
                                && (c4.getNumCoverageNew() >= samplesBeforeCleaup)) {
                            c4.setNewTime(rightNow);
                            c4.setNumCoverageOld(c4.getNumCoverageNew());
                            c4.setSumCoverageOld(c4.getSumCoverageNew());
                            c4.setLongitudeSumOld(c4.getLongitudeSumNew());
                            c4.setLatitudeSumOld(c4.getLatitudeSumNew());
                            c4.setNumCoverageNew(0);
                            c4.setSumCoverageNew(0.0);
                            c4.setLongitudeSumNew(0.0);
                            c4.setLatitudeSumNew(0.0);
                        }
                        c4.setNumCoverageNew(c4.getNumCoverageNew() + 1);
                        c4.setSumCoverageNew(c4.getSumCoverageNew() + level);
                        c4.setLongitudeSumNew(c4.getLongitudeSumNew()
                                + tile.getY());
                        c4.setLatitudeSumNew(c4.getLatitudeSumNew()
                                + tile.getX());
                        c4.setLevelIndex(li.getLastId4g());
                        runtime.coverageDatabase.fourG.cacheEntry(c4);
                        li.setLastId4g(li.getLastId4g() + 1);
                    }
                    runtime.coverageDatabase.levels.cacheEntry(li);
                }
                power++;
            }
            // Because the countdown starts at zero, the first accepted sample starts a
            // MaintenanceTask on a new thread. The reset and the decrement that follows leave
            // 3599, so the next launch comes 3600 accepted samples later.
            if (coverageCleanupCountdown <= 0) {
                new Thread(new MaintenanceTask(this)).start();
                coverageCleanupCountdown = SECONDS_TO_DELETE_COVERAGE_DATA;
                nxCore.config.logger.log(StringUtils.format(
                        "SecondsToDeleteCoverageData reseted to %d",
                        SECONDS_TO_DELETE_COVERAGE_DATA));
            }
            coverageCleanupCountdown--;
        }
    }

    /**
     * Finds the newest event of the reopened session with ten-minute backward windows in
     * milliseconds. If it is OperatorNotSupported, it restores unsupportedOperatorCode from the
     * MCC= and MNC= parameters. Example: "MCC=123;MNC=45;" gives 45 + 123 * 1000 = 123045, the
     * same code that logCachedEvents compares against. A parse failure is logged and leaves the
     * code null.
     */
    private synchronized void recoverLastEvent(long secsElapsed) {
        final long MINUTES = 10;
        final long MILISECONDS = MINUTES * 60 * 1000; // 10 minutes -> miliseconds

        long timeElapsed = secsElapsed * 1000; // convert seconds -> miliseconds
        unsupportedOperatorCode = null;
        boolean done = false;
        long startTime = timeElapsed - MILISECONDS;

        while (!done && startTime >= - MILISECONDS) {
            WhereClause wc = new WhereClause();
            Criterion c = runtime.logDatabase.logEvents.createCriterion();
            wc.addAnd(c.equalTo(LogEvents.SESSION_ID,
                    session.getSessionId()));
            wc.addAnd(c.greaterOrEqual(
                    LogEvents.MILISECS_ELAPSED,
                    startTime));
            wc.addAnd(c.lessOrEqual(LogEvents.MILISECS_ELAPSED,
                    timeElapsed));
            List<LogEvents> list = runtime.logDatabase.logEvents.findAll(wc);
            int count = list.size();
            if (count > 0) {
                LogEvents event = list.get(count - 1);
                if (event.getName().equals(
                        ExtendedSystemEvent.SystemEventType.OperatorNotSupported
                                .toString())) {
                    String params = event.getParams();
                    int iStart = params.indexOf("MCC=") + 4;
                    int iEnd = params.indexOf(";", iStart);
                    try {
                        int mcc = Integer.parseInt(params.substring(iStart,
                                iEnd));
                        iStart = params.indexOf("MNC=") + 4;
                        iEnd = params.indexOf(";", iStart);
                        // A missing terminating semicolon after MNC makes indexOf return -1, so
                        // the rest of the string is parsed instead.
                        int mnc = iEnd > 0 ? Integer.parseInt(params.substring(
                                iStart, iEnd)) : Integer.parseInt(params
                                .substring(iStart));
                        unsupportedOperatorCode = mnc + (mcc * 1000);
                    } catch (NumberFormatException e) {
                        nxCore.config.logger.log(e);
                    }
                }
                nxCore.config.logger.log(StringUtils.format(
                        "Recovered event: '%s: %s'", event.getName(),
                        event.getParams()));
                done = true;
            }
            else {
                timeElapsed = startTime;
                startTime -= MILISECONDS;
            }
            for (LogEvents el : list) {
                runtime.logDatabase.logEvents.prepare(el);
            }
        }
    }

    /**
     * Limits the 2G coverage table. When it holds more than LEVEL_STORAGE rows, it sorts them with
     * Coverage2gComparator, takes the level index at position LEVEL_STORAGE - 1, and deletes every
     * row whose level index is at or below it. The table is then reloaded only to log its new
     * size.
     */
    final synchronized void trimCoverage2g() {
        List coverage2g = runtime.coverageDatabase.twoG
                .loadAll();
        if (coverage2g.size() > LEVEL_STORAGE) {
            Collections.sort(coverage2g, new Coverage2gComparator(this));
            Integer cutIndex = ((Coverage2g) coverage2g
                    .get(LEVEL_STORAGE - 1)).getLevelIndex();
            WhereClause where = new WhereClause();
            Criterion c = runtime.coverageDatabase.twoG
                    .createCriterion();
            where.addAnd(c.lessOrEqual(Coverage2g.LEVEL_INDEX, cutIndex));
            runtime.coverageDatabase.twoG.delete(where);
            List coverage2gNew = runtime.coverageDatabase.twoG
                    .loadAll();
            nxCore.config.logger.log(StringUtils.format(
                    "2g length: %d; LEVEL_STORAGE: %d; index: %d; 2g reduced to: %d",
                    coverage2g.size(), LEVEL_STORAGE, cutIndex,
                    coverage2gNew.size()));
        }
        else {
            nxCore.config.logger.log(StringUtils.format(
                    "2g length: %d; LEVEL_STORAGE: %d", coverage2g.size(),
                    LEVEL_STORAGE));
        }
    }

    /**
     * 3G version of trimCoverage2g, with the same threshold, cut-index rule and size logging.
     */
    final synchronized void trimCoverage3g() {
        List coverage3g = runtime.coverageDatabase.threeG.loadAll();
        if (coverage3g.size() > LEVEL_STORAGE) {
            Collections.sort(coverage3g, new Coverage3gComparator(this));
            Integer cutIndex = ((Coverage3g) coverage3g
                    .get(LEVEL_STORAGE - 1)).getLevelIndex();
            WhereClause where = new WhereClause();
            Criterion c = runtime.coverageDatabase.threeG
                    .createCriterion();
            where.addAnd(c.lessOrEqual(Coverage3g.LEVEL_INDEX,
                    cutIndex));
            runtime.coverageDatabase.threeG.delete(where);
            List coverage3gNew = runtime.coverageDatabase.threeG
                    .loadAll();
            nxCore.config.logger.log(StringUtils.format(
                    "3g length: %d; LEVEL_STORAGE: %d; index: %d; 3g reduced to: %d",
                    coverage3g.size(), LEVEL_STORAGE, cutIndex,
                    coverage3gNew.size()));
        } else {
            nxCore.config.logger.log(StringUtils.format(
                    "3g length: %d; LEVEL_STORAGE: %d", coverage3g.size(),
                    LEVEL_STORAGE));
        }
    }

    /**
     * 4G version of trimCoverage2g, with the same threshold, cut-index rule and size logging.
     */
    final synchronized void trimCoverage4g() {
        List coverage4g = runtime.coverageDatabase.fourG.loadAll();
        if (coverage4g.size() > LEVEL_STORAGE) {
            Collections.sort(coverage4g, new Coverage4gComparator(this));
            Integer cutIndex = ((Coverage4g) coverage4g
                    .get(LEVEL_STORAGE - 1)).getLevelIndex();
            WhereClause where = new WhereClause();
            Criterion c = runtime.coverageDatabase.fourG
                    .createCriterion();
            where.addAnd(c.lessOrEqual(Coverage4g.LEVEL_INDEX,
                    cutIndex));
            runtime.coverageDatabase.fourG.delete(where);
            List coverage4gNew = runtime.coverageDatabase.fourG
                    .loadAll();
            nxCore.config.logger.log(StringUtils.format(
                    "4g length: %d; LEVEL_STORAGE: %d; index: %d; 4g reduced to: %d",
                    coverage4g.size(), LEVEL_STORAGE, cutIndex,
                    coverage4gNew.size()));
        } else {
            nxCore.config.logger.log(StringUtils.format(
                    "4g length: %d; LEVEL_STORAGE: %d", coverage4g.size(),
                    LEVEL_STORAGE));
        }
    }

    /**
     * Estimates where the reopened session stopped. It takes the larger value of the last flush
     * time, the last location second, the last event time rounded up to seconds, and the last
     * session-record second, then adds one. Example: 310, 300, 305200 ms → 306 and 290 give 311.
     * It returns null when none exists. The session-record query filters only on the seconds
     * column.
     */
    private synchronized long computeElapsedSecs() {

        Long sessionFlushed = session.getLastTimeFlushed();

        // Locations
        WhereClause locWhere = new WhereClause();
        Criterion locCriteria = runtime.logDatabase.logLocation
                .createCriterion();
        locWhere.addAnd(locCriteria.equalTo(
                LogLocation.SESSION_ID,
                session.getSessionId()));
        locWhere.addAnd(locCriteria.lessThan(
                LogLocation.SECS_ELAPSED, Integer.MAX_VALUE));
        locWhere.disable();
        locWhere.setKey(1);
        List<LogLocation> locationEntries = runtime.logDatabase.logLocation
                .findAll(locWhere);
        Long locationSecs = null;
        if (locationEntries.size() > 0) {
            LogLocation lastLocationEntry = locationEntries.get(0);
            locationSecs = (long) lastLocationEntry.getSecsElapsed();
        }

        // Events
        WhereClause eventsWhere = new WhereClause();
        Criterion eventsCriteria = runtime.logDatabase.logEvents
                .createCriterion();
        eventsWhere.addAnd(eventsCriteria.equalTo(LogEvents.SESSION_ID,
                session.getSessionId()));
        eventsWhere.addAnd(eventsCriteria.lessThan(LogEvents.MILISECS_ELAPSED,
                Integer.MAX_VALUE));
        eventsWhere.disable();
        eventsWhere.setKey(1);
        List<LogEvents> events = runtime.logDatabase.logEvents.findAll(eventsWhere);
        Long eventsSecs = null;
        if (events.size() > 0) {
            LogEvents event = events.get(0);
            eventsSecs = (long) Math
                    .ceil(((float) event.getMilisecsElapsed()) / 1000);
        }

        // Sessions
        WhereClause sessionWhere = new WhereClause();
        Criterion sessionCriteria = runtime.logDatabase.logSession
                .createCriterion();
        sessionWhere.addAnd(sessionCriteria.lessThan(LogSession.SECS_ELAPSED,
                Integer.MAX_VALUE));
        sessionWhere.disable();
        sessionWhere.setKey(1);
        List<LogSession> sessions = runtime.logDatabase.logSession
                .findAll(sessionWhere);
        Long sessionSecs = null;
        if (sessions.size() > 0) {
            LogSession lastLogSession = sessions.get(0);
            sessionSecs = (long) lastLogSession.getSecsElapsed();
        }

        nxCore.config.logger
                .log("lastLocationSecsElapsed: ...... "
                        + (locationSecs != null ? locationSecs : ""));
        nxCore.config.logger.log("lastEventSecsElapsed: ......... "
                + (eventsSecs != null ? eventsSecs : ""));
        nxCore.config.logger
                .log("lastSessionSecsElapsed: ....... "
                        + (sessionSecs != null ? sessionSecs : ""));
        nxCore.config.logger
                .log("lastSessionFlushed: ........... "
                        + (sessionFlushed != null ? sessionFlushed : ""));

        Long secsElapsed = maxLong(
                sessionFlushed,
                maxLong(locationSecs, maxLong(eventsSecs, sessionSecs)));
        return secsElapsed != null ? secsElapsed + 1 : null;
    }

    /**
     * Hook called right after a session is created or reopened, so subclasses can take their first
     * sample.
     */
    protected abstract void onTick();

    /**
     * Hook called by closeSession before the session is detached, with the closing second.
     */
    protected abstract void onElapsed(long secsElapsed);

    /**
     * Hook called from tick for each accepted screen-on interval, with the updated elapsed
     * seconds, the delta and the screen-off seconds folded into it.
     */
    protected abstract void onLogKpis(long secsElapsed, long secsDelta,
            long secsScreenOff);

    /**
     * Advances session time by secsDelta. With the screen on and a supported operator, it adds the
     * pending screen-off time, logs KPIs and updates coverage. With the screen on and an
     * unsupported operator, it accumulates screen-off time and writes idle rows. With the screen
     * off, it only accumulates screen-off time and updates location summaries for supported
     * operators. The session part expiry check runs even when stopped.
     */
    public final synchronized void tick(long secsDelta, boolean isScreenOn)
            throws SessionException {
        synchronized (stopped) {
            if (!stopped) {
                Client client = nxCore.persistence.persistenceDao.getCurrentClient();
                if (client == null) {
                    return;
                }

                if (!ensurePassiveSession()) {
                    return;
                }

                if (isScreenOn) {
                    if (nxCore.persistence.operatorWhiteListCache.isOperatorSupported(client,
                            nxCore.monitor.state.network.mcc,
                            nxCore.monitor.state.network.mnc)) {
                        if (secsDelta > 60 || screenOffSecs > 0) {
                            nxCore.config.logger.log(StringUtils
                                    .format("Passive secsDelta: %d; secsScreenOff: %d",
                                            secsDelta, screenOffSecs));
                        }
                        // Consistency rule: the time since the last KPI log should equal
                        // screen-off plus delta. If not, for example after recovery, screenOffSecs
                        // is recomputed to cover the gap. Example: lastElapsedSecs 900,
                        // elapsedSecs 1000 and delta 5 give screenOffSecs 95. A zero delta is
                        // raised to 1 first.
                        long totalDelta = screenOffSecs + secsDelta;
                        elapsedSecs += totalDelta;
                        if (elapsedSecs - lastElapsedSecs != totalDelta) {
                            nxCore.config.logger
                                    .log(StringUtils
                                            .format("logKpis: correct secsDelta=%d, secsScreenOff=%d, mSecsElapsed=%d, mLastSecsElapsed=%d",
                                                    secsDelta, screenOffSecs,
                                                    elapsedSecs,
                                                    lastElapsedSecs));
                            if (secsDelta == 0) {
                                secsDelta = 1;
                            }
                            screenOffSecs = elapsedSecs - lastElapsedSecs
                                    - secsDelta;
                        }
                        // KPI logging and coverage failures are logged separately, so one failing
                        // does not skip the other or the bookkeeping that follows.
                        try {
                            onLogKpis(elapsedSecs, secsDelta,
                                    screenOffSecs);
                        } catch (Exception e1) {
                            nxCore.config.logger.log(e1);
                        }
                        try {
                            updateCoverage();
                        } catch (Exception e1) {
                            nxCore.config.logger.log(e1);
                        }
                        // The tick's time is committed only on this path, so on the other paths
                        // the next accepted tick sees the full accumulated gap.
                        lastElapsedSecs = elapsedSecs;
                        screenOffSecs = 0;
                    }
                    else {
                        // An unsupported operator is treated like screen-off time: nothing is
                        // measured, and idle activity and operator-off rows mark the state at the
                        // accumulated second.
                        screenOffSecs += secsDelta;
                        long secs = elapsedSecs + screenOffSecs;
                        updateActivityLog(secs);
                        logOperatorOff(secs);
                    }
                }
                else {
                    screenOffSecs += secsDelta;
                    long secs = elapsedSecs + screenOffSecs;
                    if (nxCore.persistence.operatorWhiteListCache.isOperatorSupported(client,
                            nxCore.monitor.state.network.mcc,
                            nxCore.monitor.state.network.mnc)) {
                        updateTrafficSummaries(runtime.logDatabase.logLocationSummary,
                                secs);
                    }
                }

                // On a roaming switch the traffic so far is written while roamingState still holds
                // the old value, so it is booked under the state in which it was used.
                boolean isRoaming = nxCore.utilities.connectivityMonitor.isRoaming();
                if (roamingState != null
                        && (roamingState.booleanValue() != isRoaming)) {
                    nxCore.config
                            .logger
                            .log(StringUtils.format("SWITCH Roaming state: %s -> %s",
                                    String.valueOf(roamingState),
                                    String.valueOf(isRoaming)));
                    logProcessTraffic(false);
                }
                roamingState = isRoaming;
            }

            if (session != null) {
                long secs = elapsedSecs + screenOffSecs;
                nxCore.persistence.logStore.expireSessionPart(session, secs);
            }

        }
    }

    /**
     * Clears the closing flag once the flush task of the closed session has recorded its reason.
     */
    final void cleanupSessionTimers() {
        sessionClosed = false;
    }

    /**
     * Closes the current session. It writes process traffic, calls onElapsed, and creates a
     * separate runtime. It then marks the session Closing in the main database and starts a
     * PassiveFlushTask thread that finishes with that session, file and runtime. Afterwards all
     * per-session state here is reset. A CPU wake lock is taken first. With no session it does
     * nothing.
     */
    protected final synchronized void closeSession(long secsElapsed,
            boolean closeRuntime, boolean closeAutomaticSession,
            boolean manualSession) {
        if (session != null) {
            WakeLockManager.acquireCpuWakeLock(
                    nxCore.appContext, "Close passive session");
            flushPending.set(false);
            String fileName = SessionFiles.getSessionFileName(session);
            nxCore.config.logger.log("Prepare to close database: " + fileName
                    + " (savingProcessTraffic)");
            logProcessTraffic(closeRuntime);
            onElapsed(secsElapsed);

            final AbstractNxCoreRuntime tmpRuntime = nxCore.runtime
                    .createRuntime();
            // The field is cleared before the flush thread starts, so later calls find no session
            // and ensurePassiveSession creates or reopens one instead of writing to the closing
            // session.
            final Session finishedSession = session;
            session = null;
            synchronized (nxCore.database) {
                nxCore.database.sessions.put(finishedSession,
                        finishedSession);
                finishedSession.setStatus(Session.SessionStatus.Closing);
                nxCore.database.sessions.cacheEntry(finishedSession);
            }
            new Thread(new PassiveFlushTask(this, closeAutomaticSession,
                    manualSession, finishedSession,
                    fileName, tmpRuntime, secsElapsed)).start();
            if (lastActivity != null) {
                runtime.logDatabase.logActivity.prepare(lastActivity);
            }
            lastActivity = null;
            if (lastActivityPlus != null) {
                runtime.logDatabase.logActivityPlus.prepare(lastActivityPlus);
            }
            lastActivityPlus = null;
            lastLocation = null;
            lastOperator = null;
            lastNetworkGeneration = null;
            lastServiceEvent = null;
            lastPdpEvent = null;
            unsupportedOperatorCode = null;
            // Pending traffic flags are drained and the activity buffer is emptied, so samples
            // taken before the close are not written into the next session.
            nxCore.trafficStats.drainUploadFlags();
            nxCore.trafficStats.drainDownloadFlags();
            activityCount = 0;
            // Only non-automatic closes consume the forced-expire flag, and they record that
            // through sessionClosed.
            if (!closeAutomaticSession) {
                if (nxCore.persistence.logStore.isForceSessionExpire()) {
                    nxCore.persistence.logStore.setForceSessionExpire(false);
                    sessionClosed = true;
                }

            }
        }
    }

    /**
     * Creates and opens a new session database. It takes the next id for the client, starts the
     * session, opens its QoE file and resets the traffic and connectivity monitors and all elapsed
     * counters. It records SessionStart, PartStart, Connecting, Connected and AppOn, all at second
     * 0, and logs the static session data. Passive sessions also get initial idle and operator-off
     * rows, send scheduling and an airplane-mode check.
     */
    protected final synchronized void createPassiveSession(
            Status trigger) {
        WakeLockManager.acquireCpuWakeLock(
                nxCore.appContext, "Create passive session");
        Client client = nxCore.persistence.persistenceDao.getCurrentClient();
        int sessionNumber = nxCore.persistence.persistenceDao.nextDbId(client);
        session = nxCore.persistence.logStore.startSession(sessionNumber,
                License2.QoE, trigger, false);
        String fileName = SessionFiles.getQoeFileName(client.getInstallId(),
                sessionNumber);
        nxCore.config.logger.log("Creating database: " + fileName);
        runtime.logDatabase.open(fileName);
        runtime.components.appTrafficMonitor.reset();
        nxCore.utilities.connectivityMonitor.reset();
        lastElapsedSecs = 0;
        elapsedSecs = 0;
        screenOffSecs = 0;
        // Session Start
        nxCore.persistence.sessionRecorder.recordSessionEvent(runtime.logDatabase, session,
                SessionEvent.SessionStart, elapsedSecs);
        // Part Start
        nxCore.persistence.sessionRecorder.recordSessionEvent(runtime.logDatabase, session,
                SessionEvent.PartStart, elapsedSecs);
        // Part Connecting
        nxCore.persistence.sessionRecorder.recordSessionEvent(runtime.logDatabase, session,
                SessionEvent.Connecting, elapsedSecs);
        // Part Connected
        nxCore.persistence.sessionRecorder.recordSessionEvent(runtime.logDatabase, session,
                SessionEvent.Connected, elapsedSecs);
        // AppOn
        nxCore.persistence.sessionRecorder.recordSessionEvent(runtime.logDatabase, session,
                SessionEvent.AppOn, elapsedSecs);
        logNxRay(runtime.logDatabase.logNxRay, session);
        logCalls(runtime.logDatabase.logCall, session);
        logMobile(runtime.logDatabase.logMobile, client, session);
        logDevice(runtime.logDatabase.logDevice, session);

        if (trigger == Status.Passive) {
            updateActivityLog(0);
            logOperatorOff(0);
            // A random send time of zero makes the server communicator update its jobs right away.
            // Otherwise the already scheduled time is only logged, formatted in GMT.
            long nextScheduleAt = NxSettings.getRandomSendSeconds();
            if (nextScheduleAt == 0) {
                nxCore.serviceComponents.measurementComponents.serverCommunicator.updateJobs(client);
            } else {
                SimpleDateFormat formatter = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.US);
                formatter.setTimeZone(TimeZone.getTimeZone("gmt"));
                nxCore.config.logger.log(StringUtils.format(
                        "Next send was scheduled at: %s",
                        formatter.format(nextScheduleAt)));
            }

            // log airplane mode
            boolean airplaneModeOn = false;
            // Devices before API 17 read the airplane flag from Settings.System, and later ones
            // from Settings.Global.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                airplaneModeOn = Settings.System.getInt(
                        nxCore.appContext.getContentResolver(),
                        Settings.System.AIRPLANE_MODE_ON, 0) != 0;
            }
            else {
                airplaneModeOn = Settings.System.getInt(
                        nxCore.appContext.getContentResolver(),
                        Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
            }
            // In airplane mode a RADIO POWER OFF event is stamped at milliseconds since the daily
            // timestamp. lastServiceEvent is set to match so the next radio change is compared
            // against power off.
            if (airplaneModeOn) {
                LogEvents event = (LogEvents) runtime.logDatabase.logEvents.createEntity();
                event.setMilisecsElapsed(
                        TimeUtils.elapsedMillis(System.currentTimeMillis(),
                                session.getDailyTimestamp()));
                event.setSessionId(session.getSessionId());
                event.setName("RADIO POWER OFF");
                nxCore.config.logger.log("SESSION CREATE IN " + event.getName());
                runtime.logDatabase.logEvents.cacheEntry(event);
                runtime.logDatabase.logEvents.prepare(event);
                lastServiceEvent = new SystemEvent(System.currentTimeMillis(),
                        SystemEventType.RadioPowerOff, "");
            }
        }
    }

    /**
     * Moves the monitor's cached calls and events into the current session. It does nothing
     * without a SIM, a client or a session. For a supported operator it records calls, counts them
     * into call-count maps, and logs call, PDP, service, system, cell and generic events and
     * location summaries. For an unsupported one it logs OperatorNotSupported once per MCC/MNC.
     * The final flush countdown also runs when stopped.
     */
    public final synchronized void logCachedEvents(boolean alwaysLog)
            throws SessionException {
        synchronized (stopped) {
            if (!stopped) {

                if (nxCore.monitor.state.network.simState == SimState.Absent) {
                    return;
                }

                Client client = nxCore.persistence.persistenceDao.getCurrentClient();
                if (client == null) {
                    return;
                }

                if (!ensurePassiveSession()) {
                    return;
                }

                if (nxCore.persistence.operatorWhiteListCache.isOperatorSupported(client,
                        nxCore.monitor.state.network.mcc,
                        nxCore.monitor.state.network.mnc)) {
                    LinkedList<CallSnapshots> cachedCalls = nxCore.monitor.state.callSnapshots;
                    if (cachedCalls != null) {
                        for (CallSnapshots call : cachedCalls) {
                            // A failed or dropped call marks the session part with that reason and
                            // arms a flush that waits two more calls of this method.
                            if (call.accessStatus == CallStatus.AccessStatus.Fail) {
                                nxCore.persistence.logStore.updatePartTrigger(session,
                                        NotificationReason.FailedCall);
                                flushPending.set(true);
                                feedbackCounter.set(2);
                            }
                            if (call.retainabilityStatus == CallStatus.RetainabilityStatus.Drop) {
                                nxCore.persistence.logStore.updatePartTrigger(session,
                                        NotificationReason.DroppedCall);
                                flushPending.set(true);
                                feedbackCounter.set(2);
                            }
                            nxCore.persistence.callDataManager.recordCall(call);
                            nxCore.subscribers.reportSubscriber
                            .post(ReportSubscriber.Message.MSG_NEW_CALL_LIST);
                            String key;
                            int snapshotPartCount = session.getPartCount();
                            // Each call is counted at three bucket widths. callCounts receives
                            // only snapshots with an accuracy below 200, while preciseCallCounts
                            // receives every snapshot that has a signal level and an error rate.
                            for (int buckwidth : new int[]{1000, 8000, 64000}) {
                                if (call.accessStatus != null) {
                                    if (call.accessStatus == CallStatus.AccessStatus.Ok) {
                                        // Snapshot choice: a started Moc call is measured at
                                        // Alerting and other directions at Active. Failed starts
                                        // and all call ends use the Idle snapshot.
                                        CallSnapshot snapshot = call.direction == CallDirection.Moc ? call
                                                .snapshotFor(CallState.Alerting) : call
                                                .snapshotFor(CallState.Active);
                                        if (snapshot != null
                                                && snapshot.signalLevel != null
                                                && snapshot.errorRate != null) {
                                            key = buildCallKey(snapshot,
                                                    buckwidth,
                                                    snapshotPartCount);
                                            final int toleranceInMeters = 200;
                                            if (snapshot.accuracy != null
                                                    && snapshot.accuracy < toleranceInMeters) {
                                                countStartedCall(call, callCounts,
                                                        key);
                                            }
                                            countStartedCall(call, preciseCallCounts,
                                                    key);
                                        }
                                    } else if (call.accessStatus == CallStatus.AccessStatus.Fail) {
                                        CallSnapshot snapshot = call
                                                .snapshotFor(CallState.Idle);
                                        if (snapshot != null
                                                && snapshot.signalLevel != null
                                                && snapshot.errorRate != null) {
                                            key = buildCallKey(snapshot,
                                                    buckwidth,
                                                    snapshotPartCount);
                                            if (snapshot.accuracy != null
                                                    && snapshot.accuracy < 200) {
                                                countStartedCallOnly(call,
                                                        callCounts, key);
                                            }
                                            countStartedCallOnly(call,
                                                    preciseCallCounts, key);
                                        }
                                    }
                                }
                                if (call.retainabilityStatus != null) {
                                    if (call.retainabilityStatus == CallStatus.RetainabilityStatus.Ok) {
                                        CallSnapshot snapshot = call
                                                .snapshotFor(CallState.Idle);
                                        if (snapshot != null
                                                && snapshot.signalLevel != null
                                                && snapshot.errorRate != null) {
                                            key = buildCallKey(snapshot,
                                                    buckwidth,
                                                    snapshotPartCount);
                                            if (snapshot.accuracy != null
                                                    && snapshot.accuracy < 200) {
                                                countEndedCall(call, callCounts,
                                                        key);
                                            }
                                            countEndedCall(call, preciseCallCounts,
                                                    key);
                                        }
                                    } else if (call.retainabilityStatus == CallStatus.RetainabilityStatus.Drop) {
                                        CallSnapshot snapshot = call
                                                .snapshotFor(CallState.Idle);
                                        if (snapshot != null
                                                && snapshot.signalLevel != null
                                                && snapshot.errorRate != null) {
                                            key = buildCallKey(snapshot, buckwidth,
                                                    snapshotPartCount);
                                            if (snapshot.accuracy != null
                                                    && snapshot.accuracy < 200) {
                                                countEndedCallOnly(call, callCounts,
                                                        key);
                                            }
                                            countEndedCallOnly(call, preciseCallCounts,
                                                    key);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    super.logCalls(runtime.logDatabase.logCall, session);
                    super.logCallEvents(runtime.logDatabase.logEvents,
                            runtime.logDatabase.logLocatedEvents);
                    super.logPdpEvents(runtime.logDatabase.logEvents,
                            runtime.logDatabase.logLocatedEvents);
                    super.logServiceEvents(runtime.logDatabase.logEvents,
                            runtime.logDatabase.logLocatedEvents);
                    super.logSystemEvents(nxCore.monitor.state.systemEvents,
                            runtime.logDatabase.logEvents);
                    super.logCellEvents(nxCore.monitor.state.cellEvents,
                            false, runtime.logDatabase.logEvents,
                            runtime.logDatabase.logLocatedEvents);
                    super.logGenericEvents(
                            nxCore.monitor.state.genericEvents,
                            runtime.logDatabase.logEvents);
                    // Handovers are logged only when the caller asks for it.
                    if (alwaysLog) {
                        super.logHandover(runtime.logDatabase.logEvents);
                    }
                    super.flushLocationSummaries(runtime.logDatabase.logLocationSummary);
                    // Clearing the code means a later switch to an unsupported operator logs its
                    // event again.
                    unsupportedOperatorCode = null;
                } else {
                    Integer mcc = nxCore.monitor.state.network.mcc;
                    Integer mnc = nxCore.monitor.state.network.mnc;
                    if (mcc != null && mnc != null) {
                        // The event is logged only when the MCC/MNC code changes. Example: MCC 123
                        // with MNC 45 gives 123045. Traffic is then written and the runtime
                        // flushed. Without MCC or MNC the method returns before the flush
                        // countdown.
                        if (unsupportedOperatorCode == null
                                || unsupportedOperatorCode.intValue() != (mcc * 1000 + mnc.intValue())) {
                            ExtendedSystemEvent operatorNotSupportedEvent = new ExtendedSystemEvent(System.currentTimeMillis(), ExtendedSystemEvent.SystemEventType.OperatorNotSupported);
                            LinkedList events = new LinkedList();
                            events.add(operatorNotSupportedEvent);
                            super.logSystemEvents(events, runtime.logDatabase.logEvents);
                            unsupportedOperatorCode = mcc * 1000 + mnc.intValue();
                            logProcessTraffic(false);
                            runtime.flush();
                        }
                    } else {
                        return;
                    }
                }
            }
            // Flush countdown: a counter set to 2 during one call is decremented at its end and at
            // the next call, and the writer starts on the third call. After requestFlush set it to
            // 0, the next call starts the writer at once.
            if (flushPending.get()) {
                if (feedbackCounter.get() == 0) {
                    flushPending.set(false);
                    nxCore.runtime.serviceLogic
                    .startPassiveLogWritingAgent(nxCore.runtime.passiveLogWriter);
                } else {
                    feedbackCounter.set(feedbackCounter.get() - 1);
                }
            }
        }
    }

    public final Boolean getRoamingState() {
        synchronized (stopped) {
            return roamingState;
        }
    }

    /**
     * Closes the activity buffer when the screen goes off. In non-Plus mode it drains the upload
     * and download histories, which must both be null or both present with equal length; otherwise
     * idle rows are written and IllegalStateException is thrown. It appends a non-user entry at
     * the current second, writes a row for each buffered entry that differs from the last row, and
     * empties the buffer. In both modes it finishes with idle and operator-off rows.
     */
    public final synchronized void logScreenOff(long secsDelta)
            throws SessionException {
        synchronized (stopped) {
            if (!ensurePassiveSession()) {
                return;
            }
            if (NxCore.mode != Edition.NxDroidPlus) {
                boolean[] upHistory = nxCore.trafficStats
                        .drainUploadFlags();
                boolean[] downHistory = nxCore.trafficStats
                        .drainDownloadFlags();
                if ((upHistory == null && downHistory != null)
                        || (upHistory != null && downHistory == null)) {
                    throw new IllegalStateException();
                }
                if (upHistory == null) {
                    nxCore.config
                    .logger
                    .log(StringUtils
                            .format("logScreenOff: NO cached activity"));
                    activityCount = 0;
                    updateActivityLog(elapsedSecs
                            + secsDelta);
                    logOperatorOff(elapsedSecs + secsDelta);
                    return;
                }
                if (upHistory.length != downHistory.length) {
                    nxCore.config
                    .logger
                    .log(StringUtils
                            .format("logScreenOff: Up length:%d, Down length:%d",
                                    upHistory.length,
                                    downHistory.length));
                    activityCount = 0;
                    updateActivityLog(elapsedSecs
                            + secsDelta);
                    logOperatorOff(elapsedSecs + secsDelta);
                    throw new IllegalStateException();
                }
                // The buffer is shifted left by one before appending, bounded by the array length.
                // If the history is no longer than the buffer, the newest slot is only marked as
                // non-user.
                for (int i = 1; i <= activityCount && i < activityTimes.length; i++) {
                    activityTimes[i - 1] = activityTimes[i];
                    activityUserFlags[i - 1] = activityUserFlags[i];
                }
                if (upHistory.length > activityCount) {
                    activityTimes[activityCount] = (int) (elapsedSecs + secsDelta);
                    activityUserFlags[activityCount] = false;
                    activityCount++;
                }
                else {
                    activityUserFlags[activityCount - 1] = false;
                }
                // Log built-in activities
                DataAccess dao = runtime.logDatabase.logActivity;
                // Entry i uses the flags at the same index in the drained histories. The IP flags
                // are also written into the radio columns.
                for (int i = 0; i < activityCount; i++) {
                    boolean takeNote = false;
                    if (lastActivity == null) {
                        takeNote = true;
                    }
                    else if (lastActivity.getActivityIpDown() != downHistory[i]) {
                        takeNote = true;
                    }
                    else if (lastActivity.getActivityIpUp() != upHistory[i]) {
                        takeNote = true;
                    }
                    else if (lastActivity.getUserActivity() != activityUserFlags[i]) {
                        takeNote = true;
                    }
                    if (takeNote) {
                        LogActivity newActivity = (LogActivity) dao.createEntity();
                        newActivity.setSecsElapsed(activityTimes[i]);
                        newActivity.setSessionId(session.getSessionId());
                        newActivity.setActivityIpUp(upHistory[i]);
                        newActivity.setActivityIpDown(downHistory[i]);
                        newActivity.setActivityRadioUp(upHistory[i]);
                        newActivity.setActivityRadioDown(downHistory[i]);
                        newActivity.setUserActivity(activityUserFlags[i]);
                        if (lastActivity != null) {
                            dao.prepare(lastActivity);
                        }
                        dao.cacheEntry(newActivity);
                        lastActivity = newActivity;
                    }
                }
                activityCount = 0;
            }
            updateActivityLog(elapsedSecs + secsDelta);
            logOperatorOff(elapsedSecs + secsDelta);
            // Clearing the last generation makes the next measurement after screen-on count as a
            // change.
            lastNetworkGeneration = null;
        }
    }

    /**
     * Stores a user feedback event. With the passive module and passive sessions allowed, it goes
     * into the current session as a cell event, marks the part as Feedback and arms a two-call
     * flush. Otherwise, with feedback sessions allowed, FeedbackLogger stores it and returns the
     * target session. A FeedbackReport row is then added under the user-reports lock, and
     * listeners are notified.
     */
    public final synchronized void logFeedback(
            UserFeedbackEvent event) {
        synchronized (stopped) {
            Session logTarget = null;
            boolean canLogFeedback = false;
            Client client = nxCore.persistence.persistenceDao.getCurrentClient();
            Config config = nxCore.persistence.settingsStore
                    .getOrCreateConfig(client.getInstallId());

            boolean mobileMonitoringEnabled = config
                    .getPassiveSessionsAllowed();
            boolean feedbackMonitoringEnabled = config
                    .getFeedbackSessionsAllowed();

            if (NxSettings.isPassiveModule()) {
                if (mobileMonitoringEnabled) {
                    canLogFeedback = true;
                    LinkedList events = new LinkedList();
                    events.add(event);
                    super.logCellEvents(events, false, runtime.logDatabase.logEvents, runtime.logDatabase.logLocatedEvents);
                    nxCore.persistence.logStore
                            .updatePartTrigger(session, NotificationReason.Feedback);
                    logTarget = session;
                    flushPending.set(true);
                    feedbackCounter.set(2);
                } else if (feedbackMonitoringEnabled) {
                    canLogFeedback = true;
                    FeedbackLogger feedbackLogger = new FeedbackLogger();
                    logTarget = feedbackLogger.log(event);
                }
            } else if (feedbackMonitoringEnabled) {
                canLogFeedback = true;
                FeedbackLogger feedbackLogger = new FeedbackLogger();
                logTarget = feedbackLogger.log(event);
            }

            if (canLogFeedback && logTarget != null) {

                synchronized (nxCore.runtime.userReportsDatabase) {
                    FeedbackReport report = (FeedbackReport) nxCore.runtime.userReportsDatabase.feedbackReports
                            .createEntity();
                    // The report timestamp is the connection id when one is set, and otherwise the
                    // event time.
                    if (event.connectionId != null) {
                        String timestamp = String.valueOf(event.connectionId);
                        report.setTimestamp(timestamp);
                    }
                    else {
                        report.setTimestamp(String.valueOf(event.timestamp));
                    }
                    report.setFeedbackEvent(event.kind);
                    if (event.category != null) {
                        report.setFeedbackType(event.category);
                    }
                    report.setInstallId(client.getInstallId());
                    if (event.latitude != null
                            && event.longitude != null) {
                        report.setLatitude(event.latitude);
                        report.setLongitude(event.longitude);
                        report.setHorizontalAccuracy(event.radius);
                    } else {
                        report.setLatitude(event.meanRxLevel);
                        report.setLongitude(event.meanRscp);
                        report.setHorizontalAccuracy(event.meanRsrp);
                    }
                    report.setSessionId(logTarget.getSessionId());
                    nxCore.runtime.userReportsDatabase.feedbackReports.cacheEntry(report);
                    nxCore.runtime.userReportsDatabase.feedbackReports.prepare(report);
                    nxCore.subscribers.reportSubscriber
                            .post(ReportSubscriber.Message.MSG_NEW_FEEDBACK_LIST);
                }
            }
        }
    }

    public final void setRoamingState(boolean isRoaming) {
        synchronized (stopped) {
            roamingState = isRoaming;
        }
    }

    /**
     * Restarts monitoring after a stop and sets the runtime tracker's pending flag, so the next
     * session creation or recovery logs BackgroundMonitoringEnabled.
     */
    public final void enableBackgroundMonitoring() {
        synchronized (stopped) {
            stopped = false;
            runtime.sessionTracker.backgroundEnabledPending.set(true);
        }
    }

    /**
     * Records a screen-driven change of user activity at elapsedSecs plus screenOffSecs. A row is
     * written unless the last row shows no traffic and the same user flag. Plus mode also checks
     * the radio flags, and skips caching when the new row equals the last one.
     */
    public final synchronized void logUserActivity(boolean isScreenOn) {
        boolean mustLog = true;
        if (NxCore.mode != Edition.NxDroidPlus) {
            if (lastActivity != null
                    && !lastActivity.getActivityIpDown()
                    && !lastActivity.getActivityIpUp()
                    && (lastActivity.getUserActivity() == isScreenOn)) {
                mustLog = false;
            }
        } else {
            if (lastActivityPlus != null
                    && !lastActivityPlus.getActivityRadioDown()
                    && !lastActivityPlus.getActivityRadioUp()
                    && !lastActivityPlus.getActivityIpDown()
                    && !lastActivityPlus.getActivityIpUp()
                    && (lastActivityPlus.getUserActivity() == isScreenOn)) {
                mustLog = false;
            }
        }

        if (mustLog) {
            if (NxCore.mode != Edition.NxDroidPlus) {
                LogActivity activity = (LogActivity) runtime.logDatabase.logActivity
                        .createEntity();
                activity.setSecsElapsed((int) (elapsedSecs + screenOffSecs));
                activity.setSessionId(session.getSessionId());
                activity.setActivityIpUp(false);
                activity.setActivityIpDown(false);
                activity.setActivityRadioUp(false);
                activity.setActivityRadioDown(false);
                activity.setUserActivity(isScreenOn);
                if (lastActivity != null) {
                    runtime.logDatabase.logActivity.prepare(lastActivity);
                }
                runtime.logDatabase.logActivity.cacheEntry(activity);
                lastActivity = activity;
            } else {
                LogActivityPlus activityPlus = (LogActivityPlus) runtime.logDatabase.logActivityPlus
                        .createEntity();
                activityPlus.setSecsElapsed((int) (elapsedSecs + screenOffSecs));
                activityPlus.setSessionId(session.getSessionId());
                activityPlus.setActivityIpUp(false);
                activityPlus.setActivityIpDown(false);
                activityPlus.setActivityRadioUp(false);
                activityPlus.setActivityRadioDown(false);
                activityPlus.setUserActivity(isScreenOn);
                if (lastActivityPlus != null) {
                    runtime.logDatabase.logActivityPlus.prepare(lastActivityPlus);
                }
                if (lastActivityPlus == null || !lastActivityPlus.equals(activityPlus)) {
                    runtime.logDatabase.logActivityPlus.cacheEntry(activityPlus);
                }
                lastActivityPlus = activityPlus;
            }
        }
    }

    /**
     * Logs a clean shutdown. It closes the screen-off buffer at one second ahead, marks the user
     * inactive, logs SystemShutdown at the current elapsed plus screen-off time in milliseconds,
     * writes traffic and flushes the runtime before setting stopped. Errors from the activity
     * steps are ignored so that the shutdown event is still written.
     */
    public final synchronized void onSystemShutdown() throws SessionException {
        synchronized (stopped) {
            nxCore.config.logger.log("DETECTED SYSTEM SHUTDOWN (elapsed: "
                    + elapsedSecs + " secs, screen off: " + screenOffSecs
                    + " secs)");
            if (!ensurePassiveSession()) {
                return;
            }
            try {
                logScreenOff(1);
                logUserActivity(false);
            } catch (Exception e) {
            }
            ExtendedSystemEvent.SystemEventType type = ExtendedSystemEvent.SystemEventType.SystemShutdown;
            ExtendedSystemEvent event = new ExtendedSystemEvent(System.currentTimeMillis(), type);
            logEvent(event, (int) (elapsedSecs + screenOffSecs) * 1000);
            logProcessTraffic(false);
            runtime.flush();
            stopped = true;
        }
    }

    /**
     * Writes the traffic that the app traffic monitor has collected. With passive monitoring
     * enabled, one row per process uid goes into the session log, keyed by session, uid and the
     * part-start second plus one; entries with negative uids are summed into one row with uid -1.
     * Each entry also goes to the daily traffic repository once the roaming state is known.
     * Without a session or a client it does nothing.
     */
    public final synchronized void logProcessTraffic(boolean split) {
        if (session == null)
            return;
        Client client = nxCore.persistence.persistenceDao.getCurrentClient();
        if (client == null) {
            return;
        }
        boolean lastSessionHasLocation = nxCore.persistence.operatorWhiteListCache.isOperatorSupported(client,
                nxCore.monitor.state.network.mcc, nxCore.monitor.state.network.mnc);
        boolean mobileMonitoringEnabled = false;
        int secs = 0;
        if (client != null) {
            mobileMonitoringEnabled = nxCore.persistence.settingsStore
                    .getOrCreateConfig(client.getInstallId()).getPassiveSessionsAllowed();
        }
        boolean feedbackAvialable = NxSettings.isPassiveModule();
        if (mobileMonitoringEnabled && NxSettings.isPassiveModule()) {
            nxCore.database.sessions.put(session, session);
            Integer support = nxCore.persistence.logStore
                    .getPartStartSec(session);
            // Rows are keyed by the current part's start second plus one, so calls made during the
            // same part merge into the same row. Example: a part that started at 120 gives the key
            // 121. Without passive monitoring, 0 is used.
            secs = support != null ? support + 1 : 0;
        }
        calendar.setTimeInMillis(System.currentTimeMillis());
        // With split set, traffic is booked on the previous calendar day, and the traffic and call
        // days older than three months before it are trimmed first.
        if (split) {
            calendar.add(GregorianCalendar.DAY_OF_YEAR, -1);
        }
        int year = calendar.get(GregorianCalendar.YEAR);
        int yearDay = calendar.get(GregorianCalendar.DAY_OF_YEAR);
        updateStatistics(split, yearDay, year);
        // The generation is set on the traffic monitor from the current downlink technology before
        // its entries are read.
        runtime.components.appTrafficMonitor
                .setNetworkGeneration(NetworkType.NetworkGeneration
                        .fromNetworkType(nxCore.monitor.state.network.dataTechnologyDownlink));
        LogProcessTraffic unidentifiedProcessTraffic = null;
        // The uid -1 aggregate starts with zeroed counters and collects every unidentified
        // process. It keeps the last package name and foreground seconds seen rather than summing
        // them.
        if (mobileMonitoringEnabled && feedbackAvialable) {
            unidentifiedProcessTraffic = (LogProcessTraffic) runtime.logDatabase.logProcessTraffic
                    .createEntity();
            unidentifiedProcessTraffic.setSecsElapsed(secs);
            unidentifiedProcessTraffic.setSessionId(session.getSessionId());
            unidentifiedProcessTraffic.setUid(-1);
            unidentifiedProcessTraffic.setKey(secs, session.getSessionId(), -1);
            unidentifiedProcessTraffic.setWifiUp(0l);
            unidentifiedProcessTraffic.setWifiDown(0l);
            unidentifiedProcessTraffic.set3gUp(0l);
            unidentifiedProcessTraffic.set3gDown(0l);
            unidentifiedProcessTraffic.set2gUp(0l);
            unidentifiedProcessTraffic.set2gDown(0l);
            unidentifiedProcessTraffic.set4gUp(0l);
            unidentifiedProcessTraffic.set4gDown(0l);
            unidentifiedProcessTraffic.setBytesDownBackgroundWifi(0l);
            unidentifiedProcessTraffic.setByteUpBackgroundWifi(0l);
            unidentifiedProcessTraffic.setBytesDownForegroundWifi(0l);
            unidentifiedProcessTraffic.setByteUpForegroundWifi(0l);
            unidentifiedProcessTraffic.setBytesDownBackgroundCellular(0l);
            unidentifiedProcessTraffic.setByteUpBackgroundCellular(0l);
            unidentifiedProcessTraffic.setBytesDownForegroundCellular(0l);
            unidentifiedProcessTraffic.setByteUpForegroundCellular(0l);
            unidentifiedProcessTraffic.setDiskSpace(0l);
            unidentifiedProcessTraffic.setRamUsageSampleCount(0l);
            unidentifiedProcessTraffic.setRamUsageSampleSum(0l);
            unidentifiedProcessTraffic.setCpuUsageSampleCount(0l);
            unidentifiedProcessTraffic.setCpuUsageSampleSum(0.0);
            unidentifiedProcessTraffic.setCpuUsagePeak(0.0);
            unidentifiedProcessTraffic.setCpuUsageMillis(0l);
        }
        for (AppTrafficStats processTraffic : runtime.components.appTrafficMonitor
                .getEntries()) {
            // Per-process rows are written only while the serving operator is supported and
            // passive monitoring is both allowed and enabled. The traffic repository below still
            // receives every entry.
            if (lastSessionHasLocation
                    && (mobileMonitoringEnabled && feedbackAvialable)) {
                LogProcessTraffic trafficEntry = (LogProcessTraffic) runtime.logDatabase.logProcessTraffic
                        .createEntity();
                trafficEntry.setSecsElapsed(secs);
                trafficEntry.setSessionId(session.getSessionId());
                trafficEntry.setUid(processTraffic.uid);
                trafficEntry.setKey(secs, session.getSessionId(),
                        processTraffic.uid);

                // An existing row for the same key gets every counter added, with null treated as
                // 0. CPU peak keeps the maximum, and disk space is replaced by the newest value.
                LogProcessTraffic trafficHistory = (LogProcessTraffic) runtime.logDatabase.logProcessTraffic
                        .findById(trafficEntry);
                if (trafficHistory == null) {
                    if (processTraffic.uid >= 0) {
                        trafficEntry.setPackageName(processTraffic.packageName);
                        trafficEntry.setWifiUp(processTraffic.wifiUpBytes);
                        trafficEntry.setWifiDown(processTraffic.wifiDownBytes);
                        trafficEntry.set3gUp(processTraffic.up3gBytes);
                        trafficEntry.set3gDown(processTraffic.down3gBytes);
                        trafficEntry.set2gUp(processTraffic.up2gBytes);
                        trafficEntry.set2gDown(processTraffic.down2gBytes);
                        trafficEntry.set4gUp(processTraffic.up4gBytes);
                        trafficEntry.set4gDown(processTraffic.down4gBytes);
                        trafficEntry.setSecsForegroundWifi(processTraffic.foregroundWifiSecs);
                        trafficEntry
                        .setBytesDownBackgroundWifi(processTraffic.backgroundWifiDownBytes);
                        trafficEntry.setByteUpBackgroundWifi(processTraffic.backgroundWifiUpBytes);
                        trafficEntry
                        .setBytesDownForegroundWifi(processTraffic.foregroundWifiDownBytes);
                        trafficEntry.setByteUpForegroundWifi(processTraffic.foregroundWifiUpBytes);
                        trafficEntry
                        .setSecsForegroundCellular(processTraffic.foregroundCellSecs);
                        trafficEntry
                        .setBytesDownBackgroundCellular(processTraffic.backgroundCellDownBytes);
                        trafficEntry
                        .setByteUpBackgroundCellular(processTraffic.backgroundCellUpBytes);
                        trafficEntry
                        .setBytesDownForegroundCellular(processTraffic.foregroundCellDownBytes);
                        trafficEntry
                        .setByteUpForegroundCellular(processTraffic.foregroundCellUpBytes);
                        trafficEntry.setRamUsageSampleCount(processTraffic.ramSampleCount);
                        trafficEntry.setRamUsageSampleSum(processTraffic.ramSampleSum);
                        trafficEntry.setCpuUsageSampleCount(processTraffic.cpuSampleCount);
                        trafficEntry.setCpuUsageSampleSum(processTraffic.cpuSampleSum);
                        trafficEntry.setCpuUsagePeak(processTraffic.cpuPeak);
                        trafficEntry.setDiskSpace(processTraffic.diskSpace);
                        trafficEntry.setCpuUsageMillis(processTraffic.cpuMillis);
                        runtime.logDatabase.logProcessTraffic.cacheEntry(trafficEntry);
                    } else {
                        unidentifiedProcessTraffic
                        .setPackageName(processTraffic.packageName);
                        unidentifiedProcessTraffic
                        .setWifiUp(unidentifiedProcessTraffic
                                .getWifiUp() + processTraffic.wifiUpBytes);
                        unidentifiedProcessTraffic
                        .setWifiDown(unidentifiedProcessTraffic
                                .getWifiDown() + processTraffic.wifiDownBytes);
                        unidentifiedProcessTraffic.set3gUp(unidentifiedProcessTraffic
                                .get3gUp()
                                + processTraffic.up3gBytes);
                        unidentifiedProcessTraffic.set3gDown(unidentifiedProcessTraffic
                                .get3gDown()
                                + processTraffic.down3gBytes);
                        unidentifiedProcessTraffic.set2gUp(unidentifiedProcessTraffic
                                .get2gUp()
                                + processTraffic.up2gBytes);
                        unidentifiedProcessTraffic.set2gDown(unidentifiedProcessTraffic
                                .get2gDown()
                                + processTraffic.down2gBytes);
                        unidentifiedProcessTraffic.set4gUp(unidentifiedProcessTraffic
                                .get4gUp()
                                + processTraffic.up4gBytes);
                        unidentifiedProcessTraffic.set4gDown(unidentifiedProcessTraffic
                                .get4gDown()
                                + processTraffic.down4gBytes);
                        unidentifiedProcessTraffic.setSecsForegroundWifi(processTraffic.foregroundWifiSecs);
                        unidentifiedProcessTraffic.setBytesDownBackgroundWifi(unidentifiedProcessTraffic
                                .getBytesDownBackgroundWifi()
                                + processTraffic.backgroundWifiDownBytes);
                        unidentifiedProcessTraffic.setByteUpBackgroundWifi(unidentifiedProcessTraffic
                                .getBytesUpBackgroundWifi()
                                + processTraffic.backgroundWifiUpBytes);
                        unidentifiedProcessTraffic.setBytesDownForegroundWifi(unidentifiedProcessTraffic
                                .getBytesDownForegroundWifi()
                                + processTraffic.foregroundWifiDownBytes);
                        unidentifiedProcessTraffic.setByteUpForegroundWifi(unidentifiedProcessTraffic
                                .getBytesUpForegroundWifi()
                                + processTraffic.foregroundWifiUpBytes);
                        unidentifiedProcessTraffic
                        .setSecsForegroundCellular(processTraffic.foregroundCellSecs);
                        unidentifiedProcessTraffic
                        .setBytesDownBackgroundCellular(unidentifiedProcessTraffic
                                .getBytesDownBackgroundCellular()
                                + processTraffic.backgroundCellDownBytes);
                        unidentifiedProcessTraffic
                        .setByteUpBackgroundCellular(unidentifiedProcessTraffic
                                .getBytesUpBackgroundCellular()
                                + processTraffic.backgroundCellUpBytes);
                        unidentifiedProcessTraffic
                        .setBytesDownForegroundCellular(unidentifiedProcessTraffic
                                .getBytesDownForegroundCellular()
                                + processTraffic.foregroundCellDownBytes);
                        unidentifiedProcessTraffic
                        .setByteUpForegroundCellular(unidentifiedProcessTraffic
                                .getBytesUpForegroundCellular()
                                + processTraffic.foregroundCellUpBytes);
                        unidentifiedProcessTraffic.setRamUsageSampleCount(processTraffic.ramSampleCount
                                + unidentifiedProcessTraffic
                                .getRamUsageSampleCount());
                        unidentifiedProcessTraffic.setRamUsageSampleSum(processTraffic.ramSampleSum
                                + unidentifiedProcessTraffic
                                .getRamUsageSampleSum());
                        unidentifiedProcessTraffic.setCpuUsageSampleCount(processTraffic.cpuSampleCount
                                + unidentifiedProcessTraffic
                                .getCpuUsageSampleCount());
                        unidentifiedProcessTraffic.setCpuUsageSampleSum(processTraffic.cpuSampleSum
                                + unidentifiedProcessTraffic
                                .getCpuUsageSampleSum());
                        unidentifiedProcessTraffic.setCpuUsagePeak(Math
                                .max(processTraffic.cpuPeak,
                                        unidentifiedProcessTraffic
                                        .getCpuUsagePeak().doubleValue()));
                        unidentifiedProcessTraffic.setDiskSpace(unidentifiedProcessTraffic
                                .getDiskSpace() + processTraffic.diskSpace);
                        unidentifiedProcessTraffic.setCpuUsageMillis(unidentifiedProcessTraffic
                                .getCpuUsageMillis() + processTraffic.cpuMillis);
                    }
                } else {
                    trafficHistory.setWifiUp((trafficHistory.getWifiUp() != null ? trafficHistory
                            .getWifiUp() : 0) + processTraffic.wifiUpBytes);
                    trafficHistory
                    .setWifiDown((trafficHistory.getWifiDown() != null ? trafficHistory
                            .getWifiDown() : 0) + processTraffic.wifiDownBytes);
                    trafficHistory
                    .set4gUp((trafficHistory.get4gUp() != null ? trafficHistory
                            .get4gUp() : 0) + processTraffic.up4gBytes);
                    trafficHistory
                    .set4gDown((trafficHistory.get4gDown() != null ? trafficHistory
                            .get4gDown() : 0) + processTraffic.down4gBytes);
                    trafficHistory.set3gUp((trafficHistory.get3gUp() != null ? trafficHistory
                            .get3gUp() : 0) + processTraffic.up3gBytes);
                    trafficHistory
                    .set3gDown((trafficHistory.get3gDown() != null ? trafficHistory
                            .get3gDown() : 0) + processTraffic.down3gBytes);
                    trafficHistory.set2gUp((trafficHistory.get2gUp() != null ? trafficHistory
                            .get2gUp() : 0) + processTraffic.up2gBytes);
                    trafficHistory
                    .set2gDown((trafficHistory.get2gDown() != null ? trafficHistory
                            .get2gDown() : 0) + processTraffic.down2gBytes);
                    trafficHistory
                    .setSecsForegroundWifi((trafficHistory
                            .getSecsForegroundWifi() != null ? trafficHistory
                                    .getSecsForegroundWifi() : 0)
                                    + processTraffic.foregroundWifiSecs);
                    trafficHistory
                    .setBytesDownBackgroundWifi((trafficHistory
                            .getBytesDownBackgroundWifi() != null ? trafficHistory
                                    .getBytesDownBackgroundWifi() : 0)
                                    + processTraffic.backgroundWifiDownBytes);
                    trafficHistory
                    .setByteUpBackgroundWifi((trafficHistory
                            .getBytesUpBackgroundWifi() != null ? trafficHistory
                                    .getBytesUpBackgroundWifi() : 0)
                                    + processTraffic.backgroundWifiUpBytes);
                    trafficHistory
                    .setBytesDownForegroundWifi((trafficHistory
                            .getBytesDownForegroundWifi() != null ? trafficHistory
                                    .getBytesDownForegroundWifi() : 0)
                                    + processTraffic.foregroundWifiDownBytes);
                    trafficHistory
                    .setByteUpForegroundWifi((trafficHistory
                            .getBytesUpForegroundWifi() != null ? trafficHistory
                                    .getBytesUpForegroundWifi() : 0)
                                    + processTraffic.foregroundWifiUpBytes);

                    trafficHistory
                    .setSecsForegroundCellular((trafficHistory
                            .getSecsForegroundCellular() != null ? trafficHistory
                                    .getSecsForegroundCellular() : 0)
                                    + processTraffic.foregroundCellSecs);
                    trafficHistory
                    .setBytesDownBackgroundCellular((trafficHistory
                            .getBytesDownBackgroundCellular() != null ? trafficHistory
                                    .getBytesDownBackgroundCellular() : 0)
                                    + processTraffic.backgroundCellDownBytes);
                    trafficHistory
                    .setByteUpBackgroundCellular((trafficHistory
                            .getBytesUpBackgroundCellular() != null ? trafficHistory
                                    .getBytesUpBackgroundCellular() : 0)
                                    + processTraffic.backgroundCellUpBytes);
                    trafficHistory
                    .setBytesDownForegroundCellular((trafficHistory
                            .getBytesDownForegroundCellular() != null ? trafficHistory
                                    .getBytesDownForegroundCellular()
                                    : 0) + processTraffic.foregroundCellDownBytes);
                    trafficHistory
                    .setByteUpForegroundCellular((trafficHistory
                            .getBytesUpForegroundCellular() != null ? trafficHistory
                                    .getBytesUpForegroundCellular() : 0)
                                    + processTraffic.foregroundCellUpBytes);
                    trafficHistory.setRamUsageSampleCount((trafficHistory.getRamUsageSampleCount() != null ? trafficHistory.getRamUsageSampleCount() : 0) + processTraffic.ramSampleCount);
                    trafficHistory.setRamUsageSampleSum((trafficHistory.getRamUsageSampleSum() != null ? trafficHistory.getRamUsageSampleSum() : 0) + processTraffic.ramSampleSum);
                    trafficHistory.setCpuUsageSampleCount((trafficHistory.getCpuUsageSampleCount() != null ? trafficHistory.getCpuUsageSampleCount() : 0) + processTraffic.cpuSampleCount);
                    trafficHistory.setCpuUsageSampleSum((trafficHistory.getCpuUsageSampleSum() != null ? trafficHistory.getCpuUsageSampleSum() : 0) + processTraffic.cpuSampleSum);
                    trafficHistory.setCpuUsagePeak(Math.max(trafficHistory.getCpuUsagePeak() != null ? trafficHistory.getCpuUsagePeak() : 0, processTraffic.cpuPeak));
                    trafficHistory.setCpuUsageMillis((trafficHistory.getCpuUsageMillis() != null ? trafficHistory.getCpuUsageMillis() : 0) + processTraffic.cpuMillis);
                    trafficHistory
                    .setDiskSpace(processTraffic.diskSpace);
                    runtime.logDatabase.logProcessTraffic.cacheEntry(trafficHistory);
                    runtime.logDatabase.logProcessTraffic.prepare(trafficHistory);
                }
                runtime.logDatabase.logProcessTraffic.prepare(trafficEntry);
            }
            // Entries go to the traffic repository only once the roaming state is known, tagged
            // with that state.
            if (roamingState != null) {
                nxCore.persistence.trafficRepository
                .saveTraffic(yearDay, year, processTraffic, roamingState.booleanValue());
            }
        }
        ((CachedRepository) runtime.processTrafficDatabase.dayTrafficDao)
        .flushAll();
        if (mobileMonitoringEnabled && feedbackAvialable) {
            runtime.logDatabase.logProcessTraffic.cacheEntry(unidentifiedProcessTraffic);
            ((CachedRepository) runtime.logDatabase.logProcessTraffic)
            .flushAll();
        }
    }

    /**
     * Handles the user turning background monitoring off. It closes the screen-off buffer, marks
     * the user inactive, logs BackgroundMonitoringDisabled at elapsedSecs in milliseconds without
     * screen-off time, and writes traffic and flushes. It then marks the part BackgroundDisabled,
     * closes the session one second later and sets stopped, so ticks do nothing until
     * enableBackgroundMonitoring.
     */
    public final synchronized void onBackgroundMonitoringDisabled() throws SessionException {
        synchronized (stopped) {
            nxCore.config.logger
            .log("DETECTED BACKGROUND MONITORING DISABLED");
            if (!ensurePassiveSession()) {
                return;
            }
            try {
                logScreenOff(1);
                logUserActivity(false);
            } catch (Exception e) {
            }
            ExtendedSystemEvent.SystemEventType type = ExtendedSystemEvent.SystemEventType.BackgroundMonitoringDisabled;
            ExtendedSystemEvent event = new ExtendedSystemEvent(System.currentTimeMillis(), type);
            logEvent(event, (int) (elapsedSecs * 1000));
            logProcessTraffic(false);
            runtime.flush();
            nxCore.persistence.logStore.updatePartTrigger(session,
                    NotificationReason.BackgroundDisabled);
            closeSession(elapsedSecs + 1, false, false, false);
            stopped = true;
        }
    }

    /**
     * Stores elapsedSecs as the session's last flush time, which computeElapsedSecs later uses as
     * one candidate for the recovered elapsed time. The session is read once into a local, so a
     * concurrent close does not change the target mid-call.
     */
    public final void saveFlushTime() {
        Session currentSession = session;
        if (currentSession != null) {
            NxCore.getInstance().config.logger
            .log("Saving flush time ...");
            nxCore.persistence.logStore.setLastFlushTime(currentSession,
                    Long.valueOf(elapsedSecs));
            NxCore.getInstance().config.logger
            .log("Flush time was saved.");
        }
        else {
            NxCore.getInstance().config.logger
            .log("Ignoring flush time, there is not a passive session.");
        }
    }

    /**
     * Asks for an immediate flush. A zero counter makes the next logCachedEvents call start the
     * passive log writer, and the part is marked Manual. It returns false when there is no
     * session.
     */
    public final boolean requestFlush() {
        boolean success = true;
        Session currentSession = session;
        if (currentSession != null) {
            flushPending.set(true);
            feedbackCounter.set(0);
            nxCore.persistence.logStore.updatePartTrigger(currentSession,
                    NotificationReason.Manual);
        } else {
            success = false;
        }

        return success;
    }

    /**
     * Non-Plus activity sampler. It polls one upload and one download flag, which must both be
     * present or both absent. With flags and a free slot, the buffer shifts and takes the new
     * time. Once two entries exist, a row is written on change, stamped with the older slot-0
     * time. Without flags, the buffer only advances: it is filled when empty, appended at one
     * entry, and shifted at two.
     */
    final protected void recordActivity(DataAccess dao, long nowSecs) {
        Boolean upOrDown = nxCore.trafficStats.pollFirstFlag();
        Boolean downOrUp = nxCore.trafficStats.pollFirstRecvFlag();
        if ((upOrDown == null && downOrUp != null)
                || (upOrDown != null && downOrUp == null)) {
            throw new IllegalStateException();
        }
        if (upOrDown != null) {
            if (activityCount >= activityTimes.length) {
                nxCore.config.logger
                .log("o_OU mActivityHeldCount=" + activityCount);
            }
            else {
                for (int i = 1; i <= activityCount; i++) {
                    activityTimes[i - 1] = activityTimes[i];
                    activityUserFlags[i - 1] = activityUserFlags[i];
                }
                // An empty buffer fills both slots with the current time and the current
                // NxCore.initialized flag but counts one entry, so the first comparison waits for
                // the next sample.
                if (activityCount == 0) {
                    for (int i = 0; i < activityTimes.length; i++) {
                        activityTimes[i] = (int) nowSecs;
                        activityUserFlags[i] = NxCore.initialized;
                    }
                    ++activityCount;
                }
                else {
                    activityTimes[activityCount] = (int) nowSecs;
                    activityUserFlags[activityCount] = NxCore.initialized;
                    boolean takeNote = false;
                    if (lastActivity == null) {
                        takeNote = true;
                    } else if (lastActivity.getActivityIpDown() != downOrUp) {
                        takeNote = true;
                    } else if (lastActivity.getActivityIpUp() != upOrDown) {
                        takeNote = true;
                    } else if (lastActivity.getUserActivity() != activityUserFlags[0]) {
                        takeNote = true;
                    }
                    if (takeNote) {
                        LogActivity activity = (LogActivity) dao.createEntity();
                        activity.setSecsElapsed(activityTimes[0]);
                        activity.setSessionId(session.getSessionId());
                        activity.setActivityIpUp(upOrDown);
                        activity.setActivityIpDown(downOrUp);
                        activity.setActivityRadioUp(upOrDown);
                        activity.setActivityRadioDown(downOrUp);
                        activity.setUserActivity(activityUserFlags[0]);
                        if (lastActivity != null) {
                            dao.prepare(lastActivity);
                        }
                        dao.cacheEntry(activity);
                        lastActivity = activity;
                    }
                }
            }
        }
        else {
            if (activityCount == 0) {
                for (int i = 0; i < activityTimes.length; i++) {
                    activityTimes[i] = (int) nowSecs;
                    activityUserFlags[i] = NxCore.initialized;
                }
                ++activityCount;
            }
            else {
                if (activityCount == 2) {
                    for (int i = 1; i < activityTimes.length; i++) {
                        activityTimes[i - 1] = activityTimes[i];
                        activityUserFlags[i - 1] = activityUserFlags[i];
                    }
                    activityTimes[activityCount - 1] = (int) nowSecs;
                    activityUserFlags[activityCount - 1] = NxCore.initialized;
                }
                else {
                    if (activityCount > 2) {
                        nxCore.config.logger
                        .log("o_O mActivityHeldCount=" + activityCount);
                    }
                    else {
                        activityTimes[activityCount] = (int) nowSecs;
                        activityUserFlags[activityCount] = NxCore.initialized;
                        activityCount++;
                    }
                }
            }
        }
    }

    /**
     * Plus-mode sampler. It reads the radio and IP up/down flags from the monitor state and writes
     * a row stamped with nowSecs whenever any of them, or the NxCore.initialized user flag,
     * differs from the last row. There is no buffering, and the first call always writes.
     */
    final protected void recordActivityPlus(DataAccess dao, long nowSecs) {
        boolean radioUp = nxCore.monitor.state.activityRadioUp;
        boolean radioDown = nxCore.monitor.state.activityRadioDown;
        boolean ipUp = nxCore.monitor.state.activityIpUp;
        boolean ipDown = nxCore.monitor.state.activityIpDown;

        boolean takeNote = false;
        if (lastActivityPlus == null) {
            takeNote = true;
        }

        if (lastActivityPlus != null
                && lastActivityPlus.getActivityRadioDown() != radioDown) {
            takeNote = true;
        }
        else if (lastActivityPlus != null
                && lastActivityPlus.getActivityRadioUp() != radioUp) {
            takeNote = true;
        }
        else if (lastActivityPlus != null
                && lastActivityPlus.getActivityIpDown() != ipDown) {
            takeNote = true;
        }
        else if (lastActivityPlus != null
                && lastActivityPlus.getActivityIpUp() != ipUp) {
            takeNote = true;
        }
        else if (lastActivityPlus != null
                && lastActivityPlus.getUserActivity() != NxCore.initialized) {
            takeNote = true;
        }
        if (takeNote) {
            LogActivityPlus activity = (LogActivityPlus) dao.createEntity();
            activity.setSecsElapsed((int) nowSecs);
            activity.setSessionId(session.getSessionId());
            activity.setActivityRadioUp(radioUp);
            activity.setActivityRadioDown(radioDown);
            activity.setActivityIpUp(ipUp);
            activity.setActivityIpDown(ipDown);
            activity.setUserActivity(NxCore.initialized);
            if (lastActivityPlus != null) {
                dao.prepare(lastActivityPlus);
            }
            lastActivityPlus = activity;
            dao.cacheEntry(activity);
        }
    }
}
