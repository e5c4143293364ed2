package ch.dorlevan.nxdroid.core.jobs.specs;

import ch.dorlevan.nxdroid.core.jobs.AgentEvent;
import ch.dorlevan.nxdroid.core.types.License2;
import ch.dorlevan.nxdroid.core.types.TestType;

/**
 * Describes a Job object used for client-local job management.
 * 
 */
public final class JobDefinition extends AgentEvent {
	
	/**
	 * The scheduler starts a definition only when it is non-null and its kind is not EMPTY.
	 */
	public JobDefinition() {
		super();
	}

	/** The key identifying this job */
	public Integer jobId;
	
	/** The name of the job */
	public String name;

	/** The description supplied for this job */
	public String description;

	/** The test type of this job */
	public TestType type;
	
	/** The complexity type of this job */
	public JobKind kind;

	/** The associated timeout */
	public Integer timeout;

	/** The license associated with this job */
	public License2 configuration;
	
	/** The associated test sequence */
	public CycleEvent sequence;
	
	/** The priority of this job */ 
	public Integer priority;
	
	/** The job's activation property */
	public boolean active = false;
    
}
