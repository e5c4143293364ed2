/*
 * Incoming call task object: adds the list of expected caller numbers from a MobileTerminatedJob
 * event to the call values CallTask copies.
 */
package ch.dorlevan.nxdroid.lib.test.spec;

import android.os.Parcel;
import android.os.Parcelable;

import ch.dorlevan.nxdroid.core.jobs.AgentEvent;
import ch.dorlevan.nxdroid.core.jobs.specs.MobileTerminatedJob;
import ch.dorlevan.nxdroid.lib.Types.TaskType;

import java.util.ArrayList;
import java.util.List;

public class MTCallTask extends CallTask implements Parcelable
{
	private List incomingPhoneNumbers;

	MTCallTask(AgentEvent eventTask)
	{
		super(eventTask);
		if (eventTask instanceof MobileTerminatedJob)
		{
			// A null number list becomes an empty list, so the getter returns null only when the
			// event is not a MobileTerminatedJob.
			if (((MobileTerminatedJob) eventTask).phoneNumbers != null)
			{
				// The event's own list object is kept, not a copy.
				this.incomingPhoneNumbers = ((MobileTerminatedJob) eventTask).phoneNumbers;
			}
			else
			{
				this.incomingPhoneNumbers = new ArrayList();
			}
		}
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public List getIncomingPhoneNumbers()
	{
		return incomingPhoneNumbers;
	}

	@Override
	public TaskType getType()
	{
		return TaskType.MtcCall;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeValue(mTimeout);
		dest.writeValue(mTimeBetweenRepetitions);
		dest.writeValue(mTotalRepetition);
		dest.writeList(incomingPhoneNumbers);
	}
}
