package ch.dorlevan.nxdroid.core.jobs.specs;

import ch.dorlevan.nxdroid.core.types.TestType;

/**
 * A PING test specification.
 * 
 */
public class PingTask extends Task2 {

    public String target;
	public int count;
	
	@Override public final TestType getType() {
		return TestType.Ping;
	}

	/**
	 * Fixed at 1 whatever the count; being final, HsPingJob inherits it.
	 */
	@Override public final int getDuration() {
		return 1;
	}
}
