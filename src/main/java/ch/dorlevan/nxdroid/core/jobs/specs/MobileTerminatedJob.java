package ch.dorlevan.nxdroid.core.jobs.specs;

import ch.dorlevan.nxdroid.core.types.TestType;

import java.util.ArrayList;

/**
 * Mobile-terminated call test, bound in AgentTask to the MT call worker.
 */
public final class MobileTerminatedJob extends Task2 {

	/** The list of numbers being called (and picked up) */
	public ArrayList numbers;
	/** The duration of a single call */
	public int duration3;
	/** The number of repeats of this numbers list */
	public int repeats;
	
	@Override public final TestType getType() {
		return TestType.MTCall;
	}

	@Override public final int getDuration() {
		return this.duration3 * 1000 * 1000 * super.getDuration();
	}
	
	
}
