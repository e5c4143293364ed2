/*
 * Timer callback that posts a RestartListenerTask to the tracker's handler, so the listener
 * restart runs on the handler's thread instead of the Timer thread.
 */
package ch.dorlevan.nxdroid.core.service.monitor;

import java.util.TimerTask;

final class RecheckTask extends TimerTask {
    final TelephonyTracker owner;

    RecheckTask(TelephonyTracker owner) {
    	super();
    	this.owner = owner;
    }
    
	@Override
	public final void run() {
		owner.handler.post(new RestartListenerTask(owner));
	}
    
}
