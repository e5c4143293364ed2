package ch.dorlevan.nxdroid.core.jobs.specs;

import ch.dorlevan.nxdroid.core.jobs.AgentEvent;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * This class provides a test definition for complex tests composed of several 
 * sub-tests. 
 * 
 */
public final class CycleEvent extends AgentEvent {

	/** The repetitions of this scenario */
	public Integer repeats;
	/** The descriptive label of this scenario */
	public String label;
	/** The priority of this scenario */
	public Integer priority = 0;

	/** The first test in this scenario */
	public Task2 first = null;
	/** The last test in this scenario */
	public Task2 last = null;
	
	/** The lower interval bound */
	public Integer minInterval;
	/** The upper interval bound */
	public Integer maxInterval;
	/** Flag whether intervals should be randomized within boundaries */
	public boolean randomized;
	
	/**
	 * Kept sorted by ascending endTime through addStep.
	 */
	private LinkedList steps = new LinkedList();

	/**
	 * Provides the tests in this scenario, ordered by their end offset.
	 * @return the tests in this scenario
	 */
	public final LinkedList getSteps() {
		return steps;
	}
	
	/**
	 * Adds a test to this scenario, keeping the tests ordered by their end offset.
	 * 
	 * @param test
	 */
	public final void addStep(Task2 test) {
		if (steps.isEmpty()) {
			steps.add(test);
		} else {
			// Insertion uses a strict greater-than, so a test with an equal endTime goes after the
			// existing ones, keeping their order.
			ListIterator i = steps.listIterator(0);
			while (i.hasNext()) {
				Task2 next = (Task2) i.next();
				if (next.endTime > test.endTime) {
					i.previous();
					i.add(test);
					return;
				}
			}
			// Reached when no step ends later, so the test is appended at the end.
			steps.add(test);
		}
	}
	
	/**
	 * Computes an upper bound for the duration of this complex task,
	 * i.e. the duration of all subsequent tests times the repetitions.
	 * 
	 * @return the duration of this event
	 */
	@SuppressWarnings("unchecked")
	public final int getTotalTime() {
		// Example: steps lasting 30 and 60 with repeats 2 give 180. A null repeats or a null step
		// duration throws NullPointerException.
		int time = 0;
		for (Task2 step:(LinkedList<Task2>) steps) {
			time += step.getDuration();
		}
		return time * this.repeats;
	}
}
