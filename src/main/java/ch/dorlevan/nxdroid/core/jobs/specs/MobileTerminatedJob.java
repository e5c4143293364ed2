package ch.dorlevan.nxdroid.core.jobs.specs;

import ch.dorlevan.nxdroid.core.types.TestType;

import java.util.ArrayList;

/**
 * Mobile-terminated call test, bound in AgentTask to the MT call worker.
 */
public final class MobileTerminatedJob extends TaskDefinition {

	/** The numbers whose calls are picked up */
	public ArrayList phoneNumbers;
	/** The duration of a single call */
	public int callDuration;
	/** The access timeout */
	public int accessibilityTimeout;
	
	@Override public final TestType getTestType() {
		return TestType.MTCall;
	}

	@Override public final int getDuration() {
		return this.callDuration * 1000 * super.getDuration();
	}
	
	
}
