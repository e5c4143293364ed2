package ch.dorlevan.nxdroid.core.jobs;

/**
 * Base type of every spec that AgentTask can bind to a worker.
 */
public abstract class AgentEvent {
	
	/** The execution scope of this job */
	public JobExecutorAgent task;

}
