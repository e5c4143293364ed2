/*
 * Shared base for the outgoing and incoming call tasks: it takes the call duration and
 * accessibility timeout from either a MoCallTask or a MobileTerminatedJob event and adds them to
 * the timing values Task holds.
 */
package ch.dorlevan.nxdroid.lib.test.spec;

import android.os.Parcel;
import android.os.Parcelable;

import ch.dorlevan.nxdroid.core.jobs.AgentEvent;
import ch.dorlevan.nxdroid.core.jobs.specs.MobileTerminatedJob;
import ch.dorlevan.nxdroid.core.jobs.specs.MoCallTask;

abstract class CallTask extends Task implements Parcelable
{
	private Integer callTimeSeconds;
	private Integer maxAccessibilityTimeout;

	CallTask(AgentEvent event)
	{
		super(event);

		// Any other event type leaves both values null.
		if (event instanceof MoCallTask)
		{
			this.callTimeSeconds = ((MoCallTask) event).callDuration;
			this.maxAccessibilityTimeout = ((MoCallTask) event).accessibilityTimeout;
		}
		else if (event instanceof MobileTerminatedJob)
		{
			this.callTimeSeconds = ((MobileTerminatedJob) event).callDuration;
			this.maxAccessibilityTimeout = ((MobileTerminatedJob) event).accessibilityTimeout;
		}
	}

	public int describeContents()
	{
		return 0;
	}

	public Integer getCallTimeSeconds()
	{
		return callTimeSeconds;
	}

	public Integer getMaxAccessibilityTimeout()
	{
		return maxAccessibilityTimeout;
	}

	/**
	 * MOCallTask and MTCallTask override this and write their own field lists instead.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeValue(mTimeout);
		dest.writeValue(mTimeBetweenRepetitions);
		dest.writeValue(mTotalRepetition);
		dest.writeValue(callTimeSeconds);
		dest.writeValue(maxAccessibilityTimeout);
	}
}
