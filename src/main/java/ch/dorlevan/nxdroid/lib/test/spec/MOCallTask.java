/*
 * Outgoing call task object: adds the dialled phone number from a MoCallTask event to the call
 * values CallTask copies.
 */
package ch.dorlevan.nxdroid.lib.test.spec;

import android.os.Parcel;
import android.os.Parcelable;

import ch.dorlevan.nxdroid.core.jobs.AgentEvent;
import ch.dorlevan.nxdroid.core.jobs.specs.MoCallTask;
import ch.dorlevan.nxdroid.lib.Types.TaskType;

public class MOCallTask extends CallTask implements Parcelable
{
	private String phoneNumber;
	
	MOCallTask(AgentEvent eventTask)
	{
		super(eventTask);
		if(eventTask instanceof MoCallTask)
		{
			this.phoneNumber = ((MoCallTask)eventTask).phoneNumber;
		}
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public String getPhoneNumber()
	{
		return phoneNumber;
	}

	@Override
	public TaskType getType()
	{
		return TaskType.MocCall;
	}

	/**
	 * Replaces the CallTask write: only the three timing values and the phone number go into the
	 * parcel, in that order.
	 */
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeValue(mTimeout);
		dest.writeValue(mTimeBetweenRepetitions);
		dest.writeValue(mTotalRepetition);
		dest.writeValue(phoneNumber);
	}
}
