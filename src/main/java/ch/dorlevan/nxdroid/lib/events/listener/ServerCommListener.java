package ch.dorlevan.nxdroid.lib.events.listener;

import ch.dorlevan.nxdroid.lib.events.Listener;

/**
 * Callbacks for the communication with the server. All handlers are abstract, so a subclass
 * must implement each one.
 */
public abstract class ServerCommListener implements Listener {

	/**
	 * Called when a configuration refresh with the server starts.
	 */
	public abstract void onRefreshingConfigurationStart();

	/**
	 * Called when a configuration refresh with the server has ended.
	 */
	public abstract void onRefreshingConfigurationEnd();

	/**
	 * Called when a log packet upload starts.
	 */
	public abstract void onPacketUploadStart();

	/**
	 * Called when a log packet upload has ended.
	 */
	public abstract void onPacketUploadEnd();

	/**
	 * Called when the job list of the client has changed.
	 */
	public abstract void onJobListChange();

}
