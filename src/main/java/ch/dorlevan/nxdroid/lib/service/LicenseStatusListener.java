package ch.dorlevan.nxdroid.lib.service;

/**
 * Notified with the error code from each license status broadcast.
 */
public interface LicenseStatusListener {
    public abstract void onLicenseStatus(int errorCode);
}
