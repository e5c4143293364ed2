/*
 * Callback for subscribers of CallDetector; it runs on the detector's executor, not the telephony
 * thread.
 */
package ch.dorlevan.nxdroid.core.util;

public interface CallListener {
	public void onCallStarted();
}
