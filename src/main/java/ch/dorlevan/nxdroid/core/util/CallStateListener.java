/*
 * Turns telephony call-state changes into CallDetector updates. It starts and stops radio logging
 * when inCallScreen is set, holds a call wake lock while a call is ringing or off-hook, and
 * reports each start and end through dispatchEvent. After every change it refreshes the connection
 * state and logs the new state.
 */
package ch.dorlevan.nxdroid.core.util;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.service.monitor.LogcatMonitor;
import ch.dorlevan.util.StringUtils;

final class CallStateListener extends PhoneStateListener {
	final CallDetector owner;

	CallStateListener(CallDetector owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onCallStateChanged(int state, String incomingNumber) {
		if (owner.inCallScreen) {
		
			if (state == TelephonyManager.CALL_STATE_OFFHOOK || state == TelephonyManager.CALL_STATE_RINGING) {
				if (owner.core.runtime.logcatMonitor != null)
					owner.core.runtime.logcatMonitor.setSink(owner.core.config.radioSink);
				if (owner.serviceBinder == null) {
					// A radio-buffer LogcatMonitor is created only once per call; later ringing or
					// off-hook callbacks reuse the one stored in serviceBinder.
					owner.serviceBinder = new LogcatMonitor(owner.core.config.radioSink, "-v time", "-b radio");
				}
			} else {
				if (owner.core.runtime.logcatMonitor != null)
					owner.core.runtime.logcatMonitor.setSink(null);
				
				if (owner.serviceBinder != null) {
					owner.serviceBinder.stop();
					owner.serviceBinder = null;
				}
			}
		}
		// The idle branch dispatches MSG_CALL_ENDED and releases the wake lock on every idle
		// callback, whatever callActive was before.
		if (state == TelephonyManager.CALL_STATE_IDLE) {
			owner.callActive = false;
			owner.dispatchEvent(CallEvent.MSG_CALL_ENDED);
			WakeLockManager.releaseCallWakeLock("End Call detected");
		} else {

			// The acquire runs on every non-idle callback, for example once on ringing and again
			// on off-hook.
			WakeLockManager.acquireCallWakeLock(owner.core.appContext, "Start Call detected");

			// Only the first non-idle state dispatches a start, so ringing followed by off-hook
			// gives a single MSG_CALL_STARTED.
			if (!owner.callActive) {
				owner.callActive = true;
				owner.dispatchEvent(CallEvent.MSG_CALL_STARTED);
			}
		}
		NxCore.updateConnectionState();
		owner.core.config.logSink.log(StringUtils.format("CallDetector State: %s",CallCodes.describeCallState(state)));
	}
}
