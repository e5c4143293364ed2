package ch.dorlevan.nxdroid.core;

import ch.dorlevan.nxdroid.core.logging.ServerCommunicator;
import ch.dorlevan.nxdroid.core.upload.ServerRequests;

/**
 * Component holders for the server communication.
 * 
 * The object exposes a parent reference that provides access to the service
 * components.
 */
public final class ServiceMeasurementComponents {

	final ServiceComponents parent;

	public MeasurementAgentComponents agentComponents;
	public ServerCommunicator serverCommunicator;
	public ServerRequests serverRequests;

	public ServiceMeasurementComponents(ServiceComponents parent) {
		this.parent = parent;

		// This is passed before serverCommunicator and serverRequests are set, so the child must
		// not read them while it is being constructed.
		agentComponents = new MeasurementAgentComponents(this);
		serverCommunicator = new ServerCommunicator();
		serverRequests = new ServerRequests();
	}
}
