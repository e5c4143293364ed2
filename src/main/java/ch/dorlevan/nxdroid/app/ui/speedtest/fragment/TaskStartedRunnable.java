/*
 * Applies a task-start notification on the handler's thread. While holding the fragment's lock,
 * and only while it has a view, it sets both progress bars from rates scaled by 1000. It then
 * shows the box for the started task's spec and switches to the task fragment.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.fragment;

import android.util.Log;

import ch.dorlevan.nxdroid.lib.test.RunningTask;

final class TaskStartedRunnable implements Runnable
{
	final SpeedTestJobListener listener;
	final float jobProgressRate;
	final float taskProgressRate;
	final RunningTask task;

	TaskStartedRunnable(SpeedTestJobListener listener, float jobProgressRate,
			float taskProgressRate, RunningTask task)
	{
		this.listener = listener;
		this.jobProgressRate = jobProgressRate;
		this.taskProgressRate = taskProgressRate;
		this.task = task;
	}

	@Override
	public void run()
	{
		synchronized (listener.fragment.lock)
		{
			if (listener.fragment.getView() != null)
			{
				try
				{
					listener.fragment.jobProgressBar.setProgress((int)(1000 * this.jobProgressRate));
					listener.fragment.taskProgressBar.setProgress((int)(1000 * this.taskProgressRate));

					// Without a running task, only the progress bars and the fragment switch are
					// applied.
					if (task != null)
					{
						listener.fragment.showTaskBox(this.task.getTask());
					}

					listener.fragment.showTaskFragment();
				}
				catch (Exception e)
				{
					// A failure at any step is logged, and the remaining steps in the block are
					// skipped.
					Log.d("NxDroid", Log.getStackTraceString(e));
				}
			}
		}
	}
}
