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
	public Integer id;
	
	/** The name of the job */
	public String name;

	/** The trigger conditions of this job */
	public String triggerConditions;

	/** The test type of this job */
	public TestType testType;
	
	/** The complexity type of this job */
	public JobKind kind;

	/** The test timeout */
	public Integer testTimeout;

	/** The license associated with this job */
	public License2 license;
	
	/** The associated test sequence */
	public CycleEvent cycle;
	
	/** The logging profile of this job */ 
	public Integer loggingProfileId;
	
	/** Whether the job holds call tasks only */
	public boolean callTasksOnly = false;

	/** Whether the logs of this job may be uploaded; a job without the field allows it */
	public boolean permissionToUpload = true;
    
}
