package ch.dorlevan.nxdroid.lib;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import ch.dorlevan.nxdroid.core.Edition;
import ch.dorlevan.nxdroid.core.NxConfig;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.NxSettings;
import ch.dorlevan.nxdroid.core.connectivity.ConnectivityTestFactory;
import ch.dorlevan.nxdroid.core.heatmap.HeatMapOverlay;
import ch.dorlevan.nxdroid.core.heatmap.NetworkType;
import ch.dorlevan.nxdroid.core.jobs.specs.JobDefinition;
import ch.dorlevan.nxdroid.core.jobs.specs.TaskDefinition;
import ch.dorlevan.nxdroid.core.persistence.entities.Job;
import ch.dorlevan.nxdroid.core.service.NxRilService;
import ch.dorlevan.nxdroid.core.stats.CacheEntry;
import ch.dorlevan.nxdroid.core.types.License2;
import ch.dorlevan.nxdroid.core.types.Status;
import ch.dorlevan.nxdroid.lib.events.listener.CacheListener;
import ch.dorlevan.nxdroid.lib.events.listener.ConnectivityTestListener;
import ch.dorlevan.nxdroid.lib.events.listener.HeatMapListener;
import ch.dorlevan.nxdroid.lib.events.listener.InitializationListener;
import ch.dorlevan.nxdroid.lib.events.listener.JobExecutionListener;
import ch.dorlevan.nxdroid.lib.events.listener.LogWriterAgentListener;
import ch.dorlevan.nxdroid.lib.events.listener.ReportListener;
import ch.dorlevan.nxdroid.lib.events.listener.ServerCommListener;
import ch.dorlevan.nxdroid.lib.events.subscribers.CacheEventNotifier;
import ch.dorlevan.nxdroid.lib.events.subscribers.ConnectivityEventNotifier;
import ch.dorlevan.nxdroid.lib.events.subscribers.HeatMapEventNotifier;
import ch.dorlevan.nxdroid.lib.events.subscribers.LogWriterEventBridge;
import ch.dorlevan.nxdroid.lib.events.subscribers.ReportEventBridge;
import ch.dorlevan.nxdroid.lib.events.subscribers.ServerCommEventBridge;
import ch.dorlevan.nxdroid.lib.events.subscribers.TaskEventBridge;
import ch.dorlevan.nxdroid.lib.service.NxService;
import ch.dorlevan.nxdroid.lib.test.RunningJob;
import ch.dorlevan.nxdroid.lib.test.RunningTask;
import ch.dorlevan.nxdroid.lib.test.TestObjectFactory;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.youtube.player.YouTubePlayer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Handles the background NxDroid service
 * 
 */
public class NxDroid {
    private NxCore core = null;
    private android.content.Context appContext = null;
    /**
     * The single process-wide instance. It is set only by createInstance and never reset here.
     */
    static NxDroid instance = null;
    /**
     * The initializer of the latest initialize call. onResume either cancels its install or drops
     * the reference.
     */
    private static NxInitializer initTask = null;

    private CacheEventNotifier cacheListeners;
    private ReportEventBridge reportListeners;
    private HeatMapEventNotifier heatMapListeners;
    private ServerCommEventBridge serverCommListeners;
    private LogWriterEventBridge logWriterListeners;
    private TaskEventBridge jobExecutionListeners;
    
    private ConnectivityEventNotifier connectivityTestListeners;

    /*** Service Connection */
    private ServiceConnection serviceConnection = new NxServiceConnection(this);

