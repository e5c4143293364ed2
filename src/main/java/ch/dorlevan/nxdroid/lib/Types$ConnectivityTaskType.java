package ch.dorlevan.nxdroid.lib;

/**
 * Kinds of connectivity check task; this enum has no Unknown constant.
 */
public enum Types$ConnectivityTaskType{
    NetworkAvailability, MobileSettings, SignalLevel, DataTransfer
}
