/*
 * Multi-stream HTTP task object built from a DataTransferEvent: it keeps size, window, time limit,
 * minimum connections, direction and the list of stream hosts, and writes them to a Parcel after
 * the inherited timing values.
 */
package ch.dorlevan.nxdroid.lib.test.spec;

import android.os.Parcel;
import android.os.Parcelable;

import ch.dorlevan.nxdroid.core.jobs.AgentEvent;
import ch.dorlevan.nxdroid.core.jobs.specs.DataTransferEvent;
import ch.dorlevan.nxdroid.lib.Types.NetDirection;
import ch.dorlevan.nxdroid.lib.Types.TaskType;

import java.util.ArrayList;
import java.util.List;

public class HttpStreamsTask extends Task implements Parcelable
{
	/**
	 * Holds the event's host strings; stays null when the event is not a DataTransferEvent.
	 */
	private List streamUrls;
	private Integer windowSize;
	private Long fileSize;
	private NetDirection netDirection;
	private Integer timeLimit;
	private Integer minimumConnections;
	
	HttpStreamsTask(AgentEvent eventTask)
	{
		super(eventTask);
		if(eventTask instanceof DataTransferEvent)
		{
			this.fileSize = ((DataTransferEvent)eventTask).fileSize;
			this.windowSize = ((DataTransferEvent)eventTask).sustainedWindow;
			this.timeLimit = ((DataTransferEvent)eventTask).durationSeconds;
			this.minimumConnections = ((DataTransferEvent)eventTask).connections;
			// Created empty before the copy, so a transfer with isStreams false or with no hosts
			// still gives an empty list rather than null.
			this.streamUrls = new ArrayList();
			// Example: three hosts with isStreams true adds all three in array order; hosts null
			// or of length 0 skips the loop.
			if(((DataTransferEvent)eventTask).isStreams && ((DataTransferEvent)eventTask).hosts != null && ((DataTransferEvent)eventTask).hosts.length > 0)
			{
				for(int i = 0; i < ((DataTransferEvent)eventTask).hosts.length; i++)
				{
					this.streamUrls.add(((DataTransferEvent)eventTask).hosts[i]);
				}
			}
			// Down gives Download; any other value, null included, gives Upload.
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

	public Integer getMinimumConnections()
	{
		return minimumConnections;
	}

	public NetDirection getNetDirection()
	{
		return netDirection;
	}

	public List getStreamUrls()
	{
		return streamUrls;
	}

	public Integer getTimeLimit()
	{
		return timeLimit;
	}

	@Override
	public TaskType getType()
	{
		return TaskType.HttpStreams;
	}
	
	public Integer getWindowSize()
	{
		return windowSize;
	}

	/**
	 * Direction is written as its ordinal, and the whole URL list goes last as a single value.
	 */
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeValue(mTimeout);
		dest.writeValue(mTimeBetweenRepetitions);
		dest.writeValue(mTotalRepetition);
		dest.writeValue(windowSize);
		dest.writeValue(fileSize);
		dest.writeValue(netDirection.ordinal());
		dest.writeValue(timeLimit);
		dest.writeValue(minimumConnections);
		dest.writeValue(streamUrls);
	}
}
