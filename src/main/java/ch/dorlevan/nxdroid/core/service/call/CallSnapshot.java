/*
 * Holds one call event's type and timestamp, the measured values copied from it, and a link back
 * to the CallSnapshots that created it.
 */
package ch.dorlevan.nxdroid.core.service.call;

import ch.dorlevan.nxdroid.core.event.CallEventType;

public final class CallSnapshot
{
	//EVENT
	public CallEventType state;
	public long timestamp;
	
	//INFORMATION
	public Double signalLevel;
	public Double errorRate;
	public Double accuracy;
	public Integer quality;
	public Integer bitrate;
	
	public final CallSnapshots tracker;
	
	public CallSnapshot(CallSnapshots tracker)
	{
		this.tracker = tracker;
	}
}
