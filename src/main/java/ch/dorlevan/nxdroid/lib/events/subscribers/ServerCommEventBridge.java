/*
 * Gathers callbacks from three core subscriber interfaces (job list, server communication and log
 * upload) into one dispatcher of ServerCommListener calls. Each supported callback posts an Event
 * tagged with a ServerCommMessage and no extras, and dispatch maps the tag to one listener method.
 * Callbacks for profiles, licences, server-side processing and FTP or server uploads have empty
 * bodies, so those notifications produce no event.
 */
package ch.dorlevan.nxdroid.lib.events.subscribers;

import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.subscribers.JobListSubscriber;
import ch.dorlevan.nxdroid.core.subscribers.ServerCommSubscriber;
import ch.dorlevan.nxdroid.core.subscribers.UploadLogsSubscriber;
import ch.dorlevan.nxdroid.lib.events.Event;
import ch.dorlevan.nxdroid.lib.events.EventDispatcher;
import ch.dorlevan.nxdroid.lib.events.Listener;
import ch.dorlevan.nxdroid.lib.events.listener.ServerCommListener;

/**
 * An EventDispatcher that listens to NxCore events related to ServerCommMessages and
 * dispatches them to all registered ServerCommListeners
 * 
 */
public final class ServerCommEventBridge extends EventDispatcher implements JobListSubscriber.Listener, 
ServerCommSubscriber.Listener, UploadLogsSubscriber.Listener {

	/**
	 * Creates a new ServerComm Bridge
	 */
	public ServerCommEventBridge(){

	}

	@Override
	public void onJobListChanged() {
		Event event = new Event(ServerCommMessage.MSG_SERVER_COMM_JOB_LIST_CHANGED);

		post(event);
	}

	/**
	 * Server communication start and end reach listeners as configuration refresh start and end.
	 */
	@Override
	public void onServerCommStarted() {
		Event event = new Event(ServerCommMessage.MSG_SERVER_COMM_REFRESHING_CONFIGURATION_STARTED);

		post(event);
	}

	@Override
	public void onServerCommEnded() {
		Event event = new Event(ServerCommMessage.MSG_SERVER_COMM_REFRESHING_CONFIGURATION_ENDED);

		post(event);
	}

	/**
	 * The byte count is not forwarded; listeners only learn that an upload began.
	 */
	@Override
	public void onUploadStarted(int byteCount) {

		Event event = new Event(ServerCommMessage.MSG_SERVER_COMM_PACKET_UPLOAD_STARTED);

		post(event);
	}

	@Override
	public void onUploadEnded() {
		Event event = new Event(ServerCommMessage.MSG_SERVER_COMM_PACKET_UPLOAD_ENDED);

		post(event);
	}

	@Override
	public void dispatch(Listener listener, Event event) {
		// Any listener reaching this bridge must implement ServerCommListener, or the cast throws
		// ClassCastException. The branches compare enum constants by identity, and each of the
		// five supported messages maps to exactly one method.
		ServerCommListener observer = (ServerCommListener) listener;

		if(event.getType() == ServerCommMessage.MSG_SERVER_COMM_REFRESHING_CONFIGURATION_STARTED){
			observer.onRefreshingConfigurationStart();

		} else if(event.getType() == ServerCommMessage.MSG_SERVER_COMM_REFRESHING_CONFIGURATION_ENDED){
			observer.onRefreshingConfigurationEnd();

		}else if(event.getType() == ServerCommMessage.MSG_SERVER_COMM_PACKET_UPLOAD_STARTED){
			observer.onPacketUploadStart();

		}else if(event.getType() == ServerCommMessage.MSG_SERVER_COMM_PACKET_UPLOAD_ENDED){
			observer.onPacketUploadEnd();

		}else if(event.getType() == ServerCommMessage.MSG_SERVER_COMM_JOB_LIST_CHANGED){
			observer.onJobListChange();
		}	
	}

	/**
	 * Profile changes are received here but post no event, so listeners are not told of them
	 * through this bridge.
	 */
	@Override
	public void onUserProfileChanged(Client client, Integer added, Integer ended) {
		//nothing to do here
	}

	//-----------------------------------------------------------------------------
	// UNSUPPORTED LISTENER METHODS
	//-----------------------------------------------------------------------------
	@Override
	public void onServerUploadStarted(int byteCount) {
		//unsupported method for NxDroid
	}

	@Override
	public void onServerUploadEnded() {
		//unsupported method for NxDroid	
	}

	/**
	 * Licence changes are dropped like the other empty callbacks below; nothing is posted for
	 * them.
	 */
	@Override
	public void onLicenseChanged(Client client, Integer added, Integer ended) {
		//unsupported method for NxDroid		
	}

	@Override
	public void onServerProcessLogEnded() {
		//unsupported method for NxDroid
	}
	
	@Override
	public void onFtpUploadStarted(int byteCount) {
		//unsupported method for NxDroid	
	}

	/**
	 * Per-chunk byte counts from server and FTP uploads are discarded, so listeners get no
	 * progress within an upload.
	 */
	@Override
	public void onServerBytesSent(int byteCount) {
		//unsupported method for NxDroid	
	}


	@Override
	public void onFtpUploadEnded() {
		//unsupported method for NxDroid	
	}

	@Override
	public void onFtpBytesSent(int byteCount) {
		//unsupported method for NxDroid	
	}
}
