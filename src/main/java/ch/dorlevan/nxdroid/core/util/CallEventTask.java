/*
 * Runs on CallDetector's executor and delivers one CallEvent to the listener list captured at
 * dispatch.
 */
package ch.dorlevan.nxdroid.core.util;

import java.util.LinkedList;

final class CallEventTask implements Runnable {
	final CallDetector owner;
	final CallEvent event;
	final LinkedList listeners;
	
	CallEventTask(CallDetector owner, CallEvent event, LinkedList listeners) {
		super();
		this.owner=owner;
		this.event=event;
		this.listeners =listeners;
	}

	@Override
	public final void run() {
		final CallDetector r = owner;
		try {
			// Each element is cast to CallListener. An exception from any listener or cast ends
			// the loop, so the remaining listeners are skipped.
			for (Object o: listeners) {
	            CallListener lnr = (CallListener) o;
	            if (event == CallEvent.MSG_CALL_STARTED) {
	                lnr.onCallStarted();
	            } else if (event == CallEvent.MSG_CALL_ENDED) {
	            }
	        }
		} catch (Exception e) {
		}
    }
}
