/*
 * Turns radio and telephony log lines into call events for its owning CallStateTracker, using the
 * owner's state as a small call state machine. onLine sorts each line by marker. Current-call
 * listings and connection updates drive the Idle, Dialing or Incoming, Alerting and Active
 * transitions, while disconnect-cause lines pick a report method and then return the owner to
 * Idle. Each report method chooses its event from the owner's currentEvent, the last event
 * addEvent accepted. So the same cause reads as a failed dial, an unanswered alert or a dropped
 * call, depending on how far the call got.
 */
package ch.dorlevan.nxdroid.core.service.callstate;

import android.os.Build;

import ch.dorlevan.nxdroid.core.NxConfig;
import ch.dorlevan.nxdroid.core.event.CallEvent;
import ch.dorlevan.nxdroid.core.event.CallEventType;
import ch.dorlevan.nxdroid.core.service.monitor.LogLineParser;
import ch.dorlevan.nxdroid.core.service.call.CallState;

final class LogcatCallParser extends LogLineParser {
	final CallStateTracker owner;
	LogcatCallParser(final CallStateTracker owner) {
		this.owner = owner;
	}

	/*
	 * Maps a numeric last call fail cause to a call event.
	 */
	final private void dispatchCauseCode(final String line, final int hangupCode) {
		// Codes are tested in this order, so the explicit values win over the 1 to 127 range
		// below. 16 or 510 map by call phase, 17 goes to reportBusy, 19 and 31 to
		// reportCallFailure, and 111, 0 and 65535 to reportFailedCall. 27, 57 and 1001 have their
		// own reports, any other value from 1 to 127 goes to reportCongestion, and everything
		// else, including the -1 left by an unparsable cause, goes to reportUnknownCode. Example:
		// 42 becomes congestion, 200 unknown.
		if (hangupCode == 16 || hangupCode == 510) {
			// If currentEvent holds a type other than these four, such as a disconnect already
			// queued, nothing is queued for these codes.
			if (owner.currentEvent != null) {
				if (owner.currentEvent.event == CallEventType.Dialing) {
					owner.addEvent(new CallEvent(parseTimestamp(line),
							CallEventType.FailedCall));
				} else if (owner.currentEvent.event == CallEventType.Alerting) {
					owner.addEvent(new CallEvent(parseTimestamp(line),
							CallEventType.NoAnswer));
				} else if (owner.currentEvent.event == CallEventType.Active) {
					owner.addEvent(new CallEvent(parseTimestamp(line),
							CallEventType.DisconnectNormal));
				} else if (owner.currentEvent.event == CallEventType.Incoming) {
					// Only the Incoming case carries the numeric code, as a CODE flag.
					CallEvent code = new CallEvent(parseTimestamp(line),
							CallEventType.UnknownEventI);
					code.addFlag("CODE=" + hangupCode);
					owner.addEvent(code);
				}
			} else {
				CallEvent evt = new CallEvent(parseTimestamp(line),
						CallEventType.UnknownEvent);
				evt.addFlag("CODE=" + hangupCode);
				owner.addEvent(evt);
			}
		} else if (hangupCode == 17) {
			// User Busy
			reportBusy(line, hangupCode);
		} else if (hangupCode == 19 || hangupCode == 31) {
			reportCallFailure(line, hangupCode);
		}
		// out of service
		else if (hangupCode == 111 || hangupCode == 0
				|| hangupCode == 65535) {
			reportFailedCall(line, hangupCode);
		} else if (hangupCode == 27) {
			reportDestOutOfOrder(line, hangupCode);
		} else if (hangupCode == 57) {
			reportCongestion(line, hangupCode);
		} else if (hangupCode == 1001) {
			reportOutOfService(line, hangupCode);
		} else if (hangupCode > 0 && hangupCode <= 127) {
			reportCongestion(line, hangupCode);
		} else {
			reportUnknownCode(line, hangupCode);
		}
	}

