/*
 * Mutable holder of call report criteria: access status, call direction, retainability status and
 * roaming. Every field starts as null, and each setter accepts null.
 */
package ch.dorlevan.nxdroid.lib.criteria;

import ch.dorlevan.nxdroid.lib.Types;

public class CallReportCriteria {

	private Types.CallAccessStatus callAccessStatus = null;
	private Types.CallDirection callDirection = null;
	private Types.RetainabilityStatus retainabilityStatus = null;
	/**
	 * Boxed Boolean, so roaming has three states: true, false, or null when it was never set or
	 * was cleared.
	 */
	private Boolean roaming = null;
	
	public Types.CallAccessStatus getCallAccessStatus() { return callAccessStatus; }
	public Types.CallDirection getCallDirection() { return callDirection; }
	public Types.RetainabilityStatus getRetainabilityStatus() { return retainabilityStatus; }
	/**
	 * Returns the boxed value, so unboxing it directly throws NullPointerException while roaming
	 * is unset.
	 */
	public Boolean isRoaming() { return roaming; }
	public void setCallAccessStatus(Types.CallAccessStatus callAccessStatus) { this.callAccessStatus = callAccessStatus; }
	public void setCallDirection(Types.CallDirection callDirection) { this.callDirection = callDirection; }
	public void setRetainabilityStatus(Types.RetainabilityStatus retainabilityStatus) { this.retainabilityStatus = retainabilityStatus; }
	public void setRoaming(Boolean roaming) { this.roaming = roaming; }
}
