/*
 * Updates the result boxes after a task is cancelled, on the handler's thread while holding the
 * fragment's lock. Paging in the activity is re-enabled first. The task spec then decides which
 * box to reset: Http and HttpStreams reset upload or download by direction, and Ping resets
 * latency. When the task or its spec is missing, all three boxes get showImage(-1, null) instead.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.fragment;

import android.util.Log;

import ch.dorlevan.nxdroid.app.ui.speedtest.SpeedTestActivity;
import ch.dorlevan.nxdroid.lib.Types.NetDirection;
import ch.dorlevan.nxdroid.lib.test.RunningTask;
import ch.dorlevan.nxdroid.lib.test.spec.HttpStreamsTask;
import ch.dorlevan.nxdroid.lib.test.spec.HttpTask;
import ch.dorlevan.nxdroid.lib.test.spec.Task;

final class TaskCancelRunnable implements Runnable
{
	final SpeedTestJobListener listener;
	final RunningTask task;

	TaskCancelRunnable(SpeedTestJobListener listener, RunningTask task)
	{
		this.listener = listener;
		this.task = task;
	}

	@Override
	public void run()
	{
		synchronized(listener.fragment.lock)
		{
			// The host activity is cast to SpeedTestActivity; a detached fragment returns null and
			// paging is left as it is.
			SpeedTestActivity speedTestActivity = (SpeedTestActivity)listener.fragment.getActivity();
			
			if(speedTestActivity != null)
			{
				speedTestActivity.setPagingEnabled(true);
			}
			
			if(this.task != null && this.task.getTask() != null)
			{
				Task taskSpec = this.task.getTask();
				
				// Any task type other than these three leaves the boxes unchanged.
				switch(taskSpec.getType())
				{
					case Http:
						HttpTask httpTask = (HttpTask)taskSpec;
						// Any direction other than Upload, including null, resets the download
						// box.
						if(httpTask.getNetDirection() == NetDirection.Upload)
						{
							listener.fragment.uploadBox.setValue("---");
						}
						else
						{
							listener.fragment.downloadBox.setValue("---");
						}
						break;
						
					case HttpStreams: 
						HttpStreamsTask httpStreamsTask = (HttpStreamsTask)taskSpec;
						if(httpStreamsTask.getNetDirection() == NetDirection.Upload)
						{
							listener.fragment.uploadBox.setValue("---");
						}
						else
						{
							listener.fragment.downloadBox.setValue("---");
						}
						break;
						
					case Ping:
						listener.fragment.latencyBox.setValue("---");
						break;
				}
			}
			else
			{
				Log.d("NxDroid", "Cancelled - unknown task");
				listener.fragment.downloadBox.showImage(-1, null);
				listener.fragment.uploadBox.showImage(-1, null);
				listener.fragment.latencyBox.showImage(-1, null);
			}
		}
	}
	
}
