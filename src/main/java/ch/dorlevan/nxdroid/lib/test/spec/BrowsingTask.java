/*
 * Browsing task object: keeps the URL from a WebBrowsingTask event on top of the timing values
 * Task copies, and writes them all to a Parcel.
 */
package ch.dorlevan.nxdroid.lib.test.spec;

import android.os.Parcel;
import android.os.Parcelable;

import ch.dorlevan.nxdroid.core.jobs.AgentEvent;
import ch.dorlevan.nxdroid.core.jobs.specs.WebBrowsingTask;
import ch.dorlevan.nxdroid.lib.Types.TaskType;

public final class BrowsingTask extends Task implements Parcelable
{
	private String url;

	BrowsingTask(AgentEvent agentEvent)
	{
		super(agentEvent);
		if(agentEvent instanceof WebBrowsingTask)
		{
			this.url = ((WebBrowsingTask)agentEvent).url;
		}
	}

	public final int describeContents()
	{
		return 0;
	}

	public final TaskType getType()
	{
		return TaskType.Browsing;
	}

	public final String getUrl()
	{
		return url;
	}

	/**
	 * Writes the three inherited timing values first and the URL last; a reader has to use this
	 * same order.
	 */
	public final void writeToParcel(Parcel dest, int flags)
	{
		dest.writeValue(mTimeout);
		dest.writeValue(mTimeBetweenRepetitions);
		dest.writeValue(mTotalRepetition);
		dest.writeValue(url);
	}
}
