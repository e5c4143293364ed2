package ch.dorlevan.nxdroid.core.jobs.specs;

import ch.dorlevan.nxdroid.core.jobs.AgentEvent;
import ch.dorlevan.nxdroid.core.types.TestType;

/**
 * This class provides a basic test definition within the context of a complex
 * test framework. 
 */
public abstract class TaskDefinition extends AgentEvent {

	/** The timeout of one repetition of this test */
	public Integer timeout;
	
	/** The time between repetitions */
	public Integer timeBetweenRepetitions;

	/** The id of this test */ 
	public Integer taskId;
	
	/** The order of this test, by which the tests of a sequence are ordered */
	public Integer order;

	/** The number of repetitions of this test */
	public Integer repetitions;

	/** The repetition currently running */
	public Integer repetition = 0;

	public abstract TestType getTestType();
	
	/**
	 * Unboxes repetitions, so a null repetitions throws NullPointerException; CycleEvent totals are
	 * built from this value.
	 */
	public int getDuration() {
		return repetitions;
	}
	
}
