/*
 * Touch handler for the one-button test. On press it switches the button to its selected drawable
 * and runs the first job in the fragment's list; on release it restores the normal drawable. The
 * run path matches JobClickListener: the job is read under the list's lock and started only when
 * both SpeedTestActivity checks return false, and an analytics play event follows.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.fragment;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import ch.dorlevan.nxdroid.app.NxDroidApp;
import ch.dorlevan.nxdroid.app.ui.speedtest.SpeedTestActivity;
import ch.dorlevan.nxdroid.lib.NxDroid;
import ch.dorlevan.nxdroid.lib.test.Job;

import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;

import it.wind.windnet.R;

final class OneButtonTouchListener implements View.OnTouchListener
{
	final JobListFragment fragment;
	
	OneButtonTouchListener(JobListFragment fragment)
	{
		this.fragment = fragment;
	}

    @Override
    public boolean onTouch(View v, MotionEvent event) 
    {
    	// This value is returned to the view as the "event consumed" flag. A press with no job
    	// returns false, and every release returns true.
    	boolean taskStarted = false;
    	
    	if (event.getAction() == MotionEvent.ACTION_DOWN) 
    	{
    		((FrameLayout)v).setBackground(this.fragment.getResources().getDrawable(R.drawable.circle_button_selected));

    		// Only index 0 is taken, so the one-button test runs the first job in list order.
    		Job oneButtonJob = null;

    		synchronized (this.fragment.jobs)
    		{
    			if (this.fragment.jobs != null && this.fragment.jobs.size() > 0)
    				oneButtonJob = (Job) this.fragment.jobs.get(0);
    		}

    		if (oneButtonJob != null)
    		{
    			FragmentActivity activity = this.fragment.getActivity();

    			if (!SpeedTestActivity.checkJobTasks((ActionBarActivity) activity, oneButtonJob))
    			{
    				if (!SpeedTestActivity.checkConnectivity((ActionBarActivity) activity))
    				{
    					NxDroid nxDroid = NxDroid.sharedInstance();
    					nxDroid.run(oneButtonJob);
    					NxDroidApp.trackEvent("Speed Test_Play", new com.google.android.gms.analytics.HitBuilders.EventBuilder("Speed Test", "play").build());
    				}
    			}

    			// the touch is consumed whenever a job was found
    			taskStarted = true;
    		}    		
    	}
    	else if(event.getAction() == MotionEvent.ACTION_UP)
    	{
    		((FrameLayout)v).setBackground(this.fragment.getResources().getDrawable(R.drawable.circle_button));
    		// The release restores the normal drawable whether or not the press started a run.
    		taskStarted = true;
    	}
        return taskStarted;
    }
	
}
