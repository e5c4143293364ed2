package ch.dorlevan.nxdroid.lib;

/**
 * UsageCounters reads Unknown as meaning both Mobile and Wifi traffic.
 */
public enum Types$ConnectivityType {
    Mobile, Wifi, Unknown
}
