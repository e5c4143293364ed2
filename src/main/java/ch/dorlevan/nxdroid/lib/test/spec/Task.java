package ch.dorlevan.nxdroid.lib.test.spec;

import ch.dorlevan.nxdroid.core.jobs.AgentEvent;
import ch.dorlevan.nxdroid.core.jobs.specs.TaskDefinition;
import ch.dorlevan.nxdroid.lib.Types.TaskType;

/**
 * Base for all task specs. Timing fields are copied only from TaskDefinition events.
 */
public abstract class Task
{
	// Props
	protected Integer mTimeout;
	protected Integer mTimeBetweenRepetitions;
	/**
	 * Stays 0 when the event is not a TaskDefinition, while the timeout and interval stay null.
	 */
	protected Integer mTotalRepetition = 0;

	Task(AgentEvent eventTask)
	{
		if (eventTask instanceof TaskDefinition)
		{
			this.mTimeout = ((TaskDefinition) eventTask).timeout; 
			this.mTimeBetweenRepetitions = ((TaskDefinition) eventTask).timeBetweenRepetitions;
			this.mTotalRepetition = ((TaskDefinition) eventTask).repetitions;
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
