/*
 * Pairs a task object built by TaskFactory from a TaskDefinition with the cycle and repetition
 * numbers it runs in.
 */
package ch.dorlevan.nxdroid.lib.test;

import ch.dorlevan.nxdroid.core.jobs.specs.TaskDefinition;
import ch.dorlevan.nxdroid.lib.test.spec.Task;
import ch.dorlevan.nxdroid.lib.test.spec.TaskFactory;

public class RunningTask
{
	private Integer currentCycle;
	private Integer currentRepetition;
	private Task task;

	RunningTask(TaskDefinition task, Integer cycle, Integer repetition)
	{
		this.currentCycle = cycle;
		this.currentRepetition = repetition;
		// Null when TaskFactory does not recognise the definition's type.
		this.task = TaskFactory.createTask(task);
	}

	public Integer getCurrentCycle()
	{
		return currentCycle;
	}

	public Integer getCurrentRepetition()
	{
		return currentRepetition;
	}

	public Task getTask()
	{
		return task;
	}
}
