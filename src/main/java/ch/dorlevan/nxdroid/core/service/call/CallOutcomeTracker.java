/*
 * Turns a stream of per-call events into finished call records that carry an access outcome and a
 * retainability outcome. processEvents looks up each event's open record in callsById; Dialing and
 * Incoming open a record through getOrCreateCall, and later events go through a switch for the
 * record's direction that sets the access result with setResult and the cause with setCause. A
 * record that finishes gets its end time, moves to the finished list and leaves the map. At the
 * end of each batch that list is handed back and replaced. A multicall marks the record dropped
 * and clears its outcome, and it then waits only for DisconnectIdle.
 */
package ch.dorlevan.nxdroid.core.service.call;

import android.util.SparseArray;

import ch.dorlevan.logging.LogSink;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.event.CallEvent;
import ch.dorlevan.nxdroid.core.event.CallEventType;
import ch.dorlevan.nxdroid.core.types.CallStatus.AccessStatus;
import ch.dorlevan.nxdroid.core.types.CallDirection;
import ch.dorlevan.nxdroid.core.types.CallStatus.RetainabilityStatus;
import ch.dorlevan.util.StringUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds state across calls to processEvents, so the events of one call may arrive spread over
 * several batches.
 */
public final class CallOutcomeTracker
{
    /**
     * Takes the log sink from the NxCore singleton's config, so NxCore must be set up before a
     * tracker is built.
     */
    public CallOutcomeTracker()
    {
        callsById = new SparseArray<CallSnapshots>();
        finished = new LinkedList<CallSnapshots>();
        logger = NxCore.getInstance().config.logSink;
    }

    /**
     * Open records keyed by call id, holding at most one per id; an entry is removed as soon as
     * its call finishes.
     */
    private SparseArray<CallSnapshots> callsById;

    /**
     * Records finished during the current processEvents run; it is swapped for a new list before
     * the batch's results are returned.
     */
    private LinkedList<CallSnapshots> finished;

    private LogSink logger;



    /**
     * A new record starts with access status UnknownError, which counts as "not Ok" in every
     * switch check. If the id is already tracked, the existing record is kept but marked dropped
     * and cleared rather than replaced, so it is later reported once on DisconnectIdle.
     */
    private synchronized CallSnapshots getOrCreateCall(int callID, CallEvent e)
    {
        CallSnapshots r = callsById.get(callID);
        if (r == null)
        {
            r = new CallSnapshots();
            r.startTime = e.timestamp;
            r.accessStatus = AccessStatus.UnknownError;
            r.fill(e);
            // Only Dialing and Incoming reach here from processEvents: Dialing gives a
            // mobile-originated (Moc) record and Incoming gives a mobile-terminated (Mtc) one.
            if (e.event == CallEventType.Dialing)
                r.direction = CallDirection.Moc;
            else
                r.direction = CallDirection.Mtc;
            callsById.put(callID, r);
        }
        else
        {
            // a second call started on an id that is already tracked
            r.dropped = true;
            resetCall(r);
            logger.log("Late detection of MULTICALL");
        }
        return r;
    }

