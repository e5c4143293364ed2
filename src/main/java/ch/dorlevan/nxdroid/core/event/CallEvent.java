/*
 * Describes one call state change as an event. Each constructor records the call id (-1 when
 * none), the event type and the timestamp, then loads the monitor's current cache entry into the
 * base event. That load calls fill, which adds CALL_ID and the uplink and downlink data
 * technologies to the semicolon-separated summary. toString turns the event type into a display
 * label, prefixing "Unexpected " when the flag is set and the type supports it.
 */
package ch.dorlevan.nxdroid.core.event;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.stats.CacheEntry;

/**
 * Call events are triggered by call state changes.
 * 
 * @see {@link CallEventType}
 */
public final class CallEvent extends BaseEvent {
	public final CallEventType event;
	/**
	 * False after construction; callers set it afterwards to mark the label in toString.
	 */
	public boolean unexpected = false;
	/**
	 * -1 means no call id; fill then leaves CALL_ID out of the summary.
	 */
	public int callId = -1;

	public CallEvent(int callId, long timestamp, CallEventType eventId) {
		super(timestamp);

		this.callId = callId;
		this.event = eventId;
		this.unexpected = false;

		// Runs last, after callId and event are assigned, because loadFrom calls fill, which reads
		// callId; moving it earlier would skip CALL_ID.
		loadFrom(NxCore.getInstance().monitor.current);
	}

	public CallEvent(long timestamp, CallEventType eventId) {
		super(timestamp);

		this.callId = -1;
		this.event = eventId;
		this.unexpected = false;

		loadFrom(NxCore.getInstance().monitor.current);
	}

	@Override
	public final void fill(CacheEntry e) {
		// For example, call id 7 appends "CALL_ID=7".
		if (callId != -1)
			addField("CALL_ID", callId);

		// A null technology still appends the field with an empty value, such as
		// "DOWNLINK_DATA_TECH=", because addField turns null into an empty string.
		addField("DOWNLINK_DATA_TECH", e.network.dataTechnologyDownlink == null ? null : e.network.dataTechnologyDownlink.toString());
		addField("UPLINK_DATA_TECH", e.network.dataTechnologyUplink == null ? null : e.network.dataTechnologyUplink.toString());
	}

	@Override
	public final String toString() {
		String msg = null;

		// Every CallEventType constant has a case here; a null event makes the switch throw
		// NullPointerException.
		switch (event) {
		case Dialing:
			msg = "DIALING";
			break;

		case Incoming:
			msg = "INCOMING";
			break;

		case Alerting:
			msg = (unexpected ? "Unexpected " : "") + "ALERTING";
			break;

		case Active:
			msg = (unexpected ? "Unexpected " : "") + "ACTIVE";
			break;

		case DisconnectNormal:
			msg = (unexpected ? "Unexpected " : "") + "DISCONNECT: Normal";
			break;

		case DisconnectLocal:
			msg = (unexpected ? "Unexpected " : "") + "DISCONNECT: Local";
			break;

		case DisconnectIdle:
			msg = (unexpected ? "Unexpected " : "") + "DISCONNECT: IDLE";
			break;

		case UserAborted:
			msg = (unexpected ? "Unexpected " : "") + "DISCONNECT: User aborted";
			break;

		case CancelledUser:
			msg = (unexpected ? "Unexpected " : "") + "DISCONNECT: Cancelled by user";
			break;

		case CancelAfterNoAlerting:
			msg = (unexpected ? "Unexpected " : "") + "DISCONNECT: Cancelled by user after no alerting";
			break;

		case DisconnectDrop:
			msg = (unexpected ? "Unexpected " : "") + "DISCONNECT: DROP";
			break;

		case IncomingRejected:
			msg = (unexpected ? "Unexpected " : "") + "INCOMING REJECTED";
			break;

		case IncomingMissed:
			msg = (unexpected ? "Unexpected " : "") + "INCOMING MISSED";
			break;

		case B_Busy:
			msg = (unexpected ? "Unexpected " : "") + "B BUSY";
			break;

		case B_Reject:
			msg = (unexpected ? "Unexpected " : "") + "B REJECT";
			break;

		case FailedCall:
			msg = (unexpected ? "Unexpected " : "") + "FAILED CALL";
			break;

		case NoAnswer:
			msg = (unexpected ? "Unexpected " : "") + "DISCONNECT: No answer/Out of order";
			break;

		// Out of service, congestion and destination out of order share the DROP label, and their
		// failed-call forms share FAILED CALL, so the label alone cannot tell them apart.
		case DisconnectOutOfService:
			msg = (unexpected ? "Unexpected " : "") + "DISCONNECT: DROP";
			break;

		case DisconnectCongestion:
			msg = (unexpected ? "Unexpected " : "") + "DISCONNECT: DROP";
			break;

		case DisconnectDestOutOfOrder:
			msg = (unexpected ? "Unexpected " : "") + "DISCONNECT: DROP";
			break;

		case FailedCallOutOfService:
			msg = (unexpected ? "Unexpected " : "") + "FAILED CALL";
			break;

		case FailedCallCongestion:
			msg = (unexpected ? "Unexpected " : "") + "FAILED CALL";
			break;

		case FailedCallDestOutOfOrder:
			msg = (unexpected ? "Unexpected " : "") + "FAILED CALL";
			break;

		// Unknown and multicall labels ignore the unexpected flag, as do Dialing and Incoming.
		case UnknownEvent:
			msg = "UNKNOWN CALL EVENT";
			break;

		case UnknownEventD:
			msg = "UNKNOWN CALL EVENT D";
			break;

		case UnknownEventA:
			msg = "UNKNOWN CALL EVENT A";
			break;

		case UnknownEventI:
			msg = "UNKNOWN CALL EVENT I";
			break;

		case MulticallDetected:
			msg = "MULTICALL detected";
			break;

		// Reached only if a constant is added to CallEventType without a matching case here.
		default:
			throw new RuntimeException("Unknown call event:" + event.name());
		}

		return msg;
	}
}
