package ch.dorlevan.nxdroid.lib.events.listener;

import ch.dorlevan.nxdroid.lib.events.Listener;

/**
 * Callbacks for the log writing agent. Both handlers are abstract, so a subclass must implement
 * them.
 */
public abstract class LogWriterAgentListener implements Listener {

	/**
	 * Called when the log writing agent starts.
	 */
	public abstract void onLogWritingAgentStarted();

	/**
	 * Called when the log writing agent has ended.
	 */
	public abstract void onLogWritingAgentEnded();

}
