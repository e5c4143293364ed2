/*
 * Receives server communication events for ConfigurationFragment but acts only on configuration
 * refresh start and end. It posts ShowProgressTask or ShowErrorTask onto the fragment's view.
 */
package ch.dorlevan.nxdroid.app.ui.settings;

import ch.dorlevan.nxdroid.lib.events.listener.ServerCommListener;

final class ConfigurationServerListener extends ServerCommListener {

	final ConfigurationFragment fragment;

	ConfigurationServerListener(ConfigurationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onRefreshingConfigurationEnd() {
		// Posting through the view runs the task on the UI thread. This needs fragment.view to
		// have been set in onCreateView.
		fragment.view.post(new ShowErrorTask(ConfigurationServerListener.this));
	}

	@Override
	public final void onJobListChange() {
		// not used here
	}

	@Override
	public final void onPacketUploadEnd() {
		// not used here
	}

	@Override
	public final void onPacketUploadStart() {
		// not used here
	}

	@Override
	public final void onRefreshingConfigurationStart() {
		fragment.view.post(new ShowProgressTask(ConfigurationServerListener.this));
	}

}
