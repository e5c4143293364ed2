/*
 * Runs on the handler's thread after a job ends. While holding the fragment's lock, and only while
 * the fragment still has a view, it sets both progress bars and opens the result dialog. Any
 * exception is logged rather than thrown.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.fragment;

import android.util.Log;

final class JobEndedRunnable implements Runnable
{
	final SpeedTestJobListener listener;
	final float jobProgressRate;
	final float taskProgressRate;

	JobEndedRunnable(SpeedTestJobListener listener, float jobProgressRate,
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
					// Each rate is multiplied by 1000 and truncated to an int, so a rate of 0.4567
					// gives progress 456.
					listener.fragment.jobProgressBar.setProgress((int)(1000 * this.jobProgressRate));
					listener.fragment.taskProgressBar.setProgress((int)(1000 * this.taskProgressRate));
				
					listener.fragment.showResultDialog();
				}
				catch (Exception e)
				{
					Log.d("NxDroid", Log.getStackTraceString(e));
				}
			}
		}
	}
}