	/**
	 * Same phase split as the other report methods, except that every result carries the code:
	 * Dialing fails, Alerting is NoAnswer, Incoming is FailedCall and any later phase is a dropped
	 * call.
	 */
	private void reportFailedCall(final String line, final int hangupCode) {

		if (owner.currentEvent != null) {
			if (owner.currentEvent.event == CallEventType.Dialing) {
				String phoneModel = Build.MODEL;
				// On one specific device model, a failure while dialing is reported as
				// UnknownEventD instead of FailedCall; Build.MODEL is compared without regard to
				// case.
				if (phoneModel.equalsIgnoreCase("Nexus 4")) {
					CallEvent code = new CallEvent(parseTimestamp(line),
							CallEventType.UnknownEventD);
					code.addFlag("CODE=" + hangupCode);
					owner.addEvent(code);
				} else {

					CallEvent code = new CallEvent(parseTimestamp(line),
							CallEventType.FailedCall);
					code.addFlag("CODE=" + hangupCode);
					owner.addEvent(code);
				}

			} else if (owner.currentEvent.event == CallEventType.Alerting) {
				CallEvent code = new CallEvent(parseTimestamp(line),
						CallEventType.NoAnswer);
				code.addFlag("CODE=" + hangupCode);
				owner.addEvent(code);

			} else if (owner.currentEvent.event == CallEventType.Incoming) {
				CallEvent code = new CallEvent(parseTimestamp(line),
						CallEventType.FailedCall);
				code.addFlag("CODE=" + hangupCode);
				owner.addEvent(code);

			} else {
				CallEvent code = new CallEvent(parseTimestamp(line),
						CallEventType.DisconnectDrop);
				code.addFlag("CODE=" + hangupCode);
				owner.addEvent(code);
			}

		} else {
			CallEvent code = new CallEvent(parseTimestamp(line),
					CallEventType.UnknownEvent);
			code.addFlag("CODE=" + hangupCode);
			owner.addEvent(code);

		}
	}

	/**
	 * Start of Incoming Logic
	 */
	private void onIncomingRing(final String line) {
		// Only a call starting from Idle is recorded; a repeated ring while Incoming is ignored,
		// and a ring in any other state counts as a second call.
		if (owner.state == CallState.Idle) {
			owner.addEvent(new CallEvent(parseTimestamp(line),
					CallEventType.Incoming));
			owner.state = CallState.Incoming;
		} else if (owner.state != CallState.Incoming) {
			// multicall state received when status is not presumibly
			// in a call
			if (!owner.multicallDetected) {
				owner.multicallDetected = true;
				// MulticallDetected is stamped with the current clock, not the line's time, and is
				// queued at most once until the watcher clears the flag on idle; from then on,
				// onLine drops every line.
				owner.addEvent(new CallEvent(System.currentTimeMillis(),
						CallEventType.MulticallDetected));
			}
		}
	}

	/**
	 * Start of Dialing Logic
	 */
	private void onDialing(final String line) {
		// Dialing is accepted only from Idle; a dialing line in any later state, for example after
		// Alerting, is treated as a second call.
		if (owner.state == CallState.Idle) {
			// Dialing normal
			owner.addEvent(new CallEvent(parseTimestamp(line),
					CallEventType.Dialing));
			owner.state = CallState.Dialing;			
		}else if(owner.state == CallState.Dialing){
			// nothing to do
		}else{
			// multicall state received when status is not presumibly
			// in a call
			if (!owner.multicallDetected) {
				owner.multicallDetected = true;
				owner.addEvent(new CallEvent(System.currentTimeMillis(),
						CallEventType.MulticallDetected));
			}
		}		
	}

	private void reportDestOutOfOrder(final String line, final Integer hangupCode) {
		// hangupCode is null when the cause came as a name rather than a number, and then no CODE
		// flag is added; the Alerting case never adds one.
		if (owner.currentEvent != null) {
			if (owner.currentEvent.event == CallEventType.Dialing) {
				CallEvent code = new CallEvent(parseTimestamp(line),
						CallEventType.FailedCallDestOutOfOrder);
				if (hangupCode != null)
					code.addFlag("CODE=" + hangupCode);
				owner.addEvent(code);
			} else if (owner.currentEvent.event == CallEventType.Alerting) {
				// addEvent adds the destination-out-of-order CAUSE flag to both result types.
				owner.addEvent(new CallEvent(parseTimestamp(line),
						CallEventType.DisconnectDestOutOfOrder));

			} else if (owner.currentEvent.event == CallEventType.Incoming) {
				CallEvent code = new CallEvent(parseTimestamp(line),
						CallEventType.FailedCallDestOutOfOrder);
				if (hangupCode != null)
					code.addFlag("CODE=" + hangupCode);
				owner.addEvent(code);
			} else {
				CallEvent code = new CallEvent(parseTimestamp(line),
						CallEventType.DisconnectDestOutOfOrder);
				if (hangupCode != null)
					code.addFlag("CODE=" + hangupCode);
				owner.addEvent(code);

			}
		} else {
			CallEvent code = new CallEvent(parseTimestamp(line),
					CallEventType.UnknownEvent);
			if (hangupCode != null)
				code.addFlag("CODE=" + hangupCode);
			owner.addEvent(code);
		}

	}

