/*
 * Static wrappers that forward Bluetooth, Wi-Fi, mobile data, airplane mode, tethering and root
 * queries or changes to the running core's network controller or device monitor. Each method first
 * fetches NxCore.getInstance(); when it is null, queries return false and setters do nothing, so
 * false can mean either "off" or "core not running".
 */
package ch.dorlevan.nxdroid.lib;

import ch.dorlevan.nxdroid.core.NxCore;

/**
 * Retrieves and modifies user or device settings that are relevant
 * for network measurements.
 * All functions are safe so one can use them even if nxSDK is not started.
 */
public class DeviceSettingsHelper {
    /**
     * Package-private constructor; code outside this package uses only the static methods.
     */
    DeviceSettingsHelper() { }

    public static boolean isBluetoothEnabled() {
        NxCore core = NxCore.getInstance();
        return (core != null) ? core.utilities.networkController.isBluetoothEnabled() : false;
    }

    public static void setBluetoothEnabled(boolean enable) {
        NxCore core = NxCore.getInstance();
        // With no core the request is dropped silently, with no error or return value to signal
        // it.
        if (core != null) {
            core.utilities.networkController.setBluetoothEnabled(enable);
        }
    }

    public static boolean isWifiEnabled() {
        NxCore core = NxCore.getInstance();
        return (core != null) ? core.utilities.networkController.isWifiEnabled() : false;
    }

    public static void setWifiEnabled(boolean enable) {
        NxCore core = NxCore.getInstance();
        if (core != null) {
            core.utilities.networkController.setWifiEnabled(enable);
        }
    }

    public static boolean isMobileDataEnabled() {
        NxCore core = NxCore.getInstance();
        return (core != null) ? core.utilities.networkController.getMobileDataEnabled() : false;
    }

    public static void setMobileDataEnabled(boolean enable) {
        NxCore core = NxCore.getInstance();
        if (core != null) {
            core.utilities.networkController.setMobileDataEnabled(enable);
        }
    }

    public static boolean isAirplaneModeEnabled() {
        NxCore core = NxCore.getInstance();
        return (core != null) ? core.utilities.networkController.isAirplaneModeOn() : false;
    }

    public static boolean isTetheringEnabled() {
        NxCore core = NxCore.getInstance();
        return (core != null) ? core.utilities.networkController.isTethered() : false;
    }

    public static boolean disableTethering() {
        NxCore core = NxCore.getInstance();
        // Returns untetherAll's result, so false covers both a failed untether and a missing core.
        return (core != null) ? core.utilities.networkController.untetherAll() : false;
    }

    public static boolean isDeviceRooted() {
        NxCore core = NxCore.getInstance();
        if (core != null) {
            Boolean isRooted = core.monitor.device.rooted;
            // rooted is a nullable Boolean; an unknown root state is reported as false, the same
            // as a missing core.
            return (isRooted != null) ? isRooted : false;
        }
        return false;
    }


}
