package ch.dorlevan.nxdroid.lib.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import ch.dorlevan.nxdroid.core.Edition;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.NxSettings;
import ch.dorlevan.nxdroid.core.util.WakeLockManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Main background service. It is reached through NxService and stops itself when no server
 * endpoint is configured. It polls the core runtime once per second on a single-thread executor.
 */
public class NxDroidService extends Service {
    private UpdateListener updateListener;
    private EventReportListener reportListener;
    private BackgroundMonitoringListener backgroundListener;

    NxCore core;

    boolean foregroundAllowed;
    boolean foregroundStarted;

    private ScheduledExecutorService executor;

    {
        core = null;
        executor = Executors.newSingleThreadScheduledExecutor();
        backgroundListener = null;
    }

    private boolean isUpdateSystemEnabled(){
        boolean result = false;
        try{
            ApplicationInfo ai = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // getBoolean returns false when the key is absent, so a missing entry disables the
            // update system.
            Boolean updateSystem = bundle.getBoolean("updateSystem");
            if (updateSystem != null){
                result = updateSystem;
            }
        }catch (PackageManager.NameNotFoundException nnfe){
            result = false;
        }

       return result;
    }

    @Override
    public IBinder onBind(Intent aIntent) {
        core.config.logger.log("nxService: onBind");
        return core.serviceComponents.messengerBridge.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Without a server endpoint the service stops at once and core stays null. onDestroy
        // checks for that.
        SharedPreferences setup = getSharedPreferences("NxSettingsPrefs", Context.MODE_PRIVATE);
        boolean configured = setup.getString("server_end_point", null) != null;
        if (!configured){
            this.stopSelf();
            return;
        }

        // NxService goes foreground and is stopped again by the NXSERVICE_STARTED broadcast that
        // onStartCommand sends.
        startService(new Intent(this, NxService.class));
        NxCore.create(this, Edition.NxDroidPassive);

        core = NxCore.getInstance();

        core.config.logger.log("nxService: onCreate");

        // On unsupported SDKs the core exists but is not started, and no listeners or polling are
        // set up.
        if(!NxCore.isSdkSupported()) {
            core.config.logger.log("nxService abort: device not compatible");
            return;
        }

        if (isUpdateSystemEnabled()) {
            core.subscribers.updateAvailableSubscriber.addListener(updateListener = new UpdateListener(this));
        }
        core.subscribers.reportSubscriber.addListener(reportListener = new EventReportListener(this));


        WakeLockManager.acquireCpuWakeLock(NxDroidService.this, "Service onCreate");
        core.start(this);

        core.serviceComponents.locationControl.startProviders();

        // Up to API level 21, foreground is always allowed. Later levels follow the
        // background-priority setting.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP)
            foregroundAllowed = true;
        else
            foregroundAllowed = NxSettings.getStartServiceWithBackgroundPriority(this);

        if (foregroundAllowed){
            // Only the passive module enters the foreground here. Otherwise
            // BackgroundMonitoringListener does it once monitoring is enabled. Id 666 is shared
            // with NxService and that listener.
            if (NxSettings.isPassiveModule()){
                this.startForeground(666, new Notification());
                foregroundStarted = true;
            }else{
                foregroundStarted = false;
            }
        }

        core.subscribers.backgroundMonitoringSubscriber.addListener(backgroundListener = new BackgroundMonitoringListener(this));

        core.config.logger.log("nxService: start");

        // (re)start polling, aligned to the next full second
        core.runtime.serviceLogic.initialize();
        long before = System.currentTimeMillis();
        // Milliseconds to the next full second. At before = 12,345 the remainder is 345, so until
        // is 655.
        long until = 1000L - (before - before / 1000L * 1000L);

        // The first poll runs 10 ms after the boundary: 665 ms later in the example, at 13,010.
        // Polls then repeat every 1000 ms.
        this.executor.scheduleAtFixedRate(new PollTask(this), until + 10L, 1000L, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onDestroy() {
        if(core != null){
            core.config.logger.log("nxService: stop");

            // Stops further polls before the core is stopped. A poll already running may still
            // finish.
            executor.shutdown();
            core.config.logger.log("nxService: onDestroy");

            core.subscribers.backgroundMonitoringSubscriber.removeListener(backgroundListener);
            core.subscribers.reportSubscriber.removeListener(reportListener);
            if(updateListener != null) {
                core.subscribers.updateAvailableSubscriber.removeListener(updateListener);
            }


            core.stop();
        }


        // Released even when the core was never created.
        WakeLockManager.releaseCpuWakeLock("NxDroidService destroyed!");
        super.onDestroy();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent in = new Intent();
        in.setAction("NxService.NXSERVICE_STARTED");
        // Sent on every start. StartedReceiver stops NxService when it receives it.
        this.sendBroadcast(in);

        // START_STICKY restarts may deliver a null intent, hence the checks. Power-on is only
        // recorded once a core exists.
        if (core != null && intent != null && intent.getExtras() != null && intent.getExtras().containsKey("poweron")){
            core.config.logger.log("SYSTEM POWER ON detected");
            core.runtime.sessionTracker.systemStartPending.set(true);
        }
        return START_STICKY;

    }

    @Override
    public boolean onUnbind(Intent aIntent) {
        core.config.logger.log("nxService: onUnbind");
        return false;
    }

}
