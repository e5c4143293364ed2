/*
 * Handles a tap on one job row. It reads the job at the row's position from the fragment's shared
 * job list while holding that list's lock. It then starts the job through NxDroid only when both
 * SpeedTestActivity checks return false, and records an analytics play event.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.fragment;

import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import ch.dorlevan.nxdroid.app.NxDroidApp;
import ch.dorlevan.nxdroid.app.ui.speedtest.SpeedTestActivity;
import ch.dorlevan.nxdroid.lib.NxDroid;
import ch.dorlevan.nxdroid.lib.test.Job;

final class JobClickListener implements View.OnClickListener
{
	final JobListAdapter adapter;
	/**
	 * The position is fixed when JobListAdapter.getView binds the row, but the job is looked up
	 * only at click time, so it resolves to whatever job is at that index then.
	 */
	final int position;
	
	JobClickListener(JobListAdapter adapter, int position)
	{
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public void onClick(View v)
	{
		Job row;
		synchronized(this.adapter.fragment.jobs)
		{
			row = (Job)this.adapter.fragment.jobs.get(position);
		}
		
		if(row != null)
		{
			FragmentActivity activity = this.adapter.fragment.getActivity();
			
			// A true result from either check stops the run before NxDroid is called.
			if(!SpeedTestActivity.checkJobTasks((ActionBarActivity)activity, row))
			{
				if(!SpeedTestActivity.checkConnectivity((ActionBarActivity)activity))
				{
					NxDroid.sharedInstance().run(row);

                    NxDroidApp.trackEvent("Speed Test_Play", new com.google.android.gms.analytics.HitBuilders.EventBuilder("Speed Test", "play").build());
				}
			}
		}
	}
	
}