	private void onAlerting(final String line) {
		// Alerting must follow Dialing; a repeat is ignored, and anything else, such as alerting
		// on an incoming call, flags a multicall.
		if (owner.state == CallState.Dialing) {
			owner.addEvent(new CallEvent(parseTimestamp(line),
					CallEventType.Alerting));
			owner.state = CallState.Alerting;
		}else if(owner.state == CallState.Alerting){
			// nothing to do
		}else{
			// multicall state received when status is not presumibly
			// in a call
			if (!owner.multicallDetected) {
				owner.multicallDetected = true;
				owner.addEvent(new CallEvent(System.currentTimeMillis(),
						CallEventType.MulticallDetected));
			}
		}
		
	}

	private void reportUnknownCode(final String line, final int hangupCode) {
		// Unmapped codes keep the phase visible through the suffixed unknown types: UnknownEventD
		// while dialing, UnknownEventA while alerting, UnknownEventI for incoming, and
		// DisconnectDrop for later phases.
		if (owner.currentEvent != null) {
			if (owner.currentEvent.event == CallEventType.Dialing) {
				CallEvent code = new CallEvent(parseTimestamp(line),
						CallEventType.UnknownEventD);
				code.addFlag("CODE=" + hangupCode);
				owner.addEvent(code);
			} else if (owner.currentEvent.event == CallEventType.Alerting) {
				CallEvent code = new CallEvent(parseTimestamp(line),
						CallEventType.UnknownEventA);
				code.addFlag("CODE=" + hangupCode);
				owner.addEvent(code);
			} else if (owner.currentEvent.event == CallEventType.Incoming) {
				CallEvent code = new CallEvent(parseTimestamp(line),
						CallEventType.UnknownEventI);
				code.addFlag("CODE=" + hangupCode);
				owner.addEvent(code);
			} else {
				CallEvent code = new CallEvent(parseTimestamp(line),
						CallEventType.DisconnectDrop);
				code.addFlag("CODE=" + hangupCode);
				owner.addEvent(code);
			}
		} else {
			CallEvent code = new CallEvent(parseTimestamp(line),
					CallEventType.UnknownEvent);
			code.addFlag("CODE=" + hangupCode);
			owner.addEvent(code);
		}

	}

	private void onActive(final String line) {
		// Both an answered outgoing call (from Alerting) and an answered incoming one reach
		// Active; Active straight from Dialing or Idle is a multicall.
		if (owner.state == CallState.Alerting || owner.state == CallState.Incoming) {			
			owner.addEvent(new CallEvent(parseTimestamp(line),
					CallEventType.Active));
			owner.state = CallState.Active;
		}else if(owner.state == CallState.Active){
			// nothing to do
		}else{
			// multicall state received when status is not presumibly
			// in a call
			if (!owner.multicallDetected) {
				owner.multicallDetected = true;
				owner.addEvent(new CallEvent(System.currentTimeMillis(),
						CallEventType.MulticallDetected));
			}
		}
	}

	private void reportLocalHangup(final String line) {
		if (owner.currentEvent != null) {
			if (owner.currentEvent.event == CallEventType.Dialing) {
				// The elapsed time is this line's log timestamp minus that of the Dialing event,
				// compared against NxConfig.cancelAfterNoAlerting. A hangup sooner than the limit
				// is a user abort, a later one a cancel for lack of alerting. Example: Dialing at
				// 1000 and hangup at 4000 give 3000, which is a user abort if the limit is above
				// 3000.
				if (parseTimestamp(line) - owner.currentEvent.timestamp < NxConfig.cancelAfterNoAlerting) {
					owner.addEvent(new CallEvent(parseTimestamp(line),	CallEventType.UserAborted));
				} else {
					owner.addEvent(new CallEvent(parseTimestamp(line),
							CallEventType.CancelAfterNoAlerting));
				}

			} else if (owner.currentEvent.event == CallEventType.Alerting) {
				owner.addEvent(new CallEvent(parseTimestamp(line),
						CallEventType.CancelledUser));
			} else if (owner.currentEvent.event == CallEventType.Incoming) {
				// A local hangup on an incoming call, before it reached Active, has no specific
				// type and is queued as UnknownEventI.
				owner.addEvent(new CallEvent(parseTimestamp(line),
						CallEventType.UnknownEventI));
			} else {
				owner.addEvent(new CallEvent(parseTimestamp(line),
						CallEventType.DisconnectLocal));
			}
		} else {
			owner.addEvent(new CallEvent(parseTimestamp(line),
					CallEventType.UnknownEvent));
		}

	}

