/*
 * Video streaming task object: keeps the video id and transfer time from a video streaming spec
 * event and writes them to a Parcel after the inherited timing values.
 */
package ch.dorlevan.nxdroid.lib.test.spec;

import android.os.Parcel;
import android.os.Parcelable;

import ch.dorlevan.nxdroid.core.jobs.AgentEvent;
import ch.dorlevan.nxdroid.lib.Types.TaskType;

public final class VideoStreamingTask extends Task implements Parcelable
{
	private String videoId;
	/**
	 * Filled from the spec's transferTime; null when the event is of another type.
	 */
	private Integer length;
	
	VideoStreamingTask(final AgentEvent eventTask)
	{
		super(eventTask);
		if(eventTask instanceof ch.dorlevan.nxdroid.core.jobs.specs.VideoStreamingTask)
		{
			videoId = ((ch.dorlevan.nxdroid.core.jobs.specs.VideoStreamingTask)eventTask).videoId;
			length =  ((ch.dorlevan.nxdroid.core.jobs.specs.VideoStreamingTask)eventTask).transferTime;
		}
	}

	@Override
	public final int describeContents()
	{
		return 0;
	}

	public final Integer getLength()
	{
		return length;
	}

	@Override
	public final TaskType getType()
	{
		return TaskType.VideoStreaming;
	}
	
	public final String getVideoID()
	{
		return videoId;
	}

	/**
	 * Order: timeout, interval, repetitions, video id, length; a reader must match it.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeValue(mTimeout);
		dest.writeValue(mTimeBetweenRepetitions);
		dest.writeValue(mTotalRepetition);
		dest.writeValue(videoId);
		dest.writeValue(length);
	}
}
