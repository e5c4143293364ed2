package ch.dorlevan.nxdroid.lib.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ch.dorlevan.nxdroid.core.AbstractNxCoreRuntime;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.util.WakeLockManager;

public class NxBroadcastReceiver extends BroadcastReceiver{

    /**
     * Always starts NxService, never NxDroidService directly. The poweron extra is added only
     * after boot, and start failures are swallowed.
     */
    private static void startNxService(Context context, boolean bootCompleted){
        try{
            Intent i = new Intent();
            i.setClassName(context, NxService.class.getName());
            if (bootCompleted){
                i.putExtra("poweron", bootCompleted);
            }
            context.startService(i);
        }catch(Exception e){

        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A CPU wake lock is taken for every broadcast, including actions that no branch handles.
        WakeLockManager.acquireCpuWakeLock(context, "Broadcast receiver + (" + (action != null ? action: " nothing ") +")");

        if(action == null){
            startNxService(context, false);
        }else if(action.equals(Intent.ACTION_BOOT_COMPLETED) || action.equals(Intent.ACTION_USER_PRESENT)){
            if(action.equals(Intent.ACTION_USER_PRESENT)){
                // The initialized flag is set before the service start is requested.
                NxCore.initialized = true;

                startNxService(context, false);

            }else if(action.equals(Intent.ACTION_BOOT_COMPLETED)){
                startNxService(context, true);

            }
        }else if(action.equals(Intent.ACTION_SHUTDOWN) || action.equals("android.intent.action.QUICKBOOT_POWEROFF")){
            try{
                // getInstance can return null when no core exists. The resulting exception is
                // swallowed along with any other.
                AbstractNxCoreRuntime runtime = NxCore.getInstance().runtime;
                if (runtime != null){
                    runtime.onShutdown();
                }
            }catch(Exception e){

            }
        }else if(action.equals(Intent.ACTION_BATTERY_LOW)){
            try{
                // Any failure, including a missing core, is swallowed.
                NxCore core = NxCore.getInstance();
                core.utilities.batteryMonitor.checkBatteryLow(context);
            }catch(Exception e){

            }
        }
    }
}