	private void reportNormalHangup(final String line) {
		// it is reported normal hangup
		if (owner.currentEvent != null) {
			// A normal clearing before alerting still counts as a failed call, and during alerting
			// as no answer; only from a later phase is it DisconnectNormal.
			if (owner.currentEvent.event == CallEventType.Dialing) {
				owner.addEvent(new CallEvent(parseTimestamp(line),
						CallEventType.FailedCall));
			} else if (owner.currentEvent.event == CallEventType.Alerting) {
				owner.addEvent(new CallEvent(parseTimestamp(line),
						CallEventType.NoAnswer));
			} else if (owner.currentEvent.event == CallEventType.Incoming) {
				owner.addEvent(new CallEvent(parseTimestamp(line),
						CallEventType.UnknownEventI));
			} else {
				owner.addEvent(new CallEvent(parseTimestamp(line),
						CallEventType.DisconnectNormal));
			}
		} else {
			owner.addEvent(new CallEvent(parseTimestamp(line),
					CallEventType.UnknownEvent));
		}
	}

	private void reportBusyRejected(final String line) {
		// Only a held Alerting event turns busy into B_Reject; every other case, including no held
		// event, is B_Busy.
		if (owner.currentEvent != null) {
			if (owner.currentEvent.event == CallEventType.Alerting) {
				owner.addEvent(new CallEvent(parseTimestamp(line),
						CallEventType.B_Reject));
			} else {
				owner.addEvent(new CallEvent(parseTimestamp(line),
						CallEventType.B_Busy));
			}
		} else {
			owner.addEvent(new CallEvent(parseTimestamp(line),
					CallEventType.B_Busy));
		}
	}

	private void reportCallFailure(final String line, final int hangupCode) {
		// An incoming call ends as IncomingMissed here; the Alerting case is the only one queued
		// without the CODE flag.
		if (owner.currentEvent != null) {
			if (owner.currentEvent.event == CallEventType.Dialing) {
				CallEvent code = new CallEvent(parseTimestamp(line),
						CallEventType.FailedCall);
				code.addFlag("CODE=" + hangupCode);
				owner.addEvent(code);
			} else if (owner.currentEvent.event == CallEventType.Alerting) {
				owner.addEvent(new CallEvent(parseTimestamp(line),
						CallEventType.NoAnswer));

			} else if (owner.currentEvent.event == CallEventType.Incoming) {
				CallEvent code = new CallEvent(parseTimestamp(line),
						CallEventType.IncomingMissed);
				code.addFlag("CODE=" + hangupCode);
				owner.addEvent(code);
			} else {
				CallEvent code = new CallEvent(parseTimestamp(line),
						CallEventType.DisconnectNormal);
				code.addFlag("CODE=" + hangupCode);
				owner.addEvent(code);
			}
		} else {
			CallEvent code = new CallEvent(parseTimestamp(line),
					CallEventType.UnknownEvent);
			code.addFlag("CODE=" + hangupCode);
			owner.addEvent(code);
		}
	}

	private void reportBusy(final String line, final int hangupCode) {
		// Unlike reportBusyRejected, busy while dialing is B_Busy and while alerting is B_Reject,
		// and with no held event the result is UnknownEvent with the code.
		if (owner.currentEvent != null) {
			if (owner.currentEvent.event == CallEventType.Dialing) {
				owner.addEvent(new CallEvent(parseTimestamp(line),
						CallEventType.B_Busy));
			} else if (owner.currentEvent.event == CallEventType.Alerting) {
				owner.addEvent(new CallEvent(parseTimestamp(line),
						CallEventType.B_Reject));
			} else if (owner.currentEvent.event == CallEventType.Incoming) {
				CallEvent code = new CallEvent(parseTimestamp(line),
						CallEventType.UnknownEventI);
				code.addFlag("CODE=" + hangupCode);
				owner.addEvent(code);
			} else {
				CallEvent code = new CallEvent(parseTimestamp(line),
						CallEventType.DisconnectDrop);
				code.addFlag("CODE=" + hangupCode);
				owner.addEvent(code);
			}

		} else {
			CallEvent code = new CallEvent(parseTimestamp(line),
					CallEventType.UnknownEvent);
			code.addFlag("CODE=" + hangupCode);
			owner.addEvent(code);
		}
	}

