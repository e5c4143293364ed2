package ch.dorlevan.nxdroid.core.jobs;

import ch.dorlevan.nxdroid.core.jobs.specs.JobDefinition;

/**
 * Turns the XML document of a server job into a job definition.
 */
public abstract class JobXmlParser {

	public abstract JobDefinition parse(String xml);
}
