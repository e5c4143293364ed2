/*
 * Lists the four connectivity changes a NetworkEvent can report.
 */
package ch.dorlevan.nxdroid.core.event;

public enum NetworkEventType {
    WifiConnectivityOn,
    WifiConnectivityOff,
    RoamingAttached,
    RoamingDetached
}
