/*
 * Lists the call states a CallEvent can carry, from dialing through the disconnect and failure
 * outcomes to unknown and multicall markers.
 */
package ch.dorlevan.nxdroid.core.event;

public enum CallEventType {
	Dialing, Alerting, Incoming, Active,

	DisconnectNormal, DisconnectLocal, DisconnectIdle, UserAborted, CancelledUser, CancelAfterNoAlerting,

	B_Busy, NoAnswer,

	DisconnectDrop,

	DisconnectOutOfService, DisconnectCongestion, DisconnectDestOutOfOrder, FailedCall, FailedCallOutOfService, FailedCallCongestion, FailedCallDestOutOfOrder,

	IncomingRejected, IncomingMissed, B_Reject,

	UnknownEvent, UnknownEventD, UnknownEventA, UnknownEventI, MulticallDetected
}
