package ch.dorlevan.nxdroid.lib.events.listener;

import ch.dorlevan.nxdroid.lib.events.Listener;

/**
 * Callbacks for the loading of heat map tiles from the server. Both handlers are abstract, so a
 * subclass must implement them.
 */
public abstract class HeatMapListener implements Listener {

	/**
	 * Called when tiles start loading while none were loading.
	 */
	public abstract void onLoadStart();

	/**
	 * Called when the last loading tile has ended.
	 */
	public abstract void onLoadEnd();

}
