package ch.dorlevan.nxdroid.lib;

/**
 * Three states; Unknown is a distinct value, not a synonym for Disabled.
 */
public enum Types$RoamingStatus {
    Enabled, Disabled, Unknown
}
