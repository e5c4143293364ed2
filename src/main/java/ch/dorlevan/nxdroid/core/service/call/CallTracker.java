/*
 * Turns one call's state changes and disconnect causes into a queue of timestamped CallEvents,
 * with repeats removed. The caller moves the state forward with activate and hold, and the state
 * field is also public. handleEvent or reset end the call; hangUp, failCall or dropCall choose the
 * event from the disconnect cause and the current state. Every chosen event passes through
 * addEvent, which logs and queues it unless it repeats the type of the previous event, and
 * drainEvents hands the queue over. After an ending, state returns to Idle and lastEvent is
 * cleared.
 */
package ch.dorlevan.nxdroid.core.service.call;

import android.os.Build;

import ch.dorlevan.nxdroid.core.NxConfig;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.event.CallEvent;
import ch.dorlevan.nxdroid.core.event.CallEventType;
import ch.dorlevan.nxdroid.core.util.CallCodes;
import ch.dorlevan.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

public final class CallTracker
{
	/**
	 * Shared by all trackers: each constructor increments it, so the first tracker gets id 1, the
	 * second 2, and so on.
	 */
	private static int count = 0;
	private NxCore app = NxCore.getInstance();
	public CallState state = CallState.Idle;
	/**
	 * The last event queued. It is used to skip duplicates and to time the Dialing hang-up; null
	 * means nothing has been queued since the last ending.
	 */
	public CallEvent lastEvent = null;
	private int id = 0;
	private LinkedList<CallEvent> pending = new LinkedList<CallEvent>();
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",Locale.US);
  
	public CallTracker()
	{
		this.id = ++count;
	}

	/**
	 * Maps a local hang-up to an event by current state. Only the default branch attaches the
	 * described cause codes.
	 */
	private void hangUp(long now, int cause, int preciseCause)
	{
		switch (state)
		{
		case Dialing:
			// With a threshold of 5000 and a last event at 1000, a hang-up at 3000 (2000 elapsed)
			// gives UserAborted, while one at 7000 gives CancelAfterNoAlerting. A null lastEvent
			// always gives CancelAfterNoAlerting.
			if ((lastEvent != null) && ((now - lastEvent.timestamp) < NxConfig.cancelAfterNoAlerting))
			{
				addEvent(new CallEvent(id, now, CallEventType.UserAborted));
			}
			else
			{
				addEvent(new CallEvent(id, now, CallEventType.CancelAfterNoAlerting));
			}
			break;
		case Incoming:
			addEvent(new CallEvent(id, now, CallEventType.IncomingRejected));
			break;
		case Alerting:
			addEvent(new CallEvent(id, now, CallEventType.CancelledUser));
			break;
		case Active:
		case Holding:
			addEvent(new CallEvent(id, now, CallEventType.DisconnectLocal));
			break;
		default:
			CallEvent event20 = new CallEvent(id, now, CallEventType.UnknownEvent);
			event20.addField("Cause", CallCodes.describeDisconnectCause(cause));
			event20.addField("PreciseCause", CallCodes.describeErrorCode(preciseCause));
			addEvent(event20);
		}
	}

	/**
	 * Same state mapping as hangUp, but with the event types for a call that ended without a local
	 * hang-up.
	 */
	private void failCall(long now, int cause, int preciseCause)
	{
		switch (state)
		{
		case Dialing:
			addEvent(new CallEvent(id, now, CallEventType.FailedCall));
			break;
		case Incoming:
			addEvent(new CallEvent(id, now, CallEventType.IncomingMissed));
			break;
		case Alerting:
			addEvent(new CallEvent(id, now, CallEventType.NoAnswer));
			break;
		case Active:
		case Holding:
			addEvent(new CallEvent(id, now, CallEventType.DisconnectNormal));
			break;
		default:
			CallEvent event20 = new CallEvent(id, now, CallEventType.UnknownEvent);
			event20.addField("Cause", CallCodes.describeDisconnectCause(cause));
			event20.addField("PreciseCause", CallCodes.describeErrorCode(preciseCause));
			addEvent(event20);
		}
	}

	/**
	 * Unlike hangUp and failCall, every branch attaches the described Cause and PreciseCause
	 * fields.
	 */
	private void dropCall(long now, int cause, int preciseCause)
	{
		switch (state)
		{
		case Dialing:
			CallEvent event30;
			// Nexus 4 gets its own event type here
			if (Build.MODEL.equalsIgnoreCase("Nexus 4"))
			{
				event30 = new CallEvent(id, now, CallEventType.UnknownEventD);
			}
			else
			{
				event30 = new CallEvent(id, now, CallEventType.FailedCall);
			}
			event30.addField("Cause", CallCodes.describeDisconnectCause(cause));
			event30.addField("PreciseCause", CallCodes.describeErrorCode(preciseCause));
			addEvent(event30);
			break;
		case Incoming:
			CallEvent event40 = new CallEvent(id, now, CallEventType.FailedCall);
			event40.addField("Cause", CallCodes.describeDisconnectCause(cause));
			event40.addField("PreciseCause", CallCodes.describeErrorCode(preciseCause));
			addEvent(event40);
			break;
		case Alerting:
			CallEvent event50;
			// Causes 36 and 100 while alerting give NoAnswer; any other cause gives
			// DisconnectDrop.
			if ((cause != 36) && (cause != 100))
			{
				event50 = new CallEvent(id, now, CallEventType.DisconnectDrop);
			}
			else
			{
				event50 = new CallEvent(id, now, CallEventType.NoAnswer);
			}
			event50.addField("Cause", CallCodes.describeDisconnectCause(cause));
			event50.addField("PreciseCause", CallCodes.describeErrorCode(preciseCause));
			addEvent(event50);
			break;
		case Active:
		case Holding:
			CallEvent event60 = new CallEvent(id, now, CallEventType.DisconnectDrop);
			event60.addField("Cause", CallCodes.describeDisconnectCause(cause));
			event60.addField("PreciseCause", CallCodes.describeErrorCode(preciseCause));
			addEvent(event60);
			break;
		default:
			CallEvent event20 = new CallEvent(id, now, CallEventType.UnknownEvent);
			event20.addField("Cause", CallCodes.describeDisconnectCause(cause));
			event20.addField("PreciseCause", CallCodes.describeErrorCode(preciseCause));
			addEvent(event20);
		}
	}

