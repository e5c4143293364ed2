/*
 * Public static entry points that build Job, RunningJob and RunningTask objects, whose
 * constructors are package-level, so code outside this package can create them from job and task
 * definitions.
 */
package ch.dorlevan.nxdroid.lib.test;

import ch.dorlevan.nxdroid.core.jobs.specs.JobDefinition;
import ch.dorlevan.nxdroid.core.jobs.specs.TaskDefinition;

public final class TestObjectFactory
{
	public final static Job createJob(JobDefinition job)
	{
		return new Job(job);
	}

	public final static RunningJob createRunningJob(JobDefinition jobDefinition, Integer cycle)
	{
		return new RunningJob(jobDefinition, cycle);
	}

	public final static RunningTask createRunningTask(TaskDefinition task, Integer cycle, Integer repetition)
	{
		return new RunningTask(task, cycle, repetition);
	}
}