    /**
     * Returns null for null input and for a batch in which no call finished; otherwise it returns
     * the records in the order they finished.
     */
    public List<CallSnapshots> processEvents(List<CallEvent> events)
    {
        if (events == null)
        {
            return null;
        }
        for (CallEvent e : events)
        {
            CallSnapshots r = callsById.get(e.callId);
            // After this the record is dropped, so the branch below applies to the
            // MulticallDetected event itself; since that event is not DisconnectIdle, the record
            // stays open.
            if (r != null && e.event == CallEventType.MulticallDetected)
            {
                r.dropped = true;
                resetCall(r);
            }

            boolean finish = false;

            // A dropped record ignores every event except DisconnectIdle, including a new Dialing
            // on the same id, and it never reaches fill, so it is reported with the data it had
            // when it was dropped.
            if (r != null && r.dropped == true)
            {
                // a dropped call is only kept until the line is idle again
                if (e.event == CallEventType.DisconnectIdle)
                {
                    finish = true;
                }
            }

            else if (e.event == CallEventType.Dialing || e.event == CallEventType.Incoming)
            {
                // If the id is already tracked, this takes the multicall path in getOrCreateCall.
                // The continue skips the finish step and the call-count log for this event.
                getOrCreateCall(e.callId, e);
                continue;
            }

            else
            {
                // Events for ids with no open record are flagged unexpected and logged.
                // DisconnectIdle is the exception, since it normally follows an outcome event that
                // has already removed the call.
                if (r == null)
                {
                    if (e.event != CallEventType.DisconnectIdle)
                    {
                        e.unexpected = true;
                        logger.log(e.toString());
                    }
                    continue;
                }

                // In both switches, failure events that only fit before access succeeds are
                // unexpected once access is Ok, and disconnect events that need a connected call
                // are unexpected before it. Unexpected events leave the record open.
                if (r.direction == CallDirection.Moc)
                {
                    switch (e.event)
                    {
                        case Alerting:
                        {
                            // The guard keeps the first access time. Example: start 1000 and
                            // Alerting at 3500 give accessDuration 2500; a later Active at 9000
                            // keeps 2500 and only sets connectTime to 9000.
                            if (r.accessStatus != AccessStatus.Ok)
                                setResult(r, e, AccessStatus.Ok);
                            break;
                        }
                        case Active:
                        {
                            if (r.accessStatus != AccessStatus.Ok)
                                setResult(r, e, AccessStatus.Ok);
                            if (r.connectTime == null)
                                r.connectTime = e.timestamp;
                            break;
                        }
                        // NoAnswer, CancelledUser, B_Reject and UnknownEventA set the status field
                        // directly instead of calling setCause, so retainDuration stays null for
                        // them.
                        case NoAnswer:
                        {
                            if (r.accessStatus != AccessStatus.Ok)
                            {
                                e.unexpected = true;
                                logger.log(e.toString());
                            }
                            else
                            {
                                r.retainabilityStatus = RetainabilityStatus.NoAnswer;
                                finish = true;
                            }
                            break;
                        }
                        case CancelledUser:
                        {
                            if (r.accessStatus != AccessStatus.Ok)
                            {
                                e.unexpected = true;
                                logger.log(e.toString());
                            }
                            else
                            {
                                r.retainabilityStatus = RetainabilityStatus.CancelledUser;
                                finish = true;
                            }
                            break;
                        }
                        case UserAborted:
                        {
                            if (r.accessStatus == AccessStatus.Ok)
                            {
                                e.unexpected = true;
                                logger.log(e.toString());
                            }
                            else
                            {
                                setResult(r, e, AccessStatus.UserAbort);
                                finish = true;
                            }
                            break;
                        }
                        case B_Busy:
                        {
                            if (r.accessStatus == AccessStatus.Ok)
                            {
                                e.unexpected = true;
                                logger.log(e.toString());
                            }
                            else
                            {
                                setResult(r, e, AccessStatus.BBusy);
                                finish = true;
                            }
                            break;
                        }
                        case CancelAfterNoAlerting:
                        {
                            if (r.accessStatus == AccessStatus.Ok)
                            {
                                e.unexpected = true;
                                logger.log(e.toString());
                            }
                            else
                            {
                                setResult(r, e, AccessStatus.CancelAfterNoAlerting);
                                finish = true;
                            }
                            break;
                        }
                        case DisconnectLocal:
                        case DisconnectNormal:
                        {
                            if (r.accessStatus != AccessStatus.Ok)
                            {
                                e.unexpected = true;
                                logger.log(e.toString());
                            }
                            else
                            {
                                setCause(r, e, RetainabilityStatus.Ok);
                                finish = true;
                            }
                            break;
                        }
                        // Network-side disconnects finish the call in either state: before Ok they
                        // count as access Fail, after Ok as a Drop. If no Active was seen,
                        // connectTime becomes this event's time, so setCause yields retainDuration
                        // 0.
                        case DisconnectOutOfService:
                        case DisconnectCongestion:
                        case DisconnectDestOutOfOrder:
                        {
                            if (r.accessStatus != AccessStatus.Ok)
                            {
                                setResult(r, e, AccessStatus.Fail);
                            }
                            else
                            {
                                if (r.connectTime == null)
                                    r.connectTime = e.timestamp;
                                setCause(r, e, RetainabilityStatus.Drop);
                            }
                            finish = true;
                            break;
                        }
                        case DisconnectDrop:
                        {
                            if (r.accessStatus != AccessStatus.Ok)
                            {
                                e.unexpected = true;
                                logger.log(e.toString());
                            }
                            else
                            {
                                setCause(r, e, RetainabilityStatus.Drop);
                                finish = true;
                            }
                            break;
                        }
                        // Finishes a call that no outcome event has closed and clears all outcome
                        // fields, so the record is reported with null statuses and durations.
                        case DisconnectIdle:
                        {
                            finish = true;
                            resetCall(r);
                            break;
                        }
                        case FailedCall:
                        case FailedCallOutOfService:
                        case FailedCallCongestion:
                        case FailedCallDestOutOfOrder:
                        {
                            if (r.accessStatus == AccessStatus.Ok)
                            {
                                e.unexpected = true;
                                logger.log(e.toString());
                            }
                            else
                            {
                                setResult(r, e, AccessStatus.Fail);
                                finish = true;
                            }
                            break;
                        }
                        case UnknownEventA:
                        {
                            if (r.accessStatus != AccessStatus.Ok)
                            {
                                e.unexpected = true;
                                logger.log(e.toString());
                            }
                            else
                            {
                                r.retainabilityStatus = RetainabilityStatus.UnknownError;
                                finish = true;
                            }
                            break;
                        }
                        case B_Reject:
                        {
                            if (r.accessStatus != AccessStatus.Ok)
                            {
                                e.unexpected = true;
                                logger.log(e.toString());
                            }
                            else
                            {
                                r.retainabilityStatus = RetainabilityStatus.BReject;
                                finish = true;
                            }
                            break;
                        }
                        case UnknownEventD:
                        {
                            if (r.accessStatus == AccessStatus.Ok)
                            {
                                e.unexpected = true;
                                logger.log(e.toString());
                            }
                            else
                            {
                                setResult(r, e, AccessStatus.UnknownError);
                                finish = true;
                            }
                            break;
                        }
                        // The record stays open, and fill below still receives the event.
                        default:
                        {
                            logger.log("Unknown MOC Call event:" + e.toString());
                            break;
                        }
                    }

                }

                else if (r.direction == CallDirection.Mtc)
                {
                    // Mtc has no Alerting step: Active sets Ok and connectTime together. Example:
                    // Incoming at 0 and Active at 4000 give accessDuration 4000 and connectTime
                    // 4000.
                    switch (e.event)
                    {
                        case IncomingMissed:
                        {
                            if (r.accessStatus == AccessStatus.Ok)
                            {
                                e.unexpected = true;
                                logger.log(e.toString());
                            }
                            else
                            {
                                setResult(r, e, AccessStatus.IncomingMissed);
                                finish = true;
                            }
                            break;
                        }
                        case IncomingRejected:
                        {
                            if (r.accessStatus == AccessStatus.Ok)
                            {
                                e.unexpected = true;
                                logger.log(e.toString());
                            }
                            else
                            {
                                setResult(r, e, AccessStatus.IncomingRejected);
                                finish = true;
                            }
                            break;
                        }
                        case Active:
                        {
                            if (r.accessStatus != AccessStatus.Ok)
                            {
                                setResult(r, e, AccessStatus.Ok);
                                r.connectTime = e.timestamp;
                            }
                            break;
                        }
                        case DisconnectLocal:
                        case DisconnectNormal:
                        {
                            if (r.accessStatus != AccessStatus.Ok)
                            {
                                e.unexpected = true;
                                logger.log(e.toString());
                            }
                            else
                            {
                                setCause(r, e, RetainabilityStatus.Ok);
                                finish = true;
                            }
                            break;
                        }
                        // Unlike Moc, nothing fills in connectTime here; it is already set
                        // whenever access is Ok, because only Active sets Ok for Mtc.
                        case DisconnectOutOfService:
                        case DisconnectCongestion:
                        case DisconnectDestOutOfOrder:
                        {
                            if (r.accessStatus != AccessStatus.Ok)
                            {
                                setResult(r, e, AccessStatus.Fail);
                            }
                            else
                            {
                                setCause(r, e, RetainabilityStatus.Drop);
                            }
                            finish = true;
                            break;
                        }
                        case DisconnectDrop:
                        {
                            if (r.accessStatus != AccessStatus.Ok)
                            {
                                e.unexpected = true;
                                logger.log(e.toString());
                            }
                            else
                            {
                                setCause(r, e, RetainabilityStatus.Drop);
                                finish = true;
                            }
                            break;
                        }
                        case DisconnectIdle:
                        {
                            finish = true;
                            resetCall(r);
                            break;
                        }
                        case FailedCall:
                        case FailedCallOutOfService:
                        case FailedCallCongestion:
                        case FailedCallDestOutOfOrder:
                        {
                            if (r.accessStatus == AccessStatus.Ok)
                            {
                                e.unexpected = true;
                                logger.log(e.toString());
                            }
                            else
                            {
                                setResult(r, e, AccessStatus.Fail);
                                finish = true;
                            }
                            break;
                        }
                        // Finishes whatever the current status is, overwriting an earlier Ok and
                        // its accessDuration with UnknownError.
                        case UnknownEventI:
                        {
                            setResult(r, e, AccessStatus.UnknownError);
                            finish = true;
                            break;
                        }
                        default:
                        {
                            logger.log("Unknown MTC Call event:" + e.toString());
                            break;
                        }
                    }
                }
                // Runs for every event on an open record that is not dropped, including unexpected
                // and unknown ones, and before the finish step, so a finishing event's data is on
                // the returned record.
                r.fill(e);
            }

            // Removing the id means later events for it are handled as untracked, and a trailing
            // DisconnectIdle is silently skipped.
            if (finish)
            {
                r.endTime = e.timestamp;
                finished.add(r);
                callsById.remove(e.callId);
            }

            // Logged after each event that is not skipped by continue, including events on dropped
            // records.
            logger.log(StringUtils.format("Managing %d calls", callsById.size()));
        }

        if (finished.size() > 0)
        {
            // Swapping the list means the returned list is not touched by later batches.
            List<CallSnapshots> temp = finished;
            finished = new LinkedList<CallSnapshots>();
            return temp;
        }
        else
            return null;
    }

    /**
     * Clears only the outcome fields; startTime, direction, dropped and endTime are kept.
     */
    private static void resetCall(CallSnapshots r)
    {
        r.accessStatus = null;
        r.accessDuration = null;
        r.connectTime = null;
        r.retainabilityStatus = null;
        r.retainDuration = null;
    }

    /**
     * The duration is the event timestamp minus the record start, cast to int, in the timestamps'
     * own units.
     */
    private static void setResult(CallSnapshots r, CallEvent e, AccessStatus ms)
    {
        r.accessDuration = (int) (e.timestamp - r.startTime);
        r.accessStatus = ms;
    }

    /**
     * Uses 0 when no connect time was recorded. Example: connectTime 5000 and a disconnect at
     * 65000 give retainDuration 60000.
     */
    private static void setCause(CallSnapshots r, CallEvent e, RetainabilityStatus rs)
    {
        r.retainDuration = (r.connectTime != null) ? (int) (e.timestamp - r.connectTime) : 0;
        r.retainabilityStatus = rs;
    }

}
