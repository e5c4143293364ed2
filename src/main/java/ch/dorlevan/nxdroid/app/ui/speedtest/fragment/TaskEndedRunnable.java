/*
 * Applies a task-end notification while holding the fragment's lock. It sets both progress bars on
 * the 1000× scale when the fragment has a view, then re-enables paging in the activity.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.fragment;

import android.util.Log;

import ch.dorlevan.nxdroid.app.ui.speedtest.SpeedTestActivity;

final class TaskEndedRunnable implements Runnable
{
	final SpeedTestJobListener listener;
	final float jobProgressRate;
	final float taskProgressRate;

	TaskEndedRunnable(SpeedTestJobListener listener, float jobProgressRate,
			float taskProgressRate)
	{
		this.listener = listener;
		this.jobProgressRate = jobProgressRate;
		this.taskProgressRate = taskProgressRate;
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
				}
				catch (Exception e)
				{
					// The failure is only logged, so paging is still re-enabled below.
					Log.d("NxDroid", Log.getStackTraceString(e));
				}
			}
			
			// Paging is re-enabled even when the view is gone, as long as the activity is still
			// attached.
			SpeedTestActivity speedTestActivity = (SpeedTestActivity)listener.fragment.getActivity();
			
			if(speedTestActivity != null)
			{
				speedTestActivity.setPagingEnabled(true);
			}
		}
	}
}
