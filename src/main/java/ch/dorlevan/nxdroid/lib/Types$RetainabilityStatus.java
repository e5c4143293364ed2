package ch.dorlevan.nxdroid.lib;

/**
 * Unlike CallAccessStatus, this has Drop and NoAnswer but no NoService.
 */
public enum Types$RetainabilityStatus{
    Ok, UnknownError, Drop, CancelledUser, NoAnswer, BReject, TaskTimeout, JobDurationExceeded
}
