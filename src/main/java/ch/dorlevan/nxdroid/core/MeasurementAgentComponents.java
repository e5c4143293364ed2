/*
 * Builds the settings parser, the job factory and the secured message parser once for each owning
 * ServiceMeasurementComponents, which creates this holder in its own constructor.
 */
package ch.dorlevan.nxdroid.core;

import ch.dorlevan.nxdroid.core.settings.xml.DomSettingsParser;
import ch.dorlevan.nxdroid.core.settings.xml.JobFactory;
import ch.dorlevan.nxdroid.core.settings.xml.PullSettingsParser;
import ch.dorlevan.nxdroid.core.settings.xml.SecuredMsgParser;

/**
 * Component holders for the settings parsers.
 * 
 * It does not guarantee thread safety.
 */
public final class MeasurementAgentComponents {

	final ServiceMeasurementComponents parent;
	
	/**
	 * The field is typed as DomSettingsParser but holds a PullSettingsParser, so readers get the
	 * pull parser through that type.
	 */
	public DomSettingsParser settingsParser;
	public JobFactory jobFactory;
	public SecuredMsgParser securedMsgParser;

	public MeasurementAgentComponents(ServiceMeasurementComponents parent) {
		this.parent = parent;

		settingsParser = new PullSettingsParser();
		jobFactory = new JobFactory();
		securedMsgParser = new SecuredMsgParser();
	}
}
