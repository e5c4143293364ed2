package ch.dorlevan.nxdroid.core.service.signal;

import android.telephony.ServiceState;

import java.util.LinkedList;

public abstract class ServiceStateTracker {

	protected RadioState currentState = null;

	/**
	 * Maps a ServiceState update to the events it implies and advances currentState. Subclasses
	 * set the starting state.
	 */
	public abstract LinkedList computeEvents(ServiceState serviceState, long timestamp);
}