    /**
     * Constructor
     */
    private NxDroid (Context context)
    {
        // Only the application context is kept, so the singleton does not hold on to an Activity
        // passed in by the caller.
        core = NxCore.create(context.getApplicationContext(), Edition.NxDroidPassive);
        appContext = context.getApplicationContext();
        // The databases are initialised before any subscriber is registered, so no events reach
        // the bridges before the core storage exists.
        core.initDatabases();
        // initialize all the listener objects
        cacheListeners = new CacheEventNotifier();
        reportListeners = new ReportEventBridge();
        heatMapListeners = new HeatMapEventNotifier();
        serverCommListeners = new ServerCommEventBridge();
        logWriterListeners = new LogWriterEventBridge();
        jobExecutionListeners = new TaskEventBridge();
        connectivityTestListeners = new ConnectivityEventNotifier();
        // register the listeners to the core
        core.subscribers.serverCommSubscriber.addListener(serverCommListeners);
        core.subscribers.uploadLogsSubscriber.addListener(serverCommListeners);
        core.subscribers.jobListSubscriber.addListener(serverCommListeners);
        
        core.subscribers.cacheSubscriber.addListener(cacheListeners);
        core.subscribers.reportSubscriber.addListener(reportListeners);
        core.subscribers.serverHeatMapsSubscriber.addListener(heatMapListeners);
        core.subscribers.executorAgentSubscriber.addListener(jobExecutionListeners);
        core.subscribers.logWriterAgentSubscriber.addListener(logWriterListeners);
        core.subscribers.connectivityTestSubscriber.addListener(connectivityTestListeners);
        heatMapOverlays = new HashMap();
        tileOverlays = new HashMap();
    }

    /**
     * Only the first call creates the instance. Later calls, including ones with a different
     * context, have no effect.
     */
    static synchronized void createInstance(Context context)
    {
        if (instance == null)
        {
            instance = new NxDroid(context);
        }
    }

    /**
     * Any earlier initializer is replaced. run() executes on the calling thread while holding the
     * class lock.
     */
    public static synchronized void initialize(Context context, InitializationListener listener)
    {
        initTask = new NxInitializer(context, listener);
        initTask.run();
    }
    
    /**
     * This throws until createInstance has run at least once.
     */
    public static synchronized NxDroid sharedInstance()
    {
        if (instance == null)
        {
            throw new IllegalStateException("SharedInstance with the context must be called before getInstance");
        }
        return instance;
    }

    /**
     * This should be called when the hosting activity resumes. It cancels the
     * installation process if it is still installing.
     */
    public static void onResume()
    {
        // We have resumed - if the status is still installing we cancel the
        // installation
        if (initTask != null && initTask.isInstalling())
        {
            // The install is cancelled only while it is still in progress. In every other state
            // the initializer is simply forgotten.
            initTask.cancelInstall();
        }
        else
        {
            // In all other cases we don't want to interrupt it. So we better
            // get rid of it.
            initTask = null;
        }
    }

