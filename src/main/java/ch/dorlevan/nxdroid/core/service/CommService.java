package ch.dorlevan.nxdroid.core.service;

import ch.dorlevan.nxdroid.core.Edition;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.jobs.agents.GuardedTask;
import ch.dorlevan.nxdroid.core.jobs.agents.SimpleAgent;
import ch.dorlevan.nxdroid.core.jobs.specs.JobDefinition;
import ch.dorlevan.nxdroid.core.logging.LogWriter;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.Config;
import ch.dorlevan.nxdroid.core.subscribers.ExecutorAgentSubscriber;
import ch.dorlevan.nxdroid.core.subscribers.LogWriterAgentSubscriber;
import ch.dorlevan.nxdroid.core.types.License2;
import ch.dorlevan.nxdroid.core.types.Status;
import ch.dorlevan.nxdroid.core.util.WakeLockManager;
import ch.dorlevan.util.StringUtils;

/**
 * Shared flags and starters for background threads: server contact, log writing, log sending and
 * zip deletion. Start and stop methods change the flags under this object's monitor, and the
 * tasks take the same monitor.
 */
public class CommService {
    // ----------------------------------------------
    // PRIVATE VARIABLES
    // ----------------------------------------------
    // The thread of the log sending
    private Thread thread;

    // The thread of the server communication
    private Thread serverThread;

    protected NxCore core = NxCore.getInstance();

    // A flag indicating that we want to shutdown the service
    protected volatile boolean stopRequested = false;

    // Set the busy flag while the executor agent , the config reloader
    // or data transmission is active
    protected volatile boolean busy = false;

    // A flag indicating the background thread to load the config is active
    protected volatile boolean serverCommActive = false;

    // A flag indicating that we want to pull the job list from server.
    protected volatile boolean reloadConfig = false;

    // A flag indicating that we want to reload configs in progress.
    protected volatile boolean pendingReload = false;

    // A flag indicating the executor agent is active
    protected volatile boolean jobRunning = false;

    /**
     * Set when an executor starts; read in onTick when it finishes to look up upload permission.
     */
    protected volatile Integer jobId = null;

    // A flag indicating the zipfile deleter agent is active
    protected volatile boolean zipDeleterRunning = false;

    // A flag indicating the log writer agent is active
    protected volatile boolean logAgentRunning = false;

    // A flag indicating the log sender agent is active
    volatile boolean logSending = false;

    // Object called when serverCommActive goes from true to false
    protected CompletionCallback onDone = new SendLogOnComplete(this);

    // --------------------------
    // Log writer agent
    // --------------------------
    public final synchronized void startLogWritingAgent(LogWriter logWriter, boolean postLog) {
        // Refused while a job, a log writer or log sending is active. Otherwise logAgentRunning is
        // already set when this returns.
        core.config.logger.log("NxService: startLogWritingAgent");

        /*
         * The component writes the log and then optionally writes it to the
         * server
         */
        if (jobRunning || logAgentRunning || logSending) {
            // Recomputed under this monitor, the same lock the tasks use.
            synchronized (this) {
                busy = isBusy();
            }

            core.config.logger.log("NxService: startLogWritingAgent cancelled: Job running or agent already started");
            return;
        }

        // Set before the thread starts, so a second call is refused at once.
        logAgentRunning = true;
        WakeLockManager.acquireCpuWakeLock(core.appContext, "Log writing agent");

        /*
         * Notify that log Generator has started
         */
        core.subscribers.logWriterAgentSubscriber.post(LogWriterAgentSubscriber.Message.MSG_LOG_WRITER_STARTED);

        // Launch a new thread as the method who calls this is running in a
        // synchronized context.
        // See onTick()
        Thread logger = new Thread(new LogWritingTask(this, logWriter, postLog));

        logger.start();
    }

    // --------------------------
    // Contact server Scheduler
    // --------------------------
    /**
     * Starts the thread which contacts the server. Unless forced, it is
     * cancelled while the network is in use.
     */
    public final synchronized void startServerComm(CompletionCallback onDone, boolean automaticallySendLog) {
        // automaticallySendLog forces a start even while busy; the log tasks pass true. busy is
        // set and reloadConfig cleared before the thread runs.
        if (!busy || automaticallySendLog) {
            busy = true;
            serverCommActive = true;
            reloadConfig = false;

            // Launch a new thread as the method who calls this is running in a
            // synchronized context.
            // See onTick()

            serverThread = new Thread(new ServerCommTask(this, onDone));
            serverThread.start();
        } else {
            core.config.logger.log("NxService: startServerComm cancelled: Network in use");
        }
    }

    // --------------------------
    // Log writer agent
    // --------------------------
    /**
     * Starts the passive logWriter thread. Returns false if a job or an agent is
     * already running.
     */
    public final synchronized boolean startPassiveLogWritingAgent(LogWriter logWriter) {
        // Same guards as startLogWritingAgent, but a refusal is reported as false and busy is left
        // unchanged.
        boolean success = true;
        String string = "NxService: startPartPassiveLogWritingAgent";
        core.config.logger.log(string);

        /*
         * The component writes the log and then optionally writes it to the
         * server
         */
        if (jobRunning || logAgentRunning || logSending) {
            string = "NxService: startPartPassiveLogWritingAgent cancelled:"
                    + " Job running or agent already started";
            core.config.logger.log(string);

            success = false;
        } else {
            logAgentRunning = true;
            WakeLockManager.acquireCpuWakeLock(core.appContext, "Passive log writing agent");

            /*
             * Notify that log Generator has started
             */
            core.subscribers.logWriterAgentSubscriber.post(LogWriterAgentSubscriber.Message.MSG_LOG_WRITER_STARTED);

            // Launch a new thread as the method that calls this is running in
            // a
            // synchronized context.
            // See onTick()
            Thread logger = new Thread(new PassiveLogWritingTask(this, logWriter));
            logger.start();
        }

        return success;
    }

