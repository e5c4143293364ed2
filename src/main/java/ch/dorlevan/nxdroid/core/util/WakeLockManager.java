/*
 * Holds up to three Android wake locks in static fields for the whole process: a dim-screen lock
 * and two partial CPU locks, one general and one for calls. Each acquire creates and acquires its
 * lock only while the field is null, and each release acts only while it is set. So repeated
 * acquires don't stack, one release undoes any number of them, and a release with nothing held
 * does nothing. All methods are static synchronized, so checks and assignments cannot interleave
 * across threads. Logging errors are swallowed so they never stop the lock change.
 */
package ch.dorlevan.nxdroid.core.util;

import android.content.Context;
import android.os.PowerManager;

import ch.dorlevan.nxdroid.core.NxCore;

/**
 * 
 * Gimmicks for the Android power management
 * 
 */
public final class WakeLockManager {

    /**
     * Null means this class holds no screen lock; the same convention applies to cpuLock and
     * callLock.
     */
    private static PowerManager.WakeLock screenLock;
    private static PowerManager.WakeLock cpuLock;
    private static PowerManager.WakeLock callLock;

    public synchronized static void releaseScreenWakeLock() {
        if (screenLock != null) {
            screenLock.release();
            screenLock = null;
            try {
                NxCore.getInstance().config.logger.log("Release Screen WakeLock");
            } catch (Exception e) {
                // just to log
            }
        }
    }

    public static synchronized void acquireScreenWakeLock(Context context) {
        if (screenLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // SCREEN_DIM keeps the screen on but allows dimming, and ACQUIRE_CAUSES_WAKEUP
            // switches the screen on at acquire time.
            screenLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "NxDroid");
            screenLock.acquire();
            try {
                NxCore.getInstance().config.logger.log("Acquire Screen WakeLock");
            } catch (Exception e) {
                // just to log
            }
        }
    }

    /**
     * caller only appears in the log line. A second caller acquiring while the lock is held gets
     * no new lock and no log entry, and the first release by anyone frees it for all.
     */
    public static synchronized void acquireCpuWakeLock(Context context, String caller) {
        if (cpuLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // PARTIAL keeps the CPU running with the screen off; ON_AFTER_RELEASE resets the user
            // activity timer on release, so the screen stays on a little longer.
            cpuLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.ON_AFTER_RELEASE, "NxDroid");
            cpuLock.acquire();
            try {
                NxCore.getInstance().config.logger.log("Acquire CPU WakeLock: " + caller);
            } catch (Exception e) {
                // just to log
            }
        }
    }

    public static synchronized void releaseCpuWakeLock(String caller) {
        if (cpuLock != null) {
            cpuLock.release();
            cpuLock = null;
            try {
                NxCore.getInstance().config.logger.log("Release CPU WakeLock: " + caller);
            } catch (Exception e) {
                // just to log
            }
        }
    }

    /**
     * Kept apart from cpuLock so call handling and other work can hold and release their locks
     * independently, although both use the same flags and tag.
     */
    public static synchronized void acquireCallWakeLock(Context context, String caller) {
        if (callLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            callLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.ON_AFTER_RELEASE, "NxDroid");
            callLock.acquire();
            try {
                NxCore.getInstance().config.logger.log("Acquire CALL WakeLock: " + caller);
            } catch (Exception e) {
                // just to log
            }
        }
    }

    public static synchronized void releaseCallWakeLock(String caller) {
        if (callLock != null) {
            // Setting the field to null after release lets the next acquireCallWakeLock create a
            // fresh lock.
            callLock.release();
            callLock = null;
            try {
                NxCore.getInstance().config.logger.log("Release CALL WakeLock: " + caller);
            } catch (Exception e) {
                // just to log
            }
        }
    }

}
