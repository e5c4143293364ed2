/*
 * Builds a flat per-call record from a DayCallResults entity. It copies start time, position,
 * retainability duration and direction, and reduces the two status fields to one success flag.
 */
package ch.dorlevan.nxdroid.core.types;

import ch.dorlevan.nxdroid.core.persistence.entities.DayCallResults;
import ch.dorlevan.nxdroid.core.types.CallStatus.AccessStatus;
import ch.dorlevan.nxdroid.core.types.CallStatus.RetainabilityStatus;

/**
 * Describes a simplified summary of a call performed in a single day
 *
 */
public final class DayCallSummary {
	
	public Long initTimestamp;
	public Double latitude;
	public Double longitude;
	public Integer retDuration;
	public Boolean callSuccess;
	public CallDirection direction;
	
	/**
	 * The argument must be non-null, since every getter is called on it. callSuccess is true only
	 * when both access status and retainability status equal Ok. A null status counts as failure
	 * because it never equals Ok.
	 */
	public DayCallSummary(DayCallResults dayCallResults) {
		this.initTimestamp = dayCallResults.getInitTimestamp();
		this.latitude = dayCallResults.getLatitude();
		this.longitude = dayCallResults.getLongitude();
		this.retDuration = dayCallResults.getRetDuration();
		
		if (dayCallResults.getAccessStatus() == AccessStatus.Ok) {
			if (dayCallResults.getRetStatus() == RetainabilityStatus.Ok) {
				this.callSuccess = true;
			} else {
				this.callSuccess = false;
			}
		} else {
			this.callSuccess = false;
		}

		this.direction = dayCallResults.getDirection();
	}
	
}