    // ----------------------------------
    // Job executor agent
    // ----------------------------------
    /**
     * Start the passed in measurements. Returns false if the job is null or an
     * executor is already present.
     */
    public final synchronized boolean startExecutorAgent(JobDefinition job, Status jobType) {
        /*
         * Create the executor and perform the start() function on the job
         */
        if (job == null || core.serviceComponents.jobExecutorAgent != null) {
            return false;
        }

        // Onebutton jobs use the QoE license; every other job type uses QoS.
        License2 requestedLicense = (jobType == Status.Onebutton) ? License2.QoE : License2.QoS;

        if (NxCore.mode == Edition.NxDroidPlus) {
            core.serviceComponents.jobExecutorAgent = new GuardedTask(requestedLicense, jobType);
        } else {
            core.serviceComponents.jobExecutorAgent = new SimpleAgent(requestedLicense, jobType);
        }

        /*
         * Start job and update state
         */
        core.serviceComponents.jobExecutorAgent.start(job);
        // Flags are set only after start(job) returns.
        jobRunning = true;
        this.jobId = job.id;
        NxCore.updateConnectionState();

        // Update state
        busy = true;
        core.subscribers.executorAgentSubscriber.post(ExecutorAgentSubscriber.Message.MSG_CREATED, null, null, null, null);
        return true;
    }

    // -----------------------------
    // Interrupt running tasks
    // -----------------------------
    public final synchronized void stopServerComm() {
        // Flags are cleared here at once; interrupt only asks the thread to stop.
        if (serverCommActive) {
            serverThread.interrupt();
            serverCommActive = false;
            reloadConfig = false;
            pendingReload = false;

            busy = isBusy();
        }
    }

    /**
     * Is the logwriter currently active?
     */
    public final synchronized boolean isLogWritingAgentRunning() {
        return logAgentRunning;
    }

    // Starts the thread that sends the log, unless a job or an agent is running.
    public final synchronized void startSendingLog() {
        core.config.logger.log("NxService: startSendindLog");
        if (jobRunning || logSending || logAgentRunning) {
            core.config.logger.log("NxService: startSendingLog cancelled: Job running");
            return;
        }

        // busy and logSending are set before start, so they hold for the thread's whole run.
        thread = new Thread(new InitTask(this));
        busy = true;
        logSending = true;
        thread.start();
    }

    // Stop sending the log thread
    public final synchronized void stopSendingLog() {
        if (logSending) {
            // thread is the one most recently started by startSendingLog.
            thread.interrupt();
            logSending = false;

            busy = isBusy();
        }
    }

    // Is the log being sent?
    public final synchronized boolean isSendingLog() {
        return logSending;
    }

    // ----------------------------------------------
    // ZipFile Deleter
    // ----------------------------------------------
    /**
     * Launch a dedicated agent thread to delete any locally stored log
     * zipfiles, unless one is already running.
     */
    public final synchronized void startZipDeleterAgent() {
        if (!zipDeleterRunning) {
            String string = "NxService: startZipDeleterAgent";
            core.config.logger.log(string);

            zipDeleterRunning = true;
            Thread deleter = new Thread(new ZipDeleterTask(this));
            deleter.start();
        }
    }

    /**
     * Check if we need to reload the config: true when the dynamic or the
     * static refresh period has expired.
     */
    public final synchronized boolean needsReload() {
        // The dynamic period is checked first; if both have expired, only the dynamic one is
        // logged and marked. Periods are in seconds and timestamps in milliseconds stored as
        // strings. Example: refresh at 1,000,000 with a 3600 s period expires after 4,600,000. A
        // non-numeric timestamp throws NumberFormatException.
        boolean result = false;

        Client client = core.persistence.persistenceDao.getCurrentClient();

        if (client != null) {
            String installId = client.getInstallId();
            Config config = core.persistence.settingsStore.getOrCreateConfig(installId);
            long now = System.currentTimeMillis();

            if (Long.parseLong(config.getLastDynamicRefreshTimestamp()) + config.getDynamicRefreshPeriod() * 1000 < now) {
                result = true;

                // The flag is saved once per expiry, so the log line appears only once.
                if (!core.persistence.settingsStore.getReloadDynamicConfig(installId)) {
                    String string = StringUtils.format("V TTL for passive client has expired. (%d secs)", config.getDynamicRefreshPeriod());
                    core.config.logger.log(string);

                    core.persistence.settingsStore.setReloadDynamicConfig(installId, true);
                    core.persistence.settingsStore.flushConfigs();
                }
            } else if (Long.parseLong(config.getLastStaticRefreshTimestamp()) + config.getStaticRefreshPeriod() * 1000 < now) {
                result = true;

                if (!core.persistence.settingsStore.getReloadStaticConfig(installId)) {
                    String string = StringUtils.format("G TTL for passive client has expired. (%d secs)", config.getStaticRefreshPeriod());
                    core.config.logger.log(string);

                    core.persistence.settingsStore.setReloadStaticConfig(installId, true);
                    core.persistence.settingsStore.flushConfigs();
                }
            }
        }

        return result;
    }

    // Return a flag indicating if the module is doing something
    protected final boolean isBusy() {
        // A running log writer or zip deleter does not count as busy.
        return jobRunning || serverCommActive || logSending;
    }
}
