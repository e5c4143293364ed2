package ch.dorlevan.nxdroid.lib.events.listener;

import ch.dorlevan.nxdroid.lib.NxDroid;

/**
 * Told the outcome of {@link NxDroid#initialize}.
 */
public interface InitializationListener {

	/**
	 * Called with the shared instance once it is created and connected to its service.
	 */
	void onSuccessfulInitialization(NxDroid nxDroid);

	/**
	 * Called when the instance could not be initialised.
	 */
	void onFailedInitialization();

}