	public void hold()
	{
		this.state = CallState.Holding;
	}

	/**
	 * Does nothing if the tracker is already idle with no last event. Because state is set to Idle
	 * before dropCall runs, the drop is recorded through dropCall's default branch as an
	 * UnknownEvent carrying the cause descriptions.
	 */
	public void reset(long now, int cause, int preciseCause)
	{
		if (state != CallState.Idle || lastEvent != null)
		{
			state = CallState.Idle;
			dropCall(now, cause, preciseCause);
			lastEvent = null;
		}
	}

	/**
	 * Every event created here is stamped with startTime, not endTime; endTime is used only as a
	 * fallback when startTime is -1.
	 */
	public void handleEvent(long endTime, long startTime, int cause, int preciseCause)
	{
		if (startTime == -1){
			// Fallback..
			startTime = endTime;
		}
		// Causes 1 and 2 are treated as failures, 3 and 16 as hang-ups, and 4 by state inline. Any
		// cause not listed goes to dropCall, just like the listed ones.
		switch (cause)
		{
			case -1:
			// Returning here also skips the reset below, so state and lastEvent carry over to the
			// next call.
			case 0:
				// no end cause: state is left untouched
				return;
			case 1:
				failCall(startTime, cause, preciseCause);
			break;
			case 2:
				failCall(startTime, cause, preciseCause);
			break;
			case 3:
				hangUp(startTime, cause, preciseCause);
			break;
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 36:
			case 100:
				dropCall(startTime, cause, preciseCause);
			break;
			case 16:
				hangUp(startTime, cause, preciseCause);
			break;
			// Cause 4 gives B_Busy while dialing and B_Reject while alerting; other states record
			// the cause fields.
			case 4:
				switch (state)
				{
					case Dialing:
						addEvent(new CallEvent(id, startTime, CallEventType.B_Busy));
					break;
					case Incoming:
						CallEvent event3 = new CallEvent(id, startTime, CallEventType.UnknownEventI);
						event3.addField("Cause", CallCodes.describeDisconnectCause(cause));
						event3.addField("PreciseCause", CallCodes.describeErrorCode(preciseCause));
						addEvent(event3);
						break;
					case Alerting:
						addEvent(new CallEvent(id, startTime, CallEventType.B_Reject));
						break;
					case Active:
					case Holding:
						CallEvent event1 = new CallEvent(id, startTime, CallEventType.DisconnectDrop);
						event1.addField("Cause", CallCodes.describeDisconnectCause(cause));
						event1.addField("PreciseCause", CallCodes.describeErrorCode(preciseCause));
						addEvent(event1);
						break;
					default:
						CallEvent event2 = new CallEvent(id, startTime, CallEventType.UnknownEvent);
						event2.addField("Cause", CallCodes.describeDisconnectCause(cause));
						event2.addField("PreciseCause", CallCodes.describeErrorCode(preciseCause));
						addEvent(event2);
				}
			break;
			default:
				dropCall(startTime, cause, preciseCause);
			break;
		}
		// Clearing lastEvent means the first event of the next call is never treated as a
		// duplicate.
		this.state = CallState.Idle;
		this.lastEvent = null;
	}
	
	/**
	 * Duplicate detection compares only the event type with lastEvent, so a second event of the
	 * same type is dropped even when its timestamp differs.
	 */
	public void addEvent(CallEvent event)
	{
		if (event.discarded)
		{
			// A discarded event is not queued, but it clears lastEvent so that the next event is
			// always accepted.
			lastEvent = null;
		}
		else
		{
			boolean shouldBeLogged = (lastEvent==null || lastEvent.event != event.event);
			if (shouldBeLogged)
			{
				app.config.logger.log(StringUtils.format("%s Call(%d): %s", 
						dateFormat.format(new Date(event.timestamp)),
						id,
						event.toString()));

				pending.add(event);
				lastEvent = event;
			}
			else
			{
				app.config.logger.log(StringUtils.format("Discarted duplicated event Call(%d): %s",
						id, 
						event.toString()));
			}
		}
	}
	
	public void activate()
	{
		state = CallState.Active;
	}
	
	/**
	 * Returns null when nothing is pending. Otherwise it gives the caller the current list and
	 * starts a new empty one, so events added later do not appear in the returned list.
	 */
	public LinkedList<CallEvent> drainEvents()
	{
		LinkedList<CallEvent> drained = null;
		if(pending.size() > 0)
		{
			drained = pending;
			pending = new LinkedList<CallEvent>();
		}
		return(drained);
	}
	
	public int getId()
	{
		return id;
	}
}
