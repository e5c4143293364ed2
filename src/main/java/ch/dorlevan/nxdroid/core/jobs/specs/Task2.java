package ch.dorlevan.nxdroid.core.jobs.specs;

import ch.dorlevan.nxdroid.core.jobs.AgentEvent;
import ch.dorlevan.nxdroid.core.types.TestType;

/**
 * This class provides a basic test definition within the context of a complex
 * test framework. 
 */
public abstract class Task2 extends AgentEvent {

	/** The maximum allowed attempts to execute this test */
	public Integer maxAttempts;
	
	/** The offset between attempts */
	public Integer retryDelay;

	/** The start offset of this test */ 
	public Integer startTime;
	
	/** The end offset of this test, by which the tests of a sequence are ordered */
	public Integer endTime;

	/** The intended runtime of this test */
	public Integer duration;

	/** The weight of this test */
	public Integer weight = 0;

	public abstract TestType getType();
	
	/**
	 * Unboxes duration, so a null duration throws NullPointerException; CycleEvent totals are
	 * built from this value.
	 */
	public int getDuration() {
		return duration;
	}
	
}
