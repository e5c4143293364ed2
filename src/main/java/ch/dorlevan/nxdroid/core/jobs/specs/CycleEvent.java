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

	/** The number of cycles of this scenario */
	public Integer cycles;
	/** The radio technology this scenario asks for */
	public String technology;
	/** The index of the running cycle */
	public Integer cycleIndex = 0;

	/** The test currently running in this scenario */
	public TaskDefinition activeTask = null;
	/** The last test in this scenario */
	public TaskDefinition lastTask = null;
	
	/** The gap between cycles */
	public Integer timeBetweenCycles;
	/** The cycle schedule */
	public Integer cycleSchedule;
	/** Flag whether a passive session is started with the cycles */
	public boolean startPassiveSession;
	
	/**
	 * Kept sorted by ascending order through addTask.
	 */
	private LinkedList<TaskDefinition> steps = new LinkedList<TaskDefinition>();

	/**
	 * Provides the tests in this scenario, ordered by their end offset.
	 * @return the tests in this scenario
	 */
	public final LinkedList<TaskDefinition> getTasks() {
		return steps;
	}
	
	/**
	 * Adds a test to this scenario, keeping the tests ordered by their end offset.
	 * 
	 * @param test
	 */
	public final void addTask(TaskDefinition test) {
		if (steps.isEmpty()) {
			steps.add(test);
		} else {
			// Insertion uses a strict greater-than, so a test with an equal order goes after the
			// existing ones, keeping their order.
			ListIterator i = steps.listIterator(0);
			while (i.hasNext()) {
				TaskDefinition next = (TaskDefinition) i.next();
				if (next.order > test.order) {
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
		// Example: steps lasting 30 and 60 with cycles 2 give 180. A null cycles or a null step
		// duration throws NullPointerException.
		int time = 0;
		for (TaskDefinition step:steps) {
			time += step.getDuration();
		}
		return time * this.cycles;
	}
}
