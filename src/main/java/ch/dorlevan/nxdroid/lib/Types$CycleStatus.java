package ch.dorlevan.nxdroid.lib;

/**
 * Shares Ok, UnknownError and JobDurationExceeded names with the call status enums.
 */
public enum Types$CycleStatus {
    Ok, UnknownError, JobDurationExceeded, CancelledUser
}