	private void reportOutOfService(final String line, final Integer hangupCode) {
		// Dialing and Incoming give FailedCallOutOfService and later phases give
		// DisconnectOutOfService; addEvent then adds the CAUSE flag to either.
		if (owner.currentEvent != null) {
			if (owner.currentEvent.event == CallEventType.Dialing) {
				CallEvent code = new CallEvent(parseTimestamp(line),
						CallEventType.FailedCallOutOfService);
				if (hangupCode != null)
					code.addFlag("CODE=" + hangupCode);
				owner.addEvent(code);
			} else if (owner.currentEvent.event == CallEventType.Alerting) {
				// Disconnect Out of Service
				owner.addEvent(new CallEvent(parseTimestamp(line),
						CallEventType.DisconnectOutOfService));
			} else if (owner.currentEvent.event == CallEventType.Incoming) {
				CallEvent code = new CallEvent(parseTimestamp(line),
						CallEventType.FailedCallOutOfService);
				if (hangupCode != null)
					code.addFlag("CODE=" + hangupCode);
				owner.addEvent(code);
			} else {
				// Disconnect Out of Service
				CallEvent code = new CallEvent(parseTimestamp(line),
						CallEventType.DisconnectOutOfService);
				if (hangupCode != null)
					code.addFlag("CODE=" + hangupCode);
				owner.addEvent(code);
			}
		} else {
			CallEvent code = new CallEvent(parseTimestamp(line),
					CallEventType.UnknownEvent);
			if (hangupCode != null)
				code.addFlag("CODE=" + hangupCode);
			owner.addEvent(code);
		}
	}

	private void reportCongestion(final String line, final Integer hangupCode) {
		// Only the Alerting case yields DisconnectCongestion; later phases give DisconnectDrop,
		// which addEvent leaves without a CAUSE flag.
		if (owner.currentEvent != null) {
			if (owner.currentEvent.event == CallEventType.Dialing) {
				CallEvent code = new CallEvent(parseTimestamp(line),
						CallEventType.FailedCallCongestion);
				if (hangupCode != null)
					code.addFlag("CODE=" + hangupCode);
				owner.addEvent(code);
			} else if (owner.currentEvent.event == CallEventType.Alerting) {
				owner.addEvent(new CallEvent(parseTimestamp(line),
						CallEventType.DisconnectCongestion));
			} else if (owner.currentEvent.event == CallEventType.Incoming) {
				CallEvent code = new CallEvent(parseTimestamp(line),
						CallEventType.FailedCallCongestion);
				if (hangupCode != null)
					code.addFlag("CODE=" + hangupCode);
				owner.addEvent(code);
			} else {
				CallEvent code = new CallEvent(parseTimestamp(line),
						CallEventType.DisconnectDrop);
				if (hangupCode != null)
					code.addFlag("CODE=" + hangupCode);
				owner.addEvent(code);
			}
		} else {
			CallEvent code = new CallEvent(parseTimestamp(line),
					CallEventType.UnknownEvent);
			if (hangupCode != null)
				code.addFlag("CODE=" + hangupCode);
			owner.addEvent(code);
		}
	}
	private void reportErrorUnspecified(final String line) {
		// Same mapping as reportFailedCall without the CODE flag, including the device-model case
		// while dialing.
		if (owner.currentEvent != null) {
			if (owner.currentEvent.event == CallEventType.Dialing) {
				String phoneModel = Build.MODEL;
				if (phoneModel.equalsIgnoreCase("Nexus 4")) {
					owner.addEvent(new CallEvent(parseTimestamp(line),
							CallEventType.UnknownEventD));
				} else {
					owner.addEvent(new CallEvent(parseTimestamp(line),
							CallEventType.FailedCall));
				}

			} else if (owner.currentEvent.event == CallEventType.Alerting) {
				owner.addEvent(new CallEvent(parseTimestamp(line),
						CallEventType.NoAnswer));
			} else if (owner.currentEvent.event == CallEventType.Incoming) {
				owner.addEvent(new CallEvent(parseTimestamp(line),
						CallEventType.FailedCall));
			} else {
				owner.addEvent(new CallEvent(parseTimestamp(line),
						CallEventType.DisconnectDrop));
			}
		} else {
			owner.addEvent(new CallEvent(parseTimestamp(line),
					CallEventType.UnknownEvent));
		}
	}

