/*
 * Feeds the platform's call-state callbacks into CallStateTracker, comparing each new state with
 * the last one it saw. Ringing after idle starts an incoming call, and off-hook after idle starts
 * a dialed call. Ringing while off-hook flags a multicall, as does off-hook after idle once the
 * tracker is past Dialing. The first callback, when no earlier state is known, marks a call
 * already under way as Unknown. Going idle does not queue an event; it parks a DisconnectIdle in
 * the owner's pendingEvent for getCalls to release.
 */
package ch.dorlevan.nxdroid.core.service.callstate;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import ch.dorlevan.nxdroid.core.event.CallEvent;
import ch.dorlevan.nxdroid.core.event.CallEventType;
import ch.dorlevan.nxdroid.core.service.call.CallState;
import ch.dorlevan.nxdroid.core.util.CallCodes;

final class PhoneStateWatcher extends PhoneStateListener {
	final CallStateTracker owner;
	PhoneStateWatcher(final CallStateTracker owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onCallStateChanged(final int state, String incomingNumber) {			
			// Locks the tracker, the same lock addEvent and getCalls use, so the checks and
			// updates here do not interleave with a poll.
			synchronized (this.owner) {		
			/**
			 * This gives you the state of the calls
			 */
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING: {
				if (this.owner.lastCallState == TelephonyManager.CALL_STATE_IDLE) {
					// Incoming normal
					if(this.owner.state != CallState.Incoming){
						this.owner.addEvent(new CallEvent(System.currentTimeMillis(),
								CallEventType.Incoming));
						this.owner.state = CallState.Incoming;
					}					
				} else if (this.owner.lastCallState == TelephonyManager.CALL_STATE_OFFHOOK) {
					if (!this.owner.multicallDetected) {
						this.owner.multicallDetected = true;
						this.owner.addEvent(new CallEvent(System.currentTimeMillis(),
								CallEventType.MulticallDetected));
					}
				} else if (this.owner.lastCallState == -1) {
					// unknown state
					this.owner.state = CallState.Unknown;
					// Unknown makes the parser ignore lines until getCalls releases the idle event
					// that ends this call.
					this.owner.app.config.logger
							.log("Warning! Call in course. Setting unknown status from: "
									+ CallCodes.describeCallState(state));
				}
				this.owner.lastCallState = state;
				break;
			}
			case TelephonyManager.CALL_STATE_OFFHOOK: {
				// Off-hook after ringing, that is an answered call, changes nothing here; the
				// Active event comes from the log.
				if (this.owner.lastCallState == TelephonyManager.CALL_STATE_IDLE) {

					if (this.owner.state == CallState.Idle) {
						// Dialing normal
						this.owner.app.config.logger.log("Public DIALING");
						this.owner.addEvent(new CallEvent(System
								.currentTimeMillis(), CallEventType.Dialing));
						this.owner.state = CallState.Dialing;	
					}else if(this.owner.state == CallState.Dialing){
						this.owner.app.config.logger
								.log("Discarting public Dialing. Status is: "
										+ this.owner.state.toString());		
					}else{
						// multicall state received when status is not presumibly
						// in a call
						this.owner.app.config.logger
						.log("public DIALING received but status is: "
								+ this.owner.state.toString());
						if (!this.owner.multicallDetected) {
							this.owner.multicallDetected = true;
							this.owner.addEvent(new CallEvent(System
									.currentTimeMillis(),
									CallEventType.MulticallDetected));
						}
					}
					
				} else if (this.owner.lastCallState == -1) {
					// unknown state
					this.owner.state = CallState.Unknown;
					this.owner.app.config.logger
							.log("Warning! Call in course. Setting unknown status from: "
									+ CallCodes.describeCallState(state));
				}
				this.owner.lastCallState = state;
				break;
			}
			case TelephonyManager.CALL_STATE_IDLE: {
				// Normal idle is after pending events
				if (this.owner.lastCallState != -1) {
					if (this.owner.pendingEvent == null) {
						// Only the first idle report after a call creates the event. With a
						// countdown of 2, getCalls releases it on the second poll, or at once if
						// the tracker is already Idle. A first callback of idle, with no earlier
						// state known, creates nothing.
						this.owner.pendingEvent = new CallEvent(System
								.currentTimeMillis(),
								CallEventType.DisconnectIdle);
						// idle watchdog timeout
						this.owner.idleDelay = 2;
						this.owner.app.config.logger
								.log("Create DISCONNECT_IDLE event with idle delay: "
										+ this.owner.idleDelay);
					} else {
						this.owner.app.config.logger
								.log("Discarted duplicated DISCONNECT_IDLE, idle delay: "
										+ this.owner.idleDelay);
					}
				}
				this.owner.lastCallState = state;
				// Clearing the flag lets the parser read lines again for the next call.
				this.owner.multicallDetected = false;
				break;
			}

			}							
			
			
		}
	}
}
