/*
 * Collects call life-cycle events from two sources, the logcat line parser and the platform
 * call-state listener, which are both built and registered in the constructor. It hands the events
 * out in batches each time getCalls is polled. Both sources move the shared state field through
 * Idle, Dialing or Incoming, Alerting and Active, and both push events through addEvent, which
 * drops repeats. The listener's idle report is not queued directly: it waits in pendingEvent until
 * getCalls releases it after a short countdown. This gives a cause-specific disconnect parsed from
 * the log a poll or two to be queued ahead of it.
 */
package ch.dorlevan.nxdroid.core.service.callstate;

import android.content.Context;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.event.CallEvent;
import ch.dorlevan.nxdroid.core.event.CallEventType;
import ch.dorlevan.nxdroid.core.service.call.CallSource;
import ch.dorlevan.nxdroid.core.service.call.CallState;
import ch.dorlevan.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public final class CallStateTracker extends CallSource {
	NxCore app = NxCore.getInstance();

	// events waiting to be pulled by system
	private LinkedList pendingEvents = new LinkedList();

	// current state in call life cycle
	CallState state = CallState.Idle;

	// current idle event (delayed by idle watchdog)
	CallEvent pendingEvent = null;
	// idle watchdog counter
	int idleDelay = 0;

	// idle watchdog timeout
	private final int maxIdleDelay = 2;

	/**
	 * Start value of lastCallState; the watcher tests for the literal -1 to recognise its first
	 * callback, when no earlier call state is known.
	 */
	private final int unsetValue = -1;

	// state of Phone calls
	int lastCallState = unsetValue;

	// used for logcat matching
	String[] messageMarkers = new String[] { "update: parent=",
			"onDisconnect: cause=",
			"setting cause to " };

	// hold unhandled event to compare for duplication
	CallEvent currentEvent = null;

	/**
	 * Read once at construction; the parser gates whole groups of log formats on it, such as the
	 * second cause marker from SDK 14 and numeric disconnect causes from SDK 21.
	 */
	final int sdkVersion;
	{
		sdkVersion = Build.VERSION.SDK_INT;
	}

	public CallStateTracker() {

		// The parser must exist before it is added to the logcat monitor; if the monitor is
		// absent, only the platform listener feeds events.
		logListener = new LogcatCallParser(this);

		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
		multicallDetected = false;

		if (app.runtime.logcatMonitor != null) {
			app.runtime.logcatMonitor.addListener(logListener);
			app.config.logger.log("Start parsing system log Calls");
		} else {
			app.config.logger.log("Error: Logcat radio thread is not started");
		}
		// get Phone state listener
		telephonyManager = (TelephonyManager) app.appContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		phoneWatcher = new PhoneStateWatcher(this);
		// Registration comes last, after dateFormat and the parser are set, so everything addEvent
		// uses is in place if a callback arrives right away.
		telephonyManager.listen(phoneWatcher, PhoneStateListener.LISTEN_CALL_STATE);

	}

	/*
	 * Queues an event unless it duplicates the last queued one.
	 */
	final synchronized void addEvent(final CallEvent e) {
		// A discarded event is never queued but clears currentEvent, so the next event passes the
		// duplicate check, and until then the parser's report methods fall back to UnknownEvent.
		if (e.discarded) {
			this.currentEvent = null;
		} else if (currentEvent == null || currentEvent.unexpected
				|| (currentEvent.event != e.event && (e.event == CallEventType.Dialing
						|| e.event == CallEventType.Alerting
						|| e.event == CallEventType.Active
						|| e.event == CallEventType.Incoming
						|| e.event == CallEventType.DisconnectIdle || state != CallState.Idle))) {

			// Reached when no event is held, when the held one was an unexpected idle release, or
			// when the type differs and the new event either starts a call, is an idle disconnect,
			// or arrives while a call is in progress. Example: with NoAnswer held and state
			// already Idle, a later DisconnectNormal is logged as a duplicate and dropped.
			app.config.logger.log(StringUtils.format("%s: %s (%s)", dateFormat
					.format(new Date(e.timestamp)), e.toString(), e
					.getSummary()));

			// OUT OF Service

			if (e.event == CallEventType.DisconnectOutOfService
					|| e.event == CallEventType.FailedCallOutOfService) {
				// The cause flag is added before queuing, so the consumer sees it on the event
				// itself; other disconnect types get no CAUSE flag here.
				e.addFlag("CAUSE=" + "A Out of service");
				app.config.logger.log("Drop Cause: Node A out of service");
			}
			// Congestion
			else if (e.event == CallEventType.DisconnectCongestion
					|| e.event == CallEventType.FailedCallCongestion) {
				e.addFlag("CAUSE=" + "Congestion");
				app.config.logger.log("Drop cause: Congestion");
			}
			// Destination Out of Order
			else if (e.event == CallEventType.DisconnectDestOutOfOrder
					|| e.event == CallEventType.FailedCallDestOutOfOrder) {
				e.addFlag("CAUSE=" + "Destination Out of Order");
				app.config.logger.log("Drop cause: Destination Out of Order");
			}

			pendingEvents.add(e);
			// currentEvent becomes the call phase that the parser's report methods branch on.
			currentEvent = e;
		} else {
			app.config.logger.log(StringUtils.format(
					"Discarted duplicated state: %s with %s", e.toString(),
					currentEvent.toString()));
		}

	}

	@Override
	public final synchronized List getCalls() {
		// Returns null when nothing is queued and no idle event is released, so callers must
		// handle null.
		LinkedList retval = null;

		if (pendingEvents.size() > 0) {
			// The filled list is handed over and replaced, not cleared, so later addEvent calls
			// cannot change what the caller holds.
			retval = pendingEvents;
			pendingEvents = new LinkedList();
		}

		// Watchdog for unbalanced disconnect events
		if (pendingEvent != null) {
			if (state == CallState.Idle) {
				// With the call already Idle, the countdown is zeroed and then drops to -1, so the
				// idle event is released on this same poll. During a call it starts at 2, reaches
				// 1 on the first poll and 0 on the second, which releases it.
				idleDelay = 0; // reset delay
			}
			idleDelay--;
			if (idleDelay <= 0) {
				// release the pending event
				if (state != CallState.Idle) {
					// Released after a call, the idle event becomes currentEvent, so a late
					// disconnect cause is checked against it; released while Idle, it is marked
					// unexpected instead, which makes addEvent accept the next event whatever its
					// type.
					currentEvent = pendingEvent;
				} else {
					pendingEvent.unexpected = true;
				}
				app.config.logger.log(StringUtils.format("%s: %s (%s)", dateFormat
						.format(new Date(pendingEvent.timestamp)), pendingEvent
						.toString(), pendingEvent.getSummary()));

				if (retval == null)
					retval = new LinkedList();

				retval.add(pendingEvent);
				// The parser ignores lines while Unknown and the watcher never sets Idle, so this
				// is where a call that was already in progress at start-up gets closed.
				state = CallState.Idle;
				pendingEvent = null;
			}
		}
		return retval;
	}

	/**
	 * Set by whichever source first sees an overlapping call and cleared by the watcher on idle;
	 * while it is set, the parser drops every line.
	 */
	volatile boolean multicallDetected;
	private LogcatCallParser logListener;
	private SimpleDateFormat dateFormat;
	private TelephonyManager telephonyManager;
	private PhoneStateWatcher phoneWatcher;
}