	@Override
	public final synchronized void onLine(final String line) {
		// Stays -1 when a numeric cause fails to parse, and dispatchCauseCode then sends it to
		// reportUnknownCode.
		int hangupCode = -1;

		// During a detected multicall, or while a call that was in progress at start-up is in the
		// Unknown state, every line is dropped.
		if (owner.multicallDetected || owner.state == CallState.Unknown) {
			return;
		} else if (line.indexOf("< GET_CURRENT_CALLS") >= 0) {
			// Only the entry for call id 1 is read, and it must not begin the line; other calls in
			// the listing are ignored.
			if (line.indexOf("[id=1,INCOMING,") > 0) {
				onIncomingRing(line);
			} else if (line.indexOf("[id=1,DIALING,") > 0) {
				onDialing(line);
			} else if (line.indexOf("[id=1,ALERTING,") > 0) {
				onAlerting(line);
			} else if (line.indexOf("[id=1,ACTIVE,") > 0) {
				onActive(line);
			}
		} else if (line.indexOf("[GSMConn]") >= 0
				|| line.indexOf("[GsmCallTracker]") >= 0
				|| line.indexOf("GsmConnection") >= 0) {

			// Markers are tried in order and the first one found decides the line; the method then
			// returns, even if the token matched nothing.
			for (int i = 0; i < owner.messageMarkers.length; i++) {
				int hangupIndex = line.indexOf(owner.messageMarkers[i]);
				// A marker counts only past the first character of the line, like the other
				// position tests here that use > 0.
				if (hangupIndex > 0) {
					hangupIndex += owner.messageMarkers[i].length();
					String causeString;
					// The token runs from the end of the marker to the next space, or to the end
					// of the line. Example: "... onDisconnect: cause=NORMAL x" gives NORMAL, which
					// goes to reportNormalHangup.
					int endIndex = line.indexOf(" ", hangupIndex);
					if (endIndex > 0) {
						causeString = line.substring(hangupIndex, endIndex);
					} else {
						causeString = line.substring(hangupIndex);
					}

					// Marker 0 carries call-state updates with a trailing comma on the token, and
					// it changes state without ending the call.
					if (i == 0) {
						if (causeString.equals("DIALING,")) {
							onDialing(line);
						} else if (causeString.equals("ALERTING,")) {
							onAlerting(line);
						} else if (causeString.equals("ACTIVE,")) {
							onActive(line);
						}
					} else if (i == 1 || i == 2 && owner.sdkVersion >= 14) {

						// Because && binds tighter than ||, marker 1 is handled on any SDK and
						// marker 2 only from SDK 14; on older SDKs a marker-2 line reaches the
						// return with nothing done.
						if (causeString.equals("INCOMING_REJECTED")) {
							owner.addEvent(new CallEvent(parseTimestamp(line),
									CallEventType.IncomingRejected));
						} else if (causeString.equals("INCOMING_MISSED")) {
							owner.addEvent(new CallEvent(parseTimestamp(line),
									CallEventType.IncomingMissed));
						} else if (causeString.equals("BUSY")) {
							reportBusyRejected(line);
						} else if (causeString.equals("LOCAL")) {
							reportLocalHangup(line);
						} else if (causeString.equals("NORMAL")) {
							reportNormalHangup(line);
						} else if (causeString.equals("NO_ANSWER")) {
							owner.addEvent(new CallEvent(parseTimestamp(line),
									CallEventType.NoAnswer));
						} else if (causeString.equals("ERROR_UNSPECIFIED")
								|| causeString.equals("ICC_ERROR")) {
							reportErrorUnspecified(line);
						} else if (causeString.equals("OUT_OF_SERVICE")) {
							reportOutOfService(line,null);
						} else if (causeString.equals("CONGESTION")) {
							reportCongestion(line,null);
						} else if (causeString.equals("DEST_OUT_OF_ORDER")) {
							reportDestOutOfOrder(line,null);
						} else {
							// numeric causes
							if (owner.state != CallState.Idle
									&& owner.sdkVersion >= 21) {

								// A token that is not a known name is read as a number only during
								// a call and from SDK 21. The mapping follows dispatchCauseCode
								// but also handles 1, and an incoming call ending with 16 or 510
								// becomes IncomingRejected instead of UnknownEventI.
								try {

									int disconnectCause = Integer
											.parseInt(causeString);
									// Code 1 ends an incoming call as IncomingMissed; the other
									// phases map as for 16 and 510.
									if (disconnectCause == 1) {
										if (owner.currentEvent != null) {
											if (owner.currentEvent.event == CallEventType.Dialing) {
												owner.addEvent(new CallEvent(
														parseTimestamp(line),
														CallEventType.FailedCall));
											} else if (owner.currentEvent.event == CallEventType.Alerting) {
												owner.addEvent(new CallEvent(
														parseTimestamp(line),
														CallEventType.NoAnswer));
											} else if (owner.currentEvent.event == CallEventType.Active) {
												owner.addEvent(new CallEvent(
														parseTimestamp(line),
														CallEventType.DisconnectNormal));
											} else if (owner.currentEvent.event == CallEventType.Incoming) {
												CallEvent code = new CallEvent(
														parseTimestamp(line),
														CallEventType.IncomingMissed);
												code.addFlag("CODE="
														+ disconnectCause);
												owner.addEvent(code);
											}

										} else {
											CallEvent code = new CallEvent(
													parseTimestamp(line),
													CallEventType.UnknownEvent);
											code.addFlag("CODE="
													+ disconnectCause);
											owner.addEvent(code);
										}
									} else if (disconnectCause == 16) {
										if (owner.currentEvent != null) {
											if (owner.currentEvent.event == CallEventType.Dialing) {
												owner.addEvent(new CallEvent(
														parseTimestamp(line),
														CallEventType.FailedCall));
											} else if (owner.currentEvent.event == CallEventType.Alerting) {
												owner.addEvent(new CallEvent(
														parseTimestamp(line),
														CallEventType.NoAnswer));
											} else if (owner.currentEvent.event == CallEventType.Active) {
												owner.addEvent(new CallEvent(
														parseTimestamp(line),
														CallEventType.DisconnectNormal));
											} else if (owner.currentEvent.event == CallEventType.Incoming) {
												CallEvent code = new CallEvent(
														parseTimestamp(line),
														CallEventType.IncomingRejected);
												code.addFlag("CODE="
														+ disconnectCause);
												owner.addEvent(code);
											}

										} else {
											CallEvent code = new CallEvent(
													parseTimestamp(line),
													CallEventType.UnknownEvent);
											code.addFlag("CODE="
													+ disconnectCause);
											owner.addEvent(code);
										}
									} else if (disconnectCause == 510) {
										if (owner.currentEvent != null) {
											if (owner.currentEvent.event == CallEventType.Dialing) {
												owner.addEvent(new CallEvent(
														parseTimestamp(line),
														CallEventType.FailedCall));
											} else if (owner.currentEvent.event == CallEventType.Alerting) {
												owner.addEvent(new CallEvent(
														parseTimestamp(line),
														CallEventType.NoAnswer));
											} else if (owner.currentEvent.event == CallEventType.Active) {
												owner.addEvent(new CallEvent(
														parseTimestamp(line),
														CallEventType.DisconnectNormal));
											} else if (owner.currentEvent.event == CallEventType.Incoming) {
												CallEvent code = new CallEvent(
														parseTimestamp(line),
														CallEventType.IncomingRejected);
												code.addFlag("CODE="
														+ disconnectCause);
												owner.addEvent(code);
											}
										} else {
											CallEvent code = new CallEvent(
													parseTimestamp(line),
													CallEventType.UnknownEvent);
											code.addFlag("CODE="
													+ disconnectCause);
											owner.addEvent(code);
										}

									} else if (disconnectCause == 17) {
										reportBusy(line, disconnectCause);

									} else if (disconnectCause == 19
											|| disconnectCause == 31) {
										// interworking
										reportCallFailure(line,disconnectCause);
									}
									else if (disconnectCause == 111
											|| disconnectCause == 0
											|| disconnectCause == 65535) {
										reportFailedCall(line,disconnectCause);
									}
									else if (disconnectCause == 27) {
										reportDestOutOfOrder(line,disconnectCause);
									} else if (disconnectCause == 57) {
										reportCongestion(line,disconnectCause);
									} else if (disconnectCause == 1001) {
										reportOutOfService(line,disconnectCause);
									} else if (disconnectCause > 0
											&& disconnectCause <= 127) {
										reportCongestion(line,disconnectCause);
									} else {
										// Unmapped call
										reportUnknownCode(line, disconnectCause);
									}

								} catch (final NumberFormatException nfe) {
									// A token that is not numeric is only logged; the call is
									// still set to Idle below.
									owner.app.config.logger.log(nfe);
								}
							}
						}
						// Idle is set only after the report, because once state is Idle, addEvent
						// drops a disconnect-type event that differs from the held one. Even when
						// nothing was reported, the call ends here.
						owner.state = CallState.Idle;
					}
					return;
				}
			}
		} else if (owner.sdkVersion >= 14
				&& (line.indexOf("> HANGUP ") > 0
				|| line.indexOf("> LGE_HANG_UP_CALL") > 0)) {
			// A hangup request sent from the phone is reported as a local hangup in any state,
			// then the call ends. The trailing space in "> HANGUP " keeps this branch from
			// matching the longer request handled next.
			reportLocalHangup(line);
			owner.state = CallState.Idle;
		} else if (owner.sdkVersion >= 14
				&& line.indexOf("> HANGUP_FOREGROUND_RESUME_BACKGROUND") > 0) {
			reportLocalHangup(line);
			owner.state = CallState.Idle;
		} else if (owner.sdkVersion >= 14) {
			int hangups = line.indexOf("< LAST_CALL_FAIL_CAUSE {");
			if (hangups > 0) {
				// Fail-cause responses are skipped on SDK 18 to 20 and also while Idle.
				if (!(owner.sdkVersion >= 18 && owner.sdkVersion < 21)) {
					// execute only if not idle
					if (owner.state != CallState.Idle) {
						// If the line has ", " anywhere, the cause starts after its first
						// occurrence; otherwise it starts right after the 24-character marker,
						// which ends with the opening brace.
						int causeIndex = line.indexOf(", ");
						if (causeIndex > 0) {
							hangups = causeIndex + 2;
						} else {
							hangups += 24;
						}
						// The cause ends at the next comma, else at the closing brace, else at the
						// end of the line. Example: "< LAST_CALL_FAIL_CAUSE {17}" with no ", " in
						// the line yields 17, which dispatchCauseCode sends to reportBusy.
						int endIndex = line.indexOf(",", hangups);
						if (endIndex < 0)
							endIndex = line.indexOf("}", hangups);
						String causeString;
						if (endIndex > 0) {
							causeString = line.substring(hangups, endIndex);
						} else {
							causeString = line.substring(hangups);
						}
						try {
							hangupCode = Integer.parseInt(causeString);
						} catch (final NumberFormatException nfe) {
							owner.app.config.logger.log(nfe);
						}

						dispatchCauseCode(line, hangupCode);
						owner.state = CallState.Idle;
					}
				}

			} else if (line.indexOf("[UNSL]< UNSOL_CALL_RING") >= 0) {
				// Both ring markers start an incoming call through onIncomingRing, which applies
				// the same Idle check as the current-calls listing.
				onIncomingRing(line);
			} else if (line.indexOf("EVENT_GET_LAST_CALL_FAIL_CAUSE - ") > 0) {
				if (owner.state != CallState.Idle) {

					// The code is everything after "causeCode = " (12 characters) to the end of
					// the line. Without that text the string stays "-1", and any trailing text
					// makes parsing fail with hangupCode left at -1; either way reportUnknownCode
					// is reached.
					int causeIndex = line.indexOf("causeCode = ");
					String causeString = "-1";
					if (causeIndex > 0) {
						causeIndex += 12;
						causeString = line.substring(causeIndex);
					}
					try {
						hangupCode = Integer.parseInt(causeString);
					} catch (final NumberFormatException nfe) {
						owner.app.config.logger.log(nfe);
					}

					dispatchCauseCode(line, hangupCode);

					owner.state = CallState.Idle;
				}
			} else if (line.indexOf("Event EVENT_CALL_RING Received") >= 0) {
				onIncomingRing(line);
			} else if (line
					.indexOf("[embedded] - onDisconnect: cause = ") >= 0) {

				if (owner.state != CallState.Idle) {
					String causeString;
					int hangupIndex = line.indexOf("[embedded] - onDisconnect: cause = ");
					hangupIndex += "[embedded] - onDisconnect: cause = ".length();

					if (hangupIndex > 0) {
						// The cause runs to the next comma, or to the end of the line without one.
						// Unlike the marker branch, an unknown name here queues nothing but still
						// ends the call.
						int commaIndex = line.indexOf(",", hangupIndex);
						causeString = line.substring(hangupIndex,
								commaIndex >= 0 ? commaIndex : line.length());
					} else {
						causeString = "ERROR_UNSPECIFIED";
					}

					// Cause names follow the marker branch above, but DEST_OUT_OF_ORDER and
					// numeric causes are not handled here.
					if (causeString.equals("INCOMING_REJECTED")) {
						owner.addEvent(new CallEvent(parseTimestamp(line),
								CallEventType.IncomingRejected));
					} else if (causeString.equals("INCOMING_MISSED")) {
						owner.addEvent(new CallEvent(parseTimestamp(line),
								CallEventType.IncomingMissed));
					} else if (causeString.equals("BUSY")) {
						reportBusyRejected(line);
					} else if (causeString.equals("LOCAL")) {
						reportLocalHangup(line);
					} else if (causeString.equals("NORMAL")) {
						reportNormalHangup(line);
					} else if (causeString.equals("NO_ANSWER")) {
						owner.addEvent(new CallEvent(parseTimestamp(line),
								CallEventType.NoAnswer));
					} else if (causeString.equals("ERROR_UNSPECIFIED")
							|| causeString.equals("ICC_ERROR")) {
						reportErrorUnspecified(line);
					} else if (causeString.equals("OUT_OF_SERVICE")) {
						reportOutOfService(line,null);
					} else if (causeString.equals("CONGESTION")) {
						reportCongestion(line,null);
					}

					owner.state = CallState.Idle;
				}
			}
		}

	}
}
