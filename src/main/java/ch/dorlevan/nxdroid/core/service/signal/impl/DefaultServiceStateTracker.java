package ch.dorlevan.nxdroid.core.service.signal.impl;

import android.telephony.ServiceState;

import ch.dorlevan.nxdroid.core.event.SystemEvent;
import ch.dorlevan.nxdroid.core.event.SystemEventType;
import ch.dorlevan.nxdroid.core.service.signal.RadioState;
import ch.dorlevan.nxdroid.core.service.signal.ServiceStateTracker;

import java.util.LinkedList;

/**
 * A four-state machine over RadioState. Each ServiceState update yields one event, or two when
 * both radio and service return at once.
 */
public final class DefaultServiceStateTracker extends ServiceStateTracker {

    public DefaultServiceStateTracker() {
        // Starts as if radio and service were up, so the first update is judged against that.
        this.currentState = RadioState.ServiceAndRadio;
    }

    /**
     * Synchronized so that reading currentState, changing it and building the events happen as one
     * step per call. A null serviceState fails at getState. Any state code other than the four
     * handled ones throws. The returned list is never empty on a normal return.
     */
    @Override
    public final synchronized LinkedList computeEvents(ServiceState serviceState, long timestamp) {
        int s = serviceState.getState();
        String logInitialState = "";
        String logFinalState = "";
        LinkedList events = new LinkedList<SystemEvent>();
        switch (currentState) {
            case ServiceAndRadio:
                logInitialState = "s" + currentState.ordinal();
                switch (s) {
                    case ServiceState.STATE_IN_SERVICE:
                        // Description format is start state, event code, end state. For example,
                        // STATE_POWER_OFF (3) arriving in ServiceAndRadio (0) gives "s0+e3=s2".
                        logFinalState = logInitialState + "+e" + s + "=s" + currentState.ordinal();
                        events.add(new SystemEvent(timestamp, SystemEventType.RetrievedService, logFinalState));
                        break;
                    case ServiceState.STATE_OUT_OF_SERVICE:
                        currentState = RadioState.NoService;
                        logFinalState = logInitialState + "+e" + s + "=s" + currentState.ordinal();
                        events.add(new SystemEvent(timestamp, SystemEventType.NoService, logFinalState));
                        break;
                    // Emergency-only never changes currentState in any branch; only the event is
                    // reported.
                    case ServiceState.STATE_EMERGENCY_ONLY:
                        logFinalState = logInitialState + "+e" + s + "=s" + currentState.ordinal();
                        events.add(new SystemEvent(timestamp, SystemEventType.EmergencyOnly, logFinalState));
                        break;
                    case ServiceState.STATE_POWER_OFF:
                        currentState = RadioState.NoRadio;
                        logFinalState = logInitialState + "+e" + s + "=s" + currentState.ordinal();
                        events.add(new SystemEvent(timestamp, SystemEventType.RadioPowerOff, logFinalState));
                        break;
                    default:
                        throw new RuntimeException("Unknown Service State :" + s);
                }
                break;
            case NoService:
                logInitialState = "s" + currentState.ordinal();
                switch (s) {
                    case ServiceState.STATE_IN_SERVICE:
                        currentState = RadioState.ServiceAndRadio;
                        logFinalState = logInitialState + "+e" + s + "=s" + currentState.ordinal();
                        events.add(new SystemEvent(timestamp, SystemEventType.RetrievedService, logFinalState));
                        break;
                    case ServiceState.STATE_OUT_OF_SERVICE:
                        logFinalState = logInitialState + "+e" + s + "=s" + currentState.ordinal();
                        events.add(new SystemEvent(timestamp, SystemEventType.NoService, logFinalState));
                        break;
                    case ServiceState.STATE_EMERGENCY_ONLY:
                        logFinalState = logInitialState + "+e" + s + "=s" + currentState.ordinal();
                        events.add(new SystemEvent(timestamp, SystemEventType.EmergencyOnly, logFinalState));
                        break;
                    // Losing the radio while already without service lands in the combined state,
                    // not in NoRadio.
                    case ServiceState.STATE_POWER_OFF:
                        currentState = RadioState.NoServiceNoRadio;
                        logFinalState = logInitialState + "+e" + s + "=s" + currentState.ordinal();
                        events.add(new SystemEvent(timestamp, SystemEventType.RadioPowerOff, logFinalState));
                        break;
                    default:
                        throw new RuntimeException("Unknown Service State: " + s);
                }
                break;
            case NoRadio:
                logInitialState = "s" + currentState.ordinal();
                switch (s) {
                    // Reported as RadioPowerOn, not RetrievedService, because leaving NoRadio is a
                    // power transition.
                    case ServiceState.STATE_IN_SERVICE:
                        currentState = RadioState.ServiceAndRadio;
                        logFinalState = logInitialState + "+e" + s + "=s" + currentState.ordinal();
                        events.add(new SystemEvent(timestamp, SystemEventType.RadioPowerOn, logFinalState));
                        break;
                    // Out of service from NoRadio means the radio is back without service, so both
                    // flags are recorded together.
                    case ServiceState.STATE_OUT_OF_SERVICE:
                        currentState = RadioState.NoServiceNoRadio;
                        logFinalState = logInitialState + "+e" + s + "=s" + currentState.ordinal();
                        events.add(new SystemEvent(timestamp, SystemEventType.NoService, logFinalState));
                        break;
                    case ServiceState.STATE_EMERGENCY_ONLY:
                        logFinalState = logInitialState + "+e" + s + "=s" + currentState.ordinal();
                        events.add(new SystemEvent(timestamp, SystemEventType.EmergencyOnly, logFinalState));
                        break;
                    case ServiceState.STATE_POWER_OFF:
                        currentState = RadioState.NoRadio;
                        logFinalState = logInitialState + "+e" + s + "=s" + currentState.ordinal();
                        events.add(new SystemEvent(timestamp, SystemEventType.RadioPowerOff, logFinalState));
                        break;
                    default:
                        throw new RuntimeException("Unknown Service State :" + s);
                }
                break;
            case NoServiceNoRadio:
                logInitialState = "s" + currentState.ordinal();
                switch (s) {
                    case ServiceState.STATE_IN_SERVICE:
                        currentState = RadioState.ServiceAndRadio;
                        logFinalState = logInitialState + "+e" + s + "=s" + currentState.ordinal();
                        // Two events are emitted: RadioPowerOn first, then RetrievedService. Only
                        // the second carries the description.
                        events.add(new SystemEvent(timestamp, SystemEventType.RadioPowerOn, ""));
                        // One millisecond later, so ordering by timestamp keeps power-on ahead of
                        // service.
                        events.add(new SystemEvent(timestamp + 1, SystemEventType.RetrievedService, logFinalState));
                        break;
                    case ServiceState.STATE_OUT_OF_SERVICE:
                        logFinalState = logInitialState + "+e" + s + "=s" + currentState.ordinal();
                        events.add(new SystemEvent(timestamp, SystemEventType.NoService, logFinalState));
                        break;
                    case ServiceState.STATE_EMERGENCY_ONLY:
                        logFinalState = logInitialState + "+e" + s + "=s" + currentState.ordinal();
                        events.add(new SystemEvent(timestamp, SystemEventType.EmergencyOnly, logFinalState));
                        break;
                    case ServiceState.STATE_POWER_OFF:
                        // Already in the fully-down state, so the state stays put but the event is
                        // still reported.
                        logFinalState = logInitialState + "+e" + s + "=s" + currentState.ordinal();
                        events.add(new SystemEvent(timestamp, SystemEventType.RadioPowerOff, logFinalState));
                        break;
                    default:
                        throw new RuntimeException("Unknown Service State :" + s);
                }
                break;
            // Reached only by a RadioState constant without a case here. A null currentState
            // throws NullPointerException at the switch instead.
            default:
                throw new RuntimeException("Unknown Service State :" + currentState);
        }
        return events;
    }
}
