/*
 * Watches the phone's call state and tells subscribers when a call starts. The constructor
 * registers a CallStateListener with the TelephonyManager. That listener updates callActive,
 * inCallScreen and serviceBinder here and calls dispatchEvent. dispatchEvent hands each event to
 * the inherited executor as a CallEventTask, so listeners run off the telephony callback.
 */
package ch.dorlevan.nxdroid.core.util;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.service.monitor.LogcatMonitor;
import ch.dorlevan.nxdroid.core.subscribers.Subscriber;

import java.util.LinkedList;

public final class CallDetector extends Subscriber {
	private TelephonyManager telephony;
	private CallStateListener stateListener;
	NxCore core = NxCore.getInstance();
	/**
	 * volatile because CallStateListener writes it on the telephony callback while other threads
	 * read it through isCallActive.
	 */
	volatile boolean callActive = false; 

	boolean inCallScreen = false;
	LogcatMonitor serviceBinder;
	

	public CallDetector() {
		telephony = (TelephonyManager) core.appContext.getSystemService(Context.TELEPHONY_SERVICE);
		stateListener = new CallStateListener(this);
		telephony.listen(stateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * The task gets the listener list as it is referenced at dispatch time, not a copy made here.
	 */
	synchronized void dispatchEvent(CallEvent event) {
		LinkedList currentListeners = listeners;
		executor.execute(new CallEventTask(this, event, currentListeners));
	}

	public final boolean isCallActive() {
		return callActive;
	}
}
