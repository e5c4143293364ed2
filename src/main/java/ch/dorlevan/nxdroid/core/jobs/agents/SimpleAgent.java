package ch.dorlevan.nxdroid.core.jobs.agents;

import ch.dorlevan.nxdroid.core.jobs.JobExecutorAgent;
import ch.dorlevan.nxdroid.core.types.License2;
import ch.dorlevan.nxdroid.core.types.Status;

/**
 * An agent without any preparation or finishing steps.
 * 
 */
public final class SimpleAgent extends JobExecutorAgent {
	
	/**
	 * @param license the license to be executed
	 * @param origin the event origin
	 */
	public SimpleAgent(License2 license, Status origin) {
		super(license, origin);
	}
	
	/**
	 * Both hooks are empty, so the job runs with no setup or teardown around it.
	 */
	@Override protected final void prepare() { }
	@Override protected final void finish() { }
}
