/*
 * Maps a spec event to its task object by testing its runtime type in a fixed order, and returns
 * null for any type not listed.
 */
package ch.dorlevan.nxdroid.lib.test.spec;

import ch.dorlevan.nxdroid.core.jobs.AgentEvent;
import ch.dorlevan.nxdroid.core.jobs.specs.DataTransferEvent;
import ch.dorlevan.nxdroid.core.jobs.specs.MobileTerminatedJob;
import ch.dorlevan.nxdroid.core.jobs.specs.MoCallTask;
import ch.dorlevan.nxdroid.core.jobs.specs.WebBrowsingTask;

public final class TaskFactory
{
	public final static Task createTask(AgentEvent eventTask)
	{
		// FTP is checked before DataTransferEvent, so an event matching both becomes an FtpTask;
		// reordering the checks changes that result.
		if (eventTask instanceof ch.dorlevan.nxdroid.core.jobs.specs.FtpTask)
		{
			return new FtpTask(eventTask);
		}
		else if (eventTask instanceof DataTransferEvent)
		{
			// isStreams true gives HttpStreamsTask, and false gives HttpTask.
			return ((DataTransferEvent)eventTask).isStreams ? new HttpStreamsTask(eventTask) : new HttpTask(eventTask);
		}
		else if (eventTask instanceof ch.dorlevan.nxdroid.core.jobs.specs.PingTask)
		{
			return new PingTask(eventTask);

		}
		else if (eventTask instanceof WebBrowsingTask)
		{
			return new BrowsingTask(eventTask);
		}
		else if (eventTask instanceof MoCallTask)
		{
			return new MOCallTask(eventTask);
		}
		else if (eventTask instanceof MobileTerminatedJob)
		{
			return new MTCallTask(eventTask);
		}
		else if (eventTask instanceof ch.dorlevan.nxdroid.core.jobs.specs.VideoStreamingTask)
		{
			return new VideoStreamingTask(eventTask);
		}
		else
		{
			// Callers such as Job.getTaskList pass this null on into their lists.
			return null;
		}
	}
}
