/*
 * Collects summary fields for one call and, through fill, turns each CallEvent into a CallSnapshot
 * stored under a CallState key, which snapshotFor reads back. Only one snapshot is kept per state,
 * so a later event that maps to the same state replaces the earlier one.
 */
package ch.dorlevan.nxdroid.core.service.call;

import ch.dorlevan.nxdroid.core.event.CallEvent;
import ch.dorlevan.nxdroid.core.types.CallStatus.AccessStatus;
import ch.dorlevan.nxdroid.core.types.CallDirection;
import ch.dorlevan.nxdroid.core.types.CallStatus.RetainabilityStatus;

import java.util.HashMap;

public final class CallSnapshots
{
	public long startTime;
	public long endTime;
	public CallDirection direction;
	public AccessStatus accessStatus;
	public Integer accessDuration;
	public Long connectTime;
	public RetainabilityStatus retainabilityStatus;
	public Integer retainDuration;
	public boolean dropped = false;
	
	private HashMap<CallState, CallSnapshot> snapshots = new HashMap<CallState, CallSnapshot>();
	
	/**
	 * Returns null when no event has been filled for that state.
	 */
	public final CallSnapshot snapshotFor(CallState state)
	{
		return snapshots.get(state);
	}
	
	public final void fill(CallEvent event)
	{
		CallSnapshot snapshot = new CallSnapshot(this);
		snapshot.timestamp = event.timestamp;
		snapshot.signalLevel = event.meanRxLevel;
		snapshot.errorRate = event.meanRscp;
		snapshot.accuracy = event.meanRsrp;
		snapshot.quality = event.mcc;
		snapshot.bitrate = event.homeMnc;
		snapshot.state = event.event;
		
		// Only the Dialing, Incoming, Alerting and Active event types get their own key. Every
		// other event type lands under Idle, so the last such event wins.
		switch(event.event)
		{
			case Dialing:
				snapshots.put(CallState.Dialing, snapshot);
			break;
			case Incoming:
				snapshots.put(CallState.Incoming, snapshot);
			break;
			case Alerting:
				snapshots.put(CallState.Alerting, snapshot);
			break;
			case Active:
				snapshots.put(CallState.Active, snapshot);
			break;
			default:
				snapshots.put(CallState.Idle, snapshot);
			break;
		}
	}
}
