/*
 * Pairs a Job built from a JobDefinition with the cycle number it runs in; both are fixed at
 * construction.
 */
package ch.dorlevan.nxdroid.lib.test;

import ch.dorlevan.nxdroid.core.jobs.specs.JobDefinition;

public class RunningJob
{
	private Integer currentCycle;
	private Job job;
	
	RunningJob(JobDefinition jobDefinition, Integer cycle)
	{
		this.currentCycle = cycle;
		this.job = new Job(jobDefinition);
	}

	public Integer getCurrentCycle()
	{
		return currentCycle;
	}

	public Job getJob()
	{
		return job;
	}
}
