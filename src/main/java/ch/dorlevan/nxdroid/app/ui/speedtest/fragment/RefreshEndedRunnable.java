/*
 * When a configuration refresh ends, dismisses the fragment's refresh dialog, but only if the
 * dialog is added and the activity is present and not finishing.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.fragment;

import android.app.Activity;

final class RefreshEndedRunnable implements Runnable
{
	final JobListServerListener listener;
	
	RefreshEndedRunnable(JobListServerListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void run()
	{
		final Activity activity = this.listener.fragment.getActivity();
		
		if(this.listener.fragment.refreshDialog.isAdded() && activity != null && !activity.isFinishing())
		{
			this.listener.fragment.refreshDialog.dismiss();
		}
	}
}
