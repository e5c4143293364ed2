/*
 * Reruns the submit fragment's updateWarning, reached through the listener that created it, when
 * posted to that fragment's content view.
 */
package ch.dorlevan.nxdroid.app.ui.feedback.fragments.submit;

final class ConfigRefreshRunnable implements Runnable {
	final ServerConfigListener l;
	
	ConfigRefreshRunnable(ServerConfigListener l){
		super();
		
		this.l = l;
	}
	
	@Override
	public final void run() {
		l.f.updateWarning();
	}
    
}
