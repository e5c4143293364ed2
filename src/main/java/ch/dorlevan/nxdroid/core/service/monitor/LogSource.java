package ch.dorlevan.nxdroid.core.service.monitor;

import java.util.LinkedList;

/**
 * A source of events parsed from the radio log. Both getters hand over what was collected since
 * the previous call, or null when there is nothing.
 */
public abstract class LogSource {
	public abstract LinkedList getEntries();

	public abstract LinkedList getNetworkTypeChanges();
}
