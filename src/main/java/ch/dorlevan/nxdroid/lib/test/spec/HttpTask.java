/*
 * Single-URL HTTP task object built from a DataTransferEvent: the first host becomes the URL,
 * together with size, window, an optional time limit and direction, all written to a Parcel after
 * the inherited timing values.
 */
package ch.dorlevan.nxdroid.lib.test.spec;

import android.os.Parcel;
import android.os.Parcelable;

import ch.dorlevan.nxdroid.core.jobs.AgentEvent;
import ch.dorlevan.nxdroid.core.jobs.specs.DataTransferEvent;
import ch.dorlevan.nxdroid.lib.Types.NetDirection;
import ch.dorlevan.nxdroid.lib.Types.TaskType;

public class HttpTask extends Task implements Parcelable
{
	private NetDirection netDirection;
	private Long fileSize;
	private Integer windowSize;
	private String url;
	private Integer timeLimit;
	
	HttpTask(AgentEvent eventTask)
	{
		super(eventTask);
		if(eventTask instanceof DataTransferEvent)
		{
			// Only the first host is used, so the event needs at least one host for this read.
			this.url = ((DataTransferEvent)eventTask).hosts[0];
			this.fileSize = ((DataTransferEvent)eventTask).fileSize;
			this.windowSize = ((DataTransferEvent)eventTask).sustainedWindow;
			// A duration of 0 or less leaves timeLimit null; for example 30 gives 30 and 0 gives
			// null.
			if(((DataTransferEvent)eventTask).durationSeconds > 0)
			{
				this.timeLimit = ((DataTransferEvent)eventTask).durationSeconds;
			}
			// Down maps to Download; anything else maps to Upload.
			if(((DataTransferEvent)eventTask).direction == ch.dorlevan.nxdroid.core.types.NetDirection.Down)
			{
				this.netDirection = NetDirection.Download;
			}
			else
			{
				this.netDirection = NetDirection.Upload;
			}
		}
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public Long getFileSize()
	{
		return fileSize;
	}

	public NetDirection getNetDirection()
	{
		return netDirection;
	}

	public Integer getTimeLimit()
	{
		return timeLimit;
	}

	@Override
	public TaskType getType()
	{
		return TaskType.Http;
	}

	public String getUrl()
	{
		return url;
	}

	public Integer getWindowSize()
	{
		return windowSize;
	}

	/**
	 * The write order differs from HttpStreamsTask: time limit and direction ordinal come before
	 * size and window.
	 */
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeValue(mTimeout);
		dest.writeValue(mTimeBetweenRepetitions);
		dest.writeValue(mTotalRepetition);
		dest.writeValue(timeLimit);
		dest.writeValue(netDirection.ordinal());
		dest.writeValue(fileSize);
		dest.writeValue(windowSize);
		dest.writeValue(url);
	}
}
