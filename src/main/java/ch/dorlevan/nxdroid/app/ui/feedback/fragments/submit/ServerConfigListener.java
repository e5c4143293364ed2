/*
 * Listens to server communication events for the submit fragment and reacts only when a
 * configuration refresh ends.
 */
package ch.dorlevan.nxdroid.app.ui.feedback.fragments.submit;

import ch.dorlevan.nxdroid.lib.events.listener.ServerCommListener;

final class ServerConfigListener extends ServerCommListener {
	final FeedbackSubmitFragment f;
	
	ServerConfigListener(FeedbackSubmitFragment f){
		super();
		
		this.f = f;
	}

	@Override
	public final void onPacketUploadStart() {
		//Nothing
	}

	@Override
	public final void onPacketUploadEnd() {
		//Nothing
	}

	@Override
	public final void onRefreshingConfigurationStart() {
		//Nothing
	}

	@Override
	public final void onRefreshingConfigurationEnd() {
		// Posting to the content view runs updateWarning on the UI thread, not on whatever thread
		// delivers this callback.
		f.contentView.post(new ConfigRefreshRunnable(this));
	}
	
    

	@Override
	public final void onJobListChange() {
		//Nothing
	}


}