    /**
     * This returns false without starting anything on an unsupported SDK.
     */
    final boolean connect()
    {
        if (!NxCore.isSdkSupported())
        {
            core.config.logger.log("NxActivity abort: device not compatible");
            return false;
        }

        core.config.logger.log("NxActivity: connect");

        boolean result;
        Intent servIntent = new Intent();
        servIntent.setClassName(appContext, NxService.class.getName());
        // startService returns null when no matching service component can be started. That null
        // is the only thing the result depends on.
        ComponentName serviceName = appContext.startService(servIntent);

        // The bind result is not checked. The core's RIL service is bound with BIND_AUTO_CREATE;
        // its messenger reaches the core through the connection.
        servIntent = new Intent(appContext, NxRilService.class);
        appContext.bindService(servIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        result = (serviceName != null);

        return result;
    }

    /**
     * Adds a new cache listener. The listener will start receiving messages
     * after this methods has been invoked
     * 
     * @param l the CacheListener to be added
     */
    public void addCacheListener(CacheListener l)
    {
        // On an unsupported SDK this and the other add/remove listener methods silently do
        // nothing.
        if (NxCore.isSdkSupported())
           this.cacheListeners.addListener(l);
    }

    /**
     * Adds a new ConnectivityTestListener listener. The listener will start
     * receiving messages after this methods has been invoked
     * 
     * @param l the ConnectivityTestListener to be added
     */
    public void addConnectivityTestListener(ConnectivityTestListener l)
    {
        if (NxCore.isSdkSupported())
           this.connectivityTestListeners.addListener(l);
    }

    /**
     * Adds a new HeatMap listener. The listener will start receiving messages
     * after this methods has been invoked
     * 
     * @param l the HeatMapListener to be added
     */
    public void addHeatMapListener(HeatMapListener l)
    {
        if (NxCore.isSdkSupported())
           this.heatMapListeners.addListener(l);
    }
    
    /**
     * Adds a new Job execution listener. The listener will start receiving messages
     * after this methods has been invoked
     * 
     * @param l the JobExecutionListener to be added
     */
    public void addJobExecutionListener(JobExecutionListener l)
    {
        if (NxCore.isSdkSupported())
           this.jobExecutionListeners.addListener(l);
    }

    /**
     * Adds a new LogWriterAgentListener listener. The listener will start
     * receiving messages after this methods has been invoked
     * 
     * @param l the LogWriterAgentListener to be added
     */
    public void addLogWriterAgentListener(LogWriterAgentListener l)
    {
        if (NxCore.isSdkSupported())
           this.logWriterListeners.addListener(l);
    }

    /**
     * Adds a new report listener. The listener will start receiving messages
     * after this methods has been invoked
     * 
     * @param l the ReportListener to be added
     */
    public void addReportListener(ReportListener l)
    {
        if (NxCore.isSdkSupported())
           this.reportListeners.addListener(l);
    }

    /**
     * Adds a new server communication listener. The listener will start
     * receiving messages after this methods has been invoked
     * 
     * @param l the ServerCommListener to be added
     */
    public void addServerCommListener(ServerCommListener l)
    {
        if (NxCore.isSdkSupported())
           this.serverCommListeners.addListener(l);
    }

    /**
     * This method will cancel the current config update process
     */
    public void cancelRefreshConfig()
    {
        if (NxCore.isSdkSupported())
            core.runtime.serviceLogic.stopServerComm();
    }

    /**
     * This call will interrupt and force off the current running test
     * 
     */
    public void cancelRunningJob()
    {
        if (core != null)
        {
            // Locking on the control agent serialises this with run, getRunningJob and
            // getRunningTask.
            synchronized (core.runtime.serviceLogic)
            {
                if (core.serviceComponents.jobExecutorAgent != null)
                {
                    // stop is called only on a runner that is not already stopped.
                    if (!core.serviceComponents.jobExecutorAgent.isStopped())
                        core.serviceComponents.jobExecutorAgent.stop();
                }
            }
        }
    }

    /**
     * This call will interrupt and stop a running download of an update
     */
    public void cancelUpdateDownload()
    {
        NxCore.getInstance().serviceComponents.measurementComponents.serverCommunicator.cancelDownload();
    }

    public List getClientJobs()
    {
        NxCore core = NxCore.getInstance();
        List jobsList = new LinkedList();
        // Each stored job entity is turned into a public Job from its full definition, looked up
        // by id, keeping the order of getAll.
        for (Job entity : core.persistence.clientStore.getAllJobs())
        {
            JobDefinition ent = core.persistence.clientStore.getJobConfig(entity.getJobId().intValue());
            ch.dorlevan.nxdroid.lib.test.Job job = TestObjectFactory.createJob(ent);
            jobsList.add(job);
        }
        return jobsList;
    }

    /**
     * Retrieves the phone number that users should call if they need support
     * 
     * @return the support phone number, null if none is configured
     */
    public String getCustomerSupportPhone()
    {
        // An empty configured number is treated the same as a missing one.
        if ((NxConfig.CustomerSupportPhone != null) && (NxConfig.CustomerSupportPhone.length() > 0))
            return NxConfig.CustomerSupportPhone;
        return null;
    }

    /**
     * Retrieves the URL that users should visit if they need support
     * 
     * @return the website that can be visited for support
     */
    public String getCustomerSupportWebsite()
    {
        if ((NxConfig.CustomerSupportWebsite != null) && (NxConfig.CustomerSupportWebsite.length() > 0))
            return NxConfig.CustomerSupportWebsite;
        return null;
    }

    /**
     * This returns the configured debug level, not log content.
     */
    public int getDiagnosticLogs()
    {
        return NxConfig.DebugLevel;
    }

    public Cache getLatestCache()
    {
        Cache cache = null;
        if (core != null)
        {
            CacheEntry cacheEntry = core.monitor.state;
            if (cacheEntry != null)
            {
                cache = new Cache(cacheEntry);
            }
        }
        return cache;
    }

    /**
     * Returns the Running job object that can be used to retrieve information
     * about the properties of a given job
     * 
     * @return a RunningJob object, null if no job is running at the moment.
     */
    public RunningJob getRunningJob()
    {
        RunningJob runningJob = null;
        if (core != null)
        {
            synchronized (core.runtime.serviceLogic)
            {
                if (core.serviceComponents.jobExecutorAgent != null)
                {
                    JobDefinition job = core.serviceComponents.jobExecutorAgent.getCurrentJob();
                    if (job != null)
                    {
                        // The snapshot is built under the lock, so the job and its progress come
                        // from the same moment.
                        runningJob = TestObjectFactory.createRunningJob(job, job.cycle.cycleIndex);
                    }
                }
            }
        }
        return runningJob;
    }

    /**
     * Returns the task currently executed by the running job.
     * 
     * @return the running task, null if there is none.
     */
    public RunningTask getRunningTask()
    {
        RunningTask task = null;
        if (core != null)
        {
            synchronized (core.runtime.serviceLogic)
            {
                if (core.serviceComponents.jobExecutorAgent != null)
                {
                    // The current task is read from the running job's cycle. A null job or task
                    // means no job runs or the job is between tasks.
                    JobDefinition job = core.serviceComponents.jobExecutorAgent.getCurrentJob();
                    TaskDefinition t = (job != null) ? job.cycle.activeTask : null;
                    if (t != null)
                    {
                        task = TestObjectFactory.createRunningTask(t, job.cycle.cycleIndex, t.repetition);
                    }
                }
            }
        }
        return task;
    }

    /**
     * Returns the Server configuration object.
     * 
     * @return a ServerConfiguration object, null if the device is not supported
     */
    public ServerConfiguration getServerConfiguration()
    {
        // A new ServerConfiguration is created on every call.
        if (!NxCore.isSdkSupported())
            return null;
        return new ServerConfiguration();
    }

    public boolean isBuildingLogFiles()
    {
        boolean result = false;
        if (core.serviceComponents != null)
        {
            result = core.runtime.serviceLogic.isLogWritingAgentRunning();
        }
        return result;
    }

    public boolean isExecutingConnectivityTest()
    {
        // This reads the shared flag owned by the core, not per-instance state.
        return NxCore.testRunning.get();
    }

    /**
     * !Internal use only IMSI information may not be present on the device. In
     * that case, the access to some of the NxDroid functionality is disabled
     * 
     * @return true if IMSI is not present on the device
     */
    public boolean isImsiDetected()
    {
        TelephonyManager telMgr = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        // This returns true when the subscriber id is null, meaning no IMSI is available.
        return telMgr.getSubscriberId() == null;
    }

    /**
     * Checks if the device is currently engaged in a configuration download from
     * the server
     * 
     * @return true if configuration is being downloaded
     */
    public boolean isRefreshingConfig()
    {
        boolean result = false;
        if (core.serviceComponents != null)
        {
            result = core.runtime.serviceLogic.isServerCommActive();
        }
        return result;
    }

    public boolean isSendingLogFiles()
    {
        boolean result = false;
        if (core.serviceComponents != null)
        {
            result = core.runtime.serviceLogic.isSendingLog();
        }
        return result;
    }

    /**
     * Returns whether the data traffic generated during job execution is
     * shown as NxDroid traffic
     * 
     * @return the configured flag
     */
    public boolean isShowNxDroidTraffic()
    {
        return NxConfig.showNxDroidTraffic;
    }

    /**
     * Allows the client application to notify the server of user-specific events
     */
    public void notifyUserEvent(UserFeedback feedback)
    {
        core.runtime.sessionTracker.logFeedback(feedback.event);
    }

    /**
     * Retrieves a {@link ch.dorlevan.nxdroid.lib.DiagnosticsPanel}. This view will display information
     * such as the status of the client. This is for diagnostic use only.
     * 
     * @param activity the activity hosting the panel
     * @return the panel that can be embedded and displayed by the client, null
     *         unless the debug level is 0
     */
    public ViewGroup obtainSettingsDebugView(Activity activity)
    {
        ViewGroup panel = null;

        // The panel is built only at debug level 0. At any other level null is returned.
        if (NxConfig.DebugLevel == 0)
        {
            Cache cache = getLatestCache();
            String imsi = null;
            // With no cache entry yet, the panel is given a null IMSI.
            if (cache != null)
            {
                imsi = cache.getImsi();
            }

            panel = new DiagnosticsPanel(activity, imsi);
        }

        return panel;
    }

    /**
     * <p>
     * Manual configuration update of NxDroid engine.
     * </p>
     */
    public void refreshConfig()
    {
        if (NxCore.isSdkSupported())
            this.core.runtime.serviceLogic.requestReloadConfig();
    }

    public void releaseMapViewOverlays(GoogleMap map)
    {
        synchronized (heatMapOverlays)
        {
            // This must build the key the same way setOverlay does, or the entries for this map
            // are never found.
            String mapUid = String.valueOf(map.hashCode());
            HeatMapOverlay heatMap = ((HeatMapOverlay) (heatMapOverlays.get(mapUid)));
            if (heatMap != null)
            {
                // Detaching comes before removal so the overlay is released while it is still
                // reachable. A map that was never set up is ignored.
                heatMap.detach();
                heatMapOverlays.remove(mapUid);
                tileOverlays.remove(mapUid);
            }
        }
    }
    
    /**
     * Removes the specified CacheListener from the cache event notifier
     * 
     * @param l the CacheListener to be removed
     */
    public void removeCacheListener(CacheListener l)
    {
        if (NxCore.isSdkSupported())
           this.cacheListeners.removeListener(l);
    }

    /**
     * Removes the specified ConnectivityTestListener from the connectivity
     * test event notifier
     * 
     * @param l the ConnectivityTestListener to be removed
     */
    public void removeConnectivityTestListener(ConnectivityTestListener l)
    {
        if (NxCore.isSdkSupported())
           this.connectivityTestListeners.removeListener(l);
    }

    /**
     * Removes the specified HeatMapListener from the heat map event notifier
     * 
     * @param l the HeatMapListener to be removed
     */
    public void removeHeatMapListener(HeatMapListener l)
    {
        if (NxCore.isSdkSupported())
           this.heatMapListeners.removeListener(l);
    }
    
    /**
     * Removes the specified JobExecutionListener from the job event notifier
     * 
     * @param l the JobExecutionListener to be removed
     */
    public void removeJobExecutionListener(JobExecutionListener l)
    {
        if (NxCore.isSdkSupported())
           this.jobExecutionListeners.removeListener(l);
    }

    /**
     * Removes the specified LogWriterAgentListener from the log writer event
     * notifier
     * 
     * @param l the LogWriterAgentListener to be removed
     */
    public void removeLogWriterAgentListener(LogWriterAgentListener l)
    {
        if (NxCore.isSdkSupported())
           this.logWriterListeners.removeListener(l);
    }

    /**
     * Removes the specified ReportListener from the report event notifier
     * 
     * @param l the ReportListener to be removed
     */
    public void removeReportListener(ReportListener l)
    {
        if (NxCore.isSdkSupported())
           this.reportListeners.removeListener(l);
    }

    /**
     * Removes the specified ServerCommListener from the server communication
     * event notifier
     * 
     * @param l the ServerCommListener to be removed
     */
    public void removeServerCommListener(ServerCommListener l)
    {
        if (NxCore.isSdkSupported())
           this.serverCommListeners.removeListener(l);
    }

    /**
     * Starts the execution of the given job
     * 
     * @param job The Job object, normally will be Test
     * @return the result reported by the control agent when starting the job
     */
    public boolean run(ch.dorlevan.nxdroid.lib.test.Job job)
    {

        boolean success = false;
        NxCore core = NxCore.getInstance();
        // The job definition is looked up and started under the control agent lock, so a
        // concurrent cancel cannot interleave.
        synchronized (core.runtime.serviceLogic)
        {
            JobDefinition ent = core.persistence.clientStore.getJobConfig(job.getJobId().intValue());
            Status status = Status.Onebutton;
            // Jobs with a QoS license run with Manual status. All others run as Onebutton.
            if (ent.license == License2.QoS)
            {
                status = Status.Manual;
            }
            success = core.runtime.serviceLogic.startExecutorAgent(ent, status);

        }
        return success;
    }

    /**
     * This method will send the log files to the configured server
     */
    public void sendLogFiles()
    {
        if (core.serviceComponents != null)
        {
            core.runtime.serviceLogic.startSendingLog();
        }
    }

    /**
     * This method instructs NxAgent to send a partial log file that contains
     * the log messages still buffered in the cache of NxAgent.
     * 
     * @return the result of the log writer agent, true if flushing the stream
     *         failed with an IllegalStateException, false if the service is not
     *         available
     */
    public boolean sendPartialLogFile()
    {
        boolean success = false;
        if (core.serviceComponents != null)
        {
            if (core.runtime.sessionTracker != null)
            {
                try
                {
                    // If the service or agents are missing, false is returned without trying.
                    success = core.runtime.sessionTracker.requestFlush();
                }
                catch (IllegalStateException ise)
                {
                    core.config.logger.log(ise);
                    // we have not been able to flush the log stream
                    success = true;
                }
            }
        }

        return success;
    }
    
    public void setOverlay(final GoogleMap map, Types.OverlayType overlayType)
    {
        // heatMapOverlays is also the lock for tileOverlays, so both maps change together under
        // one monitor. releaseMapViewOverlays takes the same lock.
        synchronized (heatMapOverlays)
        {
            if (map != null)
            {
                // Maps are keyed by the string form of their hashCode. Two GoogleMap objects with
                // the same hash code would share one HeatMapOverlay and one TileOverlay.
                String mapUid = String.valueOf(map.hashCode());
                HeatMapOverlay heatMap = (HeatMapOverlay) heatMapOverlays.get(mapUid);
                // The HeatMapOverlay is created once per map and reused on later calls, which only
                // swap its provider.
                if (heatMap == null)
                {
                    heatMap = new HeatMapOverlay();
                    heatMapOverlays.put(mapUid, heatMap);
                }
                boolean isUniformColor = false;
                NetworkType networkType = null;
                // Global cases set uniform colour and then fall through into the matching Local
                // case, which sets the network type. For example, Global3g gives isUniformColor =
                // true with _3g, so the RGB encoder is used, while Local3g gives _3g with the dB
                // encoder.
                switch (overlayType)
                {
                case Global2g: // fall through
                	isUniformColor = true;
                case Local2g:
                	networkType = NetworkType._2g;
                	break;
                case Global3g: // fall through
                	isUniformColor = true;
                case Local3g:
                	networkType = NetworkType._3g;
                	break;
                case Global4g: // fall through
                	isUniformColor = true;
                case Local4g:
                	networkType = NetworkType._4g;
                	break;
                case GlobalAggregated: // fall through
                	isUniformColor = true;
                case LocalAggregated:
                	networkType = NetworkType.Aggregated;
                	break;
                }
                // networkType stays null only if overlayType matches no case. The provider is then
                // left unchanged, but the overlay is still attached below.
                if (networkType != null)
                {
                	if (isUniformColor)
                	{
                		heatMap.updateProvider(new RgbEncoderFactory(this, networkType));
                	}
                	else
                	{
                        heatMap.updateProvider(new DbEncoderFactory(this, networkType));
                	}
                }
                // A map gets at most one TileOverlay. The first call adds it and attaches the heat
                // map to it. Later calls reuse it and post a MarkerClearTask instead.
                if (tileOverlays.get(mapUid) == null)
                {
                    TileOverlayOptions options = new TileOverlayOptions();
                    options.tileProvider(heatMap.getTileProvider());
                    TileOverlay overlay = map.addTileOverlay(options);
                    heatMap.attach(overlay);
                    tileOverlays.put(mapUid, overlay);
                }
                else
                {
                    // The task is posted to the main looper, so it runs after this call returns
                    // and after the lock is released, not inside the synchronized block.
                    new Handler(NxCore.getInstance().appContext.getMainLooper())
                            .post(new MarkerClearTask(this, mapUid));
                }
            }
        }
    }
    
    /**
     * Allows to set the skip version for given update. Skip version is the last version that the
     * update process is interrupted
     * @param version Version to skip
     */
    public void setSkipUpdate(String version)
    {
        // This stores the version so that update can be skipped later.
        NxSettings.setSkipVersion(version);
    }
    
    /**
     * Sets the {@link YouTubePlayer} instance used by the engine.
     * @param youtube The YouTube player {@link YouTubePlayer}
     */
    public void setYouTubePlayer(YouTubePlayer youtube)
    {
        core.serviceComponents.readySignal.setValue(youtube);
        // Setting a player clears any earlier not-ready cause recorded by youTubePlayerNotReady.
        core.serviceComponents.timeoutSignal.setValue("");
    }


    /**
     * Trigger the connectivity test.
     * 
     * @return Flag indicating if the connectivity test was successfully executed
     */
    public boolean startConnectivityTest()
    {
        return ConnectivityTestFactory.createRunner().run();
    }

    /**
     * This call will start a download of an update and broadcasts that the update
     * download has started.
     * @param context the context of the caller (i.e. obtained by calling getApplicationContext())
     * @param versionName the version name to display on the download notification
     * @param url the url to download for the update
     */
    public void startDownloadingUpdate(Context context, String versionName, String url)
    {
        // The download is started before the broadcast, so receivers are told about a download
        // that has already begun.
        core.serviceComponents.measurementComponents.serverCommunicator.startUpdateDownload(versionName, url);
        Context appCtx = core.appContext;
        Intent startDownloadIntent = new Intent();
        // The broadcast reports progress 0 for the given version name.
        startDownloadIntent.setAction("NxService.NXDROID_UPDATE_STARTED");
        startDownloadIntent.putExtra("VERSION_NAME", versionName);
        startDownloadIntent.putExtra("UPDATE_URL", url);
        startDownloadIntent.putExtra("UPDATE_PROGRESS", 0);
        appCtx.sendBroadcast(startDownloadIntent);
    }

    public void stop()
    {
        try
        {
            // Any exception from stopping the runner is caught here and not passed on.
            if (core.serviceComponents.jobExecutorAgent != null)
            {
                    core.serviceComponents.jobExecutorAgent.stop();
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * This method will cancel the log sending process
     */
    public void stopSendingLogFiles()
    {
        if (core.serviceComponents != null)
        {
            core.runtime.serviceLogic.stopSendingLog();
        }
    }


    /**
     * Checks for the SamsungSdk configuration
     * @return true if the Samsung Knox SDK is enabled and the device is made by Samsung
     */
    public boolean useSamsungKnoxSdk()
    {
        // The manufacturer check ignores case, so "samsung" and "SAMSUNG" both match.
        return NxSettings.getUseSamsungKnoxSdk() && Build.MANUFACTURER.equalsIgnoreCase("Samsung");
    }

    public void youTubePlayerNotReady(String cause)
    {
        core.serviceComponents.timeoutSignal.setValue(cause);
    }

    
        /**
         * Both maps are created at the end of the constructor. setOverlay and
         * releaseMapViewOverlays depend on them being non-null.
         */
        private HashMap heatMapOverlays;
        HashMap tileOverlays;
}
