/*
 * Ping task object: keeps host and packet size from a ping spec event and, when the event is an
 * HsPingJob, also its HTTP GET URL; all three follow the timing values in the parcel.
 */
package ch.dorlevan.nxdroid.lib.test.spec;

import android.os.Parcel;
import android.os.Parcelable;

import ch.dorlevan.nxdroid.core.jobs.AgentEvent;
import ch.dorlevan.nxdroid.core.jobs.specs.HsPingJob;
import ch.dorlevan.nxdroid.lib.Types.TaskType;

public class PingTask extends Task implements Parcelable
{
	private String hostName;
	private Integer packetSize;
	private String hsGetUrl;
	
	PingTask(AgentEvent eventTask)
	{
		super(eventTask);
		if(eventTask instanceof ch.dorlevan.nxdroid.core.jobs.specs.PingTask)
		{
			this.hostName = ((ch.dorlevan.nxdroid.core.jobs.specs.PingTask)eventTask).host;
			this.packetSize = ((ch.dorlevan.nxdroid.core.jobs.specs.PingTask)eventTask).packetSize;
			// Only reached for ping spec events; for those that are not an HsPingJob, hsGetUrl
			// stays null.
			if(eventTask instanceof HsPingJob)
			{
				this.hsGetUrl = ((HsPingJob)eventTask).httpGetUrl;
			}
		}
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public String getHSGetUrl()
	{
		return hsGetUrl;
	}

	public String getHostName()
	{
		return hostName;
	}

	public Integer getPacketSize()
	{
		return packetSize;
	}

	@Override
	public TaskType getType()
	{
		return TaskType.Ping;
	}


	/**
	 * hsGetUrl is written even when null, so every ping task writes the same number of values.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeValue(mTimeout);
		dest.writeValue(mTimeBetweenRepetitions);
		dest.writeValue(mTotalRepetition);
		dest.writeValue(hostName);
		dest.writeValue(packetSize);
		dest.writeValue(hsGetUrl);
	}
}
