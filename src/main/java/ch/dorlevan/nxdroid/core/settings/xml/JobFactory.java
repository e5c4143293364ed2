/*
 * Creates a stored Job for a client from one job list entry and its job XML string, combining
 * values from both.
 */
package ch.dorlevan.nxdroid.core.settings.xml;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.jobs.specs.JobDefinition;
import ch.dorlevan.nxdroid.core.upload.PartInfo;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.Job;

public final class JobFactory {

	private NxCore core = NxCore.getInstance();
	
	/**
	 * jobData is first parsed by the agent's job XML parser into a JobDefinition. The entry
	 * supplies trigger, sessionId and sessionName, and the definition supplies name, trigger
	 * conditions, upload permission and the call-tasks flag. The raw jobData is passed along too,
	 * and clientStore.createJob returns the Job.
	 */
	public final Job createJob(Client client, PartInfo description, String jobData) {
		JobDefinition definition = core.serviceComponents.agentComponents.jobXmlParser.parse(jobData);
		return core.persistence.clientStore.createJob(client, description.trigger, description.sessionId, definition.name, definition.triggerConditions, description.sessionName, definition.permissionToUpload, jobData, definition.callTasksOnly);
	}
}
