package ch.dorlevan.nxdroid.lib.events.listener;

import ch.dorlevan.nxdroid.lib.Types;
import ch.dorlevan.nxdroid.lib.events.Listener;
import ch.dorlevan.nxdroid.lib.reports.ConnectivityTaskReport;

/**
 * Callbacks for a connectivity test. Every handler is abstract, so a subclass must implement all
 * of them, even the ones it ignores.
 */
public abstract class ConnectivityTestListener implements Listener {

	// ===========================================================
	// Handlers
	// ===========================================================

	/**
	 * Called when the connectivity test starts.
	 * 
	 * @param connectivityType
	 *            the connectivity in use at the start of the test.
	 */
	public abstract void onStart(Types.ConnectivityType connectivityType);

	/**
	 * Receives the connectivity type current when the network condition status changes.
	 */
	public abstract void onNetworkConditionStatusChanged(Types.ConnectivityType connectivityType);

	/**
	 * Called when a task is started.
	 * 
	 * @param type
	 *            the type of task to be started (see
	 *            {@link Types.ConnectivityTaskType}).
	 */
	public abstract void onTaskStart(Types.ConnectivityTaskType type);

	/**
	 * Called when a task has been completed.
	 * 
	 * @param report
	 *            the {@link ConnectivityTaskReport} of the task.
	 */
	public abstract void onTaskEnd(ConnectivityTaskReport report);

	/**
	 * Called when the connectivity test is finished.
	 */
	public abstract void onEnd();

}
