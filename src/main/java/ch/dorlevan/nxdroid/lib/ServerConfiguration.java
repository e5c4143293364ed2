package ch.dorlevan.nxdroid.lib;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.NxSettings;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.ClientStatus;

/**
 * The client's standing with the server, read from the stored settings and client records on
 * each call.
 */
public class ServerConfiguration {

	ServerConfiguration() {
	}

	/**
	 * @return the response of the server to the last request, ResponseUnknown before any
	 */
	public Types.HttpResponse getLastServerResponseCode() {
		return Types.HttpResponse.fromCode(NxSettings.getLastServerResponseCode());
	}

	/**
	 * @return the client id the server gave this install, null while there is none
	 */
	public String getClientId() {
		return NxCore.getInstance().persistence.settingsStore.getClientId();
	}

	/**
	 * @return the user id of the current client, null without a current client
	 */
	public String getUserId() {
		return NxCore.getInstance().persistence.persistenceDao.getCurrentUserId();
	}

	/**
	 * @return true if the current client is registered with the server
	 */
	public boolean isClientRegistered() {
		Client client = NxCore.getInstance().persistence.persistenceDao.getCurrentClient();
		return client != null && client.getStatus() == ClientStatus.Registered;
	}

	/**
	 * @return the license of the current client's configuration
	 */
	public License getLicense() {
		return new License();
	}
}
