/*
 * Drives the periodic work of the service on top of CommService's flags. onTick measures whole
 * seconds since the last processed call and feeds that delta to the subclass tick, the sample
 * recorder, location control, the session tracker and the timing phase. Then, under this object's
 * monitor, it finishes jobs and, when idle, starts log writing, server syncs, log sending and zip
 * deletion. Each stage sits in its own try block, so one failure does not skip the rest.
 * scheduleNextExecution sets a wake-up alarm for the next trigger or day start; the job-list
 * listener and offline transitions call it.
 */
package ch.dorlevan.nxdroid.core.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDiskIOException;
import android.os.Build;
import android.os.SystemClock;

import ch.dorlevan.nxdroid.core.AbstractNxCoreRuntime;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.NxSettings;
import ch.dorlevan.nxdroid.core.logging.SessionException;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.ClientStatus;
import ch.dorlevan.nxdroid.core.persistence.entities.Job;
import ch.dorlevan.nxdroid.core.persistence.entities.Session;
import ch.dorlevan.nxdroid.core.types.License2;
import ch.dorlevan.nxdroid.core.types.NotificationReason;
import ch.dorlevan.nxdroid.core.types.Status;
import ch.dorlevan.nxdroid.core.util.ProcessKiller;
import ch.dorlevan.nxdroid.core.util.WakeLockManager;
import ch.dorlevan.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class ServiceLogic extends CommService {
    /**
     * Runtime whose session tracker, passive log writer and flush carry the passive-mode and
     * heartbeat work in onTick.
     */
    private AbstractNxCoreRuntime state = NxCore.getInstance().runtime;

    /**
     * Copied from NxCore.connected and NxCore.initialized at each processed tick; online means
     * either one is true, and both go to location control.
     */
    protected boolean wifiActive = false;
    protected boolean mobileActive = false;

    /**
     * Re-read from NxSettings at initialize and at each processed tick.
     */
    protected boolean passiveMode = false;

    /**
     * True from the first offline tick until the device is online again, so logScreenOff and
     * scheduleNextExecution run once per offline stretch rather than on every tick.
     */
    private boolean passiveWaiting = false;

    /**
     * True while background monitoring is off; flipping it in onTick makes
     * enableBackgroundMonitoring or onBackgroundMonitoringDisabled run only on a change of mode.
     */
    private boolean offlineMode = false;

    /**
     * Wall-clock millisecond stamps of the last 5-minute config check, 30-minute upload check and
     * heartbeat; starting at 0 makes each one due on the first tick that reaches it.
     */
    private long lastConfigCheck = 0;
    private long lastNetworkCheck = 0;
    private long lastHeartbeat = 0;
    /**
     * Set after a SessionException so the next passive update passes 1 second instead of the tick's
     * elapsed time.
     */
    private boolean pendingResume = false;

    /**
     * Wall-clock stamp of the last zip deleter start, checked against a 6-hour period.
     */
    private long lastZipCheck = 0;

    /**
     * Sum of all processed tick deltas in seconds, handed to the executor agent's finished check.
     */
    private long tickTotal = 0;
    /**
     * Seconds of elapsed realtime at the previous tick; -1 means no tick yet, so the first tick
     * measures 0.
     */
    private long lastTickTime = -1;

    /*
     * Reschedules the next execution when the job list changes.
     */
    private TickHandler tickListener = null;

    /**
     * Network availability seen on the previous passive tick, used to spot the drop from connected
     * to disconnected.
     */
    private boolean wasConnected = false;

    /**
     * Shared formatter for the scheduling log line, used only inside the synchronized
     * scheduleNextExecution.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public ServiceLogic() {
        // Registering the listener here makes any job-list change reschedule the alarm;
        // TickHandler is a Handler, so this constructor needs a thread with a Looper.
        tickListener = new TickHandler(this);
        core.subscribers.jobListSubscriber.addListener(tickListener);
    }

    @SuppressLint("NewApi")
    public synchronized void scheduleNextExecution(boolean contactServer) {
        // Long.MAX_VALUE stands for no trigger, and each source can only lower it. Example: a job
        // fire time at 10:00 and a day start at midnight give 10:00.
        long nextTriggerTime = Long.MAX_VALUE;

        if (NxSettings.isTriggersEnabled()) {
            Date now = new Date();
            long traffic = core.module.jobScheduler.nextFireTime(now);
            nextTriggerTime = Math.min(nextTriggerTime, traffic);
        }

        if (contactServer) {
            Client client = core.persistence.persistenceDao.getCurrentClient();
            if (client != null) {
                // The log store's next day start counts only when contactServer is true.
                long dueTime = core.persistence.logStore.nextDayStart(client);
                nextTriggerTime = Math.min(nextTriggerTime, dueTime);
            }
        }

        // If there are no triggers, do not schedule
        if (nextTriggerTime >= Long.MAX_VALUE) {
            core.config.logger.log("No scheduled time");
            return;
        }

        // If the trigger has expired, do not schedule
        if (nextTriggerTime <= System.currentTimeMillis()) {
            core.config.logger.log("No scheduled time");
            return;
        }

        // The receiver class that executes the next jobs is read from the
        // application manifest meta-data.
        Intent intent = null;
        try {
            PackageManager pm = core.appContext.getPackageManager();
            String name = core.appContext.getPackageName();
            ApplicationInfo ai = pm.getApplicationInfo(name, PackageManager.GET_META_DATA);
            // ai.metaData holds the manifest meta-data; this entry gives the fully qualified
            // receiver class name.
            String receiverClass = ai.metaData.getString("NxBroadcastReceiver");
            Class<?> receiverClazz = Class.forName(receiverClass);
            intent = new Intent(core.appContext, receiverClazz);
        } catch (PackageManager.NameNotFoundException e) {
            core.config.logger.log("Error: NxBroadcastReceiver is not defined in manifest");
            return;
        } catch (ClassNotFoundException e) {
            core.config.logger.log(e);
            return;
        }

        AlarmManager alarmManager = (AlarmManager) core.appContext.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels the pending intent from an earlier call
        // before making a new one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(core.appContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // From KitKat on, set may be deferred by the system, so setExact keeps the wake-up at the
        // computed time; both use wall-clock time and wake the device.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, nextTriggerTime, pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextTriggerTime, pendingIntent);
        }
        // The logged time is in GMT, not in the device zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
        core.config.logger.log("Scheduled next execution at: " + dateFormat.format(new Date(nextTriggerTime)));
    }

    /**
     * Only raises the flag; the server sync itself starts from onTick once the service is idle.
     */
    private synchronized void flagReloadConfig() {
        reloadConfig = true;
    }

    // -------------------------

    public final void initialize() {
        new ProcessKiller().killPreviousLogcat();

        passiveMode = NxSettings.isPassiveModule();
        // Starts opposite to passiveMode, so the mode branches in onTick call
        // enableBackgroundMonitoring or onBackgroundMonitoringDisabled only when the mode later
        // changes.
        offlineMode = !passiveMode;

        core.serviceComponents.subcomponents.telephonyTracker.updateState();
        core.serviceComponents.subcomponents.systemInfoReporter.reportSystemInfo();
        core.serviceComponents.subcomponents.deviceInfoReporter.update();

        // Advances the timing by one second, the same unit that onTick later passes.
        core.timing.advance(1);
    }

    /**
     * Subclass hook, run once per processed tick with the whole seconds since the previous
     * processed tick; its exceptions are logged and the rest of onTick still runs.
     */
    public abstract void tick(long secondsElapsed);

    public final void onTick() {
        // Elapsed realtime in whole seconds; it keeps counting during deep sleep and does not
        // follow wall-clock changes.
        long now = SystemClock.elapsedRealtime() / 1000;
        if (lastTickTime == -1) {
            lastTickTime = now;
        }
        long tickElapsed = now - lastTickTime; // SECONDS

        // A negative delta is logged and treated as 0.
        if (tickElapsed < 0) {
            core.config.logger.log("Warning: ServiceLogic Tick delay " + tickElapsed + " seconds");
            tickElapsed = 0;
        }

        tickTotal += tickElapsed;
        lastTickTime = now;

        /*
         * If an entire second has not elapsed, skip the update
         */
        if (tickTotal > 0 && tickElapsed == 0) {
            // Calls within the same second are dropped once any time has accumulated. Example:
            // ticks at 100.2 s and 100.7 s both run while tickTotal is 0, but after a tick at 101
            // s, a call at 101.6 s gives delta 0 with tickTotal 1 and returns here.
            return;
        }

        // Deltas above 60 seconds still go through as one large step; only a warning is logged.
        if (tickElapsed > 60) {
            core.config.logger.log("Warning: ServiceLogic Tick delay " + tickElapsed + " seconds");
        }

        /*
         * Update the phone state
         */
        core.serviceComponents.subcomponents.telephonyTracker.updateState();

        wifiActive = NxCore.connected;
        mobileActive = NxCore.initialized;
        passiveMode = NxSettings.isPassiveModule();

        try {
            tick(tickElapsed);
        } catch (Exception e) {
            try {
                core.config.logger.log(e);
            } catch (Exception e2) {
            }
        }

        // Device stats, data plan and storage checks on the sample just collected; its signal
        // values count only on a supported operator.
        try {
            // The sample recorder is optional, and a null monitor skips this stage.
            if (core.serviceComponents.backgroundMonitor != null) {
                Client client = core.persistence.persistenceDao.getCurrentClient();
                boolean supported = core.persistence.operatorWhiteListCache.isOperatorSupported(client, core.monitor.state.network.mcc, core.monitor.state.network.mnc);
                core.serviceComponents.backgroundMonitor.recordSample(core.monitor.state, tickElapsed, supported);
            }
        } catch (Exception e) {
            try {
                core.config.logger.log(e);
            } catch (Exception e2) {
            }
        }

        try {
            // Location control receives the tick delta together with the connection, passive and
            // job flags read above.
            core.serviceComponents.locationControl.startLocating(tickElapsed, wifiActive, mobileActive, passiveMode, jobRunning);
        } catch (Exception e) {
            try {
                core.config.logger.log(e);
            } catch (Exception e2) {
            }
        }

        try {
            // Advances the timing by the same delta; tickTracker later records its phase.
            core.timing.advance(tickElapsed);

            // Leaving this block early skips the heartbeat check
            roamingCheck: {
                // Only the passive branch falls through to the heartbeat. The non-passive branch
                // and any unexpected exception break out; caught SessionException and
                // IllegalStateException fall through as well.
                try {
                    try {
                        // online comes from the copied NxCore flags, while connectedNow below asks
                        // the connectivity monitor directly.
                        boolean online = wifiActive || mobileActive;
                        if (NxSettings.isPassiveModule()) {
                            if (offlineMode) {
                                offlineMode = false;
                                // Runs once on the switch from non-passive to passive mode.
                                state.sessionTracker.enableBackgroundMonitoring();
                            }

                            // After a monitor failure, resume with a single second
                            long elapsed = tickElapsed;
                            if (pendingResume) {
                                pendingResume = false;
                                elapsed = 1;
                            }

                            state.sessionTracker.tick(elapsed, online);

                            boolean connectedNow = core.utilities.connectivityMonitor.isNetworkAvailable();

                            if (online) {
                                passiveWaiting = false;
                            } else {
                                // First offline tick only: it logs screen-off with this tick's
                                // delta and sets an alarm that includes the server-contact day
                                // start.
                                if (!passiveWaiting) {
                                    passiveWaiting = true;
                                    state.sessionTracker.logScreenOff(elapsed);
                                    scheduleNextExecution(true);
                                }

                                if (!connectedNow && wasConnected) {
                                    // We were connected but now we aren't
                                    state.sessionTracker.logUserActivity(mobileActive);
                                }
                            }

                            // Stored on every passive tick, online or not, so the next tick
                            // compares against the latest availability.
                            wasConnected = connectedNow;

                            state.sessionTracker.logCachedEvents(mobileActive);

                        } else {
                            // A pending flush is dropped on every non-passive tick.
                            if (state.sessionTracker.flushPending.get()) {
                                state.sessionTracker.flushPending.set(false);
                            }

                            if (!offlineMode) {
                                // Runs once on the switch from passive to non-passive mode.
                                state.sessionTracker.onBackgroundMonitoringDisabled();
                                offlineMode = true;
                            }

                            if (online) {
                                passiveWaiting = false;
                            } else if (!passiveWaiting) {
                                passiveWaiting = true;
                                // Non-passive offline stretches schedule only trigger times,
                                // without the day start.
                                scheduleNextExecution(false);
                            }

                            boolean newRoaming = core.utilities.connectivityMonitor.isRoaming();
                            Boolean oldRoaming = state.sessionTracker.getRoamingState();

                            // oldRoaming is null until the first setRoamingState, so the first
                            // tick only records the state. Example: false stored and roaming now
                            // true logs false -> true and logs process traffic.
                            if (oldRoaming != null && oldRoaming != newRoaming) {
                                String string = "SWITCH Roaming state: %s -> %s";
                                core.config.logger.log(StringUtils.format(string, String.valueOf(oldRoaming), String.valueOf(newRoaming)));

                                state.sessionTracker.logProcessTraffic(false);
                            }

                            state.sessionTracker.setRoamingState(newRoaming);
                            break roamingCheck;
                        }
                    } catch (SessionException e) {
                        core.config.logger.log(e.getMessage());
                        pendingResume = true;
                    } catch (IllegalStateException e) {
                        core.config.logger.log(e.getMessage());
                    }
                } catch (Exception e) {
                    try {
                        core.config.logger.log(e);
                    } catch (Exception e2) {
                    }
                    break roamingCheck;
                }

                /*
                 * Check if we need to reset the heartbeat. Every 5 minutes if we
                 * have WiFi, otherwise every 40 minutes.
                 */
                try {
                    long limit = 300 * 1000;
                    long nowMillis = System.currentTimeMillis();

                    // lastHeartbeat starts at 0, so the first check fires; after that the period
                    // is 300,000 ms with NxCore.connected and 2,400,000 ms otherwise.
                    boolean heartbeat = (NxCore.connected ? nowMillis > lastHeartbeat + limit : nowMillis > lastHeartbeat + 8 * limit);

                    if (heartbeat) {
                        lastHeartbeat = nowMillis;
                        state.sessionTracker.logProcessTraffic(false);
                        state.flush();
                    }
                } catch (Exception e) {
                    try {
                        core.config.logger.log(e);
                    } catch (Exception ex) {
                    }
                }
            }

            // Record the trace if present
            if (core.serviceComponents.tickTracker != null) {
                // The optional trace records the timing phase after this tick's advance, together
                // with the delta.
                core.serviceComponents.tickTracker.track(core.timing.phase, tickElapsed, mobileActive);
            }

            /*
             * Check to see if the job has finished and if it has, write the log
             * when uploading is permitted.
             */
            synchronized (this) {
                // This is the same monitor the CommService starters and the worker tasks use, so
                // flag checks and thread starts here cannot interleave with a task finishing.
                if (core.serviceComponents.jobExecutorAgent != null) {
                    // busy stays true on every tick while the executor agent exists.
                    busy = true;
                    // finished gets the running total and this tick's delta; once it returns true,
                    // the agent is dropped so startExecutorAgent can create a new one.
                    if (core.serviceComponents.jobExecutorAgent.finished(tickTotal, tickElapsed)) {
                        core.serviceComponents.jobExecutorAgent = null;
                        jobRunning = false;
                        NxCore.updateConnectionState();
                        core.config.logger.log("NxService: executorAgent ended");

                        // Upload defaults to allowed; only a stored job found by the saved jobId
                        // can turn it off.
                        boolean permissionToUpload = true;
                        Integer jobId = this.jobId;
                        Client client = core.persistence.persistenceDao.getCurrentClient();
                        if (jobId != null && client != null) {
                            Job job = core.persistence.clientStore.findJob(client.getInstallId(), jobId);
                            if (job != null) {
                                permissionToUpload = job.getPermissionToUpload();
                            }
                        }

                        if (permissionToUpload) {
                            boolean autoUpload = NxSettings.isAutomaticallyUploadLogs();
                            // contactServer becomes the log writer's postLog: when it is false,
                            // the log is written but neither sent nor synced.
                            boolean contactServer = autoUpload && core.utilities.connectivityMonitor.isDataTransferAllowed();
                            Session session = null;
                            try {
                                Client clientNow = core.persistence.persistenceDao.getCurrentClient();
                                session = core.persistence.logStore.findLoggingSession();
                            } catch (SQLiteDiskIOException ex) {
                                core.config.logger.log(ex);
                            }
                            // A session trigger of Onebutton, Scheduled or Manual is stored on the
                            // session as the matching notification reason; other triggers leave it
                            // unchanged.
                            if (session != null) {
                                if (session.getSessionTrigger() == Status.Onebutton) {
                                    core.persistence.logStore.updatePartTrigger(session, NotificationReason.OneButton);
                                } else if (session.getSessionTrigger() == Status.Scheduled) {
                                    core.persistence.logStore.updatePartTrigger(session, NotificationReason.Scheduled);
                                } else if (session.getSessionTrigger() == Status.Manual) {
                                    core.persistence.logStore.updatePartTrigger(session, NotificationReason.Manual);
                                }
                            }
                            // startLogWritingAgent is synchronized on this same object and
                            // re-enters the lock, returning at once after starting its thread.
                            // jobRunning is already false here, so the call is not refused because
                            // of the finished job.
                            startLogWritingAgent(core.module.dataLogger, contactServer);
                        }

                        // Recomputed from jobRunning, serverCommActive and logSending; a log
                        // writer that has just started does not count.
                        busy = isBusy();
                    }
                } else {
                    // With no agent, jobRunning is forced to false on each tick.
                    jobRunning = false;
                    NxCore.updateConnectionState();
                }

                Date nowDate = new Date();

                if (!busy && !jobRunning && reloadConfig) {
                    core.config.logger.log("NeedReloadConfig flag");
                    // The null callback means this sync is not followed by log sending.
                    startServerComm(null, false);
                }

                if (!jobRunning && NxSettings.isTriggersEnabled()) {
                    // Trigger checks run on every processed tick without a job, even while busy;
                    // the scheduler receives the busy flag.
                    core.module.jobScheduler.checkTriggers(nowDate, busy);
                }

                // The remaining checks run only when no job, server sync, log sending, log writer
                // or zip deleter is active.
                if (!busy && !jobRunning && !logAgentRunning && !zipDeleterRunning) {
                    try {

                        long nowMillis = System.currentTimeMillis();

                        boolean contactServer = core.utilities.connectivityMonitor.isDataTransferAllowed();
                        boolean haveNetwork = core.utilities.connectivityMonitor.isNetworkAvailable();

                        // With triggers enabled, this check runs on every idle tick and raises
                        // reloadConfig for any current client; the next idle tick then starts the
                        // sync.
                        if (NxSettings.isTriggersEnabled() && contactServer && needsReload()) {
                            Client client = core.persistence.persistenceDao.getCurrentClient();
                            if (client != null) {
                                flagReloadConfig();
                            }
                        }

                        /*
                         * Every 5 minutes check whether the configuration must be
                         * reloaded and whether the scheduler is due.
                         */
                        if (lastConfigCheck + 300 * 1000 < nowMillis) {
                            // 300 * 1000 ms is 5 minutes. The stamp is taken before the checks, so
                            // an exception inside them does not cause a retry on the next tick.
                            lastConfigCheck = nowMillis;

                            if (contactServer && needsReload()) {
                                Client client = core.persistence.persistenceDao.getCurrentClient();
                                // Here the flag is raised only for a client whose status is not
                                // Registered.
                                if (client != null && client.getStatus() != ClientStatus.Registered) {
                                    flagReloadConfig();
                                }
                            }

                            if (state.passiveLogWriter.hasPendingSessions()) {
                                if (contactServer) {
                                    // Pushing lastNetworkCheck forward postpones the 30-minute
                                    // upload check by a full period, because the log writer
                                    // started below gets postLog equal to contactServer and does
                                    // its own sending or syncing.
                                    lastNetworkCheck = nowMillis;
                                }

                                Client client = core.persistence.persistenceDao.getCurrentClient();
                                Session session = core.persistence.logStore.findLoggingSession();
                                core.persistence.logStore.updatePartTrigger(session, NotificationReason.Scheduled);
                                startLogWritingAgent(NxCore.getInstance().runtime.passiveLogWriter, contactServer);
                            }
                        }

                        // 30 * 60 * 1000 ms is 30 minutes.
                        if (lastNetworkCheck + 30 * 60 * 1000 < nowMillis) {
                            lastNetworkCheck = nowMillis;

                            /*
                             * Without QoE measurements, retry after 2 minutes
                             * instead of the regular interval.
                             */
                            if (core.persistence.logPacketManager.markForUpload(License2.QoE) > 0) {
                                if (haveNetwork && contactServer) {

                                    if (needsReload()) {
                                        // Through onDone, a successful sync is followed by log
                                        // sending when data transfer is allowed.
                                        startServerComm(onDone, false);
                                    } else {
                                        startSendingLog();
                                    }

                                }
                            } else {
                                core.config.logger.log("NxService: No network, trying again in 120 seconds");
                                // The next check runs 1,800,000 ms after this new value, which is
                                // 2 minutes after this one.
                                lastNetworkCheck = nowMillis - 30 * 60 * 1000 + 120 * 1000;
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                /*
                 * Every 6 hours start the agent that deletes locally stored log
                 * zipfiles.
                 */
                if (!busy) {
                    // 6 * 3600 * 1000 ms is 6 hours; because lastZipCheck starts at 0, the first
                    // idle tick starts the deleter.
                    if (!jobRunning && !logAgentRunning && !zipDeleterRunning && lastZipCheck + 6 * 3600 * 1000 < nowDate.getTime()) {
                        lastZipCheck = nowDate.getTime();
                        startZipDeleterAgent();
                    }
                }

                if (!logAgentRunning) {
                    // While a log writer runs, the release is skipped, so the lock named Core tick
                    // is kept until a later tick finds the writer done.
                    WakeLockManager.releaseCpuWakeLock("Core tick");
                }
            }
        } catch (Exception e) {
            try {
                core.config.logger.log(e);
            } catch (Exception e2) {
            }
        }
    }

    // ------------------------

    public final synchronized boolean isJobRunning() {
        return jobRunning;
    }

    public final synchronized boolean isServerCommActive() {
        return serverCommActive;
    }

    // Flags the configuration for reload; if server communication is active,
    // the reload is kept pending until it ends.
    public final synchronized void requestReloadConfig() {
        // reloadConfig is set in both cases, so the next idle tick starts a sync.
        reloadConfig = true;

        if (serverCommActive) {
            // During a sync the request is parked; ServerCommTask stores it in the reload flags
            // and turns it back into reloadConfig when the sync ends, so a second sync follows.
            pendingReload = true;
        } else {
            Client client = core.persistence.persistenceDao.getCurrentClient();
            if (client != null) {
                // Otherwise the dynamic reload flag is persisted at once for the current client.
                core.persistence.settingsStore.setReloadDynamicConfig(client.getInstallId(), true);
            }

            core.persistence.settingsStore.flushConfigs();
        }
    }
}
