package ch.dorlevan.nxdroid.core.jobs.specs;

import ch.dorlevan.nxdroid.core.types.TestType;

/**
 * A PING test specification.
 * 
 */
public class PingTask extends TaskDefinition {

    public String host;
	public int packetSize;
	
	@Override public final TestType getTestType() {
		return TestType.Ping;
	}

	/**
	 * Fixed at 1 whatever the packetSize; being final, HsPingJob inherits it.
	 */
	@Override public final int getDuration() {
		return 1;
	}
}
