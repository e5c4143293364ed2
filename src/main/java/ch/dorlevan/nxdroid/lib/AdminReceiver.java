package ch.dorlevan.nxdroid.lib;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device administrator component the licence activation asks the user to enable.
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
