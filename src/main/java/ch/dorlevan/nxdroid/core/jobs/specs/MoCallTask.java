package ch.dorlevan.nxdroid.core.jobs.specs;

import ch.dorlevan.nxdroid.core.types.TestType;

/**
 * A basic CALL test reflecting a mobile-originated call. 
 * 
 */
public final class MoCallTask extends TaskDefinition {

	public String phoneNumber;
	public int callDuration;
	public int accessibilityTimeout;
	
	/**
	 * Duration comes from the inherited repetitions field, not callDuration.
	 */
	@Override public final TestType getTestType() {
		return TestType.MOCall;
	}
}
