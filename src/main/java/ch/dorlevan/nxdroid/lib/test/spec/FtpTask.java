/*
 * FTP task object: copies host, login, file name, directory, size, passive flag and transfer
 * direction from an FTP spec event, and can write them to a Parcel after the inherited timing
 * values.
 */
package ch.dorlevan.nxdroid.lib.test.spec;

import android.os.Parcel;
import android.os.Parcelable;

import ch.dorlevan.nxdroid.core.jobs.AgentEvent;
import ch.dorlevan.nxdroid.lib.Types.NetDirection;
import ch.dorlevan.nxdroid.lib.Types.TaskType;

public class FtpTask extends Task implements Parcelable
{
	private String filePath;
	private Long fileSize;
	private String fileName;
	private String loginName;
	/**
	 * Stays false when the event is not an FTP spec.
	 */
	private boolean passive;
	private String hostName;
	private NetDirection netDirection;
	
	FtpTask(AgentEvent eventTask)
	{
		super(eventTask);
		if (eventTask instanceof ch.dorlevan.nxdroid.core.jobs.specs.FtpTask)
		{
			// The spec's directory field becomes filePath here.
			this.filePath = ((ch.dorlevan.nxdroid.core.jobs.specs.FtpTask)eventTask).directory;
			this.fileSize = ((ch.dorlevan.nxdroid.core.jobs.specs.FtpTask)eventTask).fileSize;
			this.fileName = ((ch.dorlevan.nxdroid.core.jobs.specs.FtpTask)eventTask).fileName;
			this.loginName = ((ch.dorlevan.nxdroid.core.jobs.specs.FtpTask)eventTask).login;
			this.passive = ((ch.dorlevan.nxdroid.core.jobs.specs.FtpTask)eventTask).passive;
			this.hostName = ((ch.dorlevan.nxdroid.core.jobs.specs.FtpTask)eventTask).host;
			// Only Down maps to Download; every other direction value, null included, maps to
			// Upload.
			if(((ch.dorlevan.nxdroid.core.jobs.specs.FtpTask)eventTask).direction == ch.dorlevan.nxdroid.core.types.NetDirection.Down)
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

	public String getFileName()
	{
		return fileName;
	}

	public String getFilePath()
	{
		return filePath;
	}

	public Long getFileSize()
	{
		return fileSize;
	}

	public String getHostName()
	{
		return hostName;
	}

	public String getLoginName()
	{
		return loginName;
	}

	public NetDirection getNetDirection()
	{
		return netDirection;
	}

	@Override
	public TaskType getType()
	{
		return TaskType.Ftp;
	}

	public boolean isPassive()
	{
		return passive;
	}
	
	/**
	 * Write order: three timing values, size, passive flag as byte 1 or 0, login, file name,
	 * directory, direction ordinal, host. Direction goes as its enum ordinal, so reordering the
	 * NetDirection constants changes what a reader decodes.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeValue(mTimeout);
		dest.writeValue(mTimeBetweenRepetitions);
		dest.writeValue(mTotalRepetition);
		dest.writeValue(fileSize);
		dest.writeValue((byte)(passive ? 1 : 0));
		dest.writeValue(loginName);
		dest.writeValue(fileName);
		dest.writeValue(filePath);
		dest.writeValue(netDirection.ordinal());
		dest.writeValue(hostName);
	}	
}
