package ch.dorlevan.nxdroid.lib;

/**
 * Call access results; renaming a constant changes its name() and valueOf() string.
 */
public enum Types$CallAccessStatus {
    Ok, UnknownError, Fail, UserAbort, CancelAfterNoAlerting, BBusy,
	IncomingMissed, IncomingRejected, AccessTimeout, JobDurationExceeded, NoService
}
