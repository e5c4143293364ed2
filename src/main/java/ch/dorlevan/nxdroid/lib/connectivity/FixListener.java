package ch.dorlevan.nxdroid.lib.connectivity;

import ch.dorlevan.nxdroid.lib.connectivity.impl.Fix;

/**
 * Informed with the result of a fix execution. It is called on the fix's own worker thread, not
 * on the UI thread.
 */
public interface FixListener {

	/**
	 * @param fix
	 *            the fix that was executed
	 * @param success
	 *            true if the fix reports the issue as solved
	 */
	void onFixExecuted(Fix fix, boolean success);
}
