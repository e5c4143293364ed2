package ch.dorlevan.nxdroid.core.service.callstate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.PreciseCallState;
import android.telephony.TelephonyManager;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.event.CallEvent;
import ch.dorlevan.nxdroid.core.event.CallEventType;
import ch.dorlevan.nxdroid.core.service.call.CallSource;
import ch.dorlevan.nxdroid.core.service.call.CallState;
import ch.dorlevan.nxdroid.core.service.call.CallTracker;

import java.util.LinkedList;
import java.util.List;

/**
 * Call source for API 21 and later with READ_PRECISE_PHONE_STATE. The precise call states of the
 * foreground and ringing calls drive a CallTracker, which maps the disconnect and precise
 * disconnect causes to call events; getCalls drains them.
 */
public final class PreciseCallStateTracker extends CallSource {
	private final NxCore app = NxCore.getInstance();
	private final CallTracker tracker = new CallTracker();
	private final TelephonyManager telephonyManager;
	private PreciseListener listener;

	public PreciseCallStateTracker() {
		telephonyManager = (TelephonyManager) app.appContext.getSystemService(Context.TELEPHONY_SERVICE);
		// A listener is bound to the looper of the thread that creates it, so it is made on the main
		// looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener = new PreciseListener(PreciseCallStateTracker.this);
				telephonyManager.listen(listener, PhoneStateListener.LISTEN_PRECISE_CALL_STATE);
			}
		});
	}

	final synchronized void onState(PreciseCallState s) {
		long now = System.currentTimeMillis();
		int ringing = s.getRingingCallState();
		int foreground = s.getForegroundCallState();

		if (ringing == PreciseCallState.PRECISE_CALL_STATE_INCOMING && tracker.state == CallState.Idle) {
			start(now, CallState.Incoming, CallEventType.Incoming);
			return;
		}
		switch (foreground) {
		case PreciseCallState.PRECISE_CALL_STATE_DIALING:
			if (tracker.state == CallState.Idle) {
				start(now, CallState.Dialing, CallEventType.Dialing);
			}
			break;
		case PreciseCallState.PRECISE_CALL_STATE_ALERTING:
			if (tracker.state != CallState.Alerting) {
				tracker.state = CallState.Alerting;
				tracker.addEvent(new CallEvent(tracker.getId(), now, CallEventType.Alerting));
			}
			break;
		case PreciseCallState.PRECISE_CALL_STATE_ACTIVE:
			// Coming back from hold is no new connection.
			boolean connected = tracker.state == CallState.Active || tracker.state == CallState.Holding;
			tracker.activate();
			if (!connected) {
				tracker.addEvent(new CallEvent(tracker.getId(), now, CallEventType.Active));
			}
			break;
		case PreciseCallState.PRECISE_CALL_STATE_HOLDING:
			tracker.hold();
			break;
		case PreciseCallState.PRECISE_CALL_STATE_DISCONNECTED:
			if (tracker.state != CallState.Idle) {
				// No separate disconnect time is known, so the event is stamped now.
				tracker.handleEvent(now, -1, s.getDisconnectCause(), s.getPreciseDisconnectCause());
			}
			break;
		case PreciseCallState.PRECISE_CALL_STATE_IDLE:
			// Idle without a disconnect report: the call ended for an unknown cause.
			if (tracker.state != CallState.Idle && ringing != PreciseCallState.PRECISE_CALL_STATE_INCOMING) {
				tracker.reset(now, s.getDisconnectCause(), s.getPreciseDisconnectCause());
			}
			break;
		default:
			break;
		}
	}

	private void start(long now, CallState state, CallEventType type) {
		tracker.state = state;
		tracker.addEvent(new CallEvent(tracker.getId(), now, type));
	}

	@Override
	public final synchronized List<CallEvent> getCalls() {
		LinkedList<CallEvent> drained = tracker.drainEvents();
		return drained;
	}

	private static final class PreciseListener extends PhoneStateListener {
		private final PreciseCallStateTracker owner;

		PreciseListener(PreciseCallStateTracker owner) {
			this.owner = owner;
		}

		@Override
		public void onPreciseCallStateChanged(PreciseCallState callState) {
			owner.onState(callState);
		}
	}
}
