package ch.dorlevan.nxdroid.lib.test.spec;

import ch.dorlevan.nxdroid.core.jobs.AgentEvent;
import ch.dorlevan.nxdroid.core.jobs.specs.Task2;
import ch.dorlevan.nxdroid.lib.Types.TaskType;

/**
 * Base for all task specs. Timing fields are copied only from Task2 events.
 */
public abstract class Task
{
	// Props
	protected Integer mTimeout;
	protected Integer mTimeBetweenRepetitions;
	/**
	 * Stays 0 when the event is not a Task2, while the timeout and interval stay null.
	 */
	protected Integer mTotalRepetition = 0;

	Task(AgentEvent eventTask)
	{
		if (eventTask instanceof Task2)
		{
			this.mTimeout = ((Task2) eventTask).timeout; 
			this.mTimeBetweenRepetitions = ((Task2) eventTask).timeBetweenRepetitions;
			this.mTotalRepetition = ((Task2) eventTask).repetitions;
		}
	}

	public Integer getNumberOfRepetitions()
	{
		return mTotalRepetition;
	}

	public Integer getTimeBetweenRepetitions()
	{
		return mTimeBetweenRepetitions;
	}

	public Integer getTimeout()
	{
		return mTimeout;
	}

	public abstract TaskType getType();
}
