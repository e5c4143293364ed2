package ch.dorlevan.nxdroid.lib;

/**
 * Told the outcome of a licence activation: 1 when the licence is active, 0 when it failed.
 */
public interface StatusListener {

	void onResult(int status);
}
